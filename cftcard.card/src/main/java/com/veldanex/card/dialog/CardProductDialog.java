/*
 * Shows a small form to create, edit or view one card product: its name, its plan and its
 * card-number identifier. The constructor sets the mode and fetches the services; a null product
 * means create, and isView makes the form read-only. createDialogArea builds the widgets and then
 * initValues copies an existing product into them. okPressed checks each field in turn and rejects
 * an identifier another product already uses. Only then does it save and close the dialog.
 */
package com.veldanex.card.dialog;

import com.veldanex.account.dialog.PlanDialog;
import com.veldanex.card.view.NewCardView;
import com.veldanex.server.common.ComboItemList;
import com.veldanex.server.po.CardProduction;
import com.veldanex.server.service.CftCardProductService;
import com.veldanex.server.service.CftPlanService;
import com.veldanex.server.service.ServiceFactory;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MsgDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.CMCombo;
import org.eclipse.swt.widgets.CMDialog;
import org.eclipse.swt.widgets.ComboItem;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

public class CardProductDialog extends CMDialog {

	private CftCardProductService cardProductService;
	private CftPlanService cftPlanService;
	
	private ServiceFactory serviceFactory;
	
	//卡产品名称
	private Text nameTxt;
	//卡产品方案
	private CMCombo planCombo;
	private Link setPlanLink;
	//卡号标识位数
	private Text cardNumDigitTxt;
	
	//若不为null表示是修改数据
	private CardProduction cardProduction;
	
	//是否查看
	private boolean isView;
	//是否从新增卡信息调用
	private boolean fromNewCard;
	
	public CardProductDialog(Shell parent,CardProduction cardProduction,boolean isView,boolean fromNewCard) {
		super(parent);
		//允许调整窗口大小
		setShellStyle(getShellStyle() | SWT.RESIZE);
		this.cardProduction=cardProduction;
		
		serviceFactory=ServiceFactory.getInstance();
		cardProductService=serviceFactory.getCftCardProductService();
		cftPlanService=serviceFactory.getCftPlanService();
		
		this.isView=isView;
		this.fromNewCard=fromNewCard;
	}

	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		// The shell title reflects the mode: create, view or edit, the last two prefixed with the
		// product name.
		if(cardProduction==null){
			container.getShell().setText("新增卡产品");
		}
		else if(isView)
			container.getShell().setText(cardProduction.getName()+" -- 查看卡产品");
		else
			container.getShell().setText(cardProduction.getName()+" -- 修改卡产品");
		GridLayout gridLayout=new GridLayout();
		gridLayout.numColumns=3;
		container.setLayout(gridLayout);
		
		//性状占用空间，水平方向
		GridData gridData=new GridData();
		gridData.grabExcessHorizontalSpace=true;
		gridData.horizontalSpan=2;
		gridData.horizontalAlignment=SWT.FILL;
		
		CLabel cardLabel=new CLabel(container, SWT.NONE);
		cardLabel.setText("产品名称");
		nameTxt = new Text(container, SWT.BORDER);
		nameTxt.setTextLimit(20);
		nameTxt.setLayoutData(gridData);
		
		CLabel planLabel=new CLabel(container, SWT.NONE);
		planLabel.setText("方案名称");
		ComboItem[] planItems= ComboItemList.getPlans();
		planCombo=new CMCombo(container, SWT.READ_ONLY, planItems, true);
		planCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		setPlanLink=new Link(container,SWT.NONE);
		setPlanLink.setText("<a>新增方案</a>");
		setPlanLink.addSelectionListener(new SelectionAdapter() {
			// Opens the plan dialog for a new plan; if one was saved, the combo items are reloaded
			// and the entry whose value equals the new plan's id is selected.
			public void widgetSelected(SelectionEvent e) {
				PlanDialog dialog=new PlanDialog(getShell(), null,false);
				dialog.open();
				if(dialog.getPlan()!=null){
					ComboItem[] planItem=ComboItemList.getPlans();
					planCombo.changeItems(planItem);
					for(int i=0;i<planItem.length;i++){
						ComboItem item=planItem[i];
						if(item.getValue().equals(dialog.getPlan().getId())){
							planCombo.select(i);
						}
					}
				}
			}
		});
		
		CLabel rationLabel=new CLabel(container, SWT.NONE);
		rationLabel.setText("标识号");
		cardNumDigitTxt=new Text(container, SWT.BORDER);
		cardNumDigitTxt.setTextLimit(10);
		cardNumDigitTxt.setLayoutData(gridData);
		
		if(isView)
			disableChildren(container);
		
