/* Stand-in for the maker's host program: its member (customer) service. */
package com.veldanex.server.service;

import com.veldanex.server.po.Customer;
import com.veldanex.server.util.DBUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CftCustomerService {

	private static final String SELECT = "SELECT ID, NAME, MOBILE, CREATE_TIME, CARD_NUM FROM CFT_CUSTOMER";

	public List<Customer> findCustomerByCardNo(String cardNo) {
		return toList(DBUtil.query(SELECT + " WHERE CARD_NUM = ? ORDER BY ID", cardNo));
	}

	/** Filters: "haveCard" (Boolean), "name" and "mobile" (contains), each only when present. */
	public List<Customer> findByParams(Map<String, Object> params) {
		StringBuilder sql = new StringBuilder(SELECT + " WHERE 1 = 1");
		List<Object> values = new ArrayList<Object>();
		if (params.get("haveCard") != null) {
			sql.append(Boolean.TRUE.equals(params.get("haveCard")) ? " AND CARD_NUM IS NOT NULL" : " AND CARD_NUM IS NULL");
		}
		for (String[] filter : new String[][] { { "name", "NAME" }, { "mobile", "MOBILE" } }) {
			if (params.get(filter[0]) != null) {
				sql.append(" AND ").append(filter[1]).append(" LIKE ?");
				values.add("%" + params.get(filter[0]) + "%");
			}
		}
		return toList(DBUtil.query(sql + " ORDER BY ID", values.toArray()));
	}

	/** Stores the member's card. */
	public void saveCustomerType(Customer customer) {
		DBUtil.update("UPDATE CFT_CUSTOMER SET CARD_NUM = ? WHERE ID = ?",
				customer.getCard() == null ? null : customer.getCard().getCardNum(), customer.getId());
	}

	private static List<Customer> toList(List<Object[]> rows) {
		List<Customer> list = new ArrayList<Customer>();
		for (Object[] row : rows) {
			Customer customer = new Customer();
			customer.setId(DBUtil.str(row[0]));
			customer.setName(DBUtil.str(row[1]));
			customer.setMobile(DBUtil.str(row[2]));
			customer.setCreateTime(DBUtil.str(row[3]));
			if (row[4] != null) {
				customer.setCard(ServiceFactory.getInstance().getCftCardInfoService().getCardByNum(row[4].toString()));
			}
			list.add(customer);
		}
		return list;
	}
}
