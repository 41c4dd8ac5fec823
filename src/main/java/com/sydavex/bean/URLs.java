/*
 * Holds the fixed endpoint strings the client uses. Most are full addresses built from one host on
 * port 9080, then the ADDRESS path, then a service path; a second host serves the shop pages.
 * Every member is a static final String set from literals, so the class needs no instance and no
 * setup. Because the values are constant expressions, classes that use them carry their own
 * copies, and a change here reaches those classes only once they are rebuilt.
 */
package com.sydavex.bean;

public class URLs {

	/**
	 * Path prefix placed after host and port in most service addresses below; PHOTO_HEAD and
	 * MESSAGE_HEAD leave it out.
	 */
	public final static String ADDRESS = "/sydavex/mobile";
	//域名
	public final static String HTTP = "http://";
	public final static String HTTPS = "https://";
	/**
	 * Host and port only, with no scheme. The constants below spell the same host and port out
	 * again rather than reusing HOST or URL_HEAD, so moving the server means editing each of them.
	 */
	public final static String HOST = "api.host-one.example" + ":9080";
	public final static String URL_HEAD = "http://api.host-one.example" + ":9080"+ ADDRESS;
	/**
	 * Ends one path segment short of ADDRESS, unlike URL_HEAD.
	 */
	public final static String PHOTO_HEAD = "http://api.host-one.example" + ":9080/sydavex";
	public final static String BANNER = "http://api.host-one.example" + ":9080" + ADDRESS+"/user/topic";
	public final static String CHECK_UPDATE = "http://api.host-one.example" + ":9080" + ADDRESS+"/clientversion/queryClientVersion";
	
	
	//AR
	public final static String AR_HEAD = "http://api.host-one.example" + ":9080" + ADDRESS+"/ar";
	public final static String ARS = "http://api.host-one.example" + ":9080" + ADDRESS+"/ar/getList";
	public final static String AR_IMAGES= "http://api.host-one.example" + ":9080" + ADDRESS+"/ar/getMediaList";
	/**
	 * Ends in an open id= parameter, so the id value has to be appended to the string before use;
	 * GAME, ZONGHEYUEBA and ONDEMAND_PLAY end the same way.
	 */
	public final static String AR_DETAILS_WEB= "http://api.host-one.example" + ":9080" + ADDRESS+"/ar/detail?id=";
	//法律
	public final static String ADD_APPEND_LAWYER_ASK = "http://api.host-one.example" + ":9080" + ADDRESS+"/lawyerask/addOrAppendLawyerAskInfo";
	public final static String LAWYER_ASK = "http://api.host-one.example" + ":9080" + ADDRESS+"/lawyerask/getLawyerAskInfo";
	
	/**
	 * Only scheme, host and port, with no path at all.
	 */
	public final static String MESSAGE_HEAD = "http://api.host-one.example" + ":9080";
	//用户管理
	public final static String REGISTER = "http://api.host-one.example" + ":9080" + ADDRESS+"/user/register";
	public final static String LOGIN = "http://api.host-one.example" + ":9080" + ADDRESS+"/user/login";
	public final static String LOGIN_THIRD = "http://api.host-one.example" + ":9080" + ADDRESS+"/user/thirdPartyLogin";
	public final static String LOGIN_THIRD_VALIDATE = "http://api.host-one.example" + ":9080" + ADDRESS+"/user/thirdPartyLoginValidate";
	public final static String FIND_PASSWORD = "http://api.host-one.example" + ":9080" + ADDRESS+"/user/findPwd";
	public final static String UPDATE_INFO = "http://api.host-one.example" + ":9080" + ADDRESS+"/user/edit";
	public final static String UPLOAD_PHOTO = "http://api.host-one.example" + ":9080" + ADDRESS+"/user/editUserPortrait";
	public final static String LOGIN_THIRD_SMS = "http://api.host-one.example" + ":9080" + ADDRESS+"/user/thirdLoginSMS";
	public final static String REGISTER_SMS = "http://api.host-one.example" + ":9080" + ADDRESS+"/user/registerSMS";
	public final static String VALIDATE_SMS = "http://api.host-one.example" + ":9080" + ADDRESS+"/user/validateSMS";
	public final static String EDIT_SEX = "http://api.host-one.example" + ":9080" + ADDRESS+"/user/sex";
	public final static String XIAODIAN_INFO = "http://api.host-one.example" + ":9080" + ADDRESS+"/user/xiaodian";

