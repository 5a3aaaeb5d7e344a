/*
 * Gives the workbench containers it is placed in a fixed blue-grey background. The composite and
 * toolbar fill methods set a color and make child controls inherit it. The menu, coolbar, init and
 * dispose methods do nothing.
 */
package com.veldanex.card.widget;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.CoolBar;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.menus.IWorkbenchWidget;

public class WorkbenchWidget1 implements IWorkbenchWidget{

	@Override
	public void dispose() {
	}

	@Override
	public void fill(Composite parent) {
        parent.setBackground(new Color(
        		parent.getDisplay(), 164, 180, 196));
        // With INHERIT_DEFAULT, child controls that keep their default background draw the
        // parent's color instead.
        parent.setBackgroundMode(SWT.INHERIT_DEFAULT);
	}

	@Override
	public void fill(Menu parent, int index) {		
	}

	@Override
	public void fill(ToolBar parent, int index) {
        // Each RGB component here is one lower than the composite's color.
        parent.setBackground(new Color(
        		parent.getDisplay(), 163, 179, 195));
        parent.setBackgroundMode(SWT.INHERIT_DEFAULT);
	}

	@Override
	public void fill(CoolBar parent, int index) {
	}

	@Override
	public void init(IWorkbenchWindow workbenchWindow) {		
	}

}
