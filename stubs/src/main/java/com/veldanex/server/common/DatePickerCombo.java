/* Stand-in for the maker's host program: its date field. */
package com.veldanex.server.common;

import java.time.LocalDate;
import java.time.format.DateTimeParseException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * A "yyyy-MM-dd" text with a button that opens a calendar. With SWT.READ_ONLY the date can't be
 * typed, only picked (or set with setText).
 */
public class DatePickerCombo extends Composite {
	private final Text text;

	public DatePickerCombo(Composite parent, int style) {
		super(parent, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.horizontalSpacing = 1;
		setLayout(layout);
		text = new Text(this, style & (SWT.BORDER | SWT.READ_ONLY));
		text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		Button button = new Button(this, SWT.PUSH);
		button.setText("...");
		button.addListener(SWT.Selection, e -> openCalendar());
	}

	/** A small modal window: the picked day is set on OK or a double click. */
	private void openCalendar() {
		Shell popup = new Shell(getShell(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		popup.setText("选择日期");
		popup.setLayout(new GridLayout());
		DateTime calendar = new DateTime(popup, SWT.CALENDAR);
		try {
			LocalDate date = LocalDate.parse(getText());
			calendar.setDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
		} catch (DateTimeParseException e) {
			// not a date yet: the calendar shows today
		}
		Button ok = new Button(popup, SWT.PUSH);
		ok.setText("确定");
		ok.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
		Runnable pick = () -> {
			setText(String.format("%04d-%02d-%02d", calendar.getYear(), calendar.getMonth() + 1,
					calendar.getDay()));
			popup.close();
		};
		ok.addListener(SWT.Selection, e -> pick.run());
		calendar.addListener(SWT.DefaultSelection, e -> pick.run());
		popup.setDefaultButton(ok);
		popup.pack();
		Point below = toDisplay(0, getSize().y);
		popup.setLocation(below);
		popup.open();
	}

	public String getText() {
		return text.getText();
	}

	/** "" clears the date. */
	public void setText(String date) {
		text.setText(date == null ? "" : date);
	}

	@Override
	public void setBackground(Color color) {
		super.setBackground(color);
		text.setBackground(color);
	}
}
