/* Stand-in for the maker's host program: the mouse handling of its checkable tables. */
package com.veldanex.server.common;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.TableItem;

/**
 * A left click on a row, anywhere but on its check box (which toggles itself), toggles the row's
 * check. Subclasses add a double-click action.
 */
public class MouseAdapterForTable extends MouseAdapter {
	private final TableViewer tableViewer;

	public MouseAdapterForTable(TableViewer tableViewer) {
		this.tableViewer = tableViewer;
	}

	@Override
	public void mouseDown(MouseEvent e) {
		TableItem item = tableViewer.getTable().getItem(new Point(e.x, e.y));
		// column 0's bounds start to the right of the check box
		if (e.button == 1 && item != null && e.x >= item.getBounds(0).x) {
			item.setChecked(!item.getChecked());
		}
	}
}
