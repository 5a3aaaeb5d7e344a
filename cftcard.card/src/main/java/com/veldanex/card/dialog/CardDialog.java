/*
 * Modal SWT dialog that shows or edits one card. The constructor stores the card and mode and gets
 * the card, product and account services from the factory. createDialogArea builds a two-column
 * form of labels and fields. It then calls initValues, which fills the form from the card and its
 * account and wires the status listener. In edit mode okPressed checks the inputs in order, copies
 * product, status, expiry date and lock reason onto the card and saves it through the card
 * service. Status "2" controls whether the lock-reason row is shown and required.
 */
package com.veldanex.card.dialog;

import com.veldanex.server.common.ComboItemList;
import com.veldanex.server.common.DatePickerCombo;
import com.veldanex.server.po.AccountInfo;
import com.veldanex.server.po.Card;
import com.veldanex.server.service.CftAccountService;
import com.veldanex.server.service.CftCardInfoService;
import com.veldanex.server.service.CftCardProductService;
import com.veldanex.server.service.ServiceFactory;
import com.veldanex.server.util.CardUtil;
import com.veldanex.server.util.DateUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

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
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

/**
 * 卡信息对话框。
 */
public class CardDialog extends CMDialog {

	/**
	 * Singleton factory from which the three services below are taken once, in the constructor.
	 */
	private ServiceFactory serviceFactory;

	private CftCardInfoService cardInfoService;

	private CftCardProductService cardProdService;

	private CftAccountService accountInfoService;

	//卡号
	private Text cardNumTxt;

	/**
	 * Card shown and written back on OK; okPressed creates a new Card if this is null.
	 */
	private Card card;

	//卡产品
	private CMCombo cardProductCombo;

	//卡介质
	private CMCombo mediumCombo;

	//卡用途类型
	private CMCombo cardUseTypeCombo;

	//卡有效期
	private DatePickerCombo expireDateTxt;

	/**
	 * Its item list depends on the card's current status; see createDialogArea.
	 */
	private CMCombo statusCombo;

	//卡锁定原因标签
	private CLabel cardLockLabel;

	//卡锁定原因
	private Text lockReasonTxt;

	//卡余额
	private Text amountText;

	// 卡积分
	private Text rewardsText;

	// 累计消费金额
	private Text totalTransAmtText;

	/**
	 * True for read-only viewing: it sets the title, gives a single close button and disables the
	 * form.
	 */
	private boolean isView;

	/**
	 * CardDialog constructor comment.
	 * @param parent org.eclipse.swt.widgets.Shell
	 */
	public CardDialog(Shell parent, Card card, boolean isView) {
		super(parent);
		// Adds SWT.RESIZE to the default shell style so the dialog can be resized.
		setShellStyle(getShellStyle() | SWT.RESIZE);
		this.card = card;
		this.serviceFactory = ServiceFactory.getInstance();
		this.cardInfoService = serviceFactory.getCftCardInfoService();
		this.cardProdService = serviceFactory.getCftCardProductService();
		this.accountInfoService = serviceFactory.getCftAccountService();

		this.isView = isView;
	}

	/**
	 * 创建对话框
	 * @return Control
	 */
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		if (card != null) {
			if (isView) {
				container.getShell().setText(" 查看卡信息");
			} else {
				container.getShell().setText(" 修改卡信息");
			}
		}

		//设置外层布局
		GridLayout gridLayout = new GridLayout();
		// Each row is a label in the first column and its field in the second.
		gridLayout.numColumns = 2;
		container.setLayout(gridLayout);
		// This GridData is used only by the card-number field; other fields get their own
		// FILL_HORIZONTAL data.
		GridData gridData = new GridData();
		gridData.grabExcessHorizontalSpace = true;
		gridData.horizontalAlignment = GridData.FILL;

		// 卡号
		CLabel cardNoLabel = new CLabel(container, SWT.NONE);
		cardNoLabel.setText("卡号");
		cardNumTxt = new Text(container, SWT.BORDER);
		cardNumTxt.setLayoutData(gridData);
		// Shown but not editable; okPressed still rejects an empty value.
		cardNumTxt.setEnabled(false);

		// 卡产品
		CLabel cardProductLabel = new CLabel(container, SWT.NONE);
		cardProductLabel.setText("卡产品");
		ComboItem[] cardProductItems = ComboItemList.getCardProducts();
		cardProductCombo = new CMCombo(container, SWT.READ_ONLY, cardProductItems, true);
		// Selects the item whose value equals the card's product id; if none match, nothing is
		// selected; if several match, the last one stays selected.
		for (int i = 0; i < cardProductItems.length; i++) {
			ComboItem item = cardProductItems[i];
			if (item.getValue().equals(card.getCardProduction().getId())) {
				cardProductCombo.select(i);
			}
		}
		cardProductCombo.setEnabled(false);

