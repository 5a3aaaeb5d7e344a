/* Stand-in for the maker's host program: its plain composite. */
package org.eclipse.swt.widgets;

import org.eclipse.swt.SWT;

public class CMComposite extends Composite {

	/** With the flag set, children without a background of their own take this one's. */
	public CMComposite(Composite parent, int style, boolean flag) {
		super(parent, style);
		if (flag) {
			setBackgroundMode(SWT.INHERIT_DEFAULT);
		}
	}
}
