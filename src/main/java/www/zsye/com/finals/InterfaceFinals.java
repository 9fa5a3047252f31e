/*
 * Holds the server endpoints and the integer request codes that name each server call. The base
 * address comes from the system property zsye.server, with a built-in fallback, and both URL
 * constants are built from it once, when the class is first loaded. Request codes run as an
 * unbroken sequence from 1 to 91, one per call, so each must stay unique. INF_PAY_NO stands apart
 * at 156; per its own note, codes for work not sent to the server must be above 100, so they never
 * collide with a server call.
 */
package www.zsye.com.finals;

/**
 * Description:放所有接口的类
 */
public class InterfaceFinals {
    /**
     * 服务器地址接口和文件地址接口
     */
    public static final String SERVER = System.getProperty("zsye.server", "http://203.0.113.10:20163");
    /**
     * Request URL: the server base plus the servlet path, so changing the property moves every
     * request at once. Because it is computed at class load, setting the property later has no
     * effect.
     */
    public static final String URL_HEAD = SERVER + "/zhangy/servlet/ACSClientHttp";
    /**
     * Base for file addresses: the server base plus the application path, without the servlet
     * segment that URL_HEAD adds.
     */
    public static final String URL_FILE_HEAD = SERVER + "/zhangy";
    /**
     * 登录接口
     */
    public static final int INF_LOG_IN = 1;
    /**
     * 获取验证码
     */
    public static final int INF_GET_VERIFICATION = 2;
    /**
     * 找回密码
     */
    public static final int INF_GET_PASSWORD = 3;
    /**
     * 主页面
     */
    public static final int INF_GET_HOME_LIST = 4;
    /**
     * 注册
     */
    public static final int INF_GET_REGISTER = 5;
    /**
     * 获取评论
     */
    public static final int INF_GET_COMMENT = 6;
    /**
     * 获取文章详细信息
     */
    public static final int INF_GET_READ_INFO = 7;
    /**
     * 获取收藏文章详情
     */
    public static final int INF_GET_COLLECT_READ_INFO = 8;
    /**
     * 取消收藏
     */
    public static final int INF_GET_CANCEL_COLLECT = 9;
    /**
     * 获得提交评论接口
     */
    public static final int INF_GET_SUBMIT_COMMENT = 10;
    /**
     * 根据类型获取知识列表
     */
    public static final int INF_GET_READ_LIST_BY_SOURCE = 11;
    /**
     * 根据标签获取知识列表
     */
    public static final int INF_GET_READ_LIST_BY_TAG = 12;
    /**
     * 获得个人信息接口
     */
    public static final int INF_GET_USER_INFO = 13;
    /**
     * 获得修改个人头像接口
     */
    public static final int INF_GET_EDIT_HEAD_IMG = 14;

    /**
     * 获得省市区
     */
    public static final int INF_GET_PROVICE_LIST = 15;
    /**
     * 获得添加孩子接口
     */
    public static final int INF_GET_ADD_BABY_INFO = 16;
    /**
     * 获得编辑孩子信息接口
     */
    public static final int INF_GET_CHANGE_BABY_INFO = 17;
    /**
     * 获得删除孩子接口
     */
    public static final int INF_GET_REMOVE_BABY_INFO = 18;
    /**
     * 获得编辑个人信息接口
     */
    public static final int INF_GET_EDIT_USER_INFO = 19;

