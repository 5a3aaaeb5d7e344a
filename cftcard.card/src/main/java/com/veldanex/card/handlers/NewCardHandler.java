/*
 * When the command runs, opens a CardSaveDialog parented on the active workbench window's shell.
 * execute returns null after open returns, so the command yields no result.
 */
package com.veldanex.card.handlers;

import com.veldanex.card.dialog.CardSaveDialog;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class NewCardHandler extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		CardSaveDialog dialog = new CardSaveDialog(shell);
		dialog.open();
		return null;
	}
}
