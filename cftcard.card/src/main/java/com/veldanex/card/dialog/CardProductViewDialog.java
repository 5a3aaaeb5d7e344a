/*
 * Provides the card product management window: a query bar, add, edit and delete buttons, and a
 * checkbox table of products. createDialogArea builds these in order, fills the table once from
 * the current filters and only then wires the buttons, which all work through the widget fields
 * set by the build methods. Query, add and edit each end by rerunning tableDataBuild, which reads
 * the filters and replaces the table input with the service result. Add and edit delegate to
 * CardProductDialog. Delete removes checked products one at a time and stops at the first one
 * still used by card records.
 */
package com.veldanex.card.dialog;

import com.veldanex.card.view.provider.CardProductTableLabelProvider;
import com.veldanex.card.view.provider.ContentProvider;
import com.veldanex.server.common.ComboItemList;
import com.veldanex.server.common.MouseAdapterForTable;
import com.veldanex.server.po.CardProduction;
import com.veldanex.server.service.CftCardInfoService;
import com.veldanex.server.service.CftCardProductService;
import com.veldanex.server.service.ServiceFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.dialogs.MsgDialog;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.CMCombo;
import org.eclipse.swt.widgets.CMDialog;
import org.eclipse.swt.widgets.CMTableColumn;
import org.eclipse.swt.widgets.ComboItem;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

public class CardProductViewDialog extends CMDialog {

	/**
	 * Services are resolved in field initialisers, before the constructor body runs, so every
	 * build method and handler can use them.
	 */
	private ServiceFactory serviceFactory=ServiceFactory.getInstance();
	private CftCardProductService cardProductService=serviceFactory.getCftCardProductService();
	private CftCardInfoService cardInfoService=serviceFactory.getCftCardInfoService();
	
	//主Container，用来设置title
	private Composite container;
	//查询条件
	private Text queryNameTxt;
	private CMCombo queryCardPlanCombo;
	private Text queryCardNumDigitText;
	private Button queryBtn;
	//操作
	private Button addBtn;
	private Button editBtn;
	private Button delBtn;
	//table数据
	private TableViewer tableViewer;
	private Table table;
	
	public CardProductViewDialog(Shell parent) {
		super(parent);
	}

	protected Control createDialogArea(Composite parent) {
		// Kept in a field because the build methods add their groups to it and the delete handler
		// uses its shell as the message parent.
		container = (Composite) super.createDialogArea(parent);
		container.getShell().setText("卡产品管理");
		parent.setBackgroundMode(SWT.INHERIT_FORCE);
		// Two columns: the query and operation groups sit side by side, and the table composite
		// below spans both.
		container.setLayout(new GridLayout(2, false));

		//查询组
		buildQueryGroup();
		//操作
		buildOperateGroup();
		//卡产品table
		buildTableView();
		//填充table
		tableDataBuild();
		//btn事件监听
		buildBtnListener();

		return container;
	}
	
	private void buildQueryGroup(){
		Group queryGroup = new Group(container, SWT.NONE);
		queryGroup.setText("查询");
		// Seven columns hold the three label and field pairs followed by the query button, so all
		// of them sit on one row.
		queryGroup.setLayout(new GridLayout(7, false));
		queryGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		Label queryLabel = new Label(queryGroup, SWT.NULL);
		queryLabel.setText("产品名称");
		queryNameTxt = new Text(queryGroup, SWT.BORDER);
		queryNameTxt.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		Label queryCardPlanLabel = new Label(queryGroup, SWT.NULL);
		queryCardPlanLabel.setText("卡方案");
		ComboItem[] comboItems = ComboItemList.getCardPlans();
		queryCardPlanCombo = new CMCombo(queryGroup, SWT.READ_ONLY, comboItems, false);
		queryCardPlanCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		Label queryCardNumDigitLabel = new Label(queryGroup, SWT.NULL);
		queryCardNumDigitLabel.setText("标识号");
		queryCardNumDigitText = new Text(queryGroup, SWT.BORDER);
		queryCardNumDigitText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		queryBtn = new Button(queryGroup, SWT.NONE);
		queryBtn.setText("查询");
	}
	
	private void buildOperateGroup(){
		Group operateGroup = new Group(container, SWT.NONE);
		operateGroup.setText("操作");
		operateGroup.setLayout(new GridLayout(3, false));
		operateGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		addBtn = new Button(operateGroup, SWT.NONE);
		addBtn.setText("新增");
		
		editBtn = new Button(operateGroup, SWT.NONE);
		editBtn.setText("修改");
		
		delBtn = new Button(operateGroup, SWT.NONE);
		delBtn.setText("删除");
	}
	
