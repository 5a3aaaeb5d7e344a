/*
 * Builds an SWT view that creates new cards from a form: product, medium, use, expiry date, and
 * either one typed card number or a text file of card numbers. Choosing a product fills the
 * read-only start number from that product's current card count. The add button checks the inputs
 * in a fixed order and stops at the first failure with a message. It then gathers the card
 * numbers, rejecting any that already exist, and hands them with a Card template to the card info
 * service. The static tempProduction is how this view learns that the product dialog opened from
 * the link added a product.
 */
package com.veldanex.card.view;

import com.veldanex.card.dialog.CardProductDialog;
import com.veldanex.server.common.ComboItemList;
import com.veldanex.server.common.DatePickerCombo;
import com.veldanex.server.common.Global;
import com.veldanex.server.po.Card;
import com.veldanex.server.po.CardProduction;
import com.veldanex.server.service.CftCardInfoService;
import com.veldanex.server.service.CftCardProductService;
import com.veldanex.server.service.CftCardTypeService;
import com.veldanex.server.service.ServiceFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.dialogs.MsgDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.CMCombo;
import org.eclipse.swt.widgets.CMComposite;
import org.eclipse.swt.widgets.ComboItem;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.part.CMViewPart;

/**
 * 
 * <pre>
 * 新增卡信息面板类
 * </pre>
 * 
 */
public class NewCardView extends CMViewPart {
	/**
	 * All three services come from the ServiceFactory singleton when the view is constructed, so
	 * they are ready before createPartControl builds any widget that uses them.
	 */
	private ServiceFactory serviceFactory = ServiceFactory.getInstance();
	private CftCardInfoService cftCardInfoService = serviceFactory
			.getCftCardInfoService();
	private CftCardTypeService cftCardTypeService = serviceFactory
			.getCftCardTypeService();
	private CftCardProductService cftCardProductService = serviceFactory
			.getCftCardProductService();


	private CMComposite container;
	private CMCombo productCombo;// 卡产品
	private CMCombo mediumCombo;// 卡介质
	private CMCombo useCombo;// 卡用途
	private Link productLink;
	private TabFolder typeFolder;

	private Text numberTxt;// 批量卡数量
	private Text batchStartNoTxt;// 起始卡号
	private Text cardNoTxt;// 卡号
	private Button swipeBtn;// 刷卡按钮
	private DatePickerCombo dateTxt;// 有效期
	private Button setCardNormal;// 新增卡并激活
	private Button makeCardFileCheck;// 生成制卡文件
	private Label fileLabel;
	private Text fileText;
	private Button fileButton;
	private Text defineCardFileText;
	private Button defineCardFileButton;
	private Button newBtn;

	private Button oneCardRadio;

	private Button moreCardRadio;

	/**
	 * Static, so the product dialog and this view share it. The link handler clears it before
	 * opening the dialog and treats a non-null value after the dialog returns as a newly added
	 * product.
	 */
	public static CardProduction tempProduction;

	public NewCardView() {
	}
	

