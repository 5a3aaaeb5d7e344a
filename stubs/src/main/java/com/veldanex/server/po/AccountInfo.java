/* Stand-in for the maker's host program: a plain data class of its core bundle. */
package com.veldanex.server.po;

public class AccountInfo {
	private String accountNo;
	private java.math.BigDecimal amount;
	private String deadLine;
	private int rewards;
	private String status;
	private String subjectId;
	private java.math.BigDecimal cardTransAmt;
	private java.math.BigDecimal cashTransAmt;
	private java.math.BigDecimal totalTransAmt;
	private String lastUpdateDate;

	public String getAccountNo() {
		return accountNo;
	}

	public void setAccountNo(String accountNo) {
		this.accountNo = accountNo;
	}

	public java.math.BigDecimal getAmount() {
		return amount;
	}

	public void setAmount(java.math.BigDecimal amount) {
		this.amount = amount;
	}

	public String getDeadLine() {
		return deadLine;
	}

	public void setDeadLine(String deadLine) {
		this.deadLine = deadLine;
	}

	public int getRewards() {
		return rewards;
	}

	public void setRewards(int rewards) {
		this.rewards = rewards;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getSubjectId() {
		return subjectId;
	}

	public void setSubjectId(String subjectId) {
		this.subjectId = subjectId;
	}

	public java.math.BigDecimal getCardTransAmt() {
		return cardTransAmt;
	}

	public void setCardTransAmt(java.math.BigDecimal cardTransAmt) {
		this.cardTransAmt = cardTransAmt;
	}

	public java.math.BigDecimal getCashTransAmt() {
		return cashTransAmt;
	}

	public void setCashTransAmt(java.math.BigDecimal cashTransAmt) {
		this.cashTransAmt = cashTransAmt;
	}

	public java.math.BigDecimal getTotalTransAmt() {
		return totalTransAmt;
	}

	public void setTotalTransAmt(java.math.BigDecimal totalTransAmt) {
		this.totalTransAmt = totalTransAmt;
	}

	public String getLastUpdateDate() {
		return lastUpdateDate;
	}

	public void setLastUpdateDate(String lastUpdateDate) {
		this.lastUpdateDate = lastUpdateDate;
	}
}