		initValues();
		return container;
	}

	protected void createButtonsForButtonBar(Composite parent) {
		// View mode gets a single default button mapped to CANCEL_ID, so it never reaches
		// okPressed; create and edit get an OK button labelled for the action plus a cancel
		// button.
		if(isView)
			createButton(parent, IDialogConstants.CANCEL_ID, "完成", true);
		else if(cardProduction==null){
			createButton(parent, IDialogConstants.OK_ID, "新增", true);
			createButton(parent, IDialogConstants.CANCEL_ID,"取消", false);
		}
		else{
			createButton(parent, IDialogConstants.OK_ID, "修改", true);
			createButton(parent, IDialogConstants.CANCEL_ID,"取消", false);
		}
	}
	
	/**
	 * Each failed check shows a message, focuses the offending field and returns without calling
	 * super.okPressed, so the dialog stays open with the input intact.
	 */
	protected void okPressed() {
		String name=nameTxt.getText();
		if(StringUtils.isEmpty(name)){
			MsgDialog.openInformation(null, "输入提示", "请输入产品名称");
			nameTxt.forceFocus();
			return;
		}
		// Allows only Chinese characters, ASCII letters, digits, underscore and hyphen; 'card_01'
		// passes, 'card 01' fails on the space.
		if(!name.matches("^[一-龥A-Za-z0-9_-]+$")){
			MsgDialog.openInformation(null, "输入提示", "产品名称输入错误，不能包含特殊字符");
			nameTxt.forceFocus();
			return;
			
		}
		ComboItem planCom=planCombo.getComboItem();
		if(planCom==null || StringUtils.isEmpty(planCom.getValue())){
			MsgDialog.openInformation(null, "输入提示", "请选择卡产品方案");
			planCombo.forceFocus();
			return;
		}
		String cardNumDigit=cardNumDigitTxt.getText();
		if(StringUtils.isEmpty(cardNumDigit)){
			MsgDialog.openInformation(null, "输入提示", "请输入卡号标识位数");
			cardNumDigitTxt.forceFocus();
			return;
		}
		// Accepts only a whole string of digits, leading zeros included, e.g. '0012'; signs,
		// spaces or letters fail.
		if(!cardNumDigit.matches("(^[0-9]\\d*$)|0")){
			MsgDialog.openInformation(null, "输入提示", "卡号标识号格式不正确，应由数字组成");
			cardNumDigitTxt.forceFocus();
			return;
		}
		// In create mode any product already using this identifier blocks the save. In edit mode
		// the first match is allowed only if it has the edited product's id. That covers the
		// unchanged identifier, since initValues locks that field.
		List<CardProduction> cardProS = cardProductService.getCardProductionByCardNumDigit(cardNumDigitTxt.getText());
		if(cardProduction==null){
			if(cardProS!=null && cardProS.size()>0){
				MsgDialog.openInformation(null, "输入提示", "你输入的卡产品标识号已被使用，请重新输入");
				cardNumDigitTxt.forceFocus();
				return ;
			}
		}
		else{
			if(cardProS!=null && cardProS.size()>0 && !cardProS.get(0).getId().equals(cardProduction.getId())){
				MsgDialog.openInformation(null, "输入提示", "你输入的卡产品标识号已被使用，请重新输入");
				cardNumDigitTxt.forceFocus();
				return ;
			}
		}
		// A new object is built only after every check passes, so a failed attempt leaves the
		// dialog in create mode.
		if(cardProduction==null)
			cardProduction=new CardProduction();
		cardProduction.setName(name);
		// The combo value is the plan id, so the full plan is loaded from the service by it.
		cardProduction.setPlan(cftPlanService.getPlan(planCom.getValue()));
		cardProduction.setCardNumDigit(cardNumDigit.trim());
		cardProductService.saveCardProduction(cardProduction);
		//判断是否从新增卡调用
		if(fromNewCard)
			NewCardView.tempProduction=cardProduction;
		super.okPressed();
	}
	
	/**
	 * Selects the plan entry whose value matches the product's plan id, then locks the identifier
	 * field so an edit keeps the stored identifier.
	 */
	private void initValues(){
		if(cardProduction!=null){
			nameTxt.setText(cardProduction.getName());
			ComboItem[] planItems=ComboItemList.getPlans();
			for(int i=0;i<planItems.length;i++){
				ComboItem item=planItems[i];
				if(item.getValue().equals(cardProduction.getPlan().getId())){
					planCombo.select(i);
				}
			}
			cardNumDigitTxt.setText(cardProduction.getCardNumDigit());
			cardNumDigitTxt.setEnabled(false);
		}
	}
	
	protected Point getInitialSize() {
		return new Point(250, 200);
	}
	
	/**
	 * Centres the dialog over the active workbench window: a window at x=100 and 1000 wide gives x
	 * = 100 + (1000 - 250) / 2 = 475.
	 */
	protected Point getInitialLocation(Point initialSize) {
		Shell shell=PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		
		int x=shell.getLocation().x+(shell.getBounds().width-getInitialSize().x)/2;
		int y=shell.getLocation().y+(shell.getBounds().height-getInitialSize().y)/2;
		
		Point location=new Point(x, y);
		return location;
	} 
	
}