	//互动服务
	public final static String SHAKE = "http://api.host-one.example" + ":9080" + ADDRESS+"/hudong/yaoyiyao";
	public final static String UPLOAD_RECT_PHOTO = "http://api.host-one.example" + ":9080" + ADDRESS+"/hudong/yaoyiyao";
	public static final String HUODONG_TIME = "http://api.host-one.example" + ":9080" + ADDRESS+"/hudong/shijianduanList";
	public static final String GAME = "http://api.host-one.example" + ":9080" + ADDRESS+"/hudong/toYouxiJsp?userid=";
	public final static String ZONGHEYUEBA = "http://api.host-one.example" + ":9080" + ADDRESS+"/integrate?id=";

	//商圈服务
	public final static String BUSINESS_AREA = "http://api.host-one.example" + ":9080" + ADDRESS+"/shopareaprefer/getShopAreaInfo";
	
	
	//手艺人
	public final static String HOST_CRAFTS_MAN = "shop.host-two.example";
	/**
	 * The string ends at userid=, and CRAFTS_MAN_BEHIND starts with &, so a full address is this
	 * prefix, then the user id, then that suffix.
	 */
	public final static String CRAFTS_MAN_BEFORE = "http://shop.host-two.example/jc-ec-web/login?userid=";
	public final static String CRAFTS_MAN_BEHIND = "&oldpage=/userclient/goToIndexPage";
	
	/**
	 * Bare host name without scheme or port; it is the same host that the shop page addresses
	 * below spell out.
	 */
	public static final String EC_SHOP_HOST = "shop.host-two.example";
	public static final String SHOP = "http://shop.host-two.example/jc-ec-web/login?userid=";
	/**
	 * Second query parameter for SHOP: joining SHOP, a user id, this string and a page path gives
	 * one address with both userid and oldpage set.
	 */
	public final static String EC_OLD_PAGE = "&oldpage=";
	public final static String EC_MY_ORDER = "http://shop.host-two.example/jc-ec-web/site/mobile/Orderlist_JCEC";
	public final static String EC_BANGNVLANG = "http://shop.host-two.example/jc-ec-web/channel/banglvlang";
	public final static String SECKILL = "http://shop.host-two.example/jc-ec-web/channel/miaosha";
	
	//点播服务
	public final static String ONDEMAND_CATEGORY = "http://api.host-one.example" + ":9080" + ADDRESS+"/program/programList";
	public final static String ONDEMAND_PROGRAM_VIDEO = "http://api.host-one.example" + ":9080" + ADDRESS+"/program/videoListById";
	public final static String ONDEMAND_PROGRAM_VIDEO_PRESS = "http://api.host-one.example" + ":9080" + ADDRESS+"/program/updatePlayCount";
	public final static String ONDEMAND_PLAY = "http://api.host-one.example" + ":9080" + ADDRESS+"/program/toProgramVideoJsp?program_video_id=";
	
	//直播
	public final static String LIVE_DISCUSS = "http://api.host-one.example" + ":9080" + ADDRESS+"/zhibo/findCommentList";
	public final static String LIVE_SEND_DISCUSS = "http://api.host-one.example" + ":9080" + ADDRESS+"/zhibo/saveComment";
	public final static String LIVE_PROGRAM = "http://api.host-one.example" + ":9080" + ADDRESS+"/zhibo/zhiboList";
	
	//关于服务
	public final static String ABOUT_SERVICE = "http://api.host-one.example" + ":9080" + ADDRESS+"/activity/toBaomingXuzhiJsp";
	
	//预约帮助女生上传图片信息
	public final static String UPLOAD_HELP_WOMAN = "http://api.host-one.example" + ":9080" + ADDRESS+"/bespeak/insertBespeakInfo";
	//预约信息
	public final static String BESPEAK_HELP_WOMAN = "http://api.host-one.example" + ":9080" + ADDRESS+"/bespeak/bespeakUserInfo";
}
