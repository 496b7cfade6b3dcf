/*
 * Gathers the app's fixed values as static final fields in one class: storage and extra keys,
 * server paths and login form bodies, numeric codes, table and column names, and a table-creation
 * statement. It holds no state and runs no logic. Every field is a compile-time constant, so javac
 * copies its value into each class that reads it. A changed value therefore reaches only classes
 * recompiled against it. Many server paths are String.format templates, and their placeholders fix
 * the type and order of the arguments a caller must pass.
 */
package com.zennomex.hrms.constants;

/**
 * Has only static fields, so values are read as Constants.NAME without creating an instance.
 */
public class Constants {
    /**
     * Wherever these strings serve as keys, lookups match the string value, not the field name.
     * The two differ in places: PATTERN_WRONG_TIMES holds "pattern_wrong_time" and
     * USER_LOGIN_ACOUNT holds "login_user_account". Renaming a field is harmless, but changing a
     * value loses anything saved or passed under the old one.
     */
    public static final String IS_FIRST_USE = "is_first_use";
    public static final String CACHE_CONTACT_DATA = "cache_contact_data";
    public static final String CACHE_CONTACT_COMPANY = "cache_contact_company";
    public static final String CACHE_CONTACT_COMPANY_TITLE = "cache_contact_company_title";
    public static final String CACHE_PERSON_INFOR = "cache_person_infor";
    public static final String CACHE_APPLICATION_MENU = "cache_application_menu";
    public static final String CACHE_COLLEAGUE_LIST = "cache_colleague_list";
    public static final String COLLECT_USER_DEIVICE_INFOR = "collect_user_device_infor";
    public static final String FORBID_SCREENSHOOT = "forbid_screenshoot";
    public static final String DEPARTMENT_TITLE = "department_title";
    public static final String KEY = "key";
    public static final String USER_DETAIL_INFOR = "user_detail_infor";
    public static final String MAN_HEADER = "http://app-server.example/upload/male-36@2x.png";
    public static final String HIDE_TOOLBAR = "hide_toolbar";
    public static final String CONTACT_EXTRA = "contact_extra";
    public static final String TO_ALL = "to_all_application_list";
    public static final String INFORMATION_LIST = "information_list";
    public static final String INFORMATION_CLASS = "informationClass";
    public static final String USER_NAME = "user_name";
    public static final String USER_PASSWORD = "user_password";
    /**
     * Chinese text meaning "conversation".
     */
    public static final String DEFAULT_TITLE = "会话";
    public static final String COUNTRY_CODE = "user_country_code";
    public static final String INFORMATION_DELETE_ITEMS = "information_delete_items";
    public static final String INNER = "inner";
    public static final String SRMOUTTER = "srmoutter";
    public static final String TOKEN = "token";
    public static final String TITLE = "title";
    public static final String TARGETURL = "target_url";
    public static final String TARGE_PATH = "target_path";
    public static final String PATTERN_PASSWORD_TOGGLE = "pattern_password_toggle";
    public static final String PATTERN_WRONG_TIMES = "pattern_wrong_time";
    public static final String MENU_TYPE = "menu_type";
    public static final String PATTERN_PASSWORD = "pattern_password";
    public static final String WARTER_MARK = "warter_mark";
    public static final String IS_SHOW_UPDATE = "is_show_update";
    public static final String NO_PERMISSION = "NoPermission";
    public static final String APP_VERSION = "app_version";
    public static final String APP_UPDATE_NO_REMIND = "app_update_no_remind_for_version";
    public static final String ORG_ID = "org_id";
    public static final String USER_ID = "user_id";
    public static final String PUSH_EXTRA = "PUSHEXTRA";
    public static final String SAVE_USER_NAME = "save_user_name";
    public static final String SAVE_USER_AVATAR = "save_user_avatar";
    public static final String CLOSE_INFOR_PUSH = "close_infor_push";
    public static final String SEARCH_HISTORY = "search_history";
    public static final String LAST_EXIT_TIME = "last_exit_time";

