/*
 * Lists cards filtered by query combos and activates the cards checked in the table.
 * createComposite builds a fixed-width left column beside a checkbox table, then wires the
 * listeners and the popup menu. The left column holds the query group and the operate group with
 * the initial password and the activate button. initQuery turns the combo selections into a Card
 * filter held in the inherited obj field; after an activation batch, initQuery and then initData
 * run again. Double-click and the 查看 menu item both open a CardDialog for the selected row's card,
 * and partActivated reloads the product list while keeping the chosen product.
 */
package com.veldanex.card.view;

import com.veldanex.card.dialog.CardDialog;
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
import com.veldanex.server.service.CardActiveService;
import com.veldanex.server.util.CardUtil;
import com.veldanex.server.util.DateUtil;
import com.veldanex.server.util.MD5Util;
import com.veldanex.server.util.ThemeUtil;

import java.math.BigDecimal;
import java.util.Date;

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
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.part.CMViewPart;

/**
 * 卡激活视图
 */

public class CardActiveView extends CMViewPart {

	/**
	 * The card number filter is created without SWT.READ_ONLY, so initQuery also accepts typed
	 * text when the chosen item has no value.
	 */
	private CMCombo cardNoCombo;

	private Button swipeBtn;

	/**
	 * This and the other filter combos are read-only, so their filter values come only from list
	 * items.
	 */
	private CMCombo queryCardProductCombo;

	private CMCombo queryCardUseTypeCombo;

	private CMCombo querySignNameCombo;

	private CMCombo queryCardStatusCombo;

	private Button activeBtn;

	/**
	 * Called only when the system type is LOCAL, once for each card that passes the activation
	 * checks.
	 */
	private CardActiveService cardActiveService;

	/**
	 * Holds the initial password for a whole activation batch; its text is hashed for each card
	 * before sending.
	 */
	private Text passTxt;

	private Menu rightMouseMenu;

	/**
	 * Both services come from the inherited serviceFactory; cftBaseService is the inherited field
	 * and receives the card info service.
	 */
	public CardActiveView() {
		cftBaseService = serviceFactory.getCftCardInfoService();
		cardActiveService = serviceFactory.getCardActiveService();
	}

