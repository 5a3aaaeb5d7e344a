/*
 * Provides a workbench view for managing card products: a narrow left panel holds the query fields
 * and the delete, new and modify buttons, and a checkbox table on the right lists each product's
 * name, plan and identifier. The buttons, table, viewer and several other widgets are fields
 * inherited from CMViewPart, which this class fills in. It also overrides the hooks initNew,
 * initModify, initQuery and initDelete to open CardProductDialog, collect query criteria or remove
 * rows. Double-click and the right-click 查看 menu item open the same dialog for the selected row
 * with the flags (true, false), while new and modify pass false as the third argument.
 * partActivated reloads the card-plan combo each time the view becomes active.
 */
package com.veldanex.card.view;

import com.veldanex.card.dialog.CardProductDialog;
import com.veldanex.card.view.provider.CardProductTableLabelProvider;
import com.veldanex.card.view.provider.ContentProvider;
import com.veldanex.server.common.ComboItemList;
import com.veldanex.server.common.MouseAdapterForTable;
import com.veldanex.server.po.CardProduction;
import com.veldanex.server.service.CftCardInfoService;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.CMCombo;
import org.eclipse.swt.widgets.CMComposite;
import org.eclipse.swt.widgets.CMTableColumn;
import org.eclipse.swt.widgets.ComboItem;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.part.CMViewPart;

/**
 * 卡产品
 */
public class CardProductView extends CMViewPart {

	private Text queryNameTxt;
	private CMCombo queryCardPlanCombo;
	private Text queryCardNumDigitText;
	private Menu rightMouseMenu;
	private CftCardInfoService cardInfoService;


	/**
	 * The product service goes into the inherited cftBaseService, which initDelete uses to remove
	 * rows. The card-info service is kept separately, only to check whether a product is still in
	 * use before it is deleted.
	 */
	public CardProductView() {
		//生成需要的service方法
		cftBaseService = serviceFactory.getCftCardProductService();
		cardInfoService = serviceFactory.getCftCardInfoService();
	}

