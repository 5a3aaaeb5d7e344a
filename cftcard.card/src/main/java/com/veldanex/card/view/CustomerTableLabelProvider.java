/*
 * Supplies cell text for Customer rows: column 1 shows the id, 2 the name, 3 the mobile number and
 * 4 the creation time. Column 0, which is the check column, and any other index get no text, and
 * no column gets an image.
 */
package com.veldanex.card.view;

import com.veldanex.server.po.Customer;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

class CustomerTableLabelProvider extends LabelProvider implements ITableLabelProvider {

	public Image getColumnImage(Object element, int columnIndex) {
		return null;
	}

	public String getColumnText(Object element, int columnIndex) {
		Customer customer = (Customer) element;
		if (columnIndex == 1) {
			return customer.getId().toString();
		} else if (columnIndex == 2) {
			return customer.getName();
		} else if (columnIndex == 3) {
			return customer.getMobile();
		} else if (columnIndex == 4) {
			return customer.getCreateTime();
		}
		return null;
	}
}
