/*
 * Holds the app's fixed settings on top of the medicinelib AppConfig it extends: the build mode,
 * status codes, app name strings, operation codes, suggestion tag keys with their Chinese display
 * labels, suggestion interface names, charset and URL scheme strings, cache and file names,
 * relative page paths and limits. Every field is static final, so nothing here changes at run
 * time. MedicalRecordResponseCallback reads UTF8ENCODE to decode response bytes and compares a
 * response's code field with ERROR.
 */
package com.evrovan.medicalrecord.config;

/**
 * A static field declared here with the same name as one in the parent class hides the parent's
 * field whenever it is read through this class.
 */
public class AppConfig extends com.evrovan.medicinelib.config.AppConfig{

    /**
     * app中使用的开发模式0 测试模式1 线上模式
     */
    public static final int DEVELOPMODE = 0;
    public static final int ONLINEMODE = 1;
    /**
     * MODE is a static final int set from a constant, so javac copies its value into every class
     * that reads it. Switching between DEVELOPMODE (0) and ONLINEMODE (1) therefore means
     * rebuilding those classes, not just this one.
     */
    public static final int MODE = ONLINEMODE;

    /**
     * app中控制是否退出app的状态码
     */
    public final static String EXITCODE = "15";

    /**
     * MedicalRecordResponseCallback checks this against a response's "code" string with equals, so
     * the match is case-sensitive and "Error" would not count.
     */
    public final static String ERROR = "error";

    /**
     * WebView中呼起Java代码的号
     */
    public final static String SYNC = "sync";

