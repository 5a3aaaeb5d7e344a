/*
 * Gives the base menu provider its control table, built by getControlData. Each of the four rows
 * pairs a visibility state key string with an integer index. How the rows are applied is left to
 * AbstractMenuProvider.
 */
package com.veldanex.card.menu.provider;

import com.veldanex.server.common.AbstractMenuProvider;

/**
 * 可用权限配置
 */

public class CardMenuProvider extends AbstractMenuProvider {

	private static final int CARD_PRODUCT_INDEX = 19;

	private static final String CARD_PRODUCT_STATE = "cardProduct.visible";

	private static final int NEW_CARD_INDEX = 20;

	private static final String NEW_CARD_STATE = "newCard.visible";

	private static final int CARD_INFO_INDEX = 17;

	private static final String CARD_INFO_STATE = "cardInfo.visible";

	private static final int CHANGE_PWD_INDEX = 15;

	private static final String CHANGE_PWD_STATE = "changePwd.visible";

	@Override
	protected Object[][] getControlData() {
		// Each row is {state key, index}. Adding a menu entry means adding a key constant, an
		// index constant and a row here.
		Object[][] items = { { CARD_PRODUCT_STATE, CARD_PRODUCT_INDEX }, { NEW_CARD_STATE, NEW_CARD_INDEX },
				{CARD_INFO_STATE,CARD_INFO_INDEX},{CHANGE_PWD_STATE,CHANGE_PWD_INDEX} };
		return items;
	}

}
