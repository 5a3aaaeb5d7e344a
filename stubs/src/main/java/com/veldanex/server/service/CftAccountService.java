/* Stand-in for the maker's host program: its account service (accounts keyed by card number). */
package com.veldanex.server.service;

import com.veldanex.server.po.AccountInfo;
import com.veldanex.server.util.DBUtil;

import java.math.BigDecimal;
import java.util.List;

public class CftAccountService {

	public AccountInfo getAccountInfo(String cardNum) {
		List<Object[]> rows = DBUtil.query("SELECT ACCOUNT_NO, AMOUNT, DEAD_LINE, REWARDS, STATUS, SUBJECT_ID,"
				+ " CARD_TRANS_AMT, CASH_TRANS_AMT, TOTAL_TRANS_AMT, LAST_UPDATE_DATE FROM CFT_ACCOUNT WHERE ACCOUNT_NO = ?",
				cardNum);
		if (rows.isEmpty()) {
			return null;
		}
		Object[] row = rows.get(0);
		AccountInfo account = new AccountInfo();
		account.setAccountNo(DBUtil.str(row[0]));
		account.setAmount((BigDecimal) row[1]);
		account.setDeadLine(DBUtil.str(row[2]));
		account.setRewards(row[3] == null ? 0 : ((Number) row[3]).intValue());
		account.setStatus(DBUtil.str(row[4]));
		account.setSubjectId(DBUtil.str(row[5]));
		account.setCardTransAmt((BigDecimal) row[6]);
		account.setCashTransAmt((BigDecimal) row[7]);
		account.setTotalTransAmt((BigDecimal) row[8]);
		account.setLastUpdateDate(DBUtil.str(row[9]));
		return account;
	}

	public void saveAccountInfo(AccountInfo a) {
		DBUtil.update("INSERT INTO CFT_ACCOUNT (ACCOUNT_NO, AMOUNT, DEAD_LINE, REWARDS, STATUS, SUBJECT_ID, CARD_TRANS_AMT,"
				+ " CASH_TRANS_AMT, TOTAL_TRANS_AMT, LAST_UPDATE_DATE) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", a.getAccountNo(),
				a.getAmount(), a.getDeadLine(), a.getRewards(), a.getStatus(), a.getSubjectId(), a.getCardTransAmt(),
				a.getCashTransAmt(), a.getTotalTransAmt(), a.getLastUpdateDate());
	}
}