	public void createComposite(Composite parent) {
		// The two-column layout puts dataCom with the query and operate groups in the left cell
		// and the card table in the right cell, which fills the remaining space.
		composite = new CMComposite(parent, SWT.CENTER, true);
		GridLayout gridLayout = new GridLayout(2, false);
		composite.setLayout(gridLayout);
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));

		Composite dataCom = new CMComposite(composite, SWT.NONE, true);
		GridLayout data_gridLayout = new GridLayout();
		data_gridLayout.numColumns = 1;
		dataCom.setLayout(data_gridLayout);
		GridData compGd = new GridData(GridData.FILL_VERTICAL | GridData.VERTICAL_ALIGN_BEGINNING);
		// The left column gets a 250-pixel width hint, so the table takes the rest of the view's
		// width.
		compGd.widthHint = 250;
		dataCom.setLayoutData(compGd);

		// Span 2 fills the two cells that follow each label in the three-column query group; each
		// combo takes a copy, as a GridData serves one control. The card number row instead uses
		// label, combo, swipe button.
		GridData queryGroupGridData = new GridData(GridData.FILL_HORIZONTAL);
		queryGroupGridData.horizontalSpan = 2;
		Group queryGroup = new Group(dataCom, SWT.NONE);
		queryGroup.setText("查询");
		GridLayout queryGridLayout = new GridLayout();
		queryGridLayout.numColumns = 3;
		queryGroup.setLayout(queryGridLayout);
		GridData queryGridData = new GridData(GridData.FILL_HORIZONTAL);
		queryGroup.setLayoutData(queryGridData);
		Label queryLabel = new Label(queryGroup, SWT.NONE);
		queryLabel.setText("卡号");
		ComboItem[] cardNoItems = ComboItemList.getCardNo(null);
		cardNoCombo = new CMCombo(queryGroup, SWT.NONE, cardNoItems, true);
		// Starts on the first item the list returns.
		cardNoCombo.select(0);
		cardNoCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		swipeBtn = new CMButton(queryGroup, SWT.PUSH, "刷卡");
		swipeBtn.setText("刷卡");

		ThemeUtil.renderButton(swipeBtn, "刷卡");

		swipeBtn.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
			}

		});

		Label queryCardProductLabel = new Label(queryGroup, SWT.NONE);
		queryCardProductLabel.setText("卡产品");
		ComboItem[] cardProductItems = ComboItemList.getCardProducts();
		queryCardProductCombo = new CMCombo(queryGroup, SWT.READ_ONLY, cardProductItems, true);
		queryCardProductCombo.select(0);
		queryCardProductCombo.setLayoutData(GridDataFactory.copyData(queryGroupGridData));

		Label queryCardUseType = new Label(queryGroup, SWT.NONE);
		queryCardUseType.setText("卡用途");
		ComboItem[] cardUseTypeItems = ComboItemList.getCardUses();
		queryCardUseTypeCombo = new CMCombo(queryGroup, SWT.READ_ONLY, cardUseTypeItems, true);
		queryCardUseTypeCombo.select(0);
		queryCardUseTypeCombo.setLayoutData(GridDataFactory.copyData(queryGroupGridData));

		Label querySignNameLabel = new Label(queryGroup, SWT.NONE);
		querySignNameLabel.setText("是否记名");
		ComboItem[] cardSignNamesItems = ComboItemList.getSignFlag();
		querySignNameCombo = new CMCombo(queryGroup, SWT.READ_ONLY, cardSignNamesItems, true);
		querySignNameCombo.select(0);
		querySignNameCombo.setLayoutData(GridDataFactory.copyData(queryGroupGridData));

		Label queryCardStatusLabel = new Label(queryGroup, SWT.NONE);
		queryCardStatusLabel.setText("卡状态");
		ComboItem[] cardStatusItems = ComboItemList.getCardStatus();
		queryCardStatusCombo = new CMCombo(queryGroup, SWT.READ_ONLY, cardStatusItems, true);
		queryCardStatusCombo.setLayoutData(GridDataFactory.copyData(queryGroupGridData));
		// 默认选中未激活
		for (int i = 0; i < cardStatusItems.length; i++) {
			ComboItem item = cardStatusItems[i];
			// The loop does not break, so if several items carry "1" the last one wins; if none
			// does, no item is selected.
			if ("1".equals(item.getValue())) {
				queryCardStatusCombo.select(i);
			}

		}

		queryBtn = new Button(queryGroup, SWT.NONE);
		queryBtn.setText("查询");

		operateGroup = new Group(dataCom, SWT.NONE);
		operateGroup.setText("操作");
		GridLayout operateGridLayout = new GridLayout();
		operateGridLayout.numColumns = 3;
		operateGroup.setLayout(operateGridLayout);
		operateGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		Label passLabel = new Label(operateGroup, SWT.NONE);
		passLabel.setText("初始密码");
		passTxt = new Text(operateGroup, SWT.PASSWORD | SWT.BORDER);
		passTxt.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		activeBtn = new Button(operateGroup, SWT.NONE);
		activeBtn.setText("激活");
		ThemeUtil.renderButton(activeBtn, "激活");

		// SWT.CHECK puts a checkbox on each row. The activate listener reads these checks, while
		// double-click and the menu use the highlighted row instead.
		tableViewer = new TableViewer(composite, SWT.MULTI | SWT.CHECK | SWT.FULL_SELECTION | SWT.BORDER);
		table = tableViewer.getTable();
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		table.setLayoutData(new GridData(GridData.FILL_BOTH));

		allCheckColumn = new CMTableColumn(table, SWT.NONE, SWT.CENTER, false, 50, "全选");
		// Width 0 keeps the ID column out of sight while it stays part of the table.
		new CMTableColumn(table, SWT.NONE, SWT.CENTER, false, 0, "ID");
		new CMTableColumn(table, SWT.NONE, SWT.CENTER, true, 150, "卡号", po, "cardNum", this);
		new CMTableColumn(table, SWT.NONE, SWT.CENTER, true, 100, "卡产品", po, "cardProduction", this);
		new CMTableColumn(table, SWT.NONE, SWT.CENTER, true, 120, "卡用途", po, "useTypeId", this);
		new CMTableColumn(table, SWT.NONE, SWT.CENTER, true, 100, "是否记名", po, "signFlag", this);
		new CMTableColumn(table, SWT.NONE, SWT.CENTER, true, 130, "卡状态", po, "cardStatus", this);

		// Each row element is an Object array; the listeners below read index 1 as the card
		// number.
		tableViewer.setLabelProvider(new CardTableLabelProvider());
		tableViewer.setContentProvider(new ContentProvider());

		// 设置控件的颜色
		Color controlColor = Display.getDefault().getSystemColor(SWT.COLOR_WHITE);
		cardNoCombo.setBackground(controlColor);
		queryCardProductCombo.setBackground(controlColor);
		queryCardUseTypeCombo.setBackground(controlColor);
		querySignNameCombo.setBackground(controlColor);
		queryCardStatusCombo.setBackground(controlColor);

		// Both calls use activeBtn, table and composite, so they must stay after those widgets are
		// built.
		buildTableListener();

		createMenu();
	}

	private void buildTableListener() {

		activeBtn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				// A CheckboxTableViewer wrapped around the existing table reads the checked rows.
				// This works because the table was created with SWT.CHECK.
				CheckboxTableViewer ctv = new CheckboxTableViewer(tableViewer.getTable());
				Object[] selectedRows = ctv.getCheckedElements();
				if (selectedRows.length == 0) {
					MsgDialog.openInformation(null, "激活提示", "请选择要激活的卡!");
					return;
				}

				// The initial password is the one typed in the password field. A blank password stops
				// the whole batch before any card changes.
				String password = null;
				if (passTxt != null) {
					password = passTxt.getText();
				}
				if (password == null || password.trim().equals("")) {
					MsgDialog.openInformation(null, "激活提示", "请输入初始密码!");
					return;
				}
				// Cards are handled one by one, and a card that fails a check gets its own message
				// and is skipped while the rest go on. For example, with three cards checked and
				// one not in status "1", one warning shows and the other two go on to the send
				// step.
				for (int i = 0; i < selectedRows.length; i++) {
					// Each card is reloaded by its number, so the checks below use the stored card
					// and not the table row.
					Card card = serviceFactory.getCftCardInfoService().getCardByNum(((Object[]) selectedRows[i])[1].toString());

					// Only status "1" may be activated, as the message text states.
					if (!card.getCardStatus().equals("1")) {
						String title = "激活提示";
						String message = "卡" + card.getCardNum() + "状态为'"
								+ CardUtil.getCardStatusByStatusId(card.getCardStatus()) + "'，不能激活。只有'已制卡未激活'状态才可进行激活操作";

						MsgDialog.openInformation(null, title, message);
						continue;
					}
					// 如果是记名卡，判断主客户ID是否为空
					if ("0".equals(card.getSignFlag()) && StringUtils.isEmpty(card.getCustomerId())) {
						String title = "激活提示";
						String message = "记名卡设置持卡人后，才可以进行激活";

						MsgDialog.openInformation(null, title, message);
						continue;
					}

					card.setCardStatus("0");// 修改卡状态为已激活
					// The same default date format stamps the card here and the account record
					// below.
					card.setLastUpdateDate(DateUtil.getDefaultDateFormat(new Date()));
					CftInnerMessage innerMessage = new CftInnerMessage();
					CftMessage message = new CftMessage();
					// The message carries the MD5Util.sign result of the typed password, so every
					// card in one batch gets the same initial password.
					message.setPassword(MD5Util.sign(password));
					message.setType(CftMessageType.CHARGE);
					message.setCardNo(card.getCardNum());
					message.setOperator(Global.getInstance().getCurrentOperator());

					// The new account uses the card number as its account number, starts with zero
					// amount, rewards and transaction totals, and takes the card's expire date as
					// its deadline.
					AccountInfo account = new AccountInfo();
					account.setAccountNo(card.getCardNum());
					account.setAmount(new BigDecimal("0"));
					account.setDeadLine(card.getExpireDate());
					account.setRewards(0);
					account.setStatus("0");
					account.setSubjectId("todo");
					account.setCardTransAmt(new BigDecimal("0"));
					account.setCashTransAmt(new BigDecimal("0"));
					account.setTotalTransAmt(new BigDecimal("0"));
					account.setLastUpdateDate(DateUtil.getDefaultDateFormat(new Date()));

					// The inner message bundles the account, the updated card and the message for
					// a single service call.
					innerMessage.setAccountInfo(account);
					innerMessage.setCardInfo(card);
					innerMessage.setMessage(message);
					String systemType = Global.getInstance().getSystemParam().getSystemType();
					// The service is called only when the system type, after trimming, is exactly
					// "LOCAL"; otherwise the card is reported as not activated.
					if (systemType != null && systemType.trim().equals("LOCAL")) {
						cardActiveService.execute(innerMessage);
						MsgDialog.openInformation(null, "激活提示", "卡号 " + card.getCardNum() + " 的卡已激活成功!");
					} else {
						MsgDialog.openInformation(null, "激活提示", "卡号 " + card.getCardNum() + " 的卡激活失败，非本地系统不能在此激活");
					}

				}
				// initQuery runs first so that obj holds the current combo values when initData
				// runs.
				initQuery();
				initData();
			}
		});

		// 表格双击事件监听
		table.addMouseListener(new MouseAdapterForTable(tableViewer) {
			public void mouseDoubleClick(MouseEvent e) {
				// The row is found by selection index, so the dialog shows the row that was
				// clicked or highlighted last; with no row selected nothing opens.
				if (table.getSelectionIndex() < 0) {
					return;
				}
				// Row index 1 is taken as the card number and the card is reloaded, so the dialog
				// gets the stored card rather than the row data.
				Card card = serviceFactory.getCftCardInfoService().getCardByNum(((Object[]) tableViewer.getElementAt(table.getSelectionIndex()))[1].toString());
				CardDialog cardDialog = new CardDialog(composite.getShell(), card, true);

				cardDialog.open();
			}
		});
	}

	private void createMenu() {
		// The popup is created on the view's shell and attached to the table, so it opens on a
		// right-click over the table.
		rightMouseMenu = new Menu(composite.getShell(), SWT.POP_UP);
		table.setMenu(rightMouseMenu);

		MenuItem view = new MenuItem(rightMouseMenu, SWT.PUSH);
		view.setText("查看");
		view.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				// The lookup is the same as in the double-click listener; with no selected row the
				// item does nothing.
				if (table.getSelectionIndex() < 0) {
					return;
				}
				Card card = serviceFactory.getCftCardInfoService().getCardByNum(((Object[]) tableViewer.getElementAt(table.getSelectionIndex()))[1].toString());
				CardDialog cardDialog = new CardDialog(composite.getShell(), card, true);
				cardDialog.open();

			}
		});

	}

	@Override
	protected void initQuery() {
		// Builds a Card used as a filter; each field is set only when its combo yields a non-empty
		// value, and any other field keeps the Card default.
		Card card = new Card();
		String cardNum = cardNoCombo.getComboItem().getValue();
		// The chosen item's value wins. If it is empty, the typed text is used instead, unless
		// that text is empty or the 请选择 placeholder.
		if (StringUtils.isNotEmpty(cardNum)) {
			card.setCardNum(cardNum);
		} else {
			cardNum = cardNoCombo.getText();
			if (StringUtils.isNotEmpty(cardNum) && !"请选择".equals(cardNum)) {
				card.setCardNum(cardNum);
			}
		}

		String cardProduct = queryCardProductCombo.getComboItem().getValue();
		if (StringUtils.isNotEmpty(cardProduct)) {
			// Only the id is filled in on a new CardProduction to carry the product filter.
			CardProduction prod = new CardProduction();
			prod.setId(cardProduct);
			card.setCardProduction(prod);
		}

		String cardUseType = queryCardUseTypeCombo.getComboItem().getValue();
		if (StringUtils.isNotEmpty(cardUseType)) {
			card.setUseTypeId(cardUseType);
		}
		String signName = querySignNameCombo.getComboItem().getValue();
		if (StringUtils.isNotEmpty(signName)) {
			card.setSignFlag(signName);
		}

		String cardStatus = queryCardStatusCombo.getComboItem().getValue();
		if (StringUtils.isNotEmpty(cardStatus)) {
			card.setCardStatus(cardStatus);
		}

		// The finished filter is stored in the inherited obj field.
		obj = card;
	}

	@Override
	public void partActivated() {
		// The combo is null until createComposite has run, so an activation before that changes
		// nothing.
		if (queryCardProductCombo != null) {
			// The current value is saved before the items are replaced and then selected again, so
			// the list is reloaded on each activation without losing the chosen product.
			String value = queryCardProductCombo.getComboItem().getValue();
			queryCardProductCombo.changeItems(ComboItemList.getCardProducts());
			queryCardProductCombo.selectValue(value);

		}
	}
}
