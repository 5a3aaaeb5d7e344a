/* Stand-in for the maker's host program: its card-reader field. */
package org.eclipse.swt.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;

/**
 * The card reader is a device and is not rebuilt: the card number is typed into a text field.
 */
public class SwipeCardModule extends Composite {
	private final Text text;

	public SwipeCardModule(Composite parent) {
		super(parent, SWT.NONE);
		setLayout(new FillLayout());
		text = new Text(this, SWT.BORDER);
	}

	public String getText() {
		return text.getText();
	}

	public void setText(String cardNum) {
		text.setText(cardNum == null ? "" : cardNum);
	}

	/** Whether the reader checks a swiped card; without a reader there is nothing to check. */
	public void setValidateStatus(boolean validate) {
	}
}