    /**
     * 应用名称及来源
     */
    public final static String APPNAME = "ya";
    public final static String APPNAMEDEFAULT = "大象中医";
    public final static String APPSOURCE = "zhongyian";
    public final static String APPUSERAGENT = "zhongyiRose";
    /**
     * 应用的操作类型码
     */
    public final static String OP_REGISTER="sf_login_code";             //注册
    public final static String OP_BIND_PHONE = "sf_bind_phone";         //第三方登录绑定手机动作
    public final static String OP_MODIFY_PASSWORD = "sf_mod_sec";       //密码重置
    /**
     * OP_CODE_LOGIN and OP_REGISTER hold the same string, so code that branches on the value
     * cannot tell them apart, and a switch listing both as case labels will not compile.
     */
    public final static String OP_CODE_LOGIN = "sf_login_code";         //验证码登录
    public final static String OP_PASSWORD_LOGIN = "sf_login_sec";      //密码登录
    public final static String OP_GET_AUTH_CODE = "get_authcode";       //获取验证码
    public final static String OP_LOGIN_WECHAT = "sf_login_wechat";     //微信登录
    public final static String OP_BIND_WECHAT = "sf_bind_wechat";       //绑定微信
    public final static String OP_NOTE_ADD = "sf_note_add";             //添加笔记
    public final static String OP_NOTE_UPDATE = "sf_note_update";       //更新笔记
    public final static String OP_LOGOUT = "sf_login_out";              //注销当前登录
    public final static String OP_USER_INFO = "get_userinfo";           //获取用户信息
    public final static String OP_HOT_POINTS = "zyb_point_homepage";    //热点穴位
    public final static String OP_FAVORITE_LIST = "favou_list";       //获取收藏列表
    public final static String OP_FAVORITE_ADD = "favou_add";         //添加收藏
    public final static String OP_FAVORITE_DELETE = "favou_del";      //删除收藏
    public final static String OP_FAVORITE_DELETE_ONE = "favou_del_one";      //删除一条收藏
    public final static String OP_POINT_LIST = "zyb_point_list";
    public final static String OP_POINT_DISEASE_LIST = "zyb_point_disease_list";
    public final static String OP_SEARCH_BOOK = "zyb_search_book";
    public final static String OP_SEARCH_CASE = "zyb_search_case";
    public final static String OP_SEARCH_HERB = "zyb_search_herb";
    public final static String OP_BOOK_DETAIL = "zyb_book_detail";
    public final static String OP_BOOK_DIR = "zyb_book_dirlist";
    public final static String OP_BOOK_CONTENT = "zyb_book_content";
    public final static String OP_CASE_LIST = "zyb_case_list";
    /**
     * OP_HERB holds the same string as SUGG_TOOL_HERB, so a check on the value alone matches
     * either name.
     */
    public final static String OP_HERB = "herb";
    public final static String OP_PRESC_RECOMMEND = "presc_recomm";
    public final static String OP_PRESC_DETAIL = "presc";
    public final static String OP_PATENT_PRESC_HOME = "zyb_patent_presc_homepage"; // 首页
    public final static String OP_PATENT_PRESC_LIST = "zyb_patent_presc_list"; // 列表
    public final static String OP_PATENT_PRESC_LIST_BY_HERB = "zyb_patent_presc_by_herb"; // 列表
    public final static String OP_PRESC_LIST_BY_HERB = "zyb_presc_by_herb";
    public final static String OP_VIDEO_CATE = "zyb_video_cate";
    public final static String OP_VIDEO_LIST = "zyb_video_list";
    public final static String OP_AUDIO_ALBUM_DETAIL = "zyb_audio_album_detail";
    public final static String OP_AUDIO_ALBUM_LIST = "zyb_audio_album_list";
    public final static String OP_AUDIO_CATE = "zyb_audio_cate";
    public final static String OP_AUDIO_DETAIL = "zyb_audio_detail";
    public final static String OP_FILE_UPLOAD = "yun_file_upload";
    public final static String OP_MRS_LIST = "ya_directory_list";
    public final static String OP_MRS_UPDATE = "ya_directory_update";
    public final static String OP_MRS_DELETE = "ya_directory_del";
    public final static String OP_MR_LIST = "ya_consilia_list";
    public final static String OP_MR_DELETE = "ya_consilia_del";
    public final static String OP_MR_UPDATE = "ya_consilia_update";
    public final static String OP_MR_SHARE = "ya_consilia_share";
    public final static String OP_WEIWEN_LIST = "ya_weiwen_list";
    /**
     * OP_PRESC_TAG and PRESC_TAG hold the same string and are interchangeable by value.
     */
    public final static String OP_PRESC_TAG = "presc_tag";
    public final static String OP_YA_ANNO_ADD = "ya_anno_add";
    public final static String OP_YA_ANNO_ALL = "ya_anno_all_list";
    public final static String OP_YA_ANNO_DELETE = "ya_anno_del";
    public final static String OP_YA_ANNO_GROUP = "ya_anno_group_list";
    //标签建议词
    public final static String COMBINE_TAG = "combine_tag"; // 乾坤逍遥标签
    /**
     * Each key here lines up by name with a Chinese label in the next block, e.g. HERB_TAG with
     * HERB and ARTICLE_TAG with ARTICLE. Nothing in this class links them, so both blocks must be
     * edited together when a category is added.
     */
    public final static String POINTS_TAG = "points_tag"; // 穴位
    public final static String HERB_TAG = "herb_tag"; // 中药
    public final static String PRESC_TAG = "presc_tag"; // 方剂
    public final static String AUDIO_TAG = "audio_tag"; // 有声讲堂
    public final static String VIDEO_TAG = "video_tag"; // 经典视频
    public final static String BOOK_TAG = "book_tag"; // 电子书
    public final static String CASE_TAG = "case_tag"; // 病案
    public final static String PATENT_TAG = "patent_tag"; // 中成药标签
    public final static String ARTICLE_TAG = "article_tag"; // 中医微文
    //标签建议词的常用标签
    public final static String DISEASE = "疾病";
    public final static String CASE = "名家医案";
    public final static String POINTS = "经络穴位";
    public final static String VIDEO = "经典视频";
    public final static String BOOK = "中医典籍";
    public final static String AUDIO = "有声讲堂";
    public final static String PRESC = "方剂";
    public final static String HERB = "中药";
    public final static String PATENT = "中成药";
    /**
     * DISEASE, CLASS and ALBUM have no matching *_TAG key above.
     */
    public final static String CLASS = "功效";
    public final static String ARTICLE = "中医微文";
    public final static String ALBUM = "专辑";

    /**
     * 建议标签的后缀常量
     */
    public final static String CLICK_SUFFIX = "";
    public final static String SUGG_SUFFIX = "";
    public final static String SUGG_MORE_SUFFIX = "";
    public final static String ENTRY_SUGG_SUFFIX = "";

