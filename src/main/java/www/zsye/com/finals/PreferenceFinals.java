/*
 * Collects the string keys used to store preferences, so every reader and writer of a setting
 * shares one name. Keys are case-sensitive: PLAY_STATUS ("isPlay") and KEY_IS_PLAY ("isplay") are
 * two separate entries. The music service writes "0" or "1" under KEY_IS_PLAY, and the phone
 * receiver reads KEY_MUSIC_STATUS as a boolean that defaults to false.
 */
package www.zsye.com.finals;

/**
 * <br>
 * Description:保存偏好设置中的Key <br>
 * 统一放在这里方便查看和复写key值
 */
public class PreferenceFinals {

    // 软件版本号
    public static final String STR_VER = "version";
    // 手机IMEI号
    public static final String STR_IMEI = "imei";
    // 手机分辨率的高
    public static final String KEY_HEIGHT = "height";
    // 手机分辨率的宽
    public static final String KEY_WIDTH = "width";
    // 手机像素范围
    public static final String KEY_DEN = "density";

    // 保存是否是第一次登录
    public static final String KEY_IS_FIRST = "isFirst";
    // 保存用户数据
    public static final String KEY_USER = "user";
    // 保存用户ID
    public static final String KEY_UID = "uid";
    // 保存是否有查看过消息列表
    public static final String KEY_HAVE_READ = "haveread";
    //默认保存的孩子
    public static final String KEY_BABY = "baby";

    //保存查询一些列表时候的数据
    //主页
    public static final String KEY_HOME = "home";
    //发现
    public static final String KEY_FIND = "find";
    //活动页
    public static final String KEY_ACTIVITY = "activity";
    //精选
    public static final String KEY_JING_XUAN = "jingxuan";

    //记录的开始时间
    public static final String KEY_LEARN_START = "learnstart";
    //记录结束时间
    public static final String KEY_LEARN_END = "learnend";
    /**
     * 保存播放控制的状态
     */
    public static final String PLAY_STATUS = "isPlay";
    /**
     * 用来控制背景音乐的跟随电话
     */
    public static final String KEY_MUSIC_STATUS = "musicstatus";
    /**
     * 播放完成后上一次播放的背景音乐
     */
    public static final String KEY_BG_NAME = "bgmname";
    //听一听保存音频歌曲和故事
    public static final String KEY_SONGS = "songs";
    /**
     * Pairs with KEY_SONGS, holding the saved stories for the listening pages.
     */
    public static final String KEY_STORYS = "storys";
    //听一听保存下载好的数据
    public static final String KEY_DOWN_SONGS = "downsongs";
    /**
     * Pairs with KEY_DOWN_SONGS, holding the downloaded stories.
     */
    public static final String KEY_DOWN_STORYS = "downstorys";
    /**
     * Belongs to the same listening group, stored under its own key "playedlist".
     */
    public static final String KEY_PLAYED_LIST = "playedlist";

    // 处于播放状态 还是 停止状态
    public static final String KEY_IS_PLAY = "isplay";
    // 保存最新注册用户头像信息
    public static final String LATEST_REGISTER = "registerobject";
    /**
     * 保存最新的软件版本号
     */
    public static final String LATEST_VERSION = "latestversion";
    /**
     * 提示音音乐
     */
    public static final String KEY_HINT_NAME = "hintname";
    /**
     * 推送消息开关的状态
     */
    public static final String KEY_SWITCH = "switch";

}
