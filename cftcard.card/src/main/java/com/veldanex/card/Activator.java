/*
 * Registers this card plug-in with the host at start-up and answers the host's questions about it.
 * start sets the shared instance and publishes a CardBundleInfoService through OSGi, tagged with
 * the plug-in ID. That inner service supplies help entries, menu order 60, database upgrade steps
 * and the super-admin grants for the card module. stop clears the shared instance, so getDefault
 * returns null once the plug-in has stopped.
 */
package com.veldanex.card;

import com.veldanex.server.common.FunctionIndex;
import com.veldanex.server.common.ModuleIndex;
import com.veldanex.server.po.FuncModule;
import com.veldanex.server.po.Function;
import com.veldanex.server.service.BundleInfoAdapter;
import com.veldanex.server.service.CftBaseService;
import com.veldanex.server.service.CftCardInfoService;
import com.veldanex.server.service.CftFunctionService;
import com.veldanex.server.service.CftModuleManageService;
import com.veldanex.server.service.CftRoleService;
import com.veldanex.server.service.IBundleInfoService;
import com.veldanex.server.service.ServiceFactory;
import com.veldanex.server.util.DBUtil;

import java.util.Hashtable;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class Activator extends AbstractUIPlugin {

	// The plug-in ID
	public static final String PLUGIN_ID = "cftcard.card"; //$NON-NLS-1$

	// The shared instance
	private static Activator plugin;

	/**
	 * The helpFileNodes for User Guide
	 * first value is show title, second value is html file path, third value is order for second menu
	 */
	private String[][] helpFileNodes = { { "帮助文档内容--卡片管理", "help/card/card.html", "60" }, { "卡片管理--卡产品", "help/card/cardProduct.html" },
			{ "卡片管理--新增卡", "help/card/cardAdd.html" }, { "卡片管理--卡信息", "help/card/cardInfo.html" } };

	/**
	 * The constructor
	 */
	public Activator() {
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	public void start(BundleContext context) throws Exception {
		// The superclass must start first; the shared instance is set only after that succeeds.
		super.start(context);
		plugin = this;
		registOSGIServer(context);
	}

	/**
	 * 注册插件索引
	 */
	private void registOSGIServer(BundleContext context) {
		// registerService takes a Dictionary, so a Hashtable is used; the "name" property carries
		// the plug-in ID so a consumer can pick out this bundle's service.
		Hashtable<String, String> ht = new Hashtable<>();
		//设置plugin名称
		ht.put("name", PLUGIN_ID);
		// The inner class is non-static, so the registered service reads this activator's
		// helpFileNodes.
		context.registerService(IBundleInfoService.class, new CardBundleInfoService(), ht);
	}

	//结点提供者 索引注册
	class CardBundleInfoService extends BundleInfoAdapter {
		/**
		 * 手工添加帮助信息结点
		"帮助文档内容--XXX模块",  "help/xxx/xxx.htm"
		"帮助文档内容--XXX模块>>XXX模块", "help/xxx/xxx-xxx.htm"
		 */
		public String[][] getHelpFileNodes() {
			// Rows have two or three entries; only the first row carries the third (order) value,
			// "60", which matches getMenuOrder.
			return helpFileNodes;
		}

		/**菜单排序
		 */
		public int getMenuOrder() {
			return 60;
		}

		/**数据库更新时执行操作
		 */
		public void doDBUpdate() {

			// 修改密码
			addUpdatePwdFuntion();

			// Runs after the function insert; the column is widened before the password pass
			// rewrites stored values.
			updateColumnLength();

		}

		private void updateColumnLength() {
			// 修改卡密码列长度
			CftBaseService baseService = ServiceFactory.getInstance().getCftBaseService();
			// Changes CFT_CARD.CARD_PWD to varchar(32), using the modify-column keyword that
			// DBUtil supplies.
			baseService.updateTableColumn("CFT_CARD", "CARD_PWD", "varchar(32)", DBUtil.getModifyColumnKeyWord());

			//对所有没加密卡密码加密
			CftCardInfoService cardInfoService = ServiceFactory.getInstance().getCftCardInfoService();
			cardInfoService.cardPwdMD5();
		}

		//改插件建立是 设置管理员授权信息
		/* (non-Javadoc)
		 * @see com.veldanex.server.service.BundleInfoAdapter#buildSuperAdminRoleHaveAuth()
		 */
		public void buildSuperAdminRoleHaveAuth() {
			//添加该管理员所有的菜单功能授权
			CftRoleService service = ServiceFactory.getInstance().getCftRoleService();
			// Grants the super-admin role every function of the CARD module index.
			service.addAuthFormSuperAdminRoleByModuleIndex(ModuleIndex.CARD.getIndex());
		}

		/**
		 * Idempotent: if a function already has the change-password index, it returns at once, so
		 * repeated upgrades do not insert duplicates.
		 */
		private void addUpdatePwdFuntion() {
			CftFunctionService functionService = ServiceFactory.getInstance().getCftFunctionService();
			Function function = functionService.getFunctionByIndex(FunctionIndex.CARD_CHANGE_PWD.getIndex());
			if (function != null) return;

			//找到模块信息
			CftModuleManageService moduleService = ServiceFactory.getInstance().getCftModuleManageService();
			// The new function is attached to the module found by the CARD index.
			FuncModule module = moduleService.getFuncModuleByIndex(ModuleIndex.CARD.getIndex());
			function = new Function();
			function.setFuncName("修改密码");
			function.setFuncUrl("");
			function.setModule(module);
			function.setIndex(FunctionIndex.CARD_CHANGE_PWD.getIndex());
			// "0" is stored in the isDel flag, with an empty URL.
			function.setIsDel("0");
			functionService.saveFunction(function);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	public void stop(BundleContext context) throws Exception {
		// Cleared before super.stop, so callers of getDefault see null from the start of shutdown.
		plugin = null;
		super.stop(context);
	}

	/**
	 * Returns the shared instance
	 *
	 * @return the shared instance
	 */
	public static Activator getDefault() {
		return plugin;
	}

}
