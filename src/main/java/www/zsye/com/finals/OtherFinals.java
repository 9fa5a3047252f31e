/*
 * Gathers app-wide constants: storage directories under one folder on external storage, the page
 * size sent as a string, the finish broadcast action, emoticon tables and default audio file
 * names. The directory paths are fixed when the class loads, from the external storage path at
 * that moment. The three emoticon arrays are parallel: index i of emoticons, winkName and
 * pinyinName describes the same emoticon. Entries must therefore be added or removed at the same
 * position in all three.
 */
package www.zsye.com.finals;

import android.os.Environment;

import www.zsye.com.R;

/**
 * Description:其他需要使用的类 如路径
 */
public class OtherFinals {
    /**
     * 手机拨打电话时  默认代开的拨号界面的号码
     */
    public static final String phone_num = "4000000000";
    /**
     * 默认SD卡根目录路径
     */
    public static final String PATH_SD = Environment
            .getExternalStorageDirectory().getPath() + "/ZhangYu/";

    /**
     * 图片目录
     */
    public static final String DIR_IMG = PATH_SD + "image/";

    /**
     * 缓存目录
     */
    public static final String DIR_CACHE = PATH_SD + "cache/";
    /**
     * 音频目录
     */
    public static final String DIR_AUDIO = PATH_SD + "audio/";

    /**
     * 每页分页数据
     */
    public static final String PAGE_SIZE = "10";

    /**
     * 用来关闭Activity的广播Action
     */
    public static final String BROAD_ACTION = "com.zsye.com.finshAllActivity";

    /**
     * 批量加载的表情图片
     */
    public static final int[] emoticons = {R.drawable.ok, R.drawable.bu,
            R.drawable.touxiao, R.drawable.aoman, R.drawable.zaijian,
            R.drawable.bingqilin, R.drawable.kelian, R.drawable.keai,
            R.drawable.tanqi, R.drawable.chijing, R.drawable.kafei,
            R.drawable.zuichun, R.drawable.kun, R.drawable.daku,
            R.drawable.daxiao, R.drawable.haixiu, R.drawable.ganga,
            R.drawable.sikao, R.drawable.hanxiao, R.drawable.yun,
            R.drawable.bangbangtang, R.drawable.qiqiu,
            R.drawable.shuiwangwangdeyanjing, R.drawable.han,
            R.drawable.liulei, R.drawable.aixin, R.drawable.wanjuya,
            R.drawable.shengqi, R.drawable.shengbing, R.drawable.yiwen,
            R.drawable.liwu, R.drawable.se, R.drawable.hua,
            R.drawable.tiaopi, R.drawable.zan, R.drawable.ku};


    /**
     * Bracketed text forms of the emoticons; all three arrays hold 36 entries, so for example
     * index 2 pairs R.drawable.touxiao, "[偷笑]" and "touxiao". phizregex accepts a bracketed run of
     * ASCII letters, digits or common CJK ideographs, so every entry here matches it, while "[ ]"
     * does not.
     */
    public static final String[] winkName = new String[]{"[ok]", "[不]", "[偷笑]",
            "[傲慢]", "[再见]", "[冰淇淋]", "[可怜]", "[可爱]", "[叹气]",
            "[吃惊]", "[咖啡]", "[嘴唇]", "[困]", "[大哭]", "[大笑]",
            "[害羞]", "[尴尬]", "[思考]", "[憨笑]", "[晕]", "[棒棒糖]",
            "[气球]", "[水汪汪的眼睛]", "[汗]", "[流泪]", "[爱心]",
            "[玩具鸭]", "[生气]", "[生病]", "[疑问]", "[礼物]",
            "[色]", "[花]", "[调皮]", "[赞]", "[酷]"};

    /**
     * Names equal to the drawable resource names in emoticons, in the same order.
     */
    public static final String[] pinyinName = new String[]{"ok", "bu",
            "touxiao", "aoman", "zaijian", "bingqilin", "kelian", "keai",
            "tanqi", "chijing", "kafei", "zuichun", "kun", "daku", "daxiao",
            "haixiu", "ganga", "sikao", "hanxiao", "yun", "bangbangtang",
            "qiqiu", "shuiwangwangdeyanjing", "han", "liulei", "aixin",
            "wanjuya", "shengqi", "shengbing", "yiwen", "liwu", "se", "hua",
            "tiaopi", "zan", "ku"};

    /**
     * 默认背景音乐
     */
    public static final String bgmName[] = new String[]{"WakikiHulaMedley.mp3"};
    /**
     * 默认提示音音乐
     */
    public static final String hint_music[] = new String[]{"hint_pikaqiu.mp3"};

    //表情的正则
    public static final String phizregex = "\\[[a-zA-Z0-9\\u4e00-\\u9fa5]+\\]";
}