		// 卡介质
		CLabel mediumLabel = new CLabel(container, SWT.NONE);
		mediumLabel.setText("卡介质");
		ComboItem[] cardMeduimItems = ComboItemList.getCardMediums();
		mediumCombo = new CMCombo(container, SWT.READ_ONLY, cardMeduimItems, true);
		for (int i = 0; i < cardMeduimItems.length; i++) {
			ComboItem item = cardMeduimItems[i];
			if (item.getValue().equals(card.getCardType().getId())) {
				mediumCombo.select(i);
			}
		}
		mediumCombo.setEnabled(false);

		// 卡用途
		CLabel cardUseTypeLabel = new CLabel(container, SWT.NONE);
		cardUseTypeLabel.setText("卡用途");
		ComboItem[] cardUseTypeItems = ComboItemList.getCardUses();
		cardUseTypeCombo = new CMCombo(container, SWT.READ_ONLY, cardUseTypeItems, true);
		for (int i = 0; i < cardUseTypeItems.length; i++) {
			ComboItem item = cardUseTypeItems[i];
			if (item.getValue().equals(card.getUseTypeId())) {
				cardUseTypeCombo.select(i);
			}
		}
		cardUseTypeCombo.setEnabled(false);

		// 卡有效期

		CLabel expireDateLabel = new CLabel(container, SWT.NONE);
		expireDateLabel.setText("卡有效期");
		// Its text is parsed as yyyy-MM-dd in okPressed.
		expireDateTxt = new DatePickerCombo(container, SWT.BORDER | SWT.READ_ONLY);

		// 卡余额
		CLabel amountLabel = new CLabel(container, SWT.NONE);
		amountLabel.setText("卡余额");
		amountText = new Text(container, SWT.BORDER);
		amountText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		amountText.setEnabled(false);
		// The " - " placeholder stays when initValues finds no account for the card.
		amountText.setText(" - ");

		// 卡积分
		CLabel rewardsLabel = new CLabel(container, SWT.NONE);
		rewardsLabel.setText("卡积分");
		rewardsText = new Text(container, SWT.BORDER);
		rewardsText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		rewardsText.setEnabled(false);
		rewardsText.setText(" - ");

		// 累计消费金额
		CLabel totalTransAmtLabel = new CLabel(container, SWT.NONE);
		totalTransAmtLabel.setText("累计消费金额");
		totalTransAmtText = new Text(container, SWT.BORDER);
		totalTransAmtText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		totalTransAmtText.setEnabled(false);
		totalTransAmtText.setText(" - ");

		// 状态
		CLabel statusLabel = new CLabel(container, SWT.NONE);
		statusLabel.setText("状态");
		ComboItem[] statusItems = ComboItemList.getCardStatus();

		if (card == null) {
			statusCombo = new CMCombo(container, SWT.READ_ONLY, statusItems, true);
			for (int i = 0; i < statusItems.length; i++) {
				ComboItem item = statusItems[i];
				if (item.getValue().equals(card.getCardStatus())) {
					statusCombo.select(i);
				}
			}
		} else {
			//正常和锁定状态显示下拉框
			if ("0".equals(card.getCardStatus()) || "2".equals(card.getCardStatus())) {
				ComboItem[] normalStatusItems = ComboItemList.getCardNormalStatus();
				statusCombo = new CMCombo(container, SWT.READ_ONLY, normalStatusItems, true);
				for (int i = 0; i < normalStatusItems.length; i++) {
					ComboItem item = normalStatusItems[i];
					if (item.getValue().equals(card.getCardStatus())) {
						statusCombo.select(i);
					}
				}
			} else {
				//其他状态只显示当前状态，不可修改
				ComboItem[] items = new ComboItem[1];
				// Any other status gets a single item, labelled by CardUtil from the status id,
				// which is selected and disabled, so it cannot be changed here.
				items[0] = new ComboItem(CardUtil.getCardStatusByStatusId(card.getCardStatus()), card.getCardStatus());
				statusCombo = new CMCombo(container, SWT.READ_ONLY, items, true);
				statusCombo.select(0);
				statusCombo.setEnabled(false);
			}
		}

		// The lock-reason row starts hidden; initValues or the status listener shows it for status
		// "2".
		cardLockLabel = new CLabel(container, SWT.NONE);
		cardLockLabel.setText("卡锁定原因");
		cardLockLabel.setVisible(false);
		lockReasonTxt = new Text(container, SWT.MULTI | SWT.BORDER);
		lockReasonTxt.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		lockReasonTxt.setVisible(false);

		// Disabling runs before initValues, so values are still filled into the disabled fields.
		if (isView) {
			//查看卡信息设为不可编辑状态
			disableChildren(container);
		}

		initValues();

