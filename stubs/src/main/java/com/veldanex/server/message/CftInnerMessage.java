/* Stand-in for the maker's host program: a message with the card and account it concerns. */
package com.veldanex.server.message;

import com.veldanex.server.po.AccountInfo;
import com.veldanex.server.po.Card;

public class CftInnerMessage {
	private AccountInfo accountInfo;
	private Card cardInfo;
	private CftMessage message;

	public AccountInfo getAccountInfo() {
		return accountInfo;
	}

	public void setAccountInfo(AccountInfo accountInfo) {
		this.accountInfo = accountInfo;
	}

	public Card getCardInfo() {
		return cardInfo;
	}

	public void setCardInfo(Card cardInfo) {
		this.cardInfo = cardInfo;
	}

	public CftMessage getMessage() {
		return message;
	}

	public void setMessage(CftMessage message) {
		this.message = message;
	}
}