    public static final String ONLINE = "ONLINE";

    /**
     * Numeric result codes paired with user-facing messages. INVALID (2) goes with INVALID_TIP,
     * "wrong username or password", and IOEXCEPTION (1) goes with IOEXCEPTION_TIP, "request
     * failed, please try again later". Keep each code next to its message when adding another
     * pair.
     */
    public static final int INVALID = 2;
    public static final String INVALID_TIP = "用户名或密码错误";
    public static final int IOEXCEPTION = 1;
    public static final String IOEXCEPTION_TIP = "请求失败，请稍后再试";

    /**
     * A multi-character separator. None of its characters has special meaning in a Java regex, so
     * String.split matches it literally. For example, "a&Q!&b".split(ORG_MESSAGE_CODE_DIVIDER)
     * gives ["a", "b"]. A part that itself contains this sequence would be cut into extra pieces.
     */
    public static final String ORG_MESSAGE_CODE_DIVIDER = "&Q!&";

    public static final String BUNDLE_EXTRA = "BUNDLE_EXTRA";

    public static final String USER_ACOUNT = "user_acount";
    public static final String USER_LOGIN_ACOUNT = "login_user_account";
    public static final String CHECK_APP_UPDATE = "check_app_update";

    public static final String NEED_LOGIN = "NEED_LOGIN";
    /**
     * Table name for the frequent-contact store, with its column names in the TB_INDEX_ fields
     * below. TB_INDEX_TARGET_ID holds the same "targetId" text as TARGET_ID further down. They are
     * separate constants, so editing one leaves the other unchanged.
     */
    public static final String TB_OFTEN_CONTACT = "tb_often_contact_v4";
    public static final String TB_INDEX_USER_ID = "userId";
    public static final String TB_INDEX_DATE = "date";
    public static final String TB_INDEX_ACCOUNT_NUMBER = "accountNumber";
    public static final String TB_INDEX_TARGET_ID = "targetId";
    public static final String TB_INDEX_TARGET_NAME = "targetName";
    public static final String TB_INDEX_TARGET_TEL = "targetTel";
    public static final String TB_INDEX_TARGET_URL = "targetUrl";


    public static final String MAINTAIN_RESPONSE = "MAINTAIN_RESPONSE";

    public static final String FINGERPRINT_LOCK = "fingerprint_lock";

    public static final String BATTERY_LOGIN_EXTRA = "batteryloginertra";

    public static final String URL_UPLOAD = "api/iconUpload";
    public static final String URL_CONTACT_USERS_DETAIL = "i/api/staff/batchUserDetail";

