/*
 * Backend addresses for the app. Almost all are URL_BASE plus a method name, so changing URL_BASE
 * moves every service call at once; the upload and splash addresses name a separate host directly.
 * Every value is a compile-time constant string built by concatenation.
 */
package com.velrivex.activity.constant;

public class URLConstant {
	/**
	 * Plain http; each service endpoint below appends "/" and a method name to this, e.g.
	 * LOGIN_CONFIRM is this string followed by "/Get_LoginNew".
	 */
	public static final String URL_BASE = "http://service.app-backend.example/service.asmx";
	public static final String LOGIN_CONFIRM = URL_BASE + "/Get_LoginNew";
	public static final String GET_COURSE_BY_DATE = URL_BASE
			+ "/Get_Class_By_Date";
	public static final String SHOW_HOMEPAGER = URL_BASE
			+ "/Show_Index_Info_New";
	public static final String STA_ALL_RESULT = URL_BASE
			+ "/BodyTest_GetTestHistory";
	public static final String STA_SAVE_DELETE = URL_BASE
			+ "/BodyTestResult_SaveOrDelete";
	public static final String STA_RESULT = URL_BASE + "/BodyTestResult";
	public static final String GET_USER_CONCERN = URL_BASE
			+ "/Get_User_Concern";
	public static final String ADD_FRIEND = URL_BASE + "/Friend_Add";
	public static final String DEL_FRIEND = URL_BASE + "/Friend_Del";
	public static final String MOD_USER = URL_BASE + "/Mod_UserInfo";
	public static final String UPDATE_PWD = URL_BASE + "/Mod_Pwd";
	public static final String REGISTER_FIRST_STEP = URL_BASE
			+ "/Get_Reg_1_New";
	public static final String REGISTER_SECOND_STEP = URL_BASE
			+ "/Get_Reg_2_New";
	public static final String SHOW_LAMAJIE = URL_BASE + "/Show_Lamajie";
	public static final String YUYING_MSG = URL_BASE + "/Show_BabySchool";
	public static final String CANYU_HUODONG = URL_BASE
			+ "/TakePartInActive";
	/**
	 * Resolves to the same path as SHOW_PARTNER, so both names reach one endpoint.
	 */
	public static final String HUODONG_MSG = URL_BASE + "/Show_Partner_Active";
	public static final String INSURANCE_CUS = URL_BASE + "/Add_BXDZ";
	/**
	 * Resolves to the same path as SHOW_NSURANCE.
	 */
	public static final String CHANPIN_MSG = URL_BASE + "/Show_Nsurance";
	public static final String USER_GET_YQM = URL_BASE
			+ "/invitation_code_UserGet";
	public static final String IIVATE_YAOQM = URL_BASE
			+ "/Activation_invitation_code";
	public static final String GET_STUDY = URL_BASE
			+ "/Get_Me_ClassPart_Study";
	/**
	 * Same path as GET_STUDY, so both names call one endpoint.
	 */
	public static final String GET_STUDY_NEW = URL_BASE
			+ "/Get_Me_ClassPart_Study";
	public static final String Update_STUDY = URL_BASE
			+ "/Update_rate_of_learning";
	public static final String Get_Me_Class_New = URL_BASE
			+ "/Get_Me_Class_New";
	public static final String GET_VIDEO_INFO_BY_ID = URL_BASE
			+ "/Get_Me_ClassPart_Info";
	public static final String ADD_RECORD = URL_BASE
			+ "/Add_YyjcRecordNew";
	public static final String GET_FANS_NUM = URL_BASE + "/Get_MyFans";
	public static final String GET_RECORD = URL_BASE
			+ "/GetYyRecordList";
	/**
	 * Same path as SHOW_MASTERS_LIST.
	 */
	public static final String YUYINGSHI = URL_BASE + "/Show_MastersList";
	public static final String SEND_U = URL_BASE
			+ "/Initialization_course";
	public static final String Get_My_KC = URL_BASE + "/Get_My_KC";
	public static final String GET_COURSEALL = URL_BASE
			+ "/Show_AllClass";
	public static final String GET_COURSE_BY_YUELING = URL_BASE
			+ "/Get_xxjd";
	public static final String ADD_BLOG = URL_BASE + "/Add_Blog";
	public static final String GET_USER_INFO = URL_BASE
			+ "/Get_List_User_Info";
	public static final String GET_USER_BLOG = URL_BASE
			+ "/Get_List_User_Blog";
	public static final String ADD_BLOG_ZAN = URL_BASE
			+ "/Blog_CancelZan";
	public static final String ADD_COMMENT_ZAN = URL_BASE
			+ "/Zan_CourseComment";
	public static final String GET_LIST_BLOG_REPLAY = URL_BASE
			+ "/Get_List_Blog_Replay";
	public static final String GET_COURESCOMMENT_REPLAY = URL_BASE
			+ "/Get_CourseCommentReply";
	public static final String ADD_REPLAY_BLOG = URL_BASE
			+ "/Replay_Blog";
	public static final String ADD_COURSE_BLOG = URL_BASE
			+ "/Add_CourseComment";
	public static final String ADD_COURSE_REPLAY_BLOG = URL_BASE
			+ "/Reply_CourseComment";
	public static final String GET_LIST_PART_BLOG = URL_BASE
			+ "/Get_List_Part_Blog";
	public static final String SHOW_WB_LIST = URL_BASE + "/Get_wb_list";
	public static final String GET_BABYHOME_BY_ID = URL_BASE
			+ "/GoBabyHomeByUid";
	public static final String SHOW_BLOG_SORT = URL_BASE
			+ "/Show_Blog_Sort";
	public static final String SHOW_BLOG_SORT_NEW = URL_BASE
			+ "/Show_Blog_Sort_NEW";
	public static final String SHOW_BLOG_LIST = URL_BASE
			+ "/Show_Blog_list";
	public static final String ADD_MY_BLOG = URL_BASE + "/add_my_blog";
	public static final String DEL_MY_BLOG = URL_BASE + "/del_my_blog";
	public static final String MOD_CPXYT = URL_BASE
			+ "/PotentialTest_GoForward";
	public static final String MOD_ALL_RESULT = URL_BASE
			+ "/PotentialTest_GetTestHistory";
	public static final String MOD_JRZNCP = URL_BASE
			+ "/PotentialTest_Start_Test";
	public static final String MOD_RESULT = URL_BASE
			+ "/PotentialTest_GetTestResult";
	public static final String MOD_SAVE = URL_BASE
			+ "/PotentialTest_SaveRecord";
	public static final String LEAVE_MSG = URL_BASE
			+ "/LeaveMessageToPartner";
	public static final String REPLY_PARTNER_MSG = URL_BASE
			+ "/ReplyMessageToPartner";
	public static final String SHOW_MSGLIST = URL_BASE
			+ "/ShowMessageList";
	public static final String SHOW_MSG_RETURN_LIST = URL_BASE
			+ "/ShowAskDetails";
	public static final String SHOW_PARTNER = URL_BASE
			+ "/Show_Partner_Active";
	public static final String SHOW_PRODUCT = URL_BASE + "/Show_Product";
	public static final String FEEDBACK = URL_BASE + "/FeedBack";
	public static final String SHOW_NSURANCE = URL_BASE + "/Show_Nsurance";
	public static final String ADD_BLUE = URL_BASE + "/Add_LY";
	public static final String GET_FANS = URL_BASE + "/Get_User_Fans";
	public static final String FOLLOW_PARTNER = URL_BASE
			+ "/Follow_Partner";
	public static final String SHOW_MASTERS_LIST = URL_BASE
			+ "/Show_MastersList";
	public static final String SHOW_MASTERS_DETAILS = URL_BASE
			+ "/Show_MastersDetails";
	/**
	 * SHOW_MORE and LAMAJIE both resolve to this same path.
	 */
	public static final String SHOW_MORE = URL_BASE
			+ "/Show_LamajieMore_New";
	public static final String LAMAJIE = URL_BASE + "/Show_LamajieMore_New";
	public static final String SHOW_VERSION = URL_BASE + "/Show_Version";
	public static final String FIND_PASSWORD = URL_BASE + "/Mod_ForgetPsd";
	/**
	 * Lives on the www host rather than URL_BASE's service host and ends with a slash;
	 * UPLOAD_IMAGE_2 holds the identical string.
	 */
	public static final String UPLOAD_IMAGE = "http://www.app-backend.example/AppCode/Common_Up/";
	public static final String UPLOAD_IMAGE_2 = "http://www.app-backend.example/AppCode/Common_Up/";
	/**
	 * A full image URL, unlike CodeConstant.SPLASH_PATH, which is only a file name.
	 */
	public static final String SPLASH_PATH = "http://www.app-backend.example/file/Ad/logo.jpg";
	/**
	 * Host root with no trailing slash, so a relative path joined to it needs its own leading
	 * slash.
	 */
	public static final String UPLOAD_IMAGE_BASE = "http://www.app-backend.example";

}