    /**
     * 获得提醒列表
     */
    public static final int INF_GET_REMIND_LIST = 20;
    /**
     * 获取设置页里面的显示信息接口
     */
    public static final int INF_GET_SETTING_INFO = 21;
    /**
     * 获取设置页里面的推送开关的状态接口
     */
    public static final int INF_GET_SETTING_PUSH_FLAG = 22;
    /**
     * 获取活动列表
     */
    public static final int INF_GET_ACTIVITY_LIST = 23;
    /**
     * 获取标签列表
     */
    public static final int INF_GET_TAG_LIST = 24;
    /**
     * 获取诊断标签列表
     */
    public static final int INF_GET_TSET_TAG = 25;
    /**
     * 获取诊断学习列表
     */
    public static final int INF_GET_SONG_LIST = 26;
    /**
     * 获取诊断专家列表
     */
    public static final int INF_GET_DOCTOR_LIST = 27;
    /**
     * 获得评价列表
     */
    public static final int INF_GET_COMMENT_LIST = 28;
    /**
     * 获得诊断量表
     */
    public static final int INF_GET_SONG_INFO = 29;
    /**
     * 获得订单状态
     */
    public static final int INF_GET_ORDER_STATUS = 30;
    /**
     * 获得提交评论和评分
     */
    public static final int INF_GET_COMMENT_SUBIT = 31;
    /**
     * 获得择期情况的市场价格
     */
    public static final int INF_GET_DOCTOR_PRICE = 32;
    /**
     * 获得选择医生下单
     */
    public static final int INF_GET_DOCTOR_ORDER = 33;
    /**
     * 收藏点赞接口
     */
    public static final int INF_SAVE_PRAISE = 34;
    /**
     * 取消收藏点赞接口
     */
    public static final int INF_CANCEL_SAVE_PRAISE = 35;
    /**
     * 获得爆款推荐
     */
    public static final int INF_GET_TOP_SONG_LIST = 36;
    /**
     * 获得发现接口
     */
    public static final int INF_GET_FIND_INFO = 37;
    /**
     * 全部问题列表
     */
    public static final int INF_QUES_LIST = 38;
    /**
     * 热门问题列表
     */
    public static final int INF_QUES_KEYWORD_LIST = 39;
    /**
     * 三方登录
     */
    public static final int INF_THREE_LOGIN = 40;
    /**
     * 三方绑定接口
     */
    public static final int INF_BING_THREE = 41;
    /**
     * 听故事列表
     */
    public static final int INF_GET_STORY_LIST = 42;
    /**
     * 热门故事列表
     */
    public static final int INF_GET_TOP_STORY_LIST = 43;
    /**
     * 检查是否有更新
     */
    public static final int INF_UP_DATE_NEW_VERSION = 44;
    /**
     * 校验验证码
     */
    public static final int INF_CHECK_VERIFICATION_CODE = 45;
    /**
     * 微积分发布照片
     */
    public static final int INF_PUBLISH_ALBUMS = 46;

