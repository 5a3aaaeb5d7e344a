/*
 * Card maintenance screen: a narrow left column with query, operation and setup controls beside a
 * checkbox table of cards. Every button handler reads the table rows, each an Object[] whose
 * element 1 is used as the card number, and reloads the card through the card info service before
 * acting. initQuery turns the query controls into an example Card stored in the inherited obj
 * field, and the activation handler calls initQuery and then initData to refresh the table.
 * Activation sets a card's status to "0", which is the status that member assignment later
 * requires. partActivated reloads the product list while keeping the user's choice.
 */
package com.veldanex.card.view;

import com.veldanex.card.dialog.CardDialog;
import com.veldanex.card.dialog.CardProductViewDialog;
import com.veldanex.card.dialog.CardSaveDialog;
import com.veldanex.card.dialog.ChangePwdDialog;
import com.veldanex.card.view.provider.CardTableLabelProvider;
import com.veldanex.card.view.provider.ContentProvider;
import com.veldanex.server.common.ComboItemList;
import com.veldanex.server.common.Global;
import com.veldanex.server.common.MouseAdapterForTable;
import com.veldanex.server.message.CftInnerMessage;
import com.veldanex.server.message.CftMessage;
import com.veldanex.server.message.CftMessageType;
import com.veldanex.server.po.AccountInfo;
import com.veldanex.server.po.Card;
import com.veldanex.server.po.CardProduction;
import com.veldanex.server.po.Customer;
import com.veldanex.server.service.CardActiveService;
import com.veldanex.server.service.CftCardInfoService;
import com.veldanex.server.service.CftCustomerService;
import com.veldanex.server.util.CardUtil;
import com.veldanex.server.util.DateUtil;
import com.veldanex.server.util.MD5Util;
import com.veldanex.server.util.ThemeUtil;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.dialogs.MsgDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.CMButton;
import org.eclipse.swt.widgets.CMCombo;
import org.eclipse.swt.widgets.CMComposite;
import org.eclipse.swt.widgets.CMTableColumn;
import org.eclipse.swt.widgets.ComboItem;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.SwipeCardModule;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.part.CMViewPart;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class CardInfoView extends CMViewPart {
	/**
	 * Card number input of the query group; validation is switched off, so initQuery takes
	 * whatever text it holds.
	 */
	private SwipeCardModule scm;
	// 查询
	private CMCombo queryCardProductCombo;
	private CMCombo queryCardUseTypeCombo;
	private CMCombo queryCardStatusCombo;
	// 表格右键菜单
	private Menu rightMouseMenu;
	
	// 操作按钮
	private Button activateBtn;
	private Button addCardBtn;
	private Button updatePwdBtn;
	private Button distributeCustomerBtn;
	private Button cardProductViewBtn;
	// 激活的初始密码
	private Text passTxt;
	
	/**
	 * Used for card lookups, activation checks, dialogs and deletion.
	 */
	private CftCardInfoService cardInfoService;
	private CardActiveService cardActiveService;
	private CftCustomerService customerService;
	
	/**
	 * The inherited cftBaseService field and cardInfoService are given the same card info service.
	 */
	public CardInfoView() {
		super();
		
		cftBaseService = serviceFactory.getCftCardInfoService();
		cardInfoService = serviceFactory.getCftCardInfoService();
		cardActiveService = serviceFactory.getCardActiveService();
		customerService = serviceFactory.getCftCustomerService();
	}

	/**
	 * Builds the whole view, then attaches listeners and the pop-up menu; these must come after
	 * the widgets, as they refer to the table and buttons.
	 */
	public void createComposite(Composite parent) {
		composite = new CMComposite(parent, SWT.CENTER, true);

		// Two columns: the 250-pixel-wide control column on the left and the card table filling
		// the rest.
		GridLayout gridLayout = new GridLayout(2, false);
		composite.setLayout(gridLayout);
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));

		Composite dataCom = new CMComposite(composite, SWT.NONE, true);
		GridLayout data_GridLayout = new GridLayout();
		data_GridLayout.numColumns = 1;
		dataCom.setLayout(data_GridLayout);
		GridData compGd = new GridData(GridData.FILL_VERTICAL | GridData.VERTICAL_ALIGN_BEGINNING);
		compGd.widthHint = 250;
		dataCom.setLayoutData(compGd);
		
		Group queryGroup = new Group(dataCom, SWT.NONE);
		queryGroup.setText("查询");
		GridLayout queryGridLayout = new GridLayout();
		queryGridLayout.numColumns = 3;
		queryGroup.setLayout(queryGridLayout);
		GridData queryGridData = new GridData(GridData.FILL_HORIZONTAL);
		queryGroup.setLayoutData(queryGridData);
		
		// The card number field and the three combos each take a copy of this GridData, as a
		// GridData serves one control. Its span of 2 plus the label's single cell fills the group's
		// 3 columns, so each label starts a new row and the query button ends up alone in the first
		// cell.
		GridData queryGroupGridData = new GridData(GridData.FILL_HORIZONTAL);
		queryGroupGridData.horizontalSpan = 2; 
		Label queryLabel = new Label(queryGroup, SWT.NONE);
		queryLabel.setText("卡号");
		scm = new SwipeCardModule(queryGroup);
		scm.setValidateStatus(false);
		scm.setLayoutData(queryGroupGridData);
		
		//卡产品
		Label queryCardProductLabel = new Label(queryGroup, SWT.NONE);
		queryCardProductLabel.setText("卡产品");
		ComboItem[] cardProductItems = ComboItemList.getCardProducts();
		queryCardProductCombo = new CMCombo(queryGroup, SWT.READ_ONLY, cardProductItems, true);
		queryCardProductCombo.select(0);
		queryCardProductCombo.setLayoutData(GridDataFactory.copyData(queryGroupGridData));
		//卡用途
		Label queryCardUseType = new Label(queryGroup, SWT.NONE);
		queryCardUseType.setText("卡用途");
		ComboItem[] cardUseTypeItems = ComboItemList.getCardUses();
		queryCardUseTypeCombo = new CMCombo(queryGroup, SWT.READ_ONLY, cardUseTypeItems, true);
		queryCardUseTypeCombo.select(0);
		queryCardUseTypeCombo.setLayoutData(GridDataFactory.copyData(queryGroupGridData));
		//卡状态
		Label queryCardStatusLabel = new Label(queryGroup, SWT.NONE);
		queryCardStatusLabel.setText("卡状态");
		ComboItem[] cardStatusItems = ComboItemList.getCardStatus();
		queryCardStatusCombo = new CMCombo(queryGroup, SWT.READ_ONLY, cardStatusItems, true);
		queryCardStatusCombo.select(0);
		queryCardStatusCombo.setLayoutData(GridDataFactory.copyData(queryGroupGridData));
		
		queryBtn = new Button(queryGroup, SWT.NONE);
		queryBtn.setText("查询");
		
		operateGroup = new Group(dataCom, SWT.NONE);
		operateGroup.setText("操作");
		GridLayout operateGridLayout = new GridLayout();
		operateGridLayout.numColumns = 3;
		operateGroup.setLayout(operateGridLayout);
		GridData operateGD = new GridData(GridData.FILL_HORIZONTAL);
		operateGroup.setLayoutData(operateGD);
		
		modifyBtn = new Button(operateGroup, SWT.NONE);
		modifyBtn.setText("修改");
		deleteBtn = new Button(operateGroup, SWT.NONE);
		deleteBtn.setText("删除");
		activateBtn = new Button(operateGroup, SWT.NONE);
		activateBtn.setText("激活");
		activateBtn.setLayoutData(new GridData());
		// 美化激活按钮
		ThemeUtil.renderButton(activateBtn, "激活");
		
		
		// CMButton takes the label and a fixed width and height, and sets its own GridData, which
		// is adjusted below.
		updatePwdBtn = new CMButton(operateGroup, SWT.NONE, "修改卡密码", 88, 25);
		// The GridData comes back from the CMButton itself and is widened to span 2 columns. The
		// 3-column group then lays out modify, delete and activate on the first row, change
		// password (2 cells) and assign member (1 cell) on the second, and the initial password
		// for activation on the third.
		GridData updatePwdGd = (GridData)updatePwdBtn.getLayoutData();
		updatePwdGd.horizontalSpan = 2;
		
		distributeCustomerBtn = new CMButton(operateGroup, SWT.NONE, "分配会员", 71, 25);
		
		Label passLabel = new Label(operateGroup, SWT.NONE);
		passLabel.setText("初始密码");
		// Masked input read only by the activation handler; it must not be blank for activation to
		// start.
		passTxt = new Text(operateGroup, SWT.PASSWORD | SWT.BORDER);
		passTxt.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		
		// Two equal columns holding the add-card and card-product image buttons, pushed to the
		// bottom of the control column.
		Composite setupComposite = new Composite(dataCom, SWT.NONE);
		setupComposite.setLayout(new GridLayout(2, true));
		setupComposite.setLayoutData(new GridData(GridData.FILL_BOTH | GridData.VERTICAL_ALIGN_END));
		
		addCardBtn = new Button(setupComposite, SWT.NONE);
		GridData gd = new GridData(SWT.CENTER, SWT.CENTER, true, true);
		gd.widthHint = 58;
		gd.heightHint = 58;
		addCardBtn.setLayoutData(gd);
		addCardBtn.setImage(AbstractUIPlugin.imageDescriptorFromPlugin("cftcard.card", "icons/png/card_save.png").createImage());
		
		cardProductViewBtn = new Button(setupComposite, SWT.NONE);
		cardProductViewBtn.setLayoutData(gd);
		cardProductViewBtn.setImage(AbstractUIPlugin.imageDescriptorFromPlugin("cftcard.card", "icons/png/card_prod.png").createImage());
		
		// SWT.CHECK gives each row a checkbox; the button handlers act on checked rows, while
		// double-click and the menu act on the highlighted row.
		tableViewer = new TableViewer(composite, SWT.BORDER | SWT.FULL_SELECTION | SWT.CHECK | SWT.MULTI);

		table = tableViewer.getTable();
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		table.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		// Header for the checkbox column.
		allCheckColumn = new CMTableColumn(table, SWT.NONE, SWT.CENTER, false, 40, "全选");
		
		// Zero width keeps the ID column in the table but out of sight.
		new CMTableColumn(table, SWT.NONE, SWT.CENTER, false, 0, "ID");
		// Sortable columns; each takes a sort key such as c.CARD_NUM or a.AMOUNT, prefixed c for
		// card fields and a for account fields.
		new CMTableColumn(table, SWT.NONE, SWT.CENTER, true, 150, "卡号", po, "c.CARD_NUM", this);
		new CMTableColumn(table, SWT.NONE, SWT.CENTER, true, 100, "卡产品", po, "c.PRODUCTION_CODE", this);
		new CMTableColumn(table, SWT.NONE, SWT.CENTER, true, 80, "卡介质", po, "c.MEDIA_TYPE_ID", this);
		new CMTableColumn(table, SWT.NONE, SWT.CENTER, true, 100, "卡用途", po, "c.USE_TYPE_ID", this);
		new CMTableColumn(table, SWT.NONE, SWT.CENTER, true, 100, "状态", po, "c.CARD_STATUS", this);
		new CMTableColumn(table, SWT.NONE, SWT.CENTER, true, 80, "有效期", po, "c.EXPIRE_DATE", this);
		new CMTableColumn(table, SWT.NONE, SWT.CENTER, true, 130, "最后更新时间", po, "c.LAST_UPDATE_DATE", this);
		new CMTableColumn(table, SWT.NONE, SWT.CENTER, true, 80, "卡余额", po, "a.AMOUNT", this);
		new CMTableColumn(table, SWT.NONE, SWT.CENTER, true, 80, "卡积分", po, "a.REWARDS", this);

		tableViewer.setLabelProvider(new CardTableLabelProvider());
		tableViewer.setContentProvider(new ContentProvider());

		Color controlColor = Display.getDefault().getSystemColor(SWT.COLOR_WHITE);

		queryCardProductCombo.setBackground(controlColor);
		queryCardUseTypeCombo.setBackground(controlColor);
		queryCardStatusCombo.setBackground(controlColor);

		buildBtnListener();
		buildTableListener();
		createMenu();
	}
	
	private void buildBtnListener() {
		if (activateBtn != null) {
			// Runs on mouse press, not on widget selection, so the keyboard does not trigger
			// activation.
			activateBtn.addMouseListener(new MouseAdapter() {
				public void mouseDown(MouseEvent e) {
					// A CheckboxTableViewer over the existing table is created on each click only
					// to read which rows are checked.
					CheckboxTableViewer ctv = new CheckboxTableViewer(tableViewer.getTable());
					Object[] selectedRows = ctv.getCheckedElements();
					if (selectedRows.length == 0) {
						MsgDialog.openInformation(null, "激活提示", "请选择要激活的卡!");
						return;
					}
					String password = passTxt.getText();
					// The blank test trims, but the untrimmed text is what gets signed, so " 123 "
					// is accepted and signed with its spaces.
					if (password == null || password.trim().equals("")) {
						MsgDialog.openInformation(null, "激活提示", "请输入初始密码!");
						return;
					}

					// Each checked card is handled on its own, with its own message; a refused
					// card does not stop the rest.
					for (int i = 0; i < selectedRows.length; i++) {
						Object[] data = (Object[]) selectedRows[i];
						String cardNum = data[1].toString();
						Card card = cardInfoService.getCardByNum(cardNum);
						// Only status "1" may be activated; a card in any other status is reported
						// with its status name and skipped.
						if (!card.getCardStatus().equals("1")) {
							String title = "激活提示";
							String message = "卡" + card.getCardNum() + "状态为'"
									+ CardUtil.getCardStatusByStatusId(card.getCardStatus())
									+ "'，不能激活。只有'已制卡未激活'状态才可进行激活操作";
							MsgDialog.openInformation(null, title, message);
						} else if ("0".equals(card.getSignFlag()) && StringUtils.isEmpty(card.getCustomerId())) {
							String title = "激活提示";
							String message = "记名卡设置持卡人后，才可以进行激活";
							MsgDialog.openInformation(null, title, message);
						} else {
							// Status "0" is the activated state; member assignment below accepts
							// only cards in this state.
							card.setCardStatus("0");
							card.setLastUpdateDate(DateUtil.getDefaultDateFormat(new Date()));

							CftInnerMessage innerMessage = new CftInnerMessage();
							CftMessage message = new CftMessage();
							// The message carries the signed form of the password typed in the
							// initial password field.
							message.setPassword(MD5Util.sign(password));
							message.setType(CftMessageType.CHARGE);
							message.setCardNo(card.getCardNum());
							message.setOperator(Global.getInstance().getCurrentOperator());
							
							AccountInfo account=new AccountInfo();
							account.setAccountNo(card.getCardNum());
							// The new account starts with zero amount, rewards and transaction
							// totals, status "0", and the card's expiry date as its deadline.
							account.setAmount(new BigDecimal("0"));
							account.setDeadLine(card.getExpireDate());
							account.setRewards(0);
							account.setStatus("0");
							account.setSubjectId("todo");
							account.setCardTransAmt(new BigDecimal("0"));
							account.setCashTransAmt(new BigDecimal("0"));
							account.setTotalTransAmt(new BigDecimal("0"));
							account.setLastUpdateDate(DateUtil.getDefaultDateFormat(new Date()));
							
							innerMessage.setAccountInfo(account);
							innerMessage.setCardInfo(card);
							innerMessage.setMessage(message);
							
							String systemType = Global.getInstance().getSystemParam().getSystemType();
							// The activation service is called only when the system type trims to
							// exactly "LOCAL". The comparison is case-sensitive. Otherwise the card is
							// reported as not activated.
							if (systemType != null && systemType.trim().equals("LOCAL")) {
								cardActiveService.execute(innerMessage);
								MsgDialog.openInformation(null, "激活提示", "卡号 " + card.getCardNum() + " 的卡已激活成功!");
							} else {
								MsgDialog.openInformation(null, "激活提示", "卡号 " + card.getCardNum() + " 的卡激活失败，非本地系统不能在此激活");
							}
						}
					}
					// The refresh runs after the loop even if every card was refused, rebuilding
					// the query from the current form.
					initQuery();
					initData();
				}
			});
		}

		// Opens the save dialog; the table is not refreshed when it closes.
		addCardBtn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				CardSaveDialog csDialog = new CardSaveDialog(CardInfoView.this.composite.getShell());
				csDialog.open();
			}
		});
		
		// Password change needs exactly one checked row: none or two or more are refused with a
		// message.
		updatePwdBtn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				CheckboxTableViewer ctv = new CheckboxTableViewer(tableViewer.getTable());
				Object[] selectedRows = ctv.getCheckedElements();
				if (selectedRows.length == 0) {
					MsgDialog.openInformation(null, "修改卡密码提示", "请选择要修改密码的卡!");
					return;
				}
				if (selectedRows.length > 1) {
					MsgDialog.openInformation(null, "修改卡密码提示", "只能选择一条记录进行修改!");
					return;
				}
				
				Object[] data = (Object[]) selectedRows[0];
				new ChangePwdDialog(CardInfoView.this.composite.getShell(), data[1].toString()).open();
			}
		});

		// Assigns one checked card to a member after two checks, in order: no member may already
		// hold the card, then the card must be in status "0".
		distributeCustomerBtn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				CheckboxTableViewer ctv = new CheckboxTableViewer(tableViewer.getTable());
				Object[] selectedRows = ctv.getCheckedElements();
				if (selectedRows.length == 0) {
					MsgDialog.openInformation(null, "分配会员提示", "请选择要分配给会员的卡!");
					return;
				}
				if (selectedRows.length > 1) {
					MsgDialog.openInformation(null, "分配会员提示", "只能选择一条记录进行分配!");
					return;
				}

				Object[] data = (Object[]) selectedRows[0];
				String cardNo = data[1].toString();
				
				// Any non-empty result means the card is taken, and the handler stops before
				// loading the card.
				List<Customer> customerList = customerService.findCustomerByCardNo(cardNo);
				if (customerList != null && customerList.size() > 0) {
					MsgDialog.openInformation(null, "输入提示", "卡号 " + cardNo + " 已经分配给其他会员，请重新选择卡号进行分配卡操作.");
					return;
				}
				
				Card card = cardInfoService.getCardByNum(cardNo);
				if (!"0".equals(card.getCardStatus())) {
					MsgDialog.openInformation(null, "输入提示", "卡号 " + cardNo + " 状态不正常，请重新选择卡号进行分配卡操作.");
					return;
				}
				
				// Only reached when both checks pass; the dialog receives just the card number.
				DistributeCustomerDialog dialog = new DistributeCustomerDialog(
						CardInfoView.this.composite.getShell(), cardNo);
				dialog.open();

			}
		});
		
		cardProductViewBtn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				new CardProductViewDialog(CardInfoView.this.composite.getShell()).open();
			}
		});
		
	}

	/**
	 * Reads the highlighted row, not the checked ones.
	 */
	private void buildTableListener() {
		table.addMouseListener(new MouseAdapterForTable(tableViewer) {
			public void mouseDoubleClick(MouseEvent e) {
				// Double-clicking opens the card dialog for the selected row with the flag set to
				// true, the same call the "查看" menu item makes. With no row selected nothing opens.
				if (table.getSelectionIndex() < 0) {
					return;
				}
				// The card is fetched again by number, so the dialog shows stored data rather than
				// the row's cells.
				Object[] data = (Object[]) tableViewer.getElementAt(table.getSelectionIndex());
				String cardNum = data[1].toString();
				Card card = cardInfoService.getCardByNum(cardNum);
				
				CardDialog cardDialog = new CardDialog(composite.getShell(), card, true);
				cardDialog.open();
			}
		});
	}

	/**
	 * The pop-up menu is owned by the view's shell and attached to the table; it has a single "查看"
	 * item.
	 */
	private void createMenu() {
		rightMouseMenu = new Menu(composite.getShell(), SWT.POP_UP);
		table.setMenu(rightMouseMenu);
		MenuItem view = new MenuItem(rightMouseMenu, SWT.PUSH);
		view.setText("查看");
		view.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				if (table.getSelectionIndex() < 0) {
					return;
				}
				Object[] data = (Object[]) tableViewer.getElementAt(table.getSelectionIndex());
				String cardNum = data[1].toString();
				Card card = cardInfoService.getCardByNum(cardNum);
				CardDialog cardDialog = new CardDialog(composite.getShell(), card, true);
				cardDialog.open();
			}
		});
	}

	/**
	 * Opens the card dialog with no card and the flag false.
	 */
	protected void initNew() {
		CardDialog cardDialog = new CardDialog(composite.getShell(), null, false);
		cardDialog.open();
	}

	/**
	 * Only the first element of selectedRows is used; the card is reloaded by its number and
	 * opened with the flag false.
	 */
	protected void initModify(Object[] selectedRows) {
		Object[] data = (Object[]) selectedRows[0];
		String cardNum = data[1].toString();
		Card card = cardInfoService.getCardByNum(cardNum);
		CardDialog cardDialog = new CardDialog(composite.getShell(), card, false);
		cardDialog.open();
	}

	/**
	 * Each criterion is set only when non-empty, so a combo item with an empty value or a blank
	 * card number adds no filter; with all empty the example Card has no fields set.
	 */
	protected void initQuery() {
		Card card = new Card();
		
		String cardNum = scm.getText();
		if(StringUtils.isNotEmpty(cardNum)){
			card.setCardNum(cardNum);
		}
		
		// getComboItem may return null, and then the product filter is skipped.
		if (queryCardProductCombo.getComboItem() != null) {
			String cardProduct = queryCardProductCombo.getComboItem().getValue();
			if(StringUtils.isNotEmpty(cardProduct)){
				// The product filter is a CardProduction holding only the chosen id.
				CardProduction prod = new CardProduction();
				prod.setId(cardProduct);
				card.setCardProduction(prod);
			}
		}
		
		if (queryCardUseTypeCombo.getComboItem() != null) {
			String cardUseType = queryCardUseTypeCombo.getComboItem().getValue();
			if(StringUtils.isNotEmpty(cardUseType)){
				card.setUseTypeId(cardUseType);
			}
		}
		
		if (queryCardStatusCombo.getComboItem() != null) {
			String cardStatus = queryCardStatusCombo.getComboItem().getValue();
			if(StringUtils.isNotEmpty(cardStatus)){
				card.setCardStatus(cardStatus);
			}
		}

		// The built Card goes into the inherited obj field, from which the base class takes its
		// query.
		obj = card;
	}
	
	
	/**
	 * Deletes checked cards one at a time and removes each row from the viewer as soon as its
	 * delete succeeds.
	 */
	protected String initDelete(Object[] selectedRows) {
		
		for (int i = 0; i < selectedRows.length; i++) {
			Object[] data = (Object[]) selectedRows[i];
			String cardNum = data[1].toString();

			// On the first failure the method returns at once: cards deleted earlier stay deleted
			// and later ones are not tried. With three rows and a failure on the second, the first
			// is gone and the third untouched.
			try {
				cardInfoService.deleteByCardNum(cardNum);
				tableViewer.remove(selectedRows[i]);
			} catch (Exception e) {
				e.printStackTrace();
				// The message names the failing card and points to a member still linked to it.
				return "删除失败, 确保无会员关联此卡号: " + cardNum;
			}
		}
		return "删除成功！";
	}

	
	/**
	 * Runs when the view is activated again; both null checks cover calls before createComposite
	 * has built the combo or when nothing is selected.
	 */
	public void partActivated() {
		if (queryCardProductCombo != null && queryCardProductCombo.getComboItem() != null) {
			String value = queryCardProductCombo.getComboItem().getValue();
			// The selected value is saved first, as changeItems replaces the list; selectValue
			// then restores the same product when it still exists.
			queryCardProductCombo.changeItems(ComboItemList.getCardProducts());
			queryCardProductCombo.selectValue(value);
		}
	}
	
	
}
