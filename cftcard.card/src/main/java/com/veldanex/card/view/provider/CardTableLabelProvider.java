/*
 * Supplies the text for a table of cards, whose rows are Object[] values. The constructor fetches
 * every card product and card type from the services obtained through the ServiceFactory
 * singleton. It stores their id-to-name pairs in two maps. getColumnText then turns raw ids and
 * codes into display names using those maps, ComboItemList and CardUtil.
 */
package com.veldanex.card.view.provider;

import com.veldanex.server.common.ComboItemList;
import com.veldanex.server.po.CardProduction;
import com.veldanex.server.po.CardType;
import com.veldanex.server.service.CftCardProductService;
import com.veldanex.server.service.CftCardTypeService;
import com.veldanex.server.service.ServiceFactory;
import com.veldanex.server.util.CardUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

public class CardTableLabelProvider extends LabelProvider implements ITableLabelProvider {
	/**
	 * Filled only in the constructor and read by column 3; keys are product ids.
	 */
	private Map<String, String> cardProductIdNameMap = new HashMap<String, String>();
	/**
	 * Filled only in the constructor and read by column 4; keys are card type ids.
	 */
	private Map<String, String> cardTypeIdNameMap = new HashMap<String, String>();
	private ServiceFactory serviceFactory = ServiceFactory.getInstance();
	private CftCardProductService cardProductService = serviceFactory
			.getCftCardProductService();
	private CftCardTypeService cardTypeService = serviceFactory
			.getCftCardTypeService();

	/**
	 * Names are loaded once here, so products or types added later are not shown until a new
	 * provider is built. A repeated id keeps the name of the last entry listed.
	 */
	public CardTableLabelProvider() {
		List<CardProduction> cpList = cardProductService.getCardProducts();
		for (CardProduction cp : cpList) {
			cardProductIdNameMap.put(cp.getId(), cp.getName());
		}

		List<CardType> ctList = cardTypeService.getAllCardTypes();
		for (CardType ct : ctList) {
			cardTypeIdNameMap.put(ct.getId(), ct.getName());
		}
	}
	
	@Override
	public String getColumnText(Object element, int columnIndex) {
		// Each row is an Object[] of at least ten values. Column n shows obj[n-1], and column 0
		// gets no text; columns 3 and 4 show the names of the product and card type ids.
		Object[] obj = (Object[]) element;

		if (columnIndex == 1) {
			return obj[0].toString();
		}
		if (columnIndex == 2) {
			return obj[1].toString();
		}
		if (columnIndex == 3) {
			String pId = obj[2]==null?"":obj[2].toString();
			// An id that was not loaded at construction has no entry, so the cell text is null.
			return cardProductIdNameMap.get(pId);
		}
		if (columnIndex == 4) {
			String tId = obj[3]==null?"":obj[3].toString();
			return cardTypeIdNameMap.get(tId);
		}
		if (columnIndex == 5) {
			// The stored usage code is turned into its display label by ComboItemList.
			return ComboItemList.getCardUseById(obj[4].toString());
		}

		if (columnIndex == 6) {
			String status=obj[5].toString();
			// The raw status id becomes a readable status through CardUtil.
			String statusStr=CardUtil.getCardStatusByStatusId(status);
			return statusStr;
		}
		if (columnIndex == 7) {
			return obj[6].toString();
		}
		if (columnIndex == 8) {
			return obj[7].toString();
		}
		if (columnIndex == 9) {
			// Only the last two columns accept a missing value, showing " - " for null or empty.
			// Columns other than 3 and 4 throw on null.
			return obj[8]!=null&&!StringUtils.isEmpty(obj[8].toString())?obj[8].toString():" - ";
		}
		if (columnIndex == 10) {
			return obj[9]!=null&&!StringUtils.isEmpty(obj[9].toString())?obj[9].toString():" - ";
		}
		// Column 0 and any index above 10 get no text.
		return null;
	}
	

	@Override
	public Image getColumnImage(Object element, int columnIndex) {
		return null;
	}

}
