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

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * Each row is an Object[]. Column n shows data[n-1], and column 0 has no text.
 */
public class CardTableLabelProvider extends LabelProvider implements
ITableLabelProvider {
	private Map<String, String> cardProductIdNameMap = new HashMap<String, String>();
	private Map<String, String> cardTypeIdNameMap = new HashMap<String, String>();
	private ServiceFactory serviceFactory = ServiceFactory.getInstance();
	private CftCardProductService cardProductService = serviceFactory
			.getCftCardProductService();
	private CftCardTypeService cardTypeService = serviceFactory
			.getCftCardTypeService();

	/**
	 * Id-to-name maps are filled once, here. Products or types added later show no name until a
	 * new provider is created. With duplicate ids, the last one wins.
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
		Object[] data = (Object[]) element;
		
		if (columnIndex == 1) {
			return data[0].toString();
		}
		if (columnIndex == 2) {
			return data[1].toString();
		}
		if (columnIndex == 3) {
			// A null id becomes "" before lookup. Any id missing from the map gives a null label.
			String pId = data[2]==null?"":data[2].toString();
			return cardProductIdNameMap.get(pId);
		}
		if (columnIndex == 4) {
			String tId = data[3]==null?"":data[3].toString();
			return cardTypeIdNameMap.get(tId);
		}
		if (columnIndex == 5) {
			return ComboItemList.getCardUseById(data[4].toString());
		}
		if (columnIndex == 6) {
			String status = data[5].toString();
			String statusStr = CardUtil.getCardStatusByStatusId(status);
			return statusStr;
		}
		if (columnIndex == 7) {
			return data[6].toString();
		}
		if (columnIndex == 8) {
			return data[7].toString();
		}
		return null;
	}

	@Override
	public Image getColumnImage(Object element, int columnIndex) {
		return null;
	}

}
