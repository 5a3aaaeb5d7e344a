/* Stand-in for the maker's host program: the base of its dialogs. */
package org.eclipse.swt.widgets;

import org.eclipse.jface.dialogs.Dialog;

public class CMDialog extends Dialog {

	public CMDialog(Shell parentShell) {
		super(parentShell);
	}

	/** Disables every control below the composite, at every depth (view mode). */
	protected void disableChildren(Composite parent) {
		for (Control child : parent.getChildren()) {
			if (child instanceof Composite) {
				disableChildren((Composite) child);
			}
			child.setEnabled(false);
		}
	}
}
