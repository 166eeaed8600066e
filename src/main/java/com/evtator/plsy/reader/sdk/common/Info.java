/*
 * Plain data holders that CommonImpl and CCIDImpl fill when decoding card reads, plus two parallel
 * tables of nation names. Each table has 56 entries in the same order, so one index gives the same
 * nation in both: code 1 gives index 0, which is "汉" or "Han", and code 56 gives index 55, which
 * is "基诺" or "Jino". The valid codes are 1 to 56.
 */
package com.evtator.plsy.reader.sdk.common;

import android.graphics.Bitmap;

/**
 * Data holders filled by Common's decoders, and the nation names indexed by code - 1.
 */
public class Info {

	/**
	 * Chinese names, in the same order as mStrNationEnList.
	 */
	public static final String[] mStrNationList = { "汉", "蒙古", "回", "藏", "维吾尔", "苗", "彝", "壮",
			"布依", "朝鲜", "满", "侗", "瑶", "白", "土家", "哈尼", "哈萨克", "傣", "黎", "傈僳", "佤", "畲",
			"高山", "拉祜", "水", "东乡", "纳西", "景颇", "柯尔克孜", "土", "达斡尔", "仫佬", "羌", "布朗", "撒拉",
			"毛南", "仡佬", "锡伯", "阿昌", "普米", "塔吉克", "怒", "乌孜别克", "俄罗斯", "鄂温克", "德昂", "保安",
			"裕固", "京", "塔塔尔", "独龙", "鄂伦春", "赫哲", "门巴", "珞巴", "基诺" };

	public static final String[] mStrNationEnList = { "Han", "Mongol", "Hui", "Zang", "Uygur", "Miao",
			"Yi", "Zhuang", "Buyei", "Chosen", "Man", "Dong", "Yao", "Bai", "Tujia", "Hani", "Kazak", "Dai",
			"Li", "Lisu", "Va", "She", "Gaoshan", "Lahu", "Sui", "Dongxiang", "Naxi", "Jingpo", "Kirgiz", "Tu",
			"Daur", "Mulao", "Qiang", "Blang", "Salar", "Maonan", "Gelao", "Xibe", "Achang", "Pumi", "Tajik",
			"Nu", "Uzbek", "Russ", "Ewenki", "Deang", "Bonan", "Yugur", "Gin", "Tatar", "Derung", "Oroqen",
			"Hezhen", "Monba", "Lhoba", "Jino" };

	/**
	 * Text fields hold decoded values, and the byte arrays hold raw data. The tests show that
	 * RTN_ReadBaseMsg sets name and address and that RTN_ReadBaseFPMsg sets fpData; a failed read
	 * leaves name null.
	 */
	public static class IDCardInfo {
		public String name;
		public String gender;
		public String gender_code;
		public String nation;
		public String nation_code;
		public String nationEn;
		public String birthday;
		public String address;
		public String id;
		public String agency;
		public String expireStart;
		public String expireEnd;
		public String passportNum;
		public String issuanceTimes;
		public String englishName;
		public String ver;
		public String agencyCode;
		public char cardType;
		public byte[] baseData;
		public byte[] wltData;
		public byte[] fpData;
		public Bitmap photo;
	}

	public static class SAMIDInfo {
		public String SAMID;
	}

	/**
	 * Filled by RTN_ReadNewAppMsg. The tests trim addr1 before comparing it, so the field may
	 * carry padding.
	 */
	public static class MoreAddrInfo {
		public String addr0;
		public String addr1;
		public String addr2;
		public String addr3;
	}
}
