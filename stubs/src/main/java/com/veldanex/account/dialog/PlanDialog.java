/* Stand-in for the maker's host program: the plan editor of its account plug-in. */
package com.veldanex.account.dialog;

import com.veldanex.server.po.Plan;
import com.veldanex.server.service.ServiceFactory;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MsgDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.CMDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Enters a plan name and saves the plan on OK. In view mode the name can't be changed.
 */
public class PlanDialog extends CMDialog {
	private Plan plan;
	private final boolean isView;
	private Text nameTxt;
	private boolean saved;

	public PlanDialog(Shell parentShell, Plan plan, boolean isView) {
		super(parentShell);
		this.plan = plan;
		this.isView = isView;
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText("方案");
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		container.setLayout(new GridLayout(2, false));
		new Label(container, SWT.NONE).setText("方案名称");
		nameTxt = new Text(container, SWT.BORDER);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.widthHint = 200;
		nameTxt.setLayoutData(gd);
		if (plan != null && plan.getName() != null) {
			nameTxt.setText(plan.getName());
		}
		if (isView) {
			disableChildren(container);
		}
		return container;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		if (!isView) {
			createButton(parent, IDialogConstants.OK_ID, "确定", true);
		}
		createButton(parent, IDialogConstants.CANCEL_ID, isView ? "关闭" : "取消", isView);
	}

	@Override
	protected void okPressed() {
		String name = nameTxt.getText().trim();
		if (name.isEmpty()) {
			MsgDialog.openInformation(null, "输入提示", "请输入方案名称");
			return;
		}
		if (plan == null) {
			plan = new Plan();
		}
		plan.setName(name);
		ServiceFactory.getInstance().getCftPlanService().savePlan(plan);
		saved = true;
		super.okPressed();
	}

	/** The saved plan; null when the dialog was cancelled. */
	public Plan getPlan() {
		return saved ? plan : null;
	}
}