    //请求基地址
    public static final String HOT_PATCH_BASE_URL = "http://app-server.example/";
    /**
     * Ends with a slash, so relative paths such as URL_LOGIN's "oauth/token" resolve beneath its
     * last path segment rather than replacing it.
     */
    public static final String BASE_URL = "http://203.0.113.10/hmap-back/";
    //请求地址
    public static final String URL_LOGIN = "oauth/token";
    //登录表单，以POST请求体发送
    public static final String FORM_LOGIN = "client_id=client&client_secret=secret&grant_type=password&username=%s&password=%s&loginType=%s";
    public static final String URL_APP_LIST = "i/api/appUpdateSce";
    /**
     * The %s after redirect_uri is filled verbatim by String.format. A redirect URI that carries
     * its own "?" or "&" must be percent-encoded first. Otherwise its parameters are read as
     * parameters of this authorize request.
     */
    public static final String URL_NET_APP = "oauth/authorize?client_id=client&client_secret=secret&response_type=code&grant_type=authorization_code&redirect_uri=%s";
    public static final String URL_POST_MUL_APP_LIST = "i/api/appUpdateSceForOneToMany";
    public static final String URL_CONTACT_DEPTS_STAFF = "i/api/dept/getDeptStaffIncludeChildren";
    public static final String URL_GET_MUL_DEPT_STAFF_INFO = "i/api/dept/oneToMany/getStaffDeptInfo";
    public static final String URL_DEPT_STAFF_INFO = "i/api/dept/getStaffDeptInfo";
    public static final String URL_DEPT_INFO = "i/api/dept/getStaffDeptInfo";
    public static final String URL_POST_CONTACT_ONE_TO_MANY_DEPTS_STAFF = "i/api/dept/oneToMany/getDeptStaffIncludeChildren";
    public static final String URL_POST_CONTACT_SEARCH_WITH_EXTERNALCONTACT_PAGE = "i/api/staff/queryWithExternalContactByPage";
    public static final String URL_POST_SEARCH_EXTERNAL_CONTACT = "i/api/externalContact/searchExternalContactlList";
    public static final String URL_GET_USER_DETAIL = "i/api/staff/detail";
    public static final String URL_MENU_CLICK = "i/api/application/usage";
    public static final String URL_POST_APP_INSERT_DEL_OR_SORT = "i/api/insertOrDelOrSort";
    public static final String URL_APP_OPTION = "i/api/device/getInfo";
    public static final String URL_DEVICE_INFO_COLLECT = "i/api/device/collect";
    public static final String URL_ATTACH_CHANNEL = "i/api/corpChannel/attachChannel";
    public static final String URL_IM_ADD_GROUP = "i/api/rongCloudGroup/createGroup";

    public static final String URL_IM_UPLOAD_AVATAR = "i/api/rongCloudObjectUpload";

    public static final String URL_JOINT_INTO_GROUP = "i/api/rongCloudGroup/joinGroup";

    /**
     * One %s for the group id. Use String.format(URL_GET_LATEST_BULLETIN, id) rather than
     * concatenation, or "%s" stays in the path.
     */
    public static final String URL_GET_LATEST_BULLETIN = "i/api/rongCloudGroup/queryNewestBulletin?groupId=%s";

    public static final String URL_GET_CODE = "api/public/sendVerificationCode";
    public static final String URL_RY_LOGIN = "oauth/token";
    /**
     * Form body for phone login. String.format fills phone, then validCode, in that order and
     * without encoding. String.format(FORM_RY_LOGIN, "p", "1234") ends in
     * "phone=p&validCode=1234", and a value containing '&' or '=' would add stray fields to the
     * body.
     */
    public static final String FORM_RY_LOGIN = "client_id=client&client_secret=secret&grant_type=password&phone=%s&validCode=%s";
    public static final String USER_BEAN = "user_bean";
    /**
     * Has no placeholder and ends in "mobile=", so the number is appended by concatenation:
     * URL_RY_GET_CHECK_CODE + number.
     */
    public static final String URL_RY_GET_CHECK_CODE = "api/public/sendVerCode?mobile=";
    public static final String URL_GET_GROUP_LIST = "i/api/rongCloudGroup/queryAllGroupListByUserId?userId=%s";
    public static final String URL_GET_BINDING_GROUP_LIST = "i/api/rongCloudGroup/finAllBindingGroupsByUserId";
    public static final String URL_GET_MAINTAIN_INFO = "i/api/queryNewWholeContent";
    /**
     * Argument order is channelId first, then organizationId. Swapping them still formats without
     * error but sends each value under the wrong name.
     */
    public static final String URL_GET_CHANNEL_MENU = "i/api/channelMenu/selectMenuButtonByChannelId?channelId=%s&organizationId=%s";
    public static final String URL_GET_ALL_MOBILE_CHANNEL = "i/api/mobileChannel/queryAllMobileChannel?userId=%s";
    public static final String URL_GET_MY_MOBILE_CHANNEL = "i/api/mobileChannel/queryMyMobileChannel?userId=%s";
    public static final String URL_GET_CHECK_CHANNEL_SETTING_PERMISSION = "i/api/mobileChannel/checkChannelIdPermission?channelId=%s";
    public static final String URL_QUERY_MESSAGE_LIST_AND_UNREAD_MESSAGE = "i/api/corpMessage/queryMessageListAndUnreadMessage";
    /**
     * All three placeholders are %s, so int page and pagesize values are accepted and printed via
     * String.valueOf.
     */
    public static final String URL_QUERY_CHANNEL_MESSAGE_DETIAL = "i/api/corpMessage/queryChannelMessageDetail?channelId=%s&page=%s&pagesize=%s";
    /**
     * Here pagesize comes before channelId, the reverse of URL_QUERY_CHANNEL_MESSAGE_DETIAL's
     * order, so argument lists cannot be shared between the two.
     */
    public static final String URL_QUERY_CHANNEL_MESSAGE_DETAIL_BY_MESSAGElINEiD = "i/api/corpMessage/queryChannelMessageDetailByMessageLineId?pagesize=%s&channelId=%s";
    public static final String URL_SET_CHANNEL_MESSAGE_READ = "i/api/corpMessage/setChannelMessageRead";

