/*
 * Opens the card activation view in the active workbench page, then calls its initOperateGroup and
 * show in that order. A PartInitException is printed and swallowed, and execute returns null
 * either way.
 */
package com.veldanex.card.handlers;

import com.veldanex.card.view.CardActiveView;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

public class CardActiveHandler extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {

		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		try {
			// The view id is the class's fully qualified name, so the cast holds only if
			// CardActiveView is registered under that id.
			CardActiveView cardActiveView = (CardActiveView) page.showView(CardActiveView.class.getName());
			cardActiveView.initOperateGroup();
			cardActiveView.show();
		} catch (PartInitException e) {
			e.printStackTrace();
		}

		return null;
	}
}
