/* Stand-in for the maker's host program: an IBundleInfoService that does nothing, to subclass. */
package com.veldanex.server.service;

public class BundleInfoAdapter implements IBundleInfoService {

	public String[][] getHelpFileNodes() {
		return new String[0][];
	}

	public int getMenuOrder() {
		return 0;
	}

	public void doDBUpdate() {
	}

	public void buildSuperAdminRoleHaveAuth() {
	}
}
