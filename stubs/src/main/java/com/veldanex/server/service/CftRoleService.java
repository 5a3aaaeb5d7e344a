/* Stand-in for the maker's host program: its role service. */
package com.veldanex.server.service;

import com.veldanex.server.util.DBUtil;

public class CftRoleService {

	/** Grants the super-admin roles every function of the module they lack. */
	public void addAuthFormSuperAdminRoleByModuleIndex(int moduleIndex) {
		DBUtil.update("INSERT INTO CFT_ROLE_FUNCTION (ROLE_ID, FUNCTION_ID) SELECT r.ID, f.ID FROM CFT_ROLE r CROSS JOIN CFT_FUNCTION f"
				+ " JOIN CFT_MODULE m ON m.ID = f.MODULE_ID WHERE r.SUPER_ADMIN = '1' AND m.MODULE_INDEX = ?"
				+ " AND NOT EXISTS (SELECT 1 FROM CFT_ROLE_FUNCTION rf WHERE rf.ROLE_ID = r.ID AND rf.FUNCTION_ID = f.ID)",
				moduleIndex);
	}

	/** Whether the role holds the function of this index that is not deleted. */
	public boolean hasFunction(String roleId, int functionIndex) {
		return DBUtil.queryValue("SELECT 1 FROM CFT_ROLE_FUNCTION rf JOIN CFT_FUNCTION f ON f.ID = rf.FUNCTION_ID"
				+ " WHERE rf.ROLE_ID = ? AND f.FUNC_INDEX = ? AND f.IS_DEL = '0'", roleId, functionIndex) != null;
	}
}