		return container;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// View mode offers only a Cancel-id button labelled 完成, so okPressed never runs there.
		if (isView) {
			createButton(parent, IDialogConstants.CANCEL_ID, "完成", true);
		} else {
			createButton(parent, IDialogConstants.OK_ID, "修改", true);
			createButton(parent, IDialogConstants.CANCEL_ID, "取消", false);
		}
	}

	/**
	 * Method declared on Dialog.
	 * 确定
	 */
	protected void okPressed() {
		// Checks run in order; the first that fails shows a message and returns, leaving the
		// dialog open with nothing saved.
		String cardNum = cardNumTxt.getText();
		if (StringUtils.isEmpty(cardNum)) {
			MsgDialog.openInformation(null, "输入提示", "请输入卡号");
			cardNumTxt.forceFocus();
			return;
		}
		ComboItem cardProdCom = cardProductCombo.getComboItem();
		if (cardProdCom == null || StringUtils.isEmpty(cardProdCom.getValue())) {
			MsgDialog.openInformation(null, "输入提示", "请选择卡产品类型");
			cardProductCombo.forceFocus();
			return;
		}

		ComboItem meduimCom = mediumCombo.getComboItem();
		if (meduimCom == null) {
			MsgDialog.openInformation(null, "输入提示", "请输入介质类型");
			mediumCombo.forceFocus();
			return;
		}
		ComboItem statusComboItem = statusCombo.getComboItem();
		if (statusComboItem == null || StringUtils.isEmpty(statusComboItem.getValue())) {
			MsgDialog.openInformation(null, "输入提示", "请设置卡状态");
			statusCombo.forceFocus();
			return;
		}

		if ("2".equals(statusComboItem.getValue())) {
			// Trimmed first, so a reason made only of spaces is rejected.
			if (StringUtils.isEmpty(lockReasonTxt.getText().trim())) {
				MsgDialog.openInformation(null, "输入提示", "请填写卡锁定原因");
				lockReasonTxt.setFocus();
				return;
			}
		}

		if (StringUtils.isEmpty(expireDateTxt.getText())) {
			MsgDialog.openInformation(null, "输入提示", "请选择卡有效期");
			return;
		} else {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			try {
				Date date = sdf.parse(expireDateTxt.getText());
				// Compares with the current moment: today's date parses to midnight, which is
				// already past, so it is rejected; only later dates pass.
				if (date.before(new Date())) {
					MsgDialog.openInformation(null, "输入提示", "卡有效期应大于当前日期，请重新输入");
					return;
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

		if (card == null) {
			this.card = new Card();
		}
		// The product entity is loaded by the id held in the combo value.
		card.setCardProduction(cardProdService.getCardProduction(cardProdCom.getValue()));
		card.setCardStatus(statusCombo.getComboItem().getValue());
		card.setLastUpdateDate(DateUtil.getDefaultDateFormat(new Date()));
		// Stored as the trimmed picker text, in the same yyyy-MM-dd form checked above.
		card.setExpireDate(expireDateTxt.getText().trim());

		// The lock reason is kept only for status "2"; any other status stores an empty reason.
		if ("2".equals(statusComboItem.getValue())) {
			card.setLockReason(lockReasonTxt.getText());
		} else {
			card.setLockReason("");
		}

		cardInfoService.saveOrUpdate(card);

		// Closes the dialog with the OK return code, after the save call.
		super.okPressed();
	}

	/**
	 * Fills the form from the card and its account, then attaches the listener that keeps the
	 * lock-reason row in step with the status combo.
	 */
	private void initValues() {
		if (card != null) {
			cardNumTxt.setText(card.getCardNum());
			expireDateTxt.setText(card.getExpireDate());
			if ("2".equals(card.getCardStatus())) {
				cardLockLabel.setVisible(true);
				lockReasonTxt.setVisible(true);
				lockReasonTxt.setText(card.getLockReason());
			}

			// The account is looked up by card number; if none is found, the balance, points and
			// total fields keep their " - " placeholders.
			AccountInfo account = accountInfoService.getAccountInfo(card.getCardNum());
			if (account != null) {
				amountText.setText(account.getAmount().toString());
				// Concatenating with "" turns the rewards value into text.
				rewardsText.setText(account.getRewards() + "");
				totalTransAmtText.setText(account.getTotalTransAmt().toString());
			}
		}
		statusCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if ("2".equals(statusCombo.getComboItem().getValue())) {
					cardLockLabel.setVisible(true);
					lockReasonTxt.setVisible(true);
				} else {
					cardLockLabel.setVisible(false);
					lockReasonTxt.setVisible(false);
				}
			}
		});
	}

	@Override
	protected Point getInitialSize() {
		// Fixed start size of 330 by 400 pixels.
		return new Point(330, 400);
	}

	protected Point getInitialLocation(Point initialSize) {
		Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		// Centres on the workbench window using getInitialSize, not the argument: a window at
		// x=100 that is 1030 wide gives 100 + (1030 - 330) / 2 = 450.
		int x = shell.getLocation().x + (shell.getBounds().width - getInitialSize().x) / 2;
		int y = shell.getLocation().y + (shell.getBounds().height - getInitialSize().y) / 2;
		Point location = new Point(x, y);
		return location;
	}
}
