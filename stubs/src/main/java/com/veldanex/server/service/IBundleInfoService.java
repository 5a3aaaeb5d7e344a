/* Stand-in for the maker's host program: the OSGi service by which a plug-in tells the host about itself. */
package com.veldanex.server.service;

public interface IBundleInfoService {

	/** Rows {title, html path[, menu order]} of the plug-in's help. */
	String[][] getHelpFileNodes();

	int getMenuOrder();

	/** Brings the database up to the plug-in's needs; run at every start. */
	void doDBUpdate();

	/** Grants the super-admin role the plug-in's functions. */
	void buildSuperAdminRoleHaveAuth();
}
