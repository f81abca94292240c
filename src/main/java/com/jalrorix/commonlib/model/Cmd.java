/*
 * Describes one command as a flat set of public fields with no methods, so each consumer reads
 * only the fields it needs and leaves the rest at their defaults. Object fields start as null and
 * primitives as zero or false, except the few with initializers. Nested holders Page, WxShare,
 * Menu, Interrupt and InterruptData group structured parts, and a few fields keep raw Gson trees
 * instead of typed classes. Several pairs of similarly named fields are independent storage.
 */
package com.jalrorix.commonlib.model;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Cmd {
    /**
     * Mode names kept as plain String constants; nothing in this class reads them, and no field is
     * typed to limit its values to them.
     */
    public static final String MODE_FULL = "full";
    public static final String MODE_SIMPLE = "simple";
    public static final String MODE_WORD_READ = "wordread";
    public static final String MODE_CLICK_READ = "clickread";
    /**
     * Operation names, likewise plain strings not tied to any field here.
     */
    public static final String OP_HIDE = "hide";
    public static final String OP_SHOW = "show";
    public static final String OP_PLAY = "play";
    public static final String OP_PAUSE = "pause";
    public static final String OP_STOP = "stop";

    public String command;
    public String ctype;
    public String content_type;
    public String match_id;
    public String extra;
    public int msgid;
    public boolean forcetape;
    public String playurl;
    public boolean direct_upload;
    public boolean recache;
    public boolean simple;
    public boolean show;
    public String oral_engine;
    public int soundflag;
    public int soundid;
    /**
     * Defaults to 1 rather than the int default 0, so code that checks for 0 sees a non-zero value
     * until it is assigned.
     */
    public int hidden = 1;
    /**
     * Also defaults to 1, so a count that is never set still reads 1.
     */
    public int repeats = 1;
    /**
     * Independent of match_id above; writing one leaves the other unchanged, so a reader must
     * check whichever one its source fills.
     */
    public String matchid;
    public int seektime;
    public int classcheck;
    public String id;
    public int index;
    /**
     * Held as a String here, while Page.page_no is an int, so copying between them needs a
     * conversion.
     */
    public String page_no;
    public String title;
    /**
     * The layout floats below carry no range checks; nothing here stops values above 1 or below 0.
     */
    public float topMargin;//UI上方距离
    public float leftMargin;//UI左方距离
    public float heightPercent;//UI高占整个的比例
    public float widthPercent;//UI宽占整个的比例
    public float alpha;//UI透明度
    public float maxduration;//点击入口最长时间显示
    public float duration;//UI弹出持续时间
    public int limit;//同一个页面最多展示次数
    public int width;//自定义UI的默认宽
    public int height;
    public boolean dark;//状态栏黑色字体
    public boolean show_sample;//是否显示示例模块
    public String type;
    public String platform;
    /**
     * Null until assigned; each Page entry carries its own page_no, url and submission flags.
     */
    public ArrayList<Page> pages;
    public String service_type;
    /**
     * Free-form string pairs; null, not empty, when never assigned.
     */
    public Map<String, String> maps;
    public String sdkid;
    public String view_name;
    public String viewurl;
    public boolean needcloseself;
    public String user_id;
    public String transcribe;
    public String coreType;
    public String url;
    public List<String> packages;
    public long size;
    public String buyurl;
    public String head_img;
    public String nick_name;
    public WxShare wx_share;
    public OssToken oss_token;
    public String bookid;
    public String version;
    public String itemid;
    public boolean auto_play;
    public String watch_password;
    public boolean evaluation;
    /**
     * A list of string maps with no fixed key set defined in this class.
     */
    public List<HashMap<String, String>> bookitems;
    public String room_number;
    public String identifier;
    public String presenter_nick;
    public int isbuy;
    public String webcast_id;
    public ArrayList<PhotoViewBtnConfig> status_bar;
    public String object_id;
    public String quick_comment_object_type;
    public boolean support_del;
    public String app_name;
    public String pack_name;
    public String publish_bookid;
    public String mp4;
    public String video_mp4_url;
    public HashMap<String,String> paydata;
    public String params;
    /**
     * These four String arrays and pic_ids are independent; nothing here keeps their lengths
     * equal.
     */
    public String[] images;
    public String[] thumbnail;
    public String[] large_pic;
    public String[] original_pic;
    public int[] pic_ids;
    public String parenttitle;
    public String thumburl;
    public String tipname;
    public String parentthumb;
    public String icon;
    public String begintime;
    public String endtime;
    public String transmissionparam;
    public int oral_test_ready;
    public String m3u8url;
    public String downloadurl;
    /**
     * Defaults to 1.0f rather than the float default 0.0f.
     */
    public float volume = 1.0f;
    public String scene;
    public int msgdot;
    public String score_type;
    public String domain;
    /**
     * Independent of user_id; both may hold different values at once.
     */
    public String userid;
    public String operation;
    public String hls;
    public HashMap<String, String> payreq;
    public Menu[] menu_action;
    public String changetime;
    public String resolution;
    /**
     * Distinct from downloadurl; the two are stored separately.
     */
    public String download_url;
    /**
     * Differs from phonenum only by letter case, so Java treats them as two separate fields.
     */
    public String phoneNum;
    public String category;
    public String check_url;
    public HashMap<String, String> oauthreq;
    public String name;
    public String dest_view_name;
    public String shareable;
    public String obj_id;
    public String localpath;
    public Interrupt interrupt;
    /**
     * Starts at 1 rather than 0.
     */
    public int max_upload = 1;//答题卡最多上传几张图片
    public String[] message_name;
    public String message;
    public String placeholder;
    public boolean support_oral_evaluation;
    public int vertify_time;
    public OrderMessageEntity kefu_message;
    public boolean mute_play;//是否静音播放
    public boolean vibrate;
    public String refresh_url;
    public String join_permission;
    public boolean first_frame;
    public boolean experience;
    public boolean auto_open;
    public List<PushTagBean> push_tags;
    public String class_share;//课程分享的网页
    /**
     * Kept as a raw JsonObject tree, so its keys are not checked at this level.
     */
    public JsonObject medal_msg;//获得勋章
    public int start_pos; //背诵评测开始位置

    public boolean readsense;

    /**
     * A JsonElement may be an object, array, primitive or JsonNull, so a reader must check its
     * kind, e.g. with isJsonObject(), before converting it.
     */
    public JsonElement alert_info;
    public boolean hide_native_guide; //是否隐藏外部导流

    public String myorder_url; //我的订单链接含域名
    public String members_url; //会员购买链接含域名

    /**
     * Uses the same Menu type as menu_action, so each entry can carry its own nested command.
     */
    public Menu[] left_action;//我的订单右上角自定义按钮

    /**
     * Separate from bookid; the underscore and non-underscore forms are distinct fields.
     */
    public String book_id;
    public String time_limit;

    public String group_id;//小group_id 社群消息参数
    public String group_name;//小group_name 社群消息参数

    public String robot_message;

    /**
     * The explicit 0 matches the int default, so leaving the initializer out would not change the
     * value.
     */
    public int myshowtype = 0;  //我的页点击视频跳转位

    public String activityid;
    public String ad_url;
    public int always_tone;
    public String brief;
    public String company;
    public String content;
    public String introduce;
    public String matchname;
    public String mediatype;
    public String mode;
    public int number;
    public String packageName;
    public String parameters;
    public String parentid;
    /**
     * Same OssToken type as oss_token but a separate reference.
     */
    public OssToken parmers;
    public String phonenum;
    public String pic_url;
    public String playstatus;
    public String post_url;
    public String product_id;
    public String product_type;
    public String result_page;
    public String select_tab;
    public String site;
    public String submiturl;
    public String subtitle;
    public String subtype;
    public String toidentifier;
    public String token;
    public String v;
    /**
     * Independent of view_name and dest_view_name.
     */
    public String viewname;
    public String which;
    public String work_name;
    /**
     * The only String field of Cmd itself with a non-null default; it keeps "offline_xs" until
     * assigned.
     */
    public String enginetype = "offline_xs";

    /**
     * Only Page implements Serializable; Cmd and the other holders do not, so a pages list can go
     * through Java serialization but a whole Cmd cannot.
     */
    public static class Page implements Serializable {
        public boolean isFinish;
        public int page_no;
        public String url;
        public String desc_text;
        public String mi_item_id;
        public boolean is_submit;
    }

    public static class WxShare {
        public String share_title;//分享标题
        public String share_content;//分享内容
        public String url_image;//图片链接
        public String url_link;//网页链接地址
        public String share_friend;//分享好友时，默认填充的内容
    }

    /**
     * One menu button; id starts as an empty string rather than null until it is assigned.
     */
    public static class Menu {
        public String name;
        public String image;
        public String action;
        public boolean strokeStyle;
        public String backgroundcolor;
        public String foregroundcolor;
        public String id = "";
        public String foregroundcolor_select;
        public String selectimage;
        public String leftimage;
        public String left_selectimage;
        public String rightimage;
        public String right_selectimage;
        public String open_url;
        /**
         * Holds a nested command as an untyped JSON tree rather than as a Cmd.
         */
        public JsonObject command;
    }


    /**
     * One entry of Interrupt.data, pairing an int id with a long time value.
     */
    public static class InterruptData {
        public int data_id;
        public long interrupt_time;
    }

    /**
     * Groups interrupt entries with a web_url; data is an array that stays null until assigned.
     */
    public static class Interrupt {
        public InterruptData[] data;
        public String web_url;
    }

}
