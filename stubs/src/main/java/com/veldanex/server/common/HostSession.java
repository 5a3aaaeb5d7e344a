/* Stand-in for the maker's host program: what its main window does before the menus are built. */
package com.veldanex.server.common;

import com.veldanex.server.service.IBundleInfoService;
import com.veldanex.server.util.DBUtil;

import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceReference;

public class HostSession {

	/**
	 * Opens the database, signs in the operator named by the setting cftcard.operator (default
	 * admin), then runs every registered plug-in's database update and grant and prints its menu
	 * order and help titles.
	 */
	public static void start() {
		DBUtil.getConnection();
		String operator = System.getProperty("cftcard.operator", "admin");
		if (!Global.getInstance().signIn(operator)) {
			System.err.println("没有操作员: " + operator);
		}
		BundleContext context = FrameworkUtil.getBundle(HostSession.class).getBundleContext();
		try {
			for (ServiceReference<IBundleInfoService> ref : context.getServiceReferences(IBundleInfoService.class, null)) {
				IBundleInfoService info = context.getService(ref);
				info.doDBUpdate();
				info.buildSuperAdminRoleHaveAuth();
				System.out.println("插件 " + ref.getProperty("name") + " 菜单顺序: " + info.getMenuOrder());
				for (String[] node : info.getHelpFileNodes()) {
					System.out.println("  帮助: " + node[0]);
				}
			}
		} catch (InvalidSyntaxException e) {
			throw new IllegalStateException(e);
		}
	}
}
