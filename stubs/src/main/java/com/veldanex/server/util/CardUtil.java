/* Stand-in for the maker's host program: its card helpers. */
package com.veldanex.server.util;

public class CardUtil {

	/** Card statuses: {id, name}. */
	public static final String[][] STATUSES = { { "0", "正常" }, { "1", "已制卡未激活" }, { "2", "锁定" }, { "5", "挂失" },
			{ "6", "注销" } };

	public static String getCardStatusByStatusId(String statusId) {
		for (String[] status : STATUSES) {
			if (status[0].equals(statusId)) {
				return status[1];
			}
		}
		return statusId;
	}
}