	private void buildTableView(){
		Composite tableComposite = new Composite(container, SWT.NONE);
		GridData tableComGD = new GridData(GridData.FILL_BOTH);
		tableComGD.horizontalSpan = 2;
		tableComposite.setLayoutData(tableComGD);
		tableComposite.setLayout(new GridLayout(1, true));
		
		// SWT.CHECK gives each row a checkbox; edit and delete act on checked rows, not on the
		// highlighted selection.
		tableViewer = new TableViewer(tableComposite, SWT.BORDER|SWT.FULL_SELECTION|SWT.CHECK|SWT.MULTI);
		table = tableViewer.getTable();
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		GridData tableGd = new GridData(GridData.FILL_BOTH);
		tableGd.verticalSpan = 3;
		table.setLayoutData(tableGd);

		// The leading column carries the row checkbox. The ID column has width 0, so it takes no
		// visible space.
		new CMTableColumn(table, SWT.NONE, SWT.CENTER, false, 50, "全选");
		new CMTableColumn(table, SWT.NONE, SWT.CENTER, false, 0, "ID");
		new CMTableColumn(table, SWT.NONE, SWT.CENTER, true, 200, "产品名称");
		new CMTableColumn(table, SWT.NONE, SWT.CENTER, true, 200, "方案名称");
		new CMTableColumn(table, SWT.NONE, SWT.CENTER, true, 200, "标识号");
		
		tableViewer.setLabelProvider(new CardProductTableLabelProvider());
		tableViewer.setContentProvider(new ContentProvider());
		table.addMouseListener(new MouseAdapterForTable(tableViewer));
	}
	
	//表格数据构造
	private void tableDataBuild(){
		// Only non-empty filters go into the map, under the keys name, cardPlan and cardNo, so
		// with every field blank the service receives an empty map. The returned list becomes the
		// viewer input, replacing the previous rows.
		Map<String,String> queryMap=new HashMap<String, String>();
		String name=queryNameTxt.getText();
		if(StringUtils.isNotEmpty(name))
			queryMap.put("name", name);
		if(queryCardPlanCombo.getComboItem()!=null){
			String cardPlan=queryCardPlanCombo.getComboItem().getValue();
			if(StringUtils.isNotEmpty(cardPlan))
				queryMap.put("cardPlan", cardPlan);
		}
		String cardNo=queryCardNumDigitText.getText();
		if(StringUtils.isNotEmpty(cardNo))
			queryMap.put("cardNo", cardNo);
		List<CardProduction> dataList=cardProductService.findCardProductsByParam(queryMap);
		tableViewer.setInput(dataList);
	}
	
	//按钮事件监听
	private void buildBtnListener() {
		queryBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				tableDataBuild();
			}
		});
		addBtn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// The table is reloaded after open returns, whether or not anything was saved.
				CardProductDialog cardProductDialog=new CardProductDialog(getShell(), null,false,false);
				cardProductDialog.open();
				tableDataBuild();
			}
		});
		editBtn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Wrapping the existing table in a CheckboxTableViewer exposes its checked rows;
				// each element is cast to CardProduction below.
				CheckboxTableViewer ctv=new CheckboxTableViewer(tableViewer.getTable());
				Object[] selectedRows=ctv.getCheckedElements();
				// Exactly one checked row is required: none, or two or more, shows a message and
				// returns without opening the dialog.
				if(selectedRows.length==0){
					MsgDialog.openInformation(null, "修改提示", "请选择要修改的卡产品!");
					return ;
				}
				if(selectedRows.length>1){
					MsgDialog.openInformation(null, "修改提示", "只能选择一条卡产品数据进行修改!");
					return ;
				}
				CardProduction cardProduction=(CardProduction) selectedRows[0];
				CardProductDialog cardProductDialog=new CardProductDialog(getShell(), cardProduction,false,false);
				cardProductDialog.open();
				tableDataBuild();
			}
		});
		delBtn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				CheckboxTableViewer ctv=new CheckboxTableViewer(tableViewer.getTable());
				Object[] selectedRows=ctv.getCheckedElements();
				if(selectedRows.length==0){
					MsgDialog.openInformation(null, "删除提示", "请选择要删除的卡产品!");
					return ;
				}
				// Each product is checked against card records before removal. The loop returns at
				// the first product still in use. Products earlier in the loop are already removed
				// from the service and the viewer, later ones stay, and no success message or
				// reload follows.
				for(int i=0;i<selectedRows.length;i++){
					CardProduction cardProduction=(CardProduction) selectedRows[i];
					int count=cardInfoService.getTotalCardCountByProduction(cardProduction.getId());
					if(count!=0){
						MsgDialog.openWarning(container.getShell(), "删除卡产品", "卡产品类型"+cardProduction.getName()+"在卡信息中已经使用，不能删除");
						return ;
					}
					cardProductService.remove(cardProduction);
					tableViewer.remove(cardProduction);
				}
				// Reached only after every checked product was removed; the reload then brings the
				// table back in line with the service.
				MsgDialog.openInformation(container.getShell(), "删除卡产品", "删除成功");
				tableDataBuild();
			}
		});
	} 
	
	//不显示按钮栏按钮
	protected void createButtonsForButtonBar(Composite parent) {
	}
	
	protected Point getInitialSize() {
		// Width comes from the superclass's computed size; only the height is fixed at 400 pixels.
		return new Point(super.getInitialSize().x, 400);
	}
	
	/**
	 * Centres on the active workbench window: a window at y=50 and 900 high gives y = 50 + (900 -
	 * 400) / 2 = 300.
	 */
	protected Point getInitialLocation(Point initialSize) {
		Shell shell=PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		int x=shell.getLocation().x+(shell.getBounds().width-getInitialSize().x)/2;
		int y=shell.getLocation().y+(shell.getBounds().height-getInitialSize().y)/2;
		Point location=new Point(x, y);
		return location;
	}
	
}
