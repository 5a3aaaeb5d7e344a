/* Stand-in for the maker's host program: its card activation service. */
package com.veldanex.server.service;

import com.veldanex.server.message.CftInnerMessage;

public class CardActiveService {

	/** Saves the card as given, with the message's password, and inserts its account. */
	public boolean execute(CftInnerMessage innerMessage) {
		ServiceFactory factory = ServiceFactory.getInstance();
		innerMessage.getCardInfo().setCardPwd(innerMessage.getMessage().getPassword());
		factory.getCftCardInfoService().saveOrUpdate(innerMessage.getCardInfo());
		factory.getCftAccountService().saveAccountInfo(innerMessage.getAccountInfo());
		return true;
	}
}
