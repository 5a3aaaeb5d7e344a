/* Stand-in for the maker's host program: its plain composite. */
package org.eclipse.swt.widgets;

import org.eclipse.swt.SWT;

public class CMComposite extends Composite {

	/**
	 * With the flag set, children without a background of their own take this one's. The views pass
	 * SWT.CENTER, the same bit as SWT.EMBEDDED, which on GTK makes a native X socket whose children
	 * are never drawn; a plain composite has no use for either, so the bit is dropped.
	 */
	public CMComposite(Composite parent, int style, boolean flag) {
		super(parent, style & ~SWT.EMBEDDED);
		if (flag) {
			setBackgroundMode(SWT.INHERIT_DEFAULT);
		}
	}
}
