/*
 * Dialog that assigns one card to a customer. The constructor loads the card and its account by
 * card number. createDialogArea shows the card number, expiry date, balance and points in disabled
 * fields and lists the customers returned for haveCard=false, optionally narrowed by name and
 * mobile. Submitting requires exactly one checked customer without a card. It then writes the
 * customer id onto the card, links the card to the customer and saves both through their services
 * before closing. The dialog opens at 470 by 440, centered over the active workbench window.
 */
package com.veldanex.card.view;

import com.veldanex.card.view.provider.ContentProvider;
import com.veldanex.server.common.MouseAdapterForTable;
import com.veldanex.server.po.AccountInfo;
import com.veldanex.server.po.Card;
import com.veldanex.server.po.Customer;
import com.veldanex.server.service.CftAccountService;
import com.veldanex.server.service.CftCardInfoService;
import com.veldanex.server.service.CftCustomerService;
import com.veldanex.server.service.ServiceFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MsgDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.CMButton;
import org.eclipse.swt.widgets.CMDialog;
import org.eclipse.swt.widgets.CMTableColumn;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

public class DistributeCustomerDialog extends CMDialog{
	
	private ServiceFactory  serviceFactory;
	private CftCustomerService customerService;
	private CftCardInfoService cardInfoService;
	private CftAccountService accountService;
	
	private Card card;
	private AccountInfo accountInfo;
	private Text cardNoTxt;
	private Text amountTxt;
	private Text rewardTxt;
	private Text expireDateTxt;
	private Text customerNameTxt;
	private Text mobileTxt;
	private Button queryBtn;
	
	private TableViewer tableViewer;
	// 显示列表
	private Table table;
	
