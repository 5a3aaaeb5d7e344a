/* Stand-in for the maker's host program: a table column of its list views. */
package org.eclipse.swt.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.ui.part.CMViewPart;

/**
 * A column with its width, header and alignment. The flag makes it resizable (false keeps the
 * check column and the zero-width ID column as they are). The first column of a table made
 * without the flag checks every row on a header click, or unchecks them all when all are checked.
 */
public class CMTableColumn extends TableColumn {

	public CMTableColumn(Table table, int style, int align, boolean flag, int width, String header) {
		super(table, style);
		setAlignment(align);
		setWidth(width);
		setText(header);
		setResizable(flag);
		if (!flag && table.indexOf(this) == 0) {
			addListener(SWT.Selection, e -> {
				boolean check = false;
				for (TableItem item : table.getItems()) {
					check |= !item.getChecked();
				}
				for (TableItem item : table.getItems()) {
					item.setChecked(check);
				}
			});
		}
	}

	/**
	 * With the flag set, a header click has the view sort by the property (the second click on the
	 * same column reverses the order). The po is not needed for that.
	 */
	public CMTableColumn(Table table, int style, int align, boolean flag, int width, String header,
			Object po, String sortProperty, CMViewPart view) {
		this(table, style, align, flag, width, header);
		if (flag) {
			addListener(SWT.Selection, e -> view.sortBy(sortProperty));
		}
	}
}
