/*
 * Supplies the text for a table of card products; each row element must be a CardProduction.
 * Columns 1 to 4 show its id, name, plan name and card number digits, and no column gets an image.
 */
package com.veldanex.card.view.provider;

import com.veldanex.server.po.CardProduction;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

public class CardProductTableLabelProvider extends LabelProvider implements ITableLabelProvider {

	public String getColumnText(Object element, int columnIndex) {
		CardProduction cardPro = (CardProduction)element;
		
		if (columnIndex==1) {		
			// Any other column index, including 0, falls through to the null return at the end.
			return cardPro.getId().toString();
		}
		if (columnIndex==2) {		
			return cardPro.getName();
		}
		if (columnIndex==3) {		
			// The product must have a plan set, or reading its name throws.
			return cardPro.getPlan().getName();
		}
		if (columnIndex==4) {		
			return cardPro.getCardNumDigit();
		}
		return null;
	
	}
	@Override
	public Image getColumnImage(Object element, int columnIndex) {
		return null;
	}

}
