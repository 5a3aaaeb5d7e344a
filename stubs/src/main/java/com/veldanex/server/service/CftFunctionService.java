/* Stand-in for the maker's host program: its menu-function service. */
package com.veldanex.server.service;

import com.veldanex.server.po.Function;
import com.veldanex.server.util.DBUtil;

import java.util.List;

public class CftFunctionService {

	public Function getFunctionByIndex(int index) {
		List<Object[]> rows = DBUtil.query("SELECT ID, FUNC_NAME, FUNC_URL, FUNC_INDEX, IS_DEL FROM CFT_FUNCTION"
				+ " WHERE FUNC_INDEX = ?", index);
		if (rows.isEmpty()) {
			return null;
		}
		Function function = new Function();
		function.setId(DBUtil.str(rows.get(0)[0]));
		function.setFuncName(DBUtil.str(rows.get(0)[1]));
		function.setFuncUrl(DBUtil.str(rows.get(0)[2]));
		function.setIndex(((Number) rows.get(0)[3]).intValue());
		function.setIsDel(DBUtil.str(rows.get(0)[4]));
		return function;
	}

	public void saveFunction(Function f) {
		DBUtil.update("INSERT INTO CFT_FUNCTION (FUNC_NAME, FUNC_URL, MODULE_ID, FUNC_INDEX, IS_DEL) VALUES (?, ?, ?, ?, ?)",
				f.getFuncName(), f.getFuncUrl(), f.getModule() == null ? null : f.getModule().getId(), f.getIndex(),
				f.getIsDel());
	}
}
