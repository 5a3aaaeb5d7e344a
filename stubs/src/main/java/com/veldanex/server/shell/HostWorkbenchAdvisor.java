/* Stand-in for the maker's host program: its main window (title, menu bar, status line and trim). */
package com.veldanex.server.shell;

import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.graphics.Point;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.actions.ContributionItemFactory;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;

public class HostWorkbenchAdvisor extends WorkbenchAdvisor {

	@Override
	public String getInitialWindowPerspectiveId() {
		return HostPerspective.ID;
	}

	@Override
	public WorkbenchWindowAdvisor createWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer) {
		return new WorkbenchWindowAdvisor(configurer) {
			@Override
			public ActionBarAdvisor createActionBarAdvisor(IActionBarConfigurer c) {
				return new HostActionBarAdvisor(c);
			}

			@Override
			public void preWindowOpen() {
				IWorkbenchWindowConfigurer wc = getWindowConfigurer();
				wc.setInitialSize(new Point(1024, 700));
				wc.setShowMenuBar(true);
				wc.setShowCoolBar(false);
				// the bottom trim: status line and the plug-ins' trim widgets (org.eclipse.ui.menus <widget>)
				wc.setShowStatusLine(true);
				wc.setTitle("卡片管理系统");
			}
		};
	}

	/** Menu bar: 文件 (Exit), the plug-ins' menus ("additions"), 窗口 (a show-view list). */
	static class HostActionBarAdvisor extends ActionBarAdvisor {
		private IWorkbenchWindow window;

		HostActionBarAdvisor(IActionBarConfigurer configurer) {
			super(configurer);
		}

		@Override
		protected void makeActions(IWorkbenchWindow window) {
			this.window = window;
			register(ActionFactory.QUIT.create(window));
		}

		@Override
		protected void fillMenuBar(IMenuManager menuBar) {
			MenuManager file = new MenuManager("文件", IWorkbenchActionConstants.M_FILE);
			file.add(getAction(ActionFactory.QUIT.getId()));
			menuBar.add(file);
			menuBar.add(new GroupMarker(IWorkbenchActionConstants.MB_ADDITIONS));
			MenuManager views = new MenuManager("窗口", IWorkbenchActionConstants.M_WINDOW);
			views.add(ContributionItemFactory.VIEWS_SHORTLIST.create(window));
			menuBar.add(views);
		}
	}
}