    /** 服务器建议接口 */
    /* 详细建议接口 */
    public final static String SUGG_POINT = "zyb_point_suggestion";
    /**
     * SUGG_CASE and SUGG_TOOL_CASE hold the same string, so they are two names for one value.
     */
    public final static String SUGG_CASE = "zyb_case_suggestion";
    public final static String SUGG_HERB = "mszy_herb";
    public final static String SUGG_CLASSIC_PRESC = "classical_presc_suggestion";
    public final static String SUGG_FOOD = "zyb_food";
    public final static String SUGG_DRUG = "zyb_drug_suggestion";
    public final static String SUGG_DISEASE = "zyb_disease_to_office";
    public final static String SUGG_TEMPLATE_SEARCH = "ya_presc_search"; //模板搜索建议
    public final static String SUGG_PATIENT = "ya_user_consilia"; //病历搜索建议
    public final static String SUGG_MR_SEARCH = "ya_consilia_search"; //我的病历搜索  
    /* 穴位建议 */
    public final static String SUGG_TOOL_PONIT_COMBINE = "point_combine"; // 常用配穴
    public final static String SUGG_TOOL_PONIT_DISEASE = "ya_points_disease";
    public final static String SUGG_TOOL_PONIT_SUGGESTION = "zyb_point";// 穴位建议
    /* 中药建议 */
    public final static String SUGG_TOOL_HERB = "herb"; // 功效建议
    public final static String SUGG_TOOL_HERB_COMBINE = "herb_combine"; // 临证配伍
    public final static String SUGG_TOOL_HERB_CLASS = "herb_class"; // 分类建议
    /* 方剂建议 */
    public final static String SUGG_TOOL_PRESC = "zyb_presc_suggestion"; // 方剂建议
    /* 病案建议 */
    public final static String SUGG_TOOL_CASE = "zyb_case_suggestion"; // 病案建议
    /* 名家建议 */
    public final static String SUGG_TOOL_VIDEO = "ya_video_expert"; // 名家视频建议
    /* 中医典籍建议 */
    public final static String SUGG_TOOL_BOOK = "book"; // 中医典籍建议

    /* 有声建议 */
    public final static String SUGG_TOOL_AUDIO = "ya_audio"; // 有声建议
    /**
     * The album and combine values both begin with the same text as SUGG_TOOL_AUDIO, so a
     * startsWith test on that value would match all three constants.
     */
    public final static String SUGG_TOOL_AUDIO_ALBUM = "ya_audio_album"; // 有声专辑
    public final static String SUGG_TOOL_AUDIO_COMBINE = "ya_audio_combine"; // 有声建议
    /* 综合工具搜索建议 */
    public final static String SUGG_TOOL_COMBINE = "ya_yian_tool_combine";// 综合搜索工具建议
    public final static String SUGG_TOOL_PATENT = "ya_patent_presc";//中成药建议

    /**
     * 参数
     */
    public static final String DEFAULTSPLIT = new String(new char[] { 0x07 });
    /**
     * DEFAULTENCODE and UTF8ENCODE hold the same charset name. String(byte[], String) and
     * getBytes(String) look the name up case-insensitively and throw UnsupportedEncodingException
     * for an unknown one, which MedicalRecordResponseCallback sends to its catch block.
     */
    public static final String DEFAULTENCODE = "utf-8";
    public static final String UTF8ENCODE = "utf-8";
    /**
     * GBK is not among the charsets every Java runtime must provide (US-ASCII, ISO-8859-1, UTF-8
     * and the UTF-16 forms), so any use of it depends on the runtime.
     */
    public static final String GBKENCODE = "gbk";
    public static final String FILESCHEMA = "file://";
    public static final String HTTPSCHEMA = "http://";
    /**
     * The http and https schemes differ by one letter, so startsWith(HTTPSCHEMA) is false for an
     * https URL and code that accepts both has to test each.
     */
    public static final String HTTPSSCHEMA = "https://";
    /**
     * This is a fixed forward slash, independent of java.io.File.separator.
     */
    public static final String FILESEPARATOR = "/";

    /**
     * 联网图片磁盘缓存目录名称
     */
    public final static String IMGDISKCACHE = "disk_images";

