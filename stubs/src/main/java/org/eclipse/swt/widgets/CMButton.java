/* Stand-in for the maker's host program: a button made with its text. */
package org.eclipse.swt.widgets;

import org.eclipse.swt.layout.GridData;

public class CMButton extends Button {

	public CMButton(Composite parent, int style, String text) {
		super(parent, style);
		setText(text);
	}

	/** Also sets a GridData of that size as the layout data; callers may change it. */
	public CMButton(Composite parent, int style, String text, int width, int height) {
		this(parent, style, text);
		GridData gd = new GridData();
		gd.widthHint = width;
		gd.heightHint = height;
		setLayoutData(gd);
	}
}
