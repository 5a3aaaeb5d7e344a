/* Stand-in for the maker's host program: a combo over ComboItems. */
package org.eclipse.swt.widgets;

/**
 * A Combo showing exactly the ComboItems passed in, in their order, so index i of the combo is
 * entry i of the array.
 */
public class CMCombo extends Combo {
	private ComboItem[] comboItems;

	/** The flag is kept for the callers' signature; it changes nothing. */
	public CMCombo(Composite parent, int style, ComboItem[] items, boolean flag) {
		super(parent, style);
		changeItems(items);
	}

	/** Replaces the entries; no entry is selected afterwards. */
	public void changeItems(ComboItem[] items) {
		comboItems = items == null ? new ComboItem[0] : items;
		String[] texts = new String[comboItems.length];
		for (int i = 0; i < texts.length; i++) {
			texts[i] = textOf(comboItems[i]);
		}
		setItems(texts);
	}

	/** Selects the first entry with this value; nothing changes when there is none. */
	public void selectValue(String value) {
		for (int i = 0; i < comboItems.length; i++) {
			if (value != null && value.equals(comboItems[i].getValue())) {
				select(i);
				return;
			}
		}
	}

	/**
	 * The selected entry. With none selected, or another text typed into an editable combo, an
	 * entry with the text shown and an empty value.
	 */
	public ComboItem getComboItem() {
		int index = getSelectionIndex();
		String text = getText();
		if (index >= 0 && index < comboItems.length && text.equals(textOf(comboItems[index]))) {
			return comboItems[index];
		}
		return new ComboItem(text, "");
	}

	private static String textOf(ComboItem item) {
		return item.getText() == null ? "" : item.getText();
	}

	@Override
	protected void checkSubclass() {
	}
}
