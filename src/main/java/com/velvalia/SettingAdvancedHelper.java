package com.velvalia;

/**
 * Helpers of the advanced settings: the Wi-Fi list a camera reports, C strings in its answers,
 * and the time zones it can be set to.
 */
public class SettingAdvancedHelper {

	/**
	 * The time zones offered, as "offset|places"; a camera keeps the index of its entry. The
	 * default index 29 is GMT+08:00.
	 */
	public static final String[] mTimeZoneAdapterItems = { "-12:00|Eniwetok, Kwajalein", "-11:00|Midway Island, Samoa",
			"-10:00|Hawaii", "-09:00|Alaska", "-08:00|Pacific Time (US & Canada)", "-07:00|Mountain Time (US & Canada)",
			"-06:00|Central Time (US & Canada), Mexico City", "-05:00|Eastern Time (US & Canada), Bogota, Lima",
			"-04:00|Atlantic Time (Canada), Caracas, La Paz", "-03:30|Newfoundland", "-03:00|Brazil, Buenos Aires, Georgetown",
			"-02:00|Mid-Atlantic", "-01:00|Azores, Cape Verde Islands", "+00:00|Western Europe Time, London, Lisbon, Casablanca",
			"+01:00|Brussels, Copenhagen, Madrid, Paris", "+02:00|Athens, Cairo, Helsinki", "+02:00|Kaliningrad, South Africa", "+03:00|Baghdad, Riyadh, Moscow, St. Petersburg",
			"+03:30|Tehran", "+04:00|Abu Dhabi, Muscat, Baku, Tbilisi", "+04:30|Kabul", "+05:00|Ekaterinburg, Islamabad, Karachi, Tashkent",
			"+05:30|Bombay, Calcutta, Madras, New Delhi", "+05:45|Kathmandu", "+06:00|Almaty, Dhaka, Colombo", "+06:30|Yangon",
			"+07:00|Bangkok, Hanoi, Jakarta", "+07:00|Krasnoyarsk", "+08:00|Perth, Hong Kong",
			"+08:00|Beijing, Singapore, Taipei", "+09:00|Tokyo, Seoul, Osaka, Sapporo, Yakutsk", "+09:30|Adelaide, Darwin",
			"+10:00|Eastern Australia, Guam, Vladivostok", "+11:00|Magadan, Solomon Islands, New Caledonia",
			"+12:00|Auckland, Wellington, Fiji, Kamchatka", "+13:00|Nuku'alofa" };

	public static WiFiListParam parseWiFiApList(byte[] data) {
		return new WiFiListParam(data);
	}

	/** The text from offset up to the first zero byte (or the end). */
	public static String getString(byte[] data, int offset) {
		int end = offset;
		while (end < data.length && data[end] != 0)
			end++;
		return new String(data, offset, end - offset);
	}

	/**
	 * The label of a time zone entry: "(GMT+08:00) Beijing, Singapore, Taipei" with its places,
	 * "GMT+08:00" without.
	 */
	public static String parseDayLightSavingUTC(String item, boolean withPlaces) {
		int sep = item.indexOf('|');
		String offset = sep < 0 ? item : item.substring(0, sep);
		if (!withPlaces || sep < 0)
			return "GMT" + offset;
		return "(GMT" + offset + ") " + item.substring(sep + 1);
	}
}
