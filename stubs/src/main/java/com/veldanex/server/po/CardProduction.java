/* Stand-in for the maker's host program: a plain data class of its core bundle. */
package com.veldanex.server.po;

public class CardProduction {
	private String id;
	private String name;
	private Plan plan;
	private String cardNumDigit;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Plan getPlan() {
		return plan;
	}

	public void setPlan(Plan plan) {
		this.plan = plan;
	}

	public String getCardNumDigit() {
		return cardNumDigit;
	}

	public void setCardNumDigit(String cardNumDigit) {
		this.cardNumDigit = cardNumDigit;
	}
}