    public static final String URL_POST_BIND_GROUP = "i/api/rongCloudGroup/addBindingGroupsStaff";
    public static final String URL_POST_BATTERY_SINGLE_LOGIN = "i/api/epmMain/singleApi";

    public static final String URL_POST_UNBIND_GROUP = "i/api/rongCloudGroup/unboundRelationship";
    public static final String URL_POST_DISMISS_GROUP = "i/api/rongCloudGroup/dismissGroup";        //解散群
    public static final String URL_POST_QUIT_GROUP = "i/api/rongCloudGroup/quiteGroup";
    public static final String URL_POST_CHANGE_GROUP_MASTER = "i/api/rongCloudGroup/changeGroupMaster";        //群主变更
    public static final String URL_POST_UPDATE_GROUP_AVATAR = "i/api/rongCloudGroup/updateGroupAvatar";        //更新群头像
    public static final String URL_POST_UPDATE_GROUP_NAME = "i/api/rongCloudGroup/updateGroupName";        //更新群名
    public static final String URL_POST_CHANNEL_HISTORY_QUERY = "/i/api/corpMessage/queryHistoryMessage";
    public static final String URL_POST_IM_UN_ACTIVE = "i/api/rongCloudGroup/searchUnActiveUser";
    public static final String URL_POST_IM_ACTIVATE_MEMBER = "i/api/rongCloudGroup/activateSecretGroupMember";
    public static final String URL_POST_IM_CHECK_PASSWORD = "i/api/rongCloudGroup/checkPassword";
    public static final String URL_POST_IM_SET_EXPIRE_TIME = "i/api/rongCloudGroup/setSecretGroupPasswordExpiryType";
    public static final String URL_POST_GET_DISTURB = "i/api/rongCloudGroup/getMessageFree";        //免打扰获取
    public static final String URL_POST_SET_DISTURB = "i/api/rongCloudGroup/setMessageFree";        //免打扰设置
    public static final String URL_GET_MENU_BY_GROUP_ID = "i/api/messageGroup/queryMenuByGroup?code=%s&organizationId=%s";