    /**
     * Has no note of its own; it fills 47 between the photo publishing code 46 and the square
     * photo wall code 48, keeping the sequence unbroken.
     */
    public static final int INF_ALBUMS_COMMENT = 47;
    /**
     * 广场照片墙
     */
    public static final int INF_GET_SQUARE_ALBUMS = 48;
    /**
     * 推荐照片墙
     */
    public static final int INF_GET_RECOMMEND_ALBUMS = 49;
    /**
     * 获取宝宝好友照片
     */
    public static final int INF_GET_FRIEND_ALBUMS = 50;
    /**
     * 获取自己的照片
     */
    public static final int INF_GET_MY_ALBUMS = 51;
    /**
     * 获取某一年的照片墙
     */
    public static final int INF_GET_MY_ALBUMS_YEAR = 52;
    /**
     * 收藏当前问题
     */
    public static final int INF_ADD_FEATURED = 53;
    /**
     * 删除当前收藏
     */
    public static final int INF_DELETE_FEATURED = 54;
    /**
     * 获取收藏列表
     */
    public static final int INF_GET_FEATURED = 55;
    /**
     * 提交问题类型
     */
    public static final int INF_SUBIT_TYPE = 56;
    /**
     * 朋友列表
     */
    public static final int INF_MY_FRIEND_LIST = 57;
    /**
     * 关注宝宝列表
     */
    public static final int INF_ATTENTION_BABY_LIST = 58;
    /**
     * 搜索宝宝列表
     */
    public static final int INF_SEARCH_BABY_LIST = 59;
    /**
     * 点击好友列表进入的详细页面
     */
    public static final int INF_FRIEND_INFO = 60;
    /**
     * 关注宝宝
     */
    public static final int INF_ADD_BABY_FRIEND = 61;
    /**
     * 取消关注宝宝
     */
    public static final int INF_REMOVE_BABY_FRIEND = 62;
    /**
     * 提交最新一次反馈意见
     */
    public static final int INF_LATEST_CUSTOMER_SERVICE = 63;
    /**
     * 提交反馈意见
     */
    public static final int INF_COMMIT_CUSTOMER_SERVICE = 64;
    /**
     * 提交对软件的认识
     */
    public static final int INF_SUBMIT_USE_RECORD = 65;
    /**
     * 获取我的成就感页面信息
     */
    public static final int INF_GET_MYACHIVEMENT = 66;
    /**
     * 获取应用的定价
     */
    public static final int INF_GET_SUBMIT_MEMBER = 67;
    /**
     * 会员产品列表页面
     */
    public static final int INF_GET_MEMBER_PRICE_LIST = 68;
    /**
     * 提交宝宝问题
     */
    public static final int INF_SUBMI_TQUESTION = 69;
    /**
     * 系统消息列表
     */
    public static final int INF_GET_MY_MESSAGE_LIST = 70;
    /**
     * 我的动态列表
     */
    public static final int INF_GET_MY_DYNAMIC_LIST = 71;
    /**
     * 足迹消息列表
     */
    public static final int INF_GET_ZAN = 72;
    /**
     * 删除足迹消息列表
     */
    public static final int INF_GET_DELETE_ZAN = 73;
    /**
     * 获得我的问题列表
     */
    public static final int INF_GET_MY_QUESTION_LIST = 74;
    /**
     * 获取我的收藏列表
     */
    public static final int INF_GET_MY_COLEECT_LIST = 75;
    /**
     * 获取微积分内容
     */
    public static final int INF_GET_ALBUMS_DETAIL = 76;
    /**
     * 微积分删除内容
     */
    public static final int INF_GET_ALBUMS_DELETE = 77;
    /**
     * 微积分删除照片
     */
    public static final int INF_GET_DELETE_PHOTO = 78;
    /**
     * 获得提问详情信息
     */
    public static final int INF_GET_QUESTION_INFO = 79;
    /**
     * 获取提问回复列表带分页
     */
    public static final int INF_GET_QUESTION_REPLY_LIST = 80;
    /**
     * 提问点赞接口
     */
    public static final int INF_QUE_SAVE_PRAISE = 81;
    /**
     * 提问取消点赞接口
     */
    public static final int INF_QUE_CANCEL_SAVE_PRAISE = 82;
    /**
     * 提问回复接口
     */
    public static final int INF_QUE_REPLAY_QUESTION = 83;
    /**
     * 回复采纳接口
     */
    public static final int INF_QUE_ADOPT_REPLAY = 84;
    /**
     * 获取关联宝宝的提问
     */
    public static final int INF_GET_MESSAGE_LIST_BY_USER = 85;
    /**
     * 发送提问
     */
    public static final int INF_SEND_MESSAGE = 86;
    /**
     * 删除提问
     */
    public static final int INF_DELETE_QUESTION = 87;
    /**
     * 删除回复
     */
    public static final int INF_DELETE_QUESTION_REPLEY = 88;
    /**
     * 删除微积分评论
     */
    public static final int INF_DELETE_COMMENT = 89;
    /**
     * 删除收藏
     */
    public static final int INF_SEND_DELETE_FEATURED = 90;
    /**
     * 删除微积分消息
     */
    public static final int INF_DELETE_XC_COMMENT = 91;
    /**
     * 支付不需要发给服务器的请求码 最后的数字必须大于100
     */
    public static final int INF_PAY_NO = 156;
}
