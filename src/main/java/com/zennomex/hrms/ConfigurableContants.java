package com.zennomex.hrms;

/**
 * 项目一些配置
 */

public class ConfigurableContants {
    //是否为多租户模式
    public static final boolean IS_MULTI_TENANT_MODE = false;

    //-----------------------第三方组件、服务集成配置-----------------------

    // 融云
    public static final boolean USE_RONGYUN = false;
    // 融云音视频
    public static final boolean USE_RONGYUN_VIDEO_AUDIO = false;
    // 群聊
    public static final boolean USE_GROUP = false;
    // 环信
    public static final boolean USE_IM = true;
    // 企业频道
    public static final boolean USE_ENTERPRISE_CHANNEL = false;

    // 是否显示用户详情
    public static final boolean IS_SHOW_USER_DETAIL = false;

    // 红包
    public static final boolean USE_RED_PACKET = false;


    // srm
    public static final boolean SRM_ENABLED = false;

    //融云运单
    public static final boolean RY_ENABLED = false;

    /**
     * Fixed label kept as Unicode escapes so the source file stays plain ASCII.
     */
    public static final String RY_ORDER_APPLICATION = "\u8fd0\u5355";

    //------------------------------------------------------------------------------------------------




    //Indicates whether the slide need to be used,0 indicates the default page, and no 0 indicates use the default pages
    public static final int WELCOME_PAGE_NUM = 0;
    //Indicates whether the widget used to a link or not, true is used and false it can not,childview for the corresponding
    public static final boolean IS_NEED_INIT_APP = true;
    //the fingerprint login interface style judgments
    public static final boolean IS_FINGERPRINT_PATTERN = true;
    //switch whether or not the notification of calendar
    public static final boolean IS_CALENDAR_PUSH_ON=false;
    //switch whether use the default remember password
    public static final boolean DEFAULT_REMEMBER_PASSWORD=true;
    //number of message list
    public static final int INFOTMATION_MESSAGE_LIST_COUNT = 6;

    //application status bar color is dark or light
    public static final boolean APPLICATION_STATUS_BAR_ISDARK = false;
    //information status bar color is dark or light
    public static final boolean INFORMATION_STATUS_BAR_ISDARK = false;
    //information center status bar color is dark or light
    public static final boolean INFORMATION_CENTER_STATUS_BAR_ISDARK = false;

    /**
     * Page indices for the main ViewPager, running 0 to VIEWPAGER_FRAGMENT_COUNT - 1.
     */
    public static final int VIEWPAGER_FRAGMENT_INFORMATION =0;

    public static final  int VIEWPAGER_FRAGMENT_CONTACTS =1;

    public static final int VIEWPAGER_FRAGMENT_ME =2;
    //默认主页
    public static final int VIEWPAGER_DEFAULT_HOME_PAGE =0;

    /**
     * Must equal the number of page indices above: 0, 1 and 2 give 3. Adding a page means raising
     * this count as well.
     */
    public static final int VIEWPAGER_FRAGMENT_COUNT =3;

    /**
     * Off: phone numbers are handled without a country choice.
     */
    public static final boolean IS_MULCOUNTRY_PHONE = false;

}