    /**
     * 声音文件cache名
     */
    public final static String AUDIODISKCACHE = "audio_download";
    public final static String BOOK_DISK_CACHE = "book_download";

    /**
     * app各个需要的文件目录名和文件名后缀名
     */
    public final static String SECONDARYDIR = "medical_record";
    /**
     * Both suffixes include the dot and are appended directly, e.g. "a" + AUDIOFILESUFFIX gives
     * "a.mp3".
     */
    public final static String AUDIOFILESUFFIX = ".mp3";
    public final static String BOOK_FILE_SUFFIX = ".txt";

    /**
     * app默认的分享图片
     */
    public final static String DEFAULT_SHARE_IMAGE = "http://img.example/app/a/200574/26877d609538ddc09bb5d47f2e54942a.jpg";

    /**
     * 保存设置的类型 头像&nickname
     */
    public final static String SETTING_HEAD_URL = "head_url";
    public final static String SETTING_NICKNAME = "nickname";

    /**
     * app中http访问拼接的路径
     */
    public final static String HTML_PATH_PRESC = "/shifang/prescriptionDetail.php";
    public final static String HTML_PATH_HERB = "/shifang/herb.php";
    public final static String HTML_PATH_FOOD = "/zhongyibang/food";
    /**
     * CASE, PATENT, COMBINE, VIDEO, VIDEO_DETAIL, CASE_DETAIL, CASE_DETAIL_NEW, POINT and
     * POINT_DETAIL end in "/", so a segment appended to them needs no separator:
     * HTML_PATH_CASE_DETAIL_NEW + "12" gives "/zhongyibang/yian/case_detail/12". The other paths
     * would need FILESEPARATOR first.
     */
    public final static String HTML_PATH_CASE = "/zhongyibang/case/index/";
    public final static String HTML_PATH_AGREEMENT = "/zhongyibang/yian/agreement.html";
    public final static String HTML_PATH_ABOUTUS = "/zhongyibang/aboutus";
    public final static String HTML_PATH_RECOMM = "/zhongyibang/yian/recommend";
    public final static String HTML_PATH_MEDICINE = "/zhongyibang/medicine/label";
    public final static String HTML_PATH_MEDICINE_DETAIL = "/zhongyibang/medicine";
    public final static String HTML_PATH_PATENT = "/zhongyibang/yian/patent_presc_detail/";
    public final static String HTML_PATH_FOOD_DETAIL = "/zhongyibang/food/list";
    public final static String HTML_PATH_CHANS_DETAIL = "/zhongyibang/point/chans_detail";
    public final static String HTML_PATH_COMBINE = "/zhongyibang/point/combine/";
    /**
     * Like PRESC and HERB, this path names a .php file, and unlike most of the others it sits
     * outside the /zhongyibang prefix.
     */
    public final static String HTML_PATH_NOTE = "/yian/util/note.php";
    public final static String HTML_PATH_VIDEO = "/zhongyibang/yian/video_list/";
    public final static String HTML_PATH_VIDEO_DETAIL = "/zhongyibang/yian/video_detail/";
    public final static String HTML_PATH_CASE_DETAIL = "/zhongyibang/case/list/";
    public final static String HTML_PATH_CASE_DETAIL_NEW = "/zhongyibang/yian/case_detail/";
    public final static String HTML_PATH_POINT = "/zhongyibang/point/index/";
    public final static String HTML_PATH_POINT_DETAIL = "/zhongyibang/autognosis/point/";
    public final static String HTML_PATH_APP_DOWNLOAD = "/zhongyibang/yian/download";
    /**
     * 局部的分享，比如文章
     */
    public final static String HTML_YIAN_SHARE = "/zhongyibang/yian/share";

    /**
     * app中保存history建议词的条数
     */
    public final static int HISTORY_NUM = 10;

    /**
     * app中搜索时查询结果的返回的条数
     */
    public final static int LOAD_NUM = 20;

    /**
     * splash界面延迟处理时间 
     */
    public final static int SPLASH_DURATION = 3000;

    public final static String NOTECONTACT = "noteContact";
    /**
     * The text "note" also appears inside OP_NOTE_ADD and OP_NOTE_UPDATE, so a contains check on
     * it would match all three constants.
     */
    public final static String NOTETYPE = "note";

}
