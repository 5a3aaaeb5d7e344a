/* Stand-in for the maker's host program: its module service. */
package com.veldanex.server.service;

import com.veldanex.server.po.FuncModule;
import com.veldanex.server.util.DBUtil;

import java.util.List;

public class CftModuleManageService {

	public FuncModule getFuncModuleByIndex(int index) {
		List<Object[]> rows = DBUtil.query("SELECT ID, NAME, MODULE_INDEX FROM CFT_MODULE WHERE MODULE_INDEX = ?", index);
		if (rows.isEmpty()) {
			return null;
		}
		FuncModule module = new FuncModule();
		module.setId(DBUtil.str(rows.get(0)[0]));
		module.setName(DBUtil.str(rows.get(0)[1]));
		module.setIndex(index);
		return module;
	}
}
