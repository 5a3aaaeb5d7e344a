/* Stand-in for the maker's host program: the layout of its main window (views stacked in one folder). */
package com.veldanex.server.shell;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.views.IViewDescriptor;

public class HostPerspective implements IPerspectiveFactory {
	public static final String ID = "com.veldanex.server.perspective";

	@Override
	public void createInitialLayout(IPageLayout layout) {
		layout.setEditorAreaVisible(false);
		// every view opened later goes into this folder, filling the window
		layout.createPlaceholderFolder("com.veldanex.server.folder", IPageLayout.LEFT, 0.95f, layout.getEditorArea())
				.addPlaceholder("*");
		// the 窗口 menu lists every registered view
		for (IViewDescriptor view : PlatformUI.getWorkbench().getViewRegistry().getViews()) {
			layout.addShowViewShortcut(view.getId());
		}
	}
}
