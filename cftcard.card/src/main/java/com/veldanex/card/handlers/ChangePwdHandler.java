/*
 * When the command runs, opens a ChangePwdDialog parented on the active workbench window's shell,
 * passing an empty string as its second argument. execute returns null after open returns.
 */
package com.veldanex.card.handlers;

import com.veldanex.card.dialog.ChangePwdDialog;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class ChangePwdHandler extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		ChangePwdDialog dialog = new ChangePwdDialog(shell, "");
		dialog.open();
		return null;
	}
}
