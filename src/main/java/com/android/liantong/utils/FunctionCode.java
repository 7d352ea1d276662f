/*
 * Pairs each app feature, named in the comment above its field, with a six-character numeric code.
 */
package com.android.liantong.utils;

/**
 * The codes are Strings, so leading zeros are kept; the fields are static but not final, so a
 * value assigned anywhere at runtime is what every later reader sees.
 */
public class FunctionCode {
	/** 在线客服 */
	public static String zaixiankefu = "001000";
	/** 手机营业厅 */
	public static String shoujiyingyeting = "002000";
	/** 话费管家 */
	public static String huafeiguanjia = "003001";
	/** 话费提醒 */
	public static String huafeitixing = "003002";
	/** 套餐评估 */
	public static String taocanpingu = "003003";
	/** 全网优惠 */
	public static String quanwangyouhui = "004001";
	/** 专属优惠 */
	public static String zhuanshuyouhui = "004002";
	/** 商家优惠 */
	public static String shangjiayouhui = "004003";
	/** 手机学院 */
	public static String shoujixueyuan = "005001";
	/** 充值缴费 */
	public static String chongzhiyaofei = "006000";
	/** 寻找营业厅 */
	public static String xunzhaoyingyeting = "007001";
	/** WIFI热点 */
	public static String wifiredian = "008002";
	/** 优惠商家 */
	public static String youhuishangjia = "008003";
	/** 会员优惠 */
	public static String huiyuanyouhui = "008004";
	/** 二维码快拍 */
	public static String erweimakuaipa = "008005";
	/** 节日短信 */
	public static String jieriduanxin = "008006";
	/** 快捷办理 */
	public static String kuaijiebanli = "008007";
	/** 模拟登陆 */
	public static String monidenglu = "009000";
	/** 用户信息 */
	public static String yonghuxinxi = "009001";
	/** 清理缓存 */
	public static String qinglihuancun = "009002";
	/** 意见反馈 */
	public static String yinjianfankui = "009003";
	/** 关于页面 */
	public static String guanyu = "009005";

}
