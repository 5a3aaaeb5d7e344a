/* Stand-in for the maker's host program: its card-product service. */
package com.veldanex.server.service;

import com.veldanex.server.po.CardProduction;
import com.veldanex.server.util.DBUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CftCardProductService extends CftBaseService {

	private static final String SELECT = "SELECT p.ID, p.NAME, p.PLAN_ID, p.CARD_NUM_DIGIT FROM CFT_CARD_PRODUCTION p"
			+ " LEFT JOIN CFT_PLAN pl ON pl.ID = p.PLAN_ID";

	private static final String[][] SORT_COLUMNS = { { "name", "p.NAME" }, { "plan", "pl.NAME" },
			{ "cardNumDigit", "p.CARD_NUM_DIGIT" } };

	public List<CardProduction> getCardProducts() {
		return toList(DBUtil.query(SELECT + " ORDER BY p.ID"));
	}

	public CardProduction getCardProduction(String id) {
		List<CardProduction> list = toList(DBUtil.query(SELECT + " WHERE p.ID = ?", id));
		return list.isEmpty() ? null : list.get(0);
	}

	public List<CardProduction> getCardProductionByCardNumDigit(String cardNumDigit) {
		return toList(DBUtil.query(SELECT + " WHERE p.CARD_NUM_DIGIT = ? ORDER BY p.ID", cardNumDigit));
	}

	/** Inserts a product without id (and sets its id), else updates it. */
	public void saveCardProduction(CardProduction p) {
		String planId = p.getPlan() == null ? null : p.getPlan().getId();
		if (p.getId() == null) {
			DBUtil.update("INSERT INTO CFT_CARD_PRODUCTION (NAME, PLAN_ID, CARD_NUM_DIGIT) VALUES (?, ?, ?)", p.getName(),
					planId, p.getCardNumDigit());
			p.setId(DBUtil.str(DBUtil.queryValue("SELECT MAX(ID) FROM CFT_CARD_PRODUCTION")));
		} else {
			DBUtil.update("UPDATE CFT_CARD_PRODUCTION SET NAME = ?, PLAN_ID = ?, CARD_NUM_DIGIT = ? WHERE ID = ?",
					p.getName(), planId, p.getCardNumDigit(), p.getId());
		}
	}

	/** Filters: "name" (contains), "cardPlan" (plan id), "cardNo" (identifier); each only when present. */
	public List<CardProduction> findCardProductsByParam(Map<String, String> params) {
		return find(params, " ORDER BY p.ID");
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<?> findList(Object condition, String sortProperty, boolean ascending) {
		return find((Map<String, String>) condition, orderBy(SORT_COLUMNS, sortProperty, ascending, "p.ID"));
	}

	private List<CardProduction> find(Map<String, String> params, String orderBy) {
		StringBuilder sql = new StringBuilder(SELECT + " WHERE 1 = 1");
		List<Object> values = new ArrayList<Object>();
		if (params != null && params.get("name") != null) {
			sql.append(" AND LOCATE(?, p.NAME) > 0"); // contains, "_" and "%" included
			values.add(params.get("name"));
		}
		if (params != null && params.get("cardPlan") != null) {
			sql.append(" AND p.PLAN_ID = ?");
			values.add(params.get("cardPlan"));
		}
		if (params != null && params.get("cardNo") != null) {
			sql.append(" AND p.CARD_NUM_DIGIT = ?");
			values.add(params.get("cardNo"));
		}
		return toList(DBUtil.query(sql + orderBy, values.toArray()));
	}

	@Override
	public void remove(Object po) {
		DBUtil.update("DELETE FROM CFT_CARD_PRODUCTION WHERE ID = ?", ((CardProduction) po).getId());
	}

	private static List<CardProduction> toList(List<Object[]> rows) {
		CftPlanService planService = ServiceFactory.getInstance().getCftPlanService();
		List<CardProduction> list = new ArrayList<CardProduction>();
		for (Object[] row : rows) {
			CardProduction p = new CardProduction();
			p.setId(DBUtil.str(row[0]));
			p.setName(DBUtil.str(row[1]));
			p.setPlan(row[2] == null ? null : planService.getPlan(DBUtil.str(row[2])));
			p.setCardNumDigit(DBUtil.str(row[3]));
			list.add(p);
		}
		return list;
	}
}