	/**
	 * The card and account lookups run before any widget exists, and createDialogArea and initData
	 * read both without null checks, so the card number must resolve to an existing card and
	 * account.
	 */
	public DistributeCustomerDialog(Shell parent, String cardNo) {
		super(parent);
		// RESIZE is added to the inherited style so the customer table can be enlarged.
		setShellStyle(getShellStyle() | SWT.RESIZE);
		
		serviceFactory = ServiceFactory.getInstance();
		customerService = serviceFactory.getCftCustomerService();
		cardInfoService = serviceFactory.getCftCardInfoService();
		accountService = serviceFactory.getCftAccountService();
		
		card = cardInfoService.getCardByNum(cardNo);
		accountInfo = accountService.getAccountInfo(cardNo);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		container.getShell().setText("卡号：" + card.getCardNum() + " 分配会员");
		GridLayout gridLayout = new GridLayout();
		// Four columns hold two label/field pairs per row: card number and expiry date, then
		// balance and points.
		gridLayout.numColumns = 4;
		container.setLayout(gridLayout);
		container.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		GridData fillGD = new GridData(GridData.FILL_HORIZONTAL);
		
		Label cardNoLabel = new Label(container, SWT.NONE);
		cardNoLabel.setText("卡号");
		cardNoTxt = new Text(container, SWT.BORDER);
		// The disabled fields only display the loaded card and account data; nothing reads them
		// back on submit.
		cardNoTxt.setEnabled(false);
		cardNoTxt.setLayoutData(fillGD);
		
		Label expireDateLabel = new Label(container, SWT.NONE);
		expireDateLabel.setText("失效日期");
		expireDateTxt = new Text(container, SWT.BORDER);
		expireDateTxt.setEnabled(false);
		expireDateTxt.setLayoutData(GridDataFactory.copyData(fillGD));
		
		Label amountLabel = new Label(container, SWT.NONE);
		amountLabel.setText("账户余额");
		amountTxt = new Text(container, SWT.BORDER);
		amountTxt.setEnabled(false);
		amountTxt.setLayoutData(GridDataFactory.copyData(fillGD));
		
		Label rewardLabel = new Label(container, SWT.NONE);
		rewardLabel.setText("账户积分");
		rewardTxt = new Text(container, SWT.BORDER);
		rewardTxt.setEnabled(false);
		rewardTxt.setLayoutData(GridDataFactory.copyData(fillGD));
		
		Group customerTableGroup = new Group(container, SWT.NONE);
		customerTableGroup.setText("待分配卡号会员列表");
		GridData groupGD = new GridData(GridData.FILL_BOTH);
		groupGD.horizontalSpan = 8;
		customerTableGroup.setLayoutData(groupGD);
		customerTableGroup.setLayout(new GridLayout(1, false));
		
		Composite queryComposite = new Composite(customerTableGroup, SWT.NONE);
		queryComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
		// Five columns fit the name label and field, the mobile label and field, and the query
		// button on one row; the table below spans all five.
		queryComposite.setLayout(new GridLayout(5, false));
		
		Label customerNameLabel = new Label(queryComposite, SWT.NONE);
		customerNameLabel.setText("会员姓名");
		customerNameTxt = new Text(queryComposite,SWT.BORDER);
		
		//手机号
		Label mobileLabel = new Label(queryComposite, SWT.NONE);
		mobileLabel.setText("手机号");
		mobileTxt = new Text(queryComposite, SWT.BORDER);
		
		queryBtn = new CMButton(queryComposite, SWT.NONE, "查询");
		queryBtn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Each query rebuilds the list from the current name and mobile text.
				tableDataBuild();
			}
		});
		
		tableViewer = new TableViewer(queryComposite, SWT.CHECK | SWT.MULTI | SWT.BORDER | SWT.FULL_SELECTION);
		table = tableViewer.getTable();
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		GridData tableGd = new GridData(GridData.FILL_BOTH);
		tableGd.horizontalSpan = 5;
		// The height hint is one fifth of the shell's preferred height as computed at this point.
		tableGd.heightHint = getShell().computeSize(SWT.DEFAULT, SWT.DEFAULT).y / 5;
		table.setLayoutData(tableGd);
		
		// Column order sets the indexes CustomerTableLabelProvider switches on: 0 check, 1
		// zero-width ID, 2 name, 3 mobile, 4 creation time.
		new CMTableColumn(table, SWT.NONE, SWT.CENTER, false, 50, "选择");
		new CMTableColumn(table, SWT.NONE, SWT.CENTER, false, 0, "ID");
		new CMTableColumn(table, SWT.NONE, SWT.CENTER, true, 100, "姓名");
		new CMTableColumn(table, SWT.NONE, SWT.CENTER, true, 120, "手机");
		new CMTableColumn(table, SWT.NONE, SWT.CENTER, true, 140, "创建时间");
		
		tableViewer.setLabelProvider(new CustomerTableLabelProvider());
		tableViewer.setContentProvider(new ContentProvider());
		table.addMouseListener(new MouseAdapterForTable(tableViewer));
		/*
		 * 初始化数据
		 */
		initData();	
		// initData must run after the disabled fields are created. The table is then filled once
		// with only the haveCard condition, because both query fields are still empty.
		tableDataBuild();
		return container;
	}
	
	private void initData(){		
		cardNoTxt.setText(card.getCardNum());
		amountTxt.setText(accountInfo.getAmount().toString());
		rewardTxt.setText(accountInfo.getRewards()+"");
		expireDateTxt.setText(card.getExpireDate());
	}
	private void tableDataBuild(){
		Map<String, Object> params = new HashMap<String,Object>();
		// haveCard is always false, and name and mobile are added only when non-empty, so an empty
		// form sends just haveCard=false.
		params.put("haveCard", false);
		
		String name = customerNameTxt.getText();
		if(StringUtils.isNotEmpty(name)){
			params.put("name", name);
		}
		String mobile = mobileTxt.getText();
		if(StringUtils.isNotEmpty(mobile)){
			params.put("mobile", mobile);
		}
		List<Customer> list = customerService.findByParams(params);
		// setInput replaces the previous rows, so checks made before a new query do not carry
		// over.
		tableViewer.setInput(list);
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, "提交", true);
		createButton(parent, IDialogConstants.CANCEL_ID, "取消", false);
	}
	
	@Override
	protected void okPressed() {
		// A CheckboxTableViewer wrapped around the same table reads each row's SWT check state,
		// since the plain TableViewer has no getCheckedElements.
		CheckboxTableViewer ctv = new CheckboxTableViewer(tableViewer.getTable());// 选择行
		Object[] selectedRows = ctv.getCheckedElements();
		// Each rejected case shows a message and returns without calling super.okPressed, so the
		// dialog stays open for another choice.
		if(selectedRows.length == 0){
			MsgDialog.openInformation(null, "分配会员提示", "请选择要分配卡号的会员!");
			return;
		}
		if(selectedRows.length > 1){
			MsgDialog.openInformation(null, "分配会员提示", "只能选择一个会员进行分配!");
			return;
		}
		
		Customer customer = (Customer) selectedRows[0];
		// The checked customer object itself is inspected, and one whose card is already set is
		// refused.
		if(customer.getCard() != null){
			MsgDialog.openInformation(null, "分配会员提示", "所选会员已分配卡号，请重新选择");
			return;
		}
		// The card is saved with the customer id first, then the customer with the card reference.
		// Both saves happen before the success message, and super.okPressed closes the dialog
		// afterwards.
		card.setCustomerId(customer.getId());
		cardInfoService.saveOrUpdate(card);
		customer.setCard(card);
		customerService.saveCustomerType(customer);
		
		MsgDialog.openInformation(null, "分配会员提示", "卡号分配成功！");
		super.okPressed();
	}
	
	@Override
	protected Point getInitialSize() {
		return new Point(470, 440);
	}
	
	@Override
	protected Point getInitialLocation(Point initialSize) {
		Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();  
		// Centers the dialog over the workbench window. For a window at x=100 and 1270 wide, x =
		// 100 + (1270 - 470) / 2 = 500; y is computed the same way from the window height and 440.
		int x = shell.getLocation().x + (shell.getBounds().width - this.getInitialSize().x)/2;
		int y = shell.getLocation().y + (shell.getBounds().height - this.getInitialSize().y)/2;
		Point location = new Point(x, y);
		return location;
	}

}
