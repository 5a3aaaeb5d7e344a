/* Stand-in for the maker's host program: its message dialogs. */
package org.eclipse.jface.dialogs;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Shell;

/**
 * MessageDialog's openInformation, openError, openWarning and openConfirm are used as they are:
 * with a null shell they are modal on the active shell. This adds a confirm dialog of a given size.
 */
public class MsgDialog extends MessageDialog {
	private final Point size;

	private MsgDialog(Shell parentShell, String title, String message, int width, int height) {
		super(parentShell, title, null, message, QUESTION, 0, IDialogConstants.OK_LABEL,
				IDialogConstants.CANCEL_LABEL);
		size = new Point(width, height);
	}

	/** True when OK was pressed. */
	public static boolean openConfirmWithSize(Shell parent, String title, String message, int width,
			int height) {
		return new MsgDialog(parent, title, message, width, height).open() == OK;
	}

	@Override
	protected Point getInitialSize() {
		return size;
	}
}