	@Override
	public void createPartControl(Composite parent) {
		container = new CMComposite(parent, SWT.CENTER, true);
		GridLayout gridLayout = new GridLayout();
		container.setLayout(gridLayout);
		container.setLayoutData(new GridData(GridData.FILL_BOTH));

		GridData gd2 = new GridData(GridData.FILL_HORIZONTAL);
		gd2.horizontalAlignment = SWT.FILL;
		gd2.horizontalSpan = 2;
		GridData gd3 = new GridData();
		gd3.horizontalSpan = 3;
		gd3.horizontalAlignment = SWT.FILL;

		Group baseInfoGroup = new Group(container, SWT.NULL);
		baseInfoGroup.setText("基本信息");
		GridLayout baseInfoGridLayout = new GridLayout();
		baseInfoGridLayout.numColumns = 3;
		baseInfoGroup.setLayout(baseInfoGridLayout);
		GridData gridData = new GridData();
		baseInfoGroup.setLayoutData(gridData);

		Label productLabel = new Label(baseInfoGroup, SWT.NONE);
		productLabel.setText("卡产品");
		ComboItem[] cardProductItems = ComboItemList.getCardProducts();
		productCombo = new CMCombo(baseInfoGroup, SWT.READ_ONLY,
				cardProductItems, true);
		productCombo.setSize(40, 5);
		productCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		productCombo.select(0);
		productCombo.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// Runs only when the selected item has a value and the first tab is showing. A
				// placeholder item with an empty value leaves the start number as it was.
				if (StringUtils.isNotEmpty(productCombo.getComboItem()
						.getValue())
						&& typeFolder.getSelectionIndex() == 0) {
					
					CardProduction production = cftCardProductService
							.getCardProduction(productCombo.getComboItem()
									.getValue());
					
					int totalCardNum = cftCardInfoService
							.getTotalCardCountByProduction(production.getId());
					
					StringBuffer cardNum = new StringBuffer("96666"); //前缀
					
					// The number is "96666", then the product digit string, then the card count
					// plus one, left-padded with '0' to 20 minus the digit length. Example: digit
					// "01" and 41 existing cards give "96666" + "01" + "000000000000000042".
					cardNum.append(production.getCardNumDigit());
					cardNum.append(StringUtils.leftPad(
							String.valueOf(totalCardNum + 1),
							20 - production.getCardNumDigit().length(), '0')); // 20位代表卡号长度
					
					batchStartNoTxt.setText(cardNum.toString());
				}
			}

		});
		productLink = new Link(baseInfoGroup, SWT.NONE);
		productLink.setText("<a>新增卡产品</a>");
		productLink.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		productLink.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// Cleared first so that a value left over from an earlier dialog is not taken as a
				// new product.
				tempProduction = null;
				CardProductDialog dialog = new CardProductDialog(container.getShell(),
						null, false, true);
				dialog.open();
				// The combo is rebuilt from a fresh product list, and the item whose value equals
				// the new product's id is selected.
				if (tempProduction != null) {
					ComboItem[] tempItems = ComboItemList.getCardProducts();
					productCombo.changeItems(tempItems);
					for (int i = 0; i < tempItems.length; i++) {
						ComboItem item = tempItems[i];
						if (item.getValue().equals(tempProduction.getId())) {
							productCombo.select(i);
						}
					}
				}
			}

		});
		Label mediumLabel = new Label(baseInfoGroup, SWT.NONE);
		mediumLabel.setText("卡介质");
		ComboItem[] cardMeduimItems = ComboItemList.getCardMediums();
		mediumCombo = new CMCombo(baseInfoGroup, SWT.READ_ONLY,
				cardMeduimItems, true);
		mediumCombo.setLayoutData(gd2);
		mediumCombo.select(0);

		String systemType = Global.getInstance().getSystemParam()
				.getSystemType();
		// With system type "LOCAL", the medium is fixed to the second item and cannot be changed.
		// Any other value, or none, keeps the first item and leaves the combo editable.
		if (systemType != null && systemType.trim().equals("LOCAL")) {
			mediumCombo.select(1);
			mediumCombo.setEnabled(false);
		}

		Label useLabel = new Label(baseInfoGroup, SWT.NONE);
		useLabel.setText("卡用途");
		ComboItem[] cardUsesItems = ComboItemList.getCardUses();
		useCombo = new CMCombo(baseInfoGroup, SWT.READ_ONLY, cardUsesItems,
				true);
		useCombo.setLayoutData(gd2);
		useCombo.select(2);

		Label batchStartNoLabel = new Label(baseInfoGroup, SWT.NONE);
		batchStartNoLabel.setText("起始卡号");
		batchStartNoTxt = new Text(baseInfoGroup, SWT.BORDER | SWT.READ_ONLY);
		batchStartNoTxt.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));

		Label dateLabel = new Label(baseInfoGroup, SWT.NONE);
		dateLabel.setText("有效期");
		dateTxt = new DatePickerCombo(baseInfoGroup, SWT.BORDER | SWT.READ_ONLY);
		dateTxt.setLayoutData(gd2);

		typeFolder = new TabFolder(baseInfoGroup, SWT.NONE);
		GridData folderGd = new GridData(GridData.BEGINNING);
		folderGd.horizontalSpan = 3;
		typeFolder.setLayoutData(folderGd);

		/**定制卡号**/
		TabItem defineTabItem = new TabItem(typeFolder, SWT.NONE);
		defineTabItem.setText("指定卡号制卡");
		GridLayout defineGroupGridLayout = new GridLayout();
		defineGroupGridLayout.numColumns = 5;

		Group defineGroup = new Group(typeFolder, SWT.NONE);
		defineGroup.setLayout(defineGroupGridLayout);
		defineGroup.setText("指定卡号制卡");
		oneCardRadio = new Button(defineGroup, SWT.RADIO);
		oneCardRadio.setText("卡号：");
		// The single-number mode is the default, which matches the file chooser button starting
		// disabled below.
		oneCardRadio.setSelection(true);
		oneCardRadio.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				cardNoTxt.setEnabled(true);
				swipeBtn.setEnabled(true);
				defineCardFileButton.setEnabled(false);
			}

		});

		cardNoTxt = new Text(defineGroup, SWT.BORDER);
		cardNoTxt.setLayoutData(gd3);

		swipeBtn = new Button(defineGroup, SWT.PUSH);
		swipeBtn.setText("刷卡");
		swipeBtn.setLayoutData(new GridData(35, 20));
		swipeBtn.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
			}

		});

		// One FileDialog serves every press of the file chooser button below, so its filter (.txt
		// files only) is set once here.
		FileDialog fd = new FileDialog(container.getShell());
		fd.setText("文件保存路径");
		fd.setFilterExtensions(new String[] { "*.txt" });

		moreCardRadio = new Button(defineGroup, SWT.RADIO);
		moreCardRadio.setText("卡号文件");
		moreCardRadio.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				cardNoTxt.setEnabled(false);
				swipeBtn.setEnabled(false);
				defineCardFileButton.setEnabled(true);
			}

		});

		defineCardFileText = new Text(defineGroup, SWT.BORDER);
		defineCardFileText.setEditable(false);
		defineCardFileButton = new Button(defineGroup, SWT.NONE);
		defineCardFileButton.setEnabled(false);
		defineCardFileButton.setText("选择");
		defineCardFileButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// The start folder is reset before each open. A cancelled dialog returns an empty
				// result and leaves the previous path in place.
				fd.setFilterPath("C:/");
				String saveFile = fd.open();
				if (StringUtils.isNotEmpty(saveFile)) {
					File directory = new File(saveFile);
					defineCardFileText.setText(directory.getPath());

				}

			}
		});
		defineTabItem.setControl(defineGroup);

		setCardNormal = new Button(baseInfoGroup, SWT.CHECK);

		setCardNormal.setLayoutData(gd3);
		setCardNormal.setText("新增卡并激活");
		setCardNormal.setSelection(true);
		makeCardFileCheck = new Button(baseInfoGroup, SWT.CHECK);
		makeCardFileCheck.setLayoutData(gd3);
		makeCardFileCheck.setText("生成制卡文件");
		makeCardFileCheck.setSelection(true);
		makeCardFileCheck.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// Unchecking also clears the save path, so the path check in the add handler
				// cannot accept a stale value.
				if (makeCardFileCheck.getSelection()) {
					fileButton.setEnabled(true);
				} else {
					fileButton.setEnabled(false);
					fileText.setText("");
				}
			}

		});
		GC gc = new GC(container.getShell());
		gc.setForeground(container.getDisplay().getSystemColor(SWT.COLOR_BLACK));
		gc.setLineWidth(4);
		gc.drawRectangle(100, 400, 100, 100);
		gc.dispose();
		
		fileLabel = new Label(baseInfoGroup, SWT.NONE);
		fileLabel.setText("制卡文件保存路径");

		final DirectoryDialog dd = new DirectoryDialog(baseInfoGroup.getShell());
		dd.setText("文件保存路径");

		fileText = new Text(baseInfoGroup, SWT.BORDER);
		fileText.setEditable(false);
		fileButton = new Button(baseInfoGroup, SWT.NONE);
		fileButton.setText("选择");
		fileButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				dd.setFilterPath("C:/");
				String saveFile = dd.open();
				if (StringUtils.isNotEmpty(saveFile)) {
					File directory = new File(saveFile);
					fileText.setText(directory.getPath());

				}

			}
		});

		// Disabled while still selected, so the user cannot clear it. The add handler therefore
		// always takes the typed card number as it stands.
		setCardNormal.setEnabled(false);
		
		// The make-card file option starts unchecked and hidden with its path widgets. The path
		// check and the file step in the add handler run only if the box is selected.
		makeCardFileCheck.setSelection(false);
		makeCardFileCheck.setVisible(false);
		fileLabel.setVisible(false);
		fileText.setVisible(false);
		fileButton.setVisible(false);
		
		newBtn = new Button(container, SWT.NONE);
		newBtn.setText("新增");

		Color controlColor = Display.getDefault().getSystemColor(
				SWT.COLOR_WHITE);
		productCombo.setBackground(controlColor);
		mediumCombo.setBackground(controlColor);
		useCombo.setBackground(controlColor);
		cardNoTxt.setBackground(controlColor);
		dateTxt.setBackground(controlColor);
		fileText.setBackground(controlColor);
		defineCardFileText.setBackground(controlColor);
		// Must come after every widget exists, because the listener reads the combos, texts and
		// buttons built above.
		newBtnListener();
	}

	private void newBtnListener() {
		// The listener is on mouse-up rather than selection, so the add action runs on a mouse
		// click.
		newBtn.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseUp(MouseEvent e) {
				ComboItem productCodeCom = productCombo.getComboItem();
				if (StringUtils.isEmpty(productCodeCom.getValue())) {
					MsgDialog.openInformation(null, "输入提示", "请选择卡产品");
					return;
				}
				ComboItem meduimCom = mediumCombo.getComboItem();
				if (StringUtils.isEmpty(meduimCom.getValue())) {
					MsgDialog.openInformation(null, "输入提示", "请选择卡介质");
					return;
				}
				ComboItem useCom = useCombo.getComboItem();
				String use = useCom.getValue();
				if (StringUtils.isEmpty(use)) {
					MsgDialog.openInformation(null, "输入提示", "请选择卡用途");
					return;
				}
				// The checks run in the order product, medium, use, date, save path, card numbers.
				// Only the first failure is reported.
				if (StringUtils.isEmpty(dateTxt.getText())) {
					MsgDialog.openInformation(null, "输入提示", "请选择卡有效期");
					return;
				}
				try {
					Date date = new Date();
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
					// A date text that fails to parse is only logged, and the handler carries on
					// without the date check.
					Date cardDate = sdf.parse(dateTxt.getText());
					// The parsed date is midnight of the chosen day, which is earlier than the
					// current time. So choosing today's date is refused, and the earliest accepted
					// expiry is tomorrow.
					if (cardDate.before(date)) {
						MsgDialog.openInformation(null, "输入提示",
								"卡有效期应大于当前日期，请重新输入");
						return;
					}
				} catch (ParseException e2) {
					e2.printStackTrace();

				}

				if (makeCardFileCheck.getSelection()) {
					String file = fileText.getText();
					if (StringUtils.isEmpty(file)) {
						MsgDialog.openInformation(null, "输入提示", "请选择制卡文件生成的路径");
						return;
					}
				}
				StringBuffer cardNo = new StringBuffer();
				String[] cardNoArry = null;
				// Tab index 0 is the specified-number tab. Index 1 is the batch branch, which
				// reads a card count from numberTxt.
				int index = typeFolder.getSelectionIndex();
				if (index == 1) {

					if (StringUtils.isEmpty(numberTxt.getText())
							|| !numberTxt.getText().matches("^[1-9]\\d*$")) {// 批量
						MsgDialog.openInformation(null, "输入提示",
								"请输入卡数量，数量为整数");
						return;
					}
				} else if (index == 0) {// 指定卡号
					if (oneCardRadio.getSelection()) {
						if (StringUtils.isEmpty(cardNoTxt.getText())) {
							MsgDialog.openInformation(null, "输入提示",
									"请输入要生成的卡号");
							return;
						}
						// With activation selected, the typed text is used as the full card
						// number. Otherwise the typed text is appended to "96666" plus the product
						// digit string, as in the file path.
						if (setCardNormal.getSelection()) {
							cardNo = new StringBuffer(cardNoTxt.getText());
						} else {
							cardNo = new StringBuffer("96666"); //默认前缀:96666
							cardNo.append(cftCardProductService
									.getCardProduction(productCodeCom.getValue())
									.getCardNumDigit()); //卡产品对应的 编码
							cardNo.append(cardNoTxt.getText());
						}
						// A duplicate is looked up by the full number that will be stored. If one
						// exists, nothing is created.
						Card temp = cftCardInfoService.getCardByNum(cardNo
								.toString());
						if (temp != null) {
							MsgDialog.openInformation(null, "输入提示", cardNo
									.toString()
									+ "该卡号已存在，请重新输入");
							return;
						}

						cardNoArry = new String[] { cardNo.toString() };

					} else if (moreCardRadio.getSelection()) {
						String defineCardFile = defineCardFileText.getText();
						if (StringUtils.isEmpty(defineCardFile)) {
							MsgDialog.openInformation(null, "输入提示",
									"请选择指定卡号的文件");
							return;
						}

						// checkDefineCardFile shows its own message and returns null for a missing
						// file, a bad line or an existing number. Only read errors arrive here as
						// exceptions.
						try {
							cardNoArry = checkDefineCardFile(
									defineCardFile,
									cftCardProductService.getCardProduction(
											productCodeCom.getValue())
											.getCardNumDigit());
						} catch (IOException e1) {
							e1.printStackTrace();
							MsgDialog.openInformation(null, "结果", "指定卡号文件读取失败!");
						}

					}

				}
				// A missing, unreadable or rejected card-number file leaves this null. The message was
				// already shown, so this returns silently.
				if (index == 0 && (cardNoArry == null
						|| cardNoArry.length == 0)) {
					return;
				}
				
				// The selected medium's value is looked up as the card type. The product is
				// fetched again by its value to be attached to the card.
				Card card = new Card();
				card.setCardType(cftCardTypeService.getCardType(meduimCom
						.getValue()));
				card.setCardProduction(cftCardProductService
						.getCardProduction(productCodeCom.getValue()));
				card.setUseTypeId(use);
				card.setExpireDate(dateTxt.getText().trim());
				int makeCardNum = 0;
				// In the specified-number tab, the count equals the number of gathered card
				// numbers, which the check above guarantees is at least one.
				if (index == 1) {
					makeCardNum = Integer.parseInt(numberTxt
							.getText());
				} else {
					makeCardNum = cardNoArry.length;
				}

				// The same 20 is passed here that is used as the padding width for the start
				// number. The activation flag comes from the checkbox, which stays selected.
				String[] makeCard = cftCardInfoService.generateCardNum(card, 20, makeCardNum, 
						cardNoArry, setCardNormal.getSelection());
				if (makeCardFileCheck.getSelection()) {
					try {
						cftCardInfoService.createMakeCardFile(
								makeCard, fileText.getText());
					} catch (Exception e1) {
						e1.printStackTrace();
						MsgDialog.openInformation(null, "结果", "制卡文件生成出现异常!");
					}

				}
				MsgDialog.openInformation(null, "结果", "卡号增加成功!");
				// After a success, the inputs are reset by walking the container's direct
				// children: Text widgets are emptied, CMCombo widgets go back to their first item,
				// and the date picker is cleared.
				Control[] cs = container.getChildren();
				for (Control c : cs) {
					if (c instanceof Text) {
						((Text) c).setText("");
					}
					if (c instanceof CMCombo) {
						((CMCombo) c).select(0);
					}
					dateTxt.setText("");
				}
			}
		});
	}

	/**
	 * Returns the file's card numbers, each already prefixed with "96666" and the product digit
	 * string, or null after a message. IOException from reading is left for the caller.
	 */
	private String[] checkDefineCardFile(String defineCardFile,
			String cardProduct) throws IOException {
		File file = new File(defineCardFile);
		// A missing path is reported here and returns null without trying to open the file.
		if(!file.exists()) {
			MsgDialog.openInformation(null, "结果", "指定卡号文件不存在!");
			return null;
		}
		
		StringBuffer sb = new StringBuffer();
		try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
			String s;
			// Lines are joined with "_" and split again. Trailing empty lines are dropped by
			// split, but blank lines in the middle stay as "". For example, "123", "", "456" gives
			// "123__456_", which splits into ["123", "", "456"]. An empty file gives [""]. Such an
			// empty entry is refused below as a wrongly formatted line.
			while ((s = reader.readLine()) != null) {
				sb.append(s);
				sb.append("_");
			}
		}
		String fileContent = sb.toString();
		String[] fileLines = fileContent.split("_");
		for (int i = 0; i < fileLines.length; i++) {
			// Each line must hold at least one digit.
			if (!fileLines[i].matches("[0-9]+")) {
				MsgDialog.openInformation(null, "结果", "指定卡号文件第" + (i + 1) + "行格式不正确!");
				return null;
			}
		}
		// validateCardNo rewrites fileLines in place, so the array returned here holds the full
		// prefixed numbers, not the raw lines.
		boolean flag = validateCardNo(fileLines, cardProduct);
		if (flag) {
			return fileLines;
		}

		return null;
	}

	private boolean validateCardNo(String[] cardNoArry, String cardProduct) {
		int i = 0;
		// Checks the entries in file order and stops at the first one whose prefixed number
		// already exists. Entries before it have already been rewritten, but the caller then gets
		// null and discards the array.
		for (String cardNo : cardNoArry) {
			StringBuffer cardNoTemp = new StringBuffer("96666");
			cardNoTemp.append(cardProduct);
			// Example: product digits "01" and line "123" give "9666601123", which is the number
			// looked up and stored. The duplicate message shows the raw line "123".
			cardNoTemp.append(cardNo);
			Card temp = cftCardInfoService.getCardByNum(cardNoTemp
					.toString());
			if (temp != null) {
				MsgDialog.openInformation(null, "输入提示", cardNo.toString()
						+ "该卡号已存在");
				return false;
			}
			// Overwrites the entry at the current position, so the caller's array ends up holding
			// full card numbers once every entry has passed.
			cardNoArry[i++] = cardNoTemp.toString();
		}
		return true;
	}

	@Override
	public void setFocus() {

	}

	@Override
	public void show() {
		if (container != null && !container.isDisposed()) {
			container.setVisible(true);
		}
		// readOnlyFlag comes from the parent view class. When it is set, the add button is
		// disabled each time the view is shown, while the rest of the form stays usable.
		if (this.readOnlyFlag) {
			newBtn.setEnabled(false);
		}
	}

}