	public void createComposite(Composite parent) {
		composite = new CMComposite(parent, SWT.CENTER, true);
		// Two columns: the fixed-width control panel on the left and the product table filling the
		// rest.
		GridLayout gridLayout = new GridLayout(2, false);
		composite.setLayout(gridLayout);
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));

		// 组合控件
		Composite dataCom = new CMComposite(composite, SWT.NONE, true);
		GridLayout data_GridLayout = new GridLayout();
		data_GridLayout.numColumns = 1;
		dataCom.setLayout(data_GridLayout);
		GridData compGd = new GridData(GridData.FILL_VERTICAL
				| GridData.HORIZONTAL_ALIGN_BEGINNING);
		// The 250-pixel width hint keeps the query and operation panel narrow, and FILL_VERTICAL
		// lets it run the full height beside the table.
		compGd.widthHint = 250;
		dataCom.setLayoutData(compGd);

		// 查询条件
		Group queryGroup = new Group(dataCom, SWT.NONE);
		queryGroup.setText("查询");
		GridLayout queryGridLayout = new GridLayout();
		queryGridLayout.numColumns = 2;
		queryGroup.setLayout(queryGridLayout);
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		queryGroup.setLayoutData(gridData);

		// This GridData is applied only to the name field; the plan combo and identifier field
		// keep their default size.
		GridData queryGroupGridData = new GridData(GridData.FILL_HORIZONTAL);

		Label queryLabel = new Label(queryGroup, SWT.NONE);
		queryLabel.setText("产品名称");
		queryNameTxt = new Text(queryGroup, SWT.BORDER);
		queryNameTxt.setLayoutData(queryGroupGridData);
		
		Label queryCardPlanLabel = new Label(queryGroup, SWT.NONE);
		queryCardPlanLabel.setText("卡方案");
		
		// Plan options are read once here and reloaded by partActivated each time the view is
		// activated.
		ComboItem[] comboItems = ComboItemList.getCardPlans();
		queryCardPlanCombo = new CMCombo(queryGroup, SWT.READ_ONLY, comboItems, false);
		
		Label queryCardNumDigitLabel = new Label(queryGroup, SWT.NONE);
		queryCardNumDigitLabel.setText("标识号");
		queryCardNumDigitText = new Text(queryGroup, SWT.BORDER);

		// queryBtn and the three operation buttons are inherited fields; no click handling is
		// attached to them in this class.
		queryBtn = new Button(queryGroup, SWT.NONE);
		queryBtn.setText("查询");

		// 操作条件
		operateGroup = new Group(dataCom, SWT.NONE);
		operateGroup.setText("操作");
		GridLayout operateGridLayout = new GridLayout();
		operateGridLayout.numColumns = 3;
		operateGroup.setLayout(operateGridLayout);
		operateGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		deleteBtn = new Button(operateGroup, SWT.NONE);
		deleteBtn.setText("删除");

		newBtn = new Button(operateGroup, SWT.NONE);
		newBtn.setText("新增");

		modifyBtn = new Button(operateGroup, SWT.NONE);
		modifyBtn.setText("修改");

		// 显示条件
		tableViewer = new TableViewer(composite, SWT.CHECK | SWT.MULTI
				| SWT.BORDER | SWT.FULL_SELECTION);
		table = tableViewer.getTable();
		table.setLinesVisible(true);

		table.setHeaderVisible(true);
		table.setLayoutData(new GridData(GridData.FILL_BOTH));

		// Column order fixes the indexes the label provider sees: 0 is the check column, 1 the
		// zero-width ID, then name, plan and identifier. The last three pass true, the inherited
		// po and the property names name, plan and cardNumDigit.
		allCheckColumn = new CMTableColumn(table, SWT.NONE, SWT.CENTER,
				false, 50, "全选");
		new CMTableColumn(table, SWT.NONE, SWT.CENTER, false, 0, "ID");
		new CMTableColumn(table, SWT.NONE, SWT.CENTER, true, 200, "产品名称", po,
				"name", this);
		new CMTableColumn(table, SWT.NONE, SWT.CENTER, true, 200, "方案名称", po,
				"plan", this);
		new CMTableColumn(table, SWT.NONE, SWT.CENTER, true, 200, "标识号", po,
				"cardNumDigit", this);

		tableViewer.setLabelProvider(new CardProductTableLabelProvider());
		tableViewer.setContentProvider(new ContentProvider());

		// The listener and the popup menu both need table, so they are attached only after the
		// viewer and its columns exist.
		buildTableListener();

		createMenu();

	}

	private void buildTableListener() {

		table.addMouseListener(new MouseAdapterForTable(tableViewer) {
			public void mouseDoubleClick(MouseEvent e) {
				// The selected row's element is shown in a dialog opened with true, false, the
				// same arguments the 查看 menu item uses.
				CardProduction cardProduction = (CardProduction) tableViewer
						.getElementAt(table.getSelectionIndex());
				CardProductDialog cardProductDialog = new CardProductDialog(
						composite.getShell(), cardProduction, true, false);
				cardProductDialog.open();
			}
		});

	}

	private void createMenu() {
		// The popup menu is created on the view's shell and bound to the table, so it appears on
		// right-click over the rows.
		rightMouseMenu = new Menu(composite.getShell(), SWT.POP_UP);
		table.setMenu(rightMouseMenu);
		MenuItem view = new MenuItem(rightMouseMenu, SWT.PUSH);
		view.setText("查看");
		view.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				CardProduction cardProduction = (CardProduction) tableViewer
						.getElementAt(table.getSelectionIndex());
				CardProductDialog cardProductDialog = new CardProductDialog(
						composite.getShell(), cardProduction, true, false);
				cardProductDialog.open();
			}
		});
	}

	@Override
	protected void initNew() {
		CardProductDialog cardProductDialog = new CardProductDialog(
				composite.getShell(), null, false, false);
		cardProductDialog.open();
	}

	@Override
	protected void initModify(Object[] selectedRows) {
		// Only the first selected row is edited even when several are selected; the dialog gets
		// false as its third argument, unlike the double-click path.
		CardProduction cardProduction = (CardProduction) selectedRows[0];
		CardProductDialog cardProductDialog = new CardProductDialog(
				composite.getShell(), cardProduction, false, false);
		cardProductDialog.open();
	}

	protected void initQuery() {
		// Each criterion is added only when its field is non-empty, so blank fields leave no key.
		// For example, typing only a name yields a map with just the name entry. The map is stored
		// in the inherited obj field rather than returned.
		Map<String, String> queryMap = new HashMap<String, String>();

		String name = queryNameTxt.getText();
		if (StringUtils.isNotEmpty(name)) {
			queryMap.put("name", name);
		}
		// The combo's current item value is used; an item whose value is empty adds no cardPlan
		// key.
		String cardPlan = queryCardPlanCombo.getComboItem().getValue();
		if (StringUtils.isNotEmpty(cardPlan)) {
			queryMap.put("cardPlan", cardPlan);
		}
		String cardNo = queryCardNumDigitText.getText();
		if (StringUtils.isNotEmpty(cardNo)) {
			queryMap.put("cardNo", cardNo);
		}

		obj = queryMap;
	}

	@Override
	protected String initDelete(Object[] selectedRows) {
		// Rows are handled in order, and each is removed from the service and the viewer as soon
		// as it passes the check. If the third of five rows is still used by cards, the first two
		// are already deleted when the in-use message is returned, and the last three remain.
		for (int i = 0; i < selectedRows.length; i++) {
			CardProduction cardProduction = (CardProduction) selectedRows[i];
			//查看在卡信息表中是否已经使用该产品类型
			int count = cardInfoService.getTotalCardCountByProduction(cardProduction.getId());
			if(count != 0){
				return "该卡产品类型在卡信息中已经使用，不能删除！";
			}
			
			cftBaseService.remove(cardProduction);
			tableViewer.remove(cardProduction);
		}
		return "删除成功！";
	}

	@Override
	public void partActivated() {
		// The combo is null until createComposite has run, so an activation before the controls
		// exist does nothing.
		if (queryCardPlanCombo != null) {
			//刷新卡方案combo
			String value = queryCardPlanCombo.getComboItem().getValue();
			queryCardPlanCombo.changeItems(ComboItemList.getCardPlans());
			queryCardPlanCombo.selectValue(value);
		}
	}
}
