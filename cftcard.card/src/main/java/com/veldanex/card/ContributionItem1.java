package com.veldanex.card;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.action.IContributionItem;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.CompoundContributionItem;
import org.eclipse.ui.menus.CommandContributionItem;

/**
 * Contributes the new-card command item to a menu.
 */
public class ContributionItem1 extends CompoundContributionItem {

	/* (non-Javadoc)
	 * @see org.eclipse.ui.actions.CompoundContributionItem#getContributionItems()
	 */
	protected IContributionItem[] getContributionItems() {

		IContributionItem[] list = new IContributionItem[1];
		Map parms = new HashMap();
		parms.put("groupBy", "Severity");

		// parms is passed as the command parameters.
		list[0] = new CommandContributionItem(PlatformUI.getWorkbench(),
				"org.eclipse.ui.views.problems.grouping", "cftcard.card.commands.newCardCommand", parms, null,
				null, null, "新增卡", null, null, CommandContributionItem.STYLE_PUSH);
		return list;
	}

}
