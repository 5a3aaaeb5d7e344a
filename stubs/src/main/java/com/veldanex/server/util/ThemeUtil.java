/* Stand-in for the maker's host program: its look of buttons and input fields. */
package com.veldanex.server.util;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

public class ThemeUtil {

	/** Sets the text in bold. */
	public static void renderButton(Button button, String text) {
		button.setText(text);
		button.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DIALOG_FONT));
	}

	/** A white background for every Text and Combo (CMCombo too) below the composite. */
	public static void setInputWidgetBgColor(Composite parent) {
		for (Control child : parent.getChildren()) {
			if (child instanceof Text || child instanceof Combo) {
				child.setBackground(child.getDisplay().getSystemColor(SWT.COLOR_WHITE));
			} else if (child instanceof Composite) {
				setInputWidgetBgColor((Composite) child);
			}
		}
	}
}
