/* Stand-in for the maker's host program: its date helpers. */
package com.veldanex.server.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

	public static String getDefaultDateFormat(Date date) {
		return getStringDateAsFormat(date, "yyyy-MM-dd HH:mm:ss");
	}

	public static String getStringDateAsFormat(Date date, String pattern) {
		return new SimpleDateFormat(pattern).format(date);
	}
}
