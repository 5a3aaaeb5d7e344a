/*
 * Opens the card information view in the active workbench page, then calls its initOperateGroup
 * and show in that order. A PartInitException is printed and swallowed, and execute returns null
 * either way.
 */
package com.veldanex.card.handlers;

import com.veldanex.card.view.CardInfoView;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/**
 * 卡信息业务处理的Handler
 */
public class CardInfoHandler extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		try {
			// The view id is the class's fully qualified name, so the cast holds only if
			// CardInfoView is registered under that id.
			CardInfoView cardInfoView = (CardInfoView) page.showView(CardInfoView.class.getName());
			cardInfoView.initOperateGroup();
			cardInfoView.show();
		} catch (PartInitException e) {
			e.printStackTrace();
		}

		return null;
	}
}
