/* Stand-in for the maker's host program: the signed-in operator and the system settings. */
package com.veldanex.server.common;

import com.veldanex.server.po.Operator;
import com.veldanex.server.po.SystemParam;
import com.veldanex.server.util.DBUtil;

import java.util.List;

/**
 * Sign-in is not rebuilt: {@link #signIn(String)} takes the operator by login name (the setting
 * cftcard.operator, default admin). The system type is the setting cftcard.systemType, default LOCAL.
 */
public class Global {

	private static final Global INSTANCE = new Global();

	private Operator currentOperator;

	private final SystemParam systemParam = new SystemParam();

	private Global() {
		systemParam.setSystemType(System.getProperty("cftcard.systemType", "LOCAL"));
	}

	public static Global getInstance() {
		return INSTANCE;
	}

	/** Signs in the operator of this login name; false if there is none. */
	public boolean signIn(String loginName) {
		List<Object[]> rows = DBUtil.query("SELECT ID, LOGIN_NAME, NAME, ROLE_ID FROM CFT_OPERATOR WHERE LOGIN_NAME = ?",
				loginName);
		if (rows.isEmpty()) {
			return false;
		}
		currentOperator = new Operator();
		currentOperator.setId(DBUtil.str(rows.get(0)[0]));
		currentOperator.setLoginName(DBUtil.str(rows.get(0)[1]));
		currentOperator.setName(DBUtil.str(rows.get(0)[2]));
		currentOperator.setRoleId(DBUtil.str(rows.get(0)[3]));
		return true;
	}

	public Operator getCurrentOperator() {
		return currentOperator;
	}

	public SystemParam getSystemParam() {
		return systemParam;
	}
}
