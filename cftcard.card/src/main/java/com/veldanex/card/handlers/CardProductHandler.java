/*
 * Opens the card product view in the active workbench page, then calls its initOperateGroup and
 * show in that order. A PartInitException is printed and swallowed, and execute returns null
 * either way.
 */
package com.veldanex.card.handlers;

import com.veldanex.card.view.CardProductView;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

public class CardProductHandler extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {

		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		try {
			// The view id is the class's fully qualified name, so the cast holds only if
			// CardProductView is registered under that id.
			CardProductView cardProductView = (CardProductView) page.showView(CardProductView.class.getName());
			cardProductView.initOperateGroup();
			cardProductView.show();
		} catch (PartInitException e) {
			e.printStackTrace();
		}

		return null;
	}
}
