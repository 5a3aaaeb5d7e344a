package com.veldanex.card.view.provider;

import com.veldanex.server.common.ComboItemList;
import com.veldanex.server.util.CardUtil;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

public class CardTableLabelProvider extends LabelProvider implements ITableLabelProvider {
	
	@Override
	public String getColumnText(Object element, int columnIndex) {
		// Each row is an Object[] of at least ten values. Column n shows obj[n-1], and column 0
		// gets no text.
		Object[] obj = (Object[]) element;

		if (columnIndex == 1) {
			return obj[0].toString();
		}
		if (columnIndex == 2) {
			return obj[1].toString();
		}
		if (columnIndex == 3) {
			return obj[2].toString();
		}
		if (columnIndex == 4) {
			return obj[3].toString();
		}
		if (columnIndex == 5) {
			// Columns 5 and 6 translate stored ids into display text instead of showing the raw
			// value.
			return ComboItemList.getCardUseById(obj[4].toString());
		}

		if (columnIndex == 6) {
			String status=obj[5].toString();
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
			// The other columns throw on null.
			return obj[8]!=null&&!StringUtils.isEmpty(obj[8].toString())?obj[8].toString():" - ";
		}
		if (columnIndex == 10) {
			return obj[9]!=null&&!StringUtils.isEmpty(obj[9].toString())?obj[9].toString():" - ";
		}
		return null;
	}
	

	@Override
	public Image getColumnImage(Object element, int columnIndex) {
		return null;
	}

}