    public static final String URL_GET_MSGLIST_UNREAD_MSG = "i/api/userMessage/queryMessageListAndUnreadMessage";
    /**
     * Page and pagesize are %d, so they must be integral values.
     * String.format(URL_GET_MESSAGE_DETAIL, 1, 20, "g1") gives
     * "...queryMessageDetail?page=1&pagesize=20&messageGroupCode=g1". Passing "1" as a String
     * throws IllegalFormatConversionException.
     */
    public static final String URL_GET_MESSAGE_DETAIL = "i/api/userMessage/queryMessageDetail?page=%d&pagesize=%d&messageGroupCode=%s";
    public static final String URL_GET_MESSAGE_GROUP_UNREAD = "i/api/userMessage/queryMessageDetailUnread?messageGroupCode=%s";
    /**
     * The two adjacent %s are joined with no separator after messageGroupCode=. An extra parameter
     * passed as the second argument must bring its own leading "&". For example, ("g1",
     * "&messageLineId=5", "20") gives "messageGroupCode=g1&messageLineId=5&pagesize=20".
     */
    public static final String URL_GET_MESSAGE_DETAIL_LIST = "i/api/userMessage/queryMessageDetailByMessageLineId?messageGroupCode=%s%s&pagesize=%s";
    /**
     * Takes four arguments in order: code, the same directly-appended fragment as above, an
     * integral page size for %d, then the organization id.
     */
    public static final String URL_GET_MSG_BEFORE_MSGLINEID = "i/api/userMessage/queryMessageDetailByMessageLineId?messageGroupCode=%s%s&pagesize=%d&organizationId=%s";
    public static final String URL_SET_MESSAGE_READ = "i/api/userMessage/setMessageRead";

    public static final String URL_GET_QUERY_MY_CORP = "i/api/corpInfoMobile/queryMyCorp";
    public static final String URL_POST_UPDATE_MASTER_ORG = "i/api/account/updateMasterOrgId";
    public static final String URL_HOME_IMG = "i/api/getServiceHomePic?showType=%s";
    public static final String URL_HOME_IMG_MULTI = "i/api/getBannerOrSplash?showType=%s";
    public static final String URL_SRM_LOGIN = "oauth/token";
    /**
     * Same form layout as FORM_RY_LOGIN but with username and password placeholders. authType is
     * fixed inside the string, so callers supply only the two values, unencoded by String.format.
     */
    public static final String FORM_SRM_LOGIN = "client_id=client&client_secret=secret&grant_type=password&username=%s&password=%s&authType=SRMThirdpartyLogin";

    public static final String URL_GET_GROUP_INFO_BY_ID = "i/api/rongCloudGroup/queryGroupInfoByGroupId?groupId=%s";
    public static final String URL_POST_SEARCH_GROUP = "i/api/rongCloudGroup/fuzzyQueryGroupAndMember";
    public static final String URL_POST_GROUPS_INFO = "i/api/rongCloudGroup/queryGroupList";
    public static final String URL_POST_SEARCH_GROUP_MEMBERS = "i/api/rongCloudGroup/searchGroupUser";


    public static final String URL_POST_FEEDBACK = "i/api/appCreateFeedback";
    public static final String URL_DEPT_INFO_BY_ID = "i/api/dept/getDetail";
    /**
     * Takes sysName, then apiName. Both land in the query string as given.
     */
    public static final String URL_POST_WEB_CONTACT = "r/api?sysName=%s&apiName=%s";
    public static final String URL_POST_HMAP_SCAN_LOGIN = "i/api/saveScanAuthenticationCode";

