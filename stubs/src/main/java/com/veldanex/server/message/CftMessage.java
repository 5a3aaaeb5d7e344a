/* Stand-in for the maker's host program: a transaction message. */
package com.veldanex.server.message;

import com.veldanex.server.po.Operator;

public class CftMessage {
	private String password;
	private CftMessageType type;
	private String cardNo;
	private Operator operator;

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public CftMessageType getType() {
		return type;
	}

	public void setType(CftMessageType type) {
		this.type = type;
	}

	public String getCardNo() {
		return cardNo;
	}

	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}

	public Operator getOperator() {
		return operator;
	}

	public void setOperator(Operator operator) {
		this.operator = operator;
	}
}
