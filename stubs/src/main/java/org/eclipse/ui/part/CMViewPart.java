/* Stand-in for the maker's host program: the base of its list views. */
package org.eclipse.ui.part;

import com.veldanex.server.service.CftBaseService;
import com.veldanex.server.service.ServiceFactory;

import org.eclipse.jface.dialogs.MsgDialog;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.CMTableColumn;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IWorkbenchPartReference;

/**
 * A view with a query, a table of checkable rows and the operation buttons new, modify and
 * delete. Subclasses build it in createComposite and fill in the init methods; the buttons they
 * leave null are skipped. Each operation reloads the table (initQuery, then initData).
 */
public abstract class CMViewPart extends ViewPart {
	protected ServiceFactory serviceFactory = ServiceFactory.getInstance();
	protected CftBaseService cftBaseService;
	protected Composite composite;
	protected Button queryBtn;
	protected Button newBtn;
	protected Button modifyBtn;
	protected Button deleteBtn;
	protected Group operateGroup;
	protected TableViewer tableViewer;
	protected Table table;
	protected CMTableColumn allCheckColumn;
	protected Object po;
	protected Object obj;
	protected boolean readOnlyFlag;

	private String sortProperty;
	private boolean ascending = true;
	private IPartListener2 partListener;

	public CMViewPart() {
	}

	@Override
	public void createPartControl(Composite parent) {
		createComposite(parent);
		if (queryBtn != null) {
			queryBtn.addListener(SWT.Selection, e -> reload());
		}
		if (newBtn != null) {
			newBtn.addListener(SWT.Selection, e -> {
				initNew();
				reload();
			});
		}
		if (modifyBtn != null) {
			modifyBtn.addListener(SWT.Selection, e -> modify());
		}
		if (deleteBtn != null) {
			deleteBtn.addListener(SWT.Selection, e -> delete());
		}
		initOperateGroup();
		partListener = new IPartListener2() {
			@Override
			public void partActivated(IWorkbenchPartReference ref) {
				if (ref.getPart(false) == CMViewPart.this) {
					CMViewPart.this.partActivated();
				}
			}
		};
		getSite().getPage().addPartListener(partListener);
	}

	/** Builds the view's controls; the base builds nothing. */
	public void createComposite(Composite parent) {
	}

	private void modify() {
		Object[] rows = getCheckedRows();
		if (rows.length == 0) {
			MsgDialog.openInformation(null, "修改提示", "请选择要修改的记录!");
			return;
		}
		if (rows.length > 1) {
			MsgDialog.openInformation(null, "修改提示", "只能选择一条记录进行修改!");
			return;
		}
		initModify(rows);
		reload();
	}

	private void delete() {
		Object[] rows = getCheckedRows();
		if (rows.length == 0) {
			MsgDialog.openInformation(null, "删除提示", "请选择要删除的记录!");
			return;
		}
		if (!MsgDialog.openConfirm(null, "删除提示", "确定要删除选中的记录吗?")) {
			return;
		}
		String message = initDelete(rows);
		if (message != null) {
			MsgDialog.openInformation(null, "删除提示", message);
		}
		reload();
	}

	/** The elements of the checked rows, read as the views read them. */
	private Object[] getCheckedRows() {
		return new CheckboxTableViewer(table).getCheckedElements();
	}

	private void reload() {
		initQuery();
		initData();
	}

	/** Loads the rows for the query object obj, in the order of the last sorted column. */
	protected void initData() {
		tableViewer.setInput(cftBaseService.findList(obj, sortProperty, ascending));
	}

	/** Sorts by the property and reloads; sorting by the same property again reverses the order. */
	public void sortBy(String property) {
		ascending = !property.equals(sortProperty) || !ascending;
		sortProperty = property;
		initData();
	}

	protected void initNew() {
	}

	protected void initModify(Object[] rows) {
	}

	/** Deletes the rows and returns the message to show (null: none). */
	protected String initDelete(Object[] rows) {
		return null;
	}

	/** Builds obj from the query fields. */
	protected void initQuery() {
	}

	/** With readOnlyFlag set, the new, modify and delete buttons are disabled. */
	public void initOperateGroup() {
		for (Button button : new Button[] { newBtn, modifyBtn, deleteBtn }) {
			if (button != null && !button.isDisposed()) {
				button.setEnabled(!readOnlyFlag);
			}
		}
	}

	public void show() {
		reload();
	}

	/** Called each time this part is activated. */
	public void partActivated() {
	}

	@Override
	public void setFocus() {
		if (table != null && !table.isDisposed()) {
			table.setFocus();
		} else if (composite != null && !composite.isDisposed()) {
			composite.setFocus();
		}
	}

	@Override
	public void dispose() {
		if (partListener != null) {
			getSite().getPage().removePartListener(partListener);
		}
		super.dispose();
	}
}