    public static final String URL_GET_THIRD_TOKEN = "i/api/thirdparty/getToken";
    public static final String URL_GET_SYSTEM_MESSAGE_LIST = "i/api/userMessage/queryMessageList";
    /**
     * Both placeholders are %d and need integral arguments. The parameter here is spelled
     * pageSize, unlike the pagesize used by other message paths, and each path keeps its own
     * spelling.
     */
    public static final String URL_POST_SELECT_MY_COLLECT_MSG = "i/api/selectMyCollectMsg?page=%d&pageSize=%d";
    public static final String URL_POST_UPDATE_CUSTOM_DETAIL = "i/api/staff/updateCustomDetail";
    public static final String URL_CUSTOM_DETAIL = "i/api/staff/customDetail";
    public static final String URL_ONE_TO_MANY_CUSTOM_DETAIL = "i/api/staff/oneToMany/customDetail";
    public static final String URL_POST_FORGOT_PWD_VERIFY_CODE = "api/public/telForgetPwdVerificationCode";
    public static final String URL_POST_REGISTER_VERIFY_CODE = "api/public/telRegisterVerificationCode";
    public static final String URL_POST_UPDATE_PWD = "api/public/updatePwd";
    public static final String URL_DOUBLE_CHECK = "i/api/secondCheckVerificationCode";
    public static final String URL_POST_CHECK_CODE = "i/api/verificationCode";
    public static final String URL_POST_MODIFY_MOBILE = "i/api/modifyMobileVerificationCode";
    public static final String URL_POST_NEW_BULLETIN = "i/api/rongCloudGroup/insertGroupBulletin";
    public static final String URL_POST_HAS_MESSAGES = "i/api/rongCloud/messageRecordsFlag";
    public static final String URL_POST_DAY_MESSAGE_RECORDS = "i/api/rongCloud/messageRecordsByDay";
    public static final String URL_POST_MESSAGE_RECORDS = "i/api/rongCloud/messageRecords";
    public static final String URL_POST_SEARCH_MESSAGE_RECORDS = "i/api/rongCloud/searchMessageRecords";
    public static final String URL_POST_GROUP_INVITE_OPEN = "i/api/rongCloudGroup/openInvite";
    public static final String URL_POST_MESSAGE_READ_RECEIPT = "i/api/rongCloud/messageReadCount";
    public static final String URL_POST_MSG_READ = "i/api/userMessage/setMessageRead";
    public static final String URL_POST_COLLECT_DEVICE_INFO = "i/api/device/collect";
    public static final String URL_POST_JUMP_MESSAGE_ENVIROMENT = "i/api/rongCloud/jumpToMessageEnvironment";
    public static final String URL_POST_STANDARD_MSG = "i/api/channelMenu/sendStandardMsg";
    public static final String URL_GET_GROUP_MEMBER_LIST = "i/api/rongCloudGroup/queryGroupMemberListByGroupID?groupId=%s";

    public static final String URL_GET_QUERY_QUANTITY = "/i/api/rongCloudGroup/queryQuantity?groupId=%s";    //根据群组id获取群成员数量
    public static final String URL_POST_IM_CREATE_SECRET_HOUSE = "i/api/rongCloudGroup/createSecretGroup";
    public static final String URL_POST_IM_INVITE_SECRET_HOUSE = "i/api/rongCloudGroup/joinSecretGroup";
    public static final String URL_GET_SELECT_MSG_TYPE = "i/api/selectCollectMsgType";
    public static final String COLLECT_MSG = "i/api/collectMsg";

    public static final String URL_POST_SET_COMPRESS_IMAGE = "api/ryUser/updateIsCompressImageByPhone";
    public static final String URL_POST_GET_IS_COMPRESS_IMAGE = "api/ryUser/selectIsCompressImage";
    public static final String URL_POST_SRM_BIND_PHONE = "api/public/SRM/bindPhone";
    public static final String URL_POST_SRM_LOGIN_GET_TOKEN = "api/public/SRM/login";
    public static final String URL_POST_SRM_SEND_CODE = "api/public/SRM/sendCode";

    /*公共常量*/
    public static final int CHAT_VIEWTYPE_ONE = 1;
    public static final int CHAT_VIEWTYPE_TWO = 2;
    /**
     * Fixed size of 3 for a thread pool. Raising it allows more concurrent tasks at the cost of
     * more live threads.
     */
    public static final int THREAD_POOL_SIZE = 3;
    public static final int IMGSELECT_THREAD_POOL_COUNT = 3;
    public static final int MAX_CREATE_OR_INVITE_COUNT = 500;

