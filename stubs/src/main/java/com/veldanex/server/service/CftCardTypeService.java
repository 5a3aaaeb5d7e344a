/* Stand-in for the maker's host program: its card-type (medium) service. */
package com.veldanex.server.service;

import com.veldanex.server.po.CardType;
import com.veldanex.server.util.DBUtil;

import java.util.ArrayList;
import java.util.List;

public class CftCardTypeService {

	public List<CardType> getAllCardTypes() {
		List<CardType> list = new ArrayList<CardType>();
		for (Object[] row : DBUtil.query("SELECT ID, NAME, CODE FROM CFT_CARD_TYPE ORDER BY ID")) {
			CardType type = new CardType();
			type.setId(DBUtil.str(row[0]));
			type.setName(DBUtil.str(row[1]));
			type.setCode(DBUtil.str(row[2]));
			list.add(type);
		}
		return list;
	}

	public CardType getCardType(String id) {
		for (CardType type : getAllCardTypes()) {
			if (type.getId().equals(id)) {
				return type;
			}
		}
		return null;
	}
}
