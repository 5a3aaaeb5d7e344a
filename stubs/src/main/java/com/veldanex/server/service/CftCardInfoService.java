/* Stand-in for the maker's host program: its card service. */
package com.veldanex.server.service;

import com.veldanex.server.po.AccountInfo;
import com.veldanex.server.po.Card;
import com.veldanex.server.util.DBUtil;
import com.veldanex.server.util.DateUtil;
import com.veldanex.server.util.MD5Util;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class CftCardInfoService extends CftBaseService {

	private static final String CARD_COLUMNS = "ID, CARD_NUM, PRODUCTION_CODE, MEDIA_TYPE_ID, USE_TYPE_ID, CARD_STATUS,"
			+ " SIGN_FLAG, CUSTOMER_ID, EXPIRE_DATE, LAST_UPDATE_DATE, CARD_PWD, LOCK_REASON";

	/** Sort properties of the card views and their columns. */
	private static final String[][] SORT_COLUMNS = { { "c.CARD_NUM", "c.CARD_NUM" },
			{ "c.PRODUCTION_CODE", "c.PRODUCTION_CODE" }, { "c.MEDIA_TYPE_ID", "c.MEDIA_TYPE_ID" },
			{ "c.USE_TYPE_ID", "c.USE_TYPE_ID" }, { "c.CARD_STATUS", "c.CARD_STATUS" },
			{ "c.EXPIRE_DATE", "c.EXPIRE_DATE" }, { "c.LAST_UPDATE_DATE", "c.LAST_UPDATE_DATE" },
			{ "a.AMOUNT", "a.AMOUNT" }, { "a.REWARDS", "a.REWARDS" }, { "cardNum", "c.CARD_NUM" },
			{ "cardProduction", "c.PRODUCTION_CODE" }, { "useTypeId", "c.USE_TYPE_ID" },
			{ "signFlag", "c.SIGN_FLAG" }, { "cardStatus", "c.CARD_STATUS" } };

	/**
	 * The card list: rows [ID, CARD_NUM, PRODUCTION_CODE, MEDIA_TYPE_ID, USE_TYPE_ID, CARD_STATUS,
	 * EXPIRE_DATE, LAST_UPDATE_DATE, AMOUNT, REWARDS], filtered by the fields set on the example card.
	 */
	@Override
	public List<?> findList(Object condition, String sortProperty, boolean ascending) {
		Card card = condition == null ? new Card() : (Card) condition;
		StringBuilder sql = new StringBuilder("SELECT c.ID, c.CARD_NUM, c.PRODUCTION_CODE, c.MEDIA_TYPE_ID,"
				+ " c.USE_TYPE_ID, c.CARD_STATUS, c.EXPIRE_DATE, c.LAST_UPDATE_DATE, a.AMOUNT, a.REWARDS"
				+ " FROM CFT_CARD c LEFT JOIN CFT_ACCOUNT a ON a.ACCOUNT_NO = c.CARD_NUM WHERE 1 = 1");
		List<Object> values = new ArrayList<Object>();
		String[][] filters = { { "c.CARD_NUM", card.getCardNum() },
				{ "c.PRODUCTION_CODE", card.getCardProduction() == null ? null : card.getCardProduction().getId() },
				{ "c.USE_TYPE_ID", card.getUseTypeId() }, { "c.CARD_STATUS", card.getCardStatus() },
				{ "c.SIGN_FLAG", card.getSignFlag() } };
		for (String[] filter : filters) {
			if (filter[1] != null) {
				sql.append(" AND ").append(filter[0]).append(" = ?");
				values.add(filter[1]);
			}
		}
		sql.append(orderBy(SORT_COLUMNS, sortProperty, ascending, "c.ID"));
		return DBUtil.query(sql.toString(), values.toArray());
	}

	/** Hashes with MD5Util.sign every stored password that is not a hash yet. */
	public void cardPwdMD5() {
		for (Object[] row : DBUtil.query("SELECT ID, CARD_PWD FROM CFT_CARD WHERE CARD_PWD IS NOT NULL")) {
			String pwd = row[1].toString();
			if (!pwd.matches("[0-9a-f]{32}")) {
				DBUtil.update("UPDATE CFT_CARD SET CARD_PWD = ? WHERE ID = ?", MD5Util.sign(pwd), row[0]);
			}
		}
	}

	public int getTotalCardCountByProduction(String productionId) {
		return ((Number) DBUtil.queryValue("SELECT COUNT(*) FROM CFT_CARD WHERE PRODUCTION_CODE = ?", productionId))
				.intValue();
	}

	public Card getCardByNum(String cardNum) {
		List<Card> cards = getCardByNumList(Arrays.asList(cardNum));
		return cards.isEmpty() ? null : cards.get(0);
	}

	/** The cards among these numbers that exist. */
	public List<Card> getCardByNumList(List<String> cardNums) {
		List<Card> cards = new ArrayList<Card>();
		if (cardNums.isEmpty()) {
			return cards;
		}
		String marks = StringUtils.repeat("?, ", cardNums.size() - 1) + "?";
		ServiceFactory factory = ServiceFactory.getInstance();
		for (Object[] row : DBUtil.query("SELECT " + CARD_COLUMNS + " FROM CFT_CARD WHERE CARD_NUM IN (" + marks + ")",
				cardNums.toArray())) {
			Card card = new Card();
			card.setId(DBUtil.str(row[0]));
			card.setCardNum(DBUtil.str(row[1]));
			card.setCardProduction(factory.getCftCardProductService().getCardProduction(DBUtil.str(row[2])));
			card.setCardType(factory.getCftCardTypeService().getCardType(DBUtil.str(row[3])));
			card.setUseTypeId(DBUtil.str(row[4]));
			card.setCardStatus(DBUtil.str(row[5]));
			card.setSignFlag(DBUtil.str(row[6]));
			card.setCustomerId(DBUtil.str(row[7]));
			card.setExpireDate(DBUtil.str(row[8]));
			card.setLastUpdateDate(DBUtil.str(row[9]));
			card.setCardPwd(DBUtil.str(row[10]));
			card.setLockReason(DBUtil.str(row[11]));
			cards.add(card);
		}
		return cards;
	}

	/** Deletes the card and its account; refused while a member holds the card. */
	public void deleteByCardNum(String cardNum) {
		Card card = getCardByNum(cardNum);
		if (card != null && StringUtils.isNotEmpty(card.getCustomerId())
				|| !ServiceFactory.getInstance().getCftCustomerService().findCustomerByCardNo(cardNum).isEmpty()) {
			throw new IllegalStateException("a member holds card " + cardNum);
		}
		DBUtil.update("DELETE FROM CFT_ACCOUNT WHERE ACCOUNT_NO = ?", cardNum);
		DBUtil.update("DELETE FROM CFT_CARD WHERE CARD_NUM = ?", cardNum);
	}

	/** Inserts a card not stored yet, else updates it by its number. */
	public void saveOrUpdate(Card c) {
		String productId = c.getCardProduction() == null ? null : c.getCardProduction().getId();
		String typeId = c.getCardType() == null ? null : c.getCardType().getId();
		String lastUpdate = c.getLastUpdateDate() == null ? DateUtil.getDefaultDateFormat(new Date()) : c.getLastUpdateDate();
		Object[] values = { productId, typeId, c.getUseTypeId(), c.getCardStatus(),
				c.getSignFlag() == null ? "1" : c.getSignFlag(), c.getCustomerId(), c.getExpireDate(), lastUpdate,
				c.getCardPwd(), c.getLockReason(), c.getCardNum() };
		if (getCardByNum(c.getCardNum()) == null) {
			DBUtil.update("INSERT INTO CFT_CARD (PRODUCTION_CODE, MEDIA_TYPE_ID, USE_TYPE_ID, CARD_STATUS, SIGN_FLAG,"
					+ " CUSTOMER_ID, EXPIRE_DATE, LAST_UPDATE_DATE, CARD_PWD, LOCK_REASON, CARD_NUM)"
					+ " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", values);
		} else {
			DBUtil.update("UPDATE CFT_CARD SET PRODUCTION_CODE = ?, MEDIA_TYPE_ID = ?, USE_TYPE_ID = ?, CARD_STATUS = ?,"
					+ " SIGN_FLAG = ?, CUSTOMER_ID = ?, EXPIRE_DATE = ?, LAST_UPDATE_DATE = ?, CARD_PWD = ?,"
					+ " LOCK_REASON = ? WHERE CARD_NUM = ?", values);
		}
	}

	/** Stocks the numbers as cards like the template: activated, or status "1" (made, not activated). */
	public void virtualCardSave(List<String> cardNums, Card template, boolean autoActivate) {
		for (String cardNum : cardNums) {
			saveNewCard(cardNum, template, autoActivate);
		}
	}

	/**
	 * Creates count cards like the template: the given numbers, or else numbers "96666" + the
	 * product's identifier + the next sequence numbers padded to length. Returns the numbers.
	 */
	public String[] generateCardNum(Card template, int length, int count, String[] cardNos, boolean activate) {
		String[] numbers = cardNos;
		if (numbers == null) {
			String digit = template.getCardProduction().getCardNumDigit();
			int next = getTotalCardCountByProduction(template.getCardProduction().getId()) + 1;
			numbers = new String[count];
			for (int i = 0; i < count; i++) {
				numbers[i] = "96666" + digit + StringUtils.leftPad(String.valueOf(next + i), length - digit.length(), '0');
			}
		}
		for (String cardNum : numbers) {
			saveNewCard(cardNum, template, activate);
		}
		return numbers;
	}

	/** Writes the numbers, one a line, into a new file in the folder. */
	public void createMakeCardFile(String[] cardNos, String dir) throws IOException {
		File file = new File(dir, "makecard_" + DateUtil.getStringDateAsFormat(new Date(), "yyyyMMddHHmmss") + ".txt");
		Files.write(file.toPath(), Arrays.asList(cardNos), StandardCharsets.UTF_8);
	}

	/** An activated card has status "0", an account at zero and the initial password "123456". */
	private void saveNewCard(String cardNum, Card template, boolean activate) {
		Card card = new Card();
		card.setCardNum(cardNum);
		card.setCardProduction(template.getCardProduction());
		card.setCardType(template.getCardType());
		card.setUseTypeId(template.getUseTypeId());
		card.setExpireDate(template.getExpireDate());
		card.setCardStatus(activate ? "0" : "1");
		if (activate) {
			card.setCardPwd(MD5Util.sign("123456"));
			AccountInfo account = new AccountInfo();
			account.setAccountNo(cardNum);
			account.setAmount(BigDecimal.ZERO);
			account.setDeadLine(card.getExpireDate());
			account.setStatus("0");
			account.setCardTransAmt(BigDecimal.ZERO);
			account.setCashTransAmt(BigDecimal.ZERO);
			account.setTotalTransAmt(BigDecimal.ZERO);
			account.setLastUpdateDate(DateUtil.getDefaultDateFormat(new Date()));
			ServiceFactory.getInstance().getCftAccountService().saveAccountInfo(account);
		}
		saveOrUpdate(card);
	}
}