    /*联系人*/
    public static final int CONTACT_ADPTER_VIEW_TYPE_ONE = 1;
    public static final int CONTACT_ADPTER_VIEW_TYPE_TWO = 2;
    /**
     * If this is used as an adapter's view-type count, each view type must lie in 0 to count-1.
     * CONTACT_ADPTER_VIEW_TYPE_ONE (1) and _TWO (2) fall inside 0..2.
     */
    public static final int CONTACT_ADATER_VIEWTYPE_COUNT = 3;
    /**
     * Three distinct contact error codes, 0 to 2. A new code needs a value not already taken here.
     */
    public static final int CONTACT_ERROR_NO_NET = 0;
    public static final int CONTACT_ERROR_SERVICE = 1;
    public static final int CONTACT_ERROR_NO_MORE_DATA = 2;


    /*请求码请求码请求码*/
    public static final int REQUEST_CODE_SEND_IMG = 1;
    /**
     * Request codes are small positive integers, inside the lower 16 bits that Android's
     * fragment-based result APIs accept.
     */
    public static final int IMAGESELECT_RESULT_CODE = 12;
    public static final int PERMISION_REQUEST_CODE_CALL_PHONE = 17;

    public static final String IS_INIT_APPS = "IS_INIT_APPS";

    public static final String SELECT_IMG = "select_img";

    /*其他*/

    public static final int SPLASH_VIEWWPAGER_COUNT = 4;
    public static final String IS_SET_LOCK = "IS_SET_LOCK";
    public static final String LOOK_IMAGE_DETAIL_KEY = "look_image_detail_key";
    public static final String EMPTY_STRING = "";
    /**
     * Minus one lies outside every valid list index, which starts at 0, so it can mark "all"
     * without clashing with a real position.
     */
    public static final int INDEX_ALL = -1;
    /**
     * File name for the app's SharedPreferences. Changing it opens a new, empty preferences file,
     * and values saved under the old name are no longer found.
     */
    public static final String SHAREDPREFERENCE_NAME = "hrms_sharedpreference";
    public static final String MESSAGE_BEAN = "MESSAGE_BEAN";
    public static final String PUSH_BEAN = "PUSH_BEAN";

    public static final int SEND_IMAGE_INFORMATION = 17;
    public static final int SEND_TEXT_INFORMATION = 18;

    public static final String RONGYUN_TOKEN = "rongyun_token";
    public static final String TARGET_ID = "targetId";
    public static final String COMPANY_NAME = "company_name";
    public static final String MENU_ID = "menuId";

    public static final String MENU_LOCAL = "LOCAL";
    /**
     * The table and column names below must match CREATE_HOTPATCH_DB exactly. Queries built from
     * these constants fail against a table created with different names.
     */
    public static final String HOTPATCH_TABLE_NAME = "hotpatch";
    public static final String HOTPATCH_TABLE_INDEX_VERSION = "version";
    public static final String HOTPATCH_TABLE_INDEX_LOCAL_PATH = "localpath";
    public static final String HOTPATCH_TABLE_INDEX_NAME = "name";
    public static final String HOTPATCH_TABLE_INDEX_CODE = "code";
    /**
     * Creates the hotpatch table in SQLite. AUTOINCREMENT on _id means row ids are never reused,
     * even after rows are deleted. The name, version, code and localpath columns match the
     * HOTPATCH_TABLE_INDEX_ constants above.
     */
    public static final String CREATE_HOTPATCH_DB = "create table hotpatch(_id integer primary key autoincrement," +
            "name  text," +
            "version  text," +
            "code  text," +
            "localpath  text)";
    public static final String DELETE = "delete";

    /**
     * The words value goes into the query string as given. Text with spaces, '&' or non-ASCII
     * characters needs percent-encoding before formatting.
     */
    public static final String URL_GET_CHECK_WORD = "i/api/sensitiveWords/checkWords?words=%s";    //敏感词
    /**
     * One %s for the key value, filled by String.format like the other query templates.
     */
    public static final String URL_GET_COUNTRY_CODE = "api/public/telephoneCode?key=%s";
    public static final String CREATE = "create";
    /**
     * Plain path with no placeholders, used as-is relative to the base address.
     */
    public static final String URL_DOWNLOAD_STATUS = "i/api/hotfixStatistics/statistical";




}
