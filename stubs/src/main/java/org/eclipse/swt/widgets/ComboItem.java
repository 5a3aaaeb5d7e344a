/* Stand-in for the maker's host program: one entry of a CMCombo. */
package org.eclipse.swt.widgets;

/**
 * The text shown and the value meant; an empty value means "nothing chosen".
 */
public class ComboItem {
	private final String text;
	private final String value;

	public ComboItem(String text, String value) {
		this.text = text;
		this.value = value;
	}

	public String getText() {
		return text;
	}

	public String getValue() {
		return value;
	}
}
