/*
 * Builds and runs a resizable dialog for adding cards: the user picks a card product, medium, use
 * and expiry date, then gives a card number by typing or swiping. createDialogArea creates the
 * widgets and stores them in fields, and okPressed later reads those same fields, so the area must
 * be built before the OK button can act. okPressed checks the inputs in a fixed order, builds a
 * Card template and has the card info service generate the card numbers. When the make-card box is
 * ticked, it also writes a make-card file, then clears inputs and closes. Explicit card numbers
 * are formed as the prefix "96666", then the product's card-number digit string, then the user's
 * part.
 */
package com.veldanex.card.dialog;

import com.veldanex.card.view.NewCardView;
import com.veldanex.server.common.ComboItemList;
import com.veldanex.server.common.DatePickerCombo;
import com.veldanex.server.po.Card;
import com.veldanex.server.po.CardProduction;
import com.veldanex.server.service.CftCardInfoService;
import com.veldanex.server.service.CftCardProductService;
import com.veldanex.server.service.CftCardTypeService;
import com.veldanex.server.service.ServiceFactory;
import com.veldanex.server.util.DateUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MsgDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.CMCombo;
import org.eclipse.swt.widgets.CMComposite;
import org.eclipse.swt.widgets.CMDialog;
import org.eclipse.swt.widgets.ComboItem;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;

/**
 * The button bar is replaced with 新增 and 取消 buttons, and the initial size is fixed, while the
 * widget tree and the validation live in the two overridden methods below.
 */
public class NewCardDialog extends CMDialog {

	/** 服务工厂 */
    private ServiceFactory serviceFactory;
	/** 卡信息关联逻辑类 */
	private CftCardInfoService cftCardInfoService;
	/** 卡类型关联逻辑类 */
	private CftCardTypeService cftCardTypeService;
	/** 卡产品关联逻辑类 */
	private CftCardProductService cftCardProductService;
	
	/**增加卡信息界面显示容器*/
	private CMComposite container;
	
	/**显示卡产品编号*/
	private CMCombo productCombo;
	/**显示卡介质*/
	private CMCombo mediumCombo;
	/**显示卡用途*/
	private CMCombo useCombo;
	/**新增卡产品链接*/
	private Link productLink;
	/** 卡号生成的方式 */
	private TabFolder typeFolder;
	/** 卡数量 */
	private Text numberTxt;
	private Text batchStartNoTxt;
	/** 卡号 */
	private Text cardNoTxt;
	/** 刷卡 */
	private Button swipeBtn;
	/** 卡有效期 */
	private DatePickerCombo dateTxt;
	/**新增并激活复选框*/
	private Button setCardNormal;
	/**制卡文件生成复选框*/
	private Button makeCardFileCheck;
	/**制卡文件生成路径显示*/
	private Label fileLabel;
	/**生成文件路径*/
	private Text fileText;
	/**生成制卡文件路径按钮*/
	private Button fileButton;
	/**指定卡号制卡文件路径*/
	private Text defineCardFileText;
	/**指定卡号制卡文件选择*/
	private Button defineCardFileButton;
	/**新增按钮*/
	private Button newBtn;
	/**指定卡号单张制卡*/
	private Button oneCardRadio;
	/**指定卡号多张制卡*/
	private Button moreCardRadio;
	
	//用来记录临时添加的卡产品
	public static CardProduction tempProduction = null;
	
	/**
	 * 构造函数
	 * @param parentShell
	 */
	public NewCardDialog(Shell parentShell) {
		super(parentShell);
		// OR-ing SWT.RESIZE into the inherited style bits keeps the parent's style flags and adds
		// a resizable border.
		setShellStyle(getShellStyle() | SWT.RESIZE);
		this.serviceFactory = ServiceFactory.getInstance();
		// The three services are fetched once from the factory singleton and reused by the
		// listeners and by okPressed, which query products, card types and existing card numbers
		// through them.
		this.cftCardInfoService = serviceFactory.getCftCardInfoService();
		this.cftCardTypeService = serviceFactory.getCftCardTypeService();
		this.cftCardProductService = serviceFactory.getCftCardProductService();
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		getShell().setText("新增卡");
		// This composite is what the dialog area returns; show() makes it visible and okPressed
		// iterates over its children to reset input after a successful add.
		container = new CMComposite(parent, SWT.CENTER, true);
		GridLayout gridLayout = new GridLayout();
		container.setLayout(gridLayout);
		container.setLayoutData(new GridData(GridData.FILL_BOTH));
		// INHERIT_FORCE makes child widgets take the container background, which is why the entry
		// widgets are given a white background explicitly further down.
		container.setBackgroundMode(SWT.INHERIT_FORCE);
		
		//标准下拉框的布局
		final GridData comboGridData = new GridData(GridData.FILL_HORIZONTAL);
		comboGridData.horizontalAlignment = SWT.FILL;
		// A span of 2 lets a label plus this combo fill the three-column group. mediumCombo, useCombo
		// and dateTxt each take a copy, as a GridData serves one control.
		comboGridData.horizontalSpan = 2;
		
		//三列的布局
		final GridData spanThreeGridData = new GridData(GridData.FILL_HORIZONTAL);
		// This single GridData instance is set on defineCardFileText, setCardNormal and
		// makeCardFileCheck.
		spanThreeGridData.horizontalSpan = 3;
		
		// 基本信息分组布局
		Group baseInfoGroup = new Group(container, SWT.NONE);
		baseInfoGroup.setText("基本信息");
		GridLayout baseInfoGridLayout = new GridLayout();
		// Three columns: a label, its input control, and a third cell used by the 新增卡产品 link on
		// the product row; the other rows fill it through a span of 2.
		baseInfoGridLayout.numColumns = 3;
		baseInfoGroup.setLayout(baseInfoGridLayout);
		GridData baseInfoGridData = new GridData();
		baseInfoGroup.setLayoutData(baseInfoGridData);
		
		Label productLabel = new Label(baseInfoGroup, SWT.NONE);
		productLabel.setText("卡产品");
		
		ComboItem[] cardProductItems = ComboItemList.getCardProducts();
		productCombo = new CMCombo(baseInfoGroup, SWT.READ_ONLY, cardProductItems,true);
		productCombo.setSize(40, 5);
		productCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Index 0 is the first item from ComboItemList; okPressed rejects an item whose value is
		// empty, so that item cannot be submitted.
		productCombo.select(0);

		productCombo.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				// Pressing the combo reloads the product list, so products added since the dialog
				// opened show up, and then reselects by value the item that was chosen before the
				// reload.
				String value = productCombo.getComboItem().getValue();
				productCombo.changeItems(ComboItemList.getCardProducts());
				productCombo.selectValue(value);
			}

		});
		productCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Only runs for a non-empty product while the first tab is selected. The number is
				// built as prefix + digit string + counter, left-padded with zeros to 20
				// characters total. For digit "12" and 41 existing cards, the pad width is 20 - 5
				// - 2 = 13, giving "96666" + "12" + "0000000000042".
				if(StringUtils.isNotEmpty(productCombo.getComboItem().getValue()) && typeFolder.getSelectionIndex() == 0) {
					CardProduction production = cftCardProductService.getCardProduction(productCombo.getComboItem().getValue());
					int totalCardNum = cftCardInfoService.getTotalCardCountByProduction(production.getId());
					StringBuffer cardNum = new StringBuffer("96666");
					cardNum.append(production.getCardNumDigit());
					cardNum.append(StringUtils.leftPad(String.valueOf(totalCardNum + 1), 20 - "96666".length() - production.getCardNumDigit().length(), '0'));
				}
				
			}
		});
		
		productLink = new Link(baseInfoGroup, SWT.NONE);
		productLink.setText("<a>新增卡产品</a>");
		productLink.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		productLink.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
            	// NewCardView.tempProduction is cleared before the product dialog opens and read
            	// after open() returns; a non-null value means a product was added, so the list is
            	// reloaded and that product selected.
            	NewCardView.tempProduction = null;
                CardProductDialog dialog = new CardProductDialog(getShell(),null,false,true);
                dialog.open();
                if(NewCardView.tempProduction != null){
                	//刷新卡产品Combo组件
                	ComboItem[] tempItems = ComboItemList.getCardProducts();
                	productCombo.changeItems(tempItems);
                	// The loop does not stop at the first match, so if several items carried the
                	// same id the last one would end up selected.
                	for(int i=0; i < tempItems.length; i++) {
                		ComboItem item = tempItems[i];
                		if(item.getValue().equals(NewCardView.tempProduction.getId())) {
                			productCombo.select(i);
                		}
                	}
                }
            }
		});
		
		Label mediumLabel = new Label(baseInfoGroup,SWT.NONE);
		mediumLabel.setText("卡介质");
		ComboItem[] cardMeduimItems = ComboItemList.getCardMediums();
		mediumCombo = new CMCombo(baseInfoGroup, SWT.READ_ONLY, cardMeduimItems,true);
		mediumCombo.setLayoutData(GridDataFactory.copyData(comboGridData));
		mediumCombo.select(0);
		
		Label useLabel = new Label(baseInfoGroup,SWT.NONE);
		useLabel.setText("卡用途");
		ComboItem[] cardUsesItems = ComboItemList.getCardUses();
		useCombo = new CMCombo(baseInfoGroup, SWT.READ_ONLY, cardUsesItems,true);
		useCombo.setLayoutData(GridDataFactory.copyData(comboGridData));
		// Preselects the third use item, unlike the other combos, which start at their first item.
		useCombo.select(2);
		
		Label dateLabel = new Label(baseInfoGroup, SWT.NONE);
		dateLabel.setText("有效期");
		dateTxt = new DatePickerCombo(baseInfoGroup,SWT.BORDER | SWT.READ_ONLY );
		dateTxt.setLayoutData(GridDataFactory.copyData(comboGridData));
		
		Calendar calendar = Calendar.getInstance();
		// The default expiry is three years from today, written as yyyy-MM-dd, the same pattern
		// okPressed parses when it checks that the date lies in the future.
		calendar.add(Calendar.YEAR, 3);
		dateTxt.setText(DateUtil.getStringDateAsFormat(calendar.getTime(), "yyyy-MM-dd"));
		
		// Tab文件夹
		typeFolder = new TabFolder(baseInfoGroup, SWT.NONE);
		GridData folderGd = new GridData(GridData.FILL_HORIZONTAL);
		folderGd.horizontalSpan = 3;
		typeFolder.setLayoutData(folderGd);
		
		TabItem defineTabItem = new TabItem(typeFolder, SWT.NONE);
		defineTabItem.setText("指定卡号制卡");
		GridLayout defineGroupGridLayout = new GridLayout();
		// Five columns: the radio button, a card number field spanning three columns, and the 刷卡
		// button.
		defineGroupGridLayout.numColumns = 5;
		Group defineGroup = new Group(typeFolder, SWT.NONE);
		defineGroup.setLayout(defineGroupGridLayout);
		
		oneCardRadio = new Button(defineGroup, SWT.RADIO);
		oneCardRadio.setText("卡号");
		// Single-number mode starts selected; okPressed checks oneCardRadio before moreCardRadio.
		oneCardRadio.setSelection(true);
		oneCardRadio.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// A "虚拟卡" medium means the number is typed in, so the field becomes editable and
				// swiping is disabled; any other medium makes the field read-only and enables 刷卡.
				if("虚拟卡".equals(mediumCombo.getText())) {					
					cardNoTxt.setEditable(true);
					swipeBtn.setEnabled(false);
				} else {
					System.out.println(mediumCombo.getText());
					cardNoTxt.setEditable(false);
					swipeBtn.setEnabled(true);
				}	
				defineCardFileButton.setEnabled(false);
			}
		});
		
		cardNoTxt = new Text(defineGroup, SWT.BORDER);
		GridData cardNoTxtGd = new GridData(GridData.FILL_HORIZONTAL);
		cardNoTxtGd.horizontalSpan = 3;
		cardNoTxt.setLayoutData(cardNoTxtGd);
		// addListeners runs only at the end of createDialogArea, after mediumCombo.select(0), so
		// the starting state of this field comes from this line rather than from the medium
		// listener.
		cardNoTxt.setEditable(false);
		
		swipeBtn = new Button(defineGroup, SWT.PUSH);
		swipeBtn.setText("刷卡");
		swipeBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
			}
		});
		//选择指定卡号文件
		final FileDialog fileDialog = new FileDialog(container.getShell());
        // One FileDialog is created here and reused on every click of 选择, limited to .txt files.
        fileDialog.setText("文件保存路径");
        fileDialog.setFilterExtensions(new String[] {"*.txt" });
		 
		moreCardRadio = new Button(defineGroup, SWT.RADIO);
		moreCardRadio.setText("卡号文件");
		moreCardRadio.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// File mode turns off single-number entry and swiping and enables the file chooser
				// button.
				cardNoTxt.setEnabled(false);
				swipeBtn.setEnabled(false);
				defineCardFileButton.setEnabled(true);
			}
		});
		
		defineCardFileText = new Text(defineGroup, SWT.BORDER);
		defineCardFileText.setEditable(false);
		defineCardFileText.setLayoutData(spanThreeGridData);
		
		defineCardFileButton = new Button(defineGroup, SWT.NONE);
		defineCardFileButton.setEnabled(false);
		defineCardFileButton.setText("选择");
		defineCardFileButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				 // Each browse starts in C:/; FileDialog.open returns null on cancel, and
				 // isNotEmpty covers both null and an empty path, so a cancel leaves the previous
				 // path in place.
				 fileDialog.setFilterPath("C:/");
				 String saveFile= fileDialog.open();
				 if(StringUtils.isNotEmpty(saveFile)){
					 File directory = new File(saveFile);
					 defineCardFileText.setText(directory.getPath());
				 }
			}
		});
		
		// With the file-mode radio, text and button hidden, the user cannot switch modes, so
		// oneCardRadio stays the selected mode.
		moreCardRadio.setVisible(false);
		defineCardFileText.setVisible(false);
		defineCardFileButton.setVisible(false);
		
		// The group was created with the folder as its parent, which setControl requires for it to
		// become the tab's content.
		defineTabItem.setControl(defineGroup);
		
		setCardNormal = new Button(baseInfoGroup,SWT.CHECK);
		setCardNormal.setLayoutData(spanThreeGridData);
		setCardNormal.setText("新增卡并激活");
		setCardNormal.setSelection(true);
		((GridData)setCardNormal.getLayoutData()).exclude=true;
		// Hidden, but still selected: okPressed reads this selection to choose how to form the
		// card number and passes it to generateCardNum.
		setCardNormal.setVisible(false);			
		
		makeCardFileCheck = new Button(baseInfoGroup,SWT.CHECK);
		makeCardFileCheck.setLayoutData(spanThreeGridData);
		makeCardFileCheck.setText("生成制卡文件");
		makeCardFileCheck.setSelection(true);
		makeCardFileCheck.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Unticking also clears the chosen path; okPressed checks the path only while this
                // box is ticked.
                if(makeCardFileCheck.getSelection()){
                    fileButton.setEnabled(true);                 
                }else{
                    fileButton.setEnabled(false);
                    fileText.setText("");
                }
            }
        });
		GC gc = new GC(container.getShell());
		gc.setForeground(container.getDisplay().getSystemColor(SWT.COLOR_BLACK));
		gc.setLineWidth(4);
		gc.drawRectangle(100, 400, 100, 100);
		// A GC holds a native graphics resource, so it is disposed right after drawing.
		gc.dispose();
		
		fileLabel = new Label(baseInfoGroup,SWT.NONE);
		fileLabel.setText("制卡文件保存路径");
		
		//选择制卡文件保存路径		
        final DirectoryDialog directoryDialog = new DirectoryDialog(baseInfoGroup.getShell());
        // Like the file dialog above, this directory dialog is created once and reused by
        // fileButton, starting in C:/ on each open.
        directoryDialog.setText("文件保存路径");
        
		fileText = new Text(baseInfoGroup,SWT.BORDER);
		fileText.setEditable(false);
		
		fileButton = new Button(baseInfoGroup,SWT.NONE);
		fileButton.setText("选择");
		fileButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                 directoryDialog.setFilterPath("C:/");
                 String saveFile= directoryDialog.open();
                 if(StringUtils.isNotEmpty(saveFile)){
                     File directory = new File(saveFile);
                     fileText.setText(directory.getPath());
                 }
            }
        });
		
		//默认隐藏制卡文件相关控件
        setCardNormal.setEnabled(false);
		// Overrides the true set at creation, so by default okPressed skips both the path check
		// and make-card file creation.
		makeCardFileCheck.setSelection(false);
		makeCardFileCheck.setVisible(false);
		fileLabel.setVisible(false);
		fileText.setVisible(false);
		fileButton.setVisible(false);
		
		newBtn = new Button(container, SWT.NONE);
		newBtn.setText("新增");
		// The button stays hidden and its mouse listener is empty; adding cards goes through the
		// dialog's OK button and okPressed.
		newBtn.setVisible(false);
			
		// System colors belong to the Display and must not be disposed by this class.
		Color controlColor=Display.getDefault().getSystemColor(SWT.COLOR_WHITE);
		productCombo.setBackground(controlColor);
		mediumCombo.setBackground(controlColor);
		useCombo.setBackground(controlColor);
		cardNoTxt.setBackground(controlColor);
		dateTxt.setBackground(controlColor);		
		fileText.setBackground(controlColor);
		defineCardFileText.setBackground(controlColor);
		
		// Listeners are attached last, because the handlers refer to fields such as cardNoTxt and
		// swipeBtn that must already exist.
		addListeners();
		return container;
	}	

	private void addListeners(){
		newBtn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
			}
		});
		
		mediumCombo.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				// The rule is the same as oneCardRadio's, keyed on the medium's displayed text,
				// and it runs whenever the medium selection changes.
				if("虚拟卡".equals(mediumCombo.getText())) {					
					cardNoTxt.setEditable(true);
					swipeBtn.setEnabled(false);
				} else {
					System.out.println(mediumCombo.getText());
					cardNoTxt.setEditable(false);
					swipeBtn.setEnabled(true);
				}
			}
		});
	}
	
	/**
	 * Reads the file one line per entry, joins the lines with "_" and splits on "_". Every entry
	 * must consist only of digits, and validateCardNo then expands and checks each one. For lines
	 * "001" and "002" the joined text is "001_002_" and the entries are ["001","002"]. Returns
	 * null after showing a message on any failure. If the file does not exist, FileReader throws
	 * FileNotFoundException, which reaches the caller as an IOException.
	 */
	private String[] checkDefineCardFile(String defineCardFile, String cardProduct) throws IOException{
		File file = new File(defineCardFile);
		if(!file.exists()){
			MsgDialog.openInformation(null, "结果", "指定卡号文件不存在!");
		}
		StringBuffer contentBuilder = new StringBuffer();
		BufferedReader in = new BufferedReader(new FileReader(file));
		String str;
		while ((str = in.readLine()) != null) {
			contentBuilder.append(str);
			contentBuilder.append("_");
		}
		String contentString = contentBuilder.toString();
		// String.split drops trailing empty strings, so the final "_" adds no entry. A blank line
		// in the middle yields an empty entry, which "[0-9]+" refuses as it needs a digit.
		String[] contentArray = contentString.split("_");
		//校验文件格式是否合法
		for(int i = 0; i < contentArray.length; i++) {
			if(!contentArray[i].matches("[0-9]+")) {
				// Because each line became exactly one entry, i + 1 is the 1-based line number in
				// the file.
				MsgDialog.openInformation(null, "结果", "指定卡号文件" + "第" + (i + 1) + "行格式不正确!");
				return null;
			}
		}
		
		boolean flag = validateCardNo(contentArray, cardProduct);
		if(flag) {
			return contentArray;
		} else {
			return null;
		}
	}
	
	/**
	 * Rewrites the array in place: each entry becomes prefix + product digit + entry, e.g. "0001"
	 * with digit "12" becomes "96666120001". Stops and returns false at the first number that
	 * already exists, leaving earlier entries rewritten. On true the caller's array holds the full
	 * card numbers.
	 */
	private boolean validateCardNo(String[] cardNoArry, String cardProduct) {
		int arrayIndex = 0;
		for(String cardNo : cardNoArry) {
			StringBuffer cardNoTemp = new StringBuffer("96666");
			cardNoTemp.append(cardProduct);
			cardNoTemp.append(cardNo);
			if(cftCardInfoService.getCardByNum(cardNoTemp.toString()) != null) {
				MsgDialog.openInformation(null, "输入提示", cardNo.toString() + "该卡号已存在");
				return false;
			}
			cardNoArry[arrayIndex++] = cardNoTemp.toString();
		}
		return true;
	}
	
	public void show(){
		// The guard avoids touching the container before createDialogArea has run or after the
		// dialog has been closed and its widgets disposed.
		if(container != null && !container.isDisposed()){
			container.setVisible(true);
		}
	}
	
	/**
	 * OK_ID and CANCEL_ID keep the standard JFace behaviour, so 新增 calls okPressed and 取消 closes
	 * the dialog.
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// 创建【确定】按钮
		createButton(parent, IDialogConstants.OK_ID, "新增", true);
		// 创建【取消】按钮
		createButton(parent, IDialogConstants.CANCEL_ID, "取消", false);
	}	
	
	/**
	 * Each failed check shows a message and returns without calling super.okPressed(), so the
	 * dialog stays open with the input intact.
	 */
	@Override
	protected void okPressed() {
		//卡产品编号要求输入
		ComboItem productCodeCom = this.productCombo.getComboItem();
		if(StringUtils.isEmpty(productCodeCom.getValue())) {
			MsgDialog.openInformation(null, "输入提示", "请选择卡产品");
			return;
		}
		
		//卡介质要求输入
		ComboItem mediumCom = this.mediumCombo.getComboItem();
		if(StringUtils.isEmpty(mediumCom.getValue())) {
			MsgDialog.openInformation(null, "输入提示", "请选择卡介质");
			return;
		}
		
		//卡用途要求输入
		ComboItem useCom = this.useCombo.getComboItem();
		String use = useCom.getValue();
		if(StringUtils.isEmpty(use)) {
			MsgDialog.openInformation(null, "输入提示", "请选择卡用途");
			return;
		}
		//卡有效期要求输入
				if(StringUtils.isEmpty(dateTxt.getText())) {
					MsgDialog.openInformation(null, "输入提示", "请选择卡有效期");
					return;
				}
		//卡到期日期要求大于当前日期
		try {
			// The parsed date is midnight at the start of the chosen day, so today's date is
			// before the current time and is rejected; tomorrow passes. An unparsable date is only
			// printed and does not stop the add.
			if(new SimpleDateFormat("yyyy-MM-dd").parse(dateTxt.getText()).before(new Date())) {
				MsgDialog.openInformation(null, "输入提示", "卡有效期应大于当前日期，请重新输入");
				return;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}	
		//有制卡文件生成时，生成路径需要选择
		if(makeCardFileCheck.getSelection()){
		    String file = fileText.getText();
            if(StringUtils.isEmpty(file)){
                MsgDialog.openInformation(null, "输入提示", "请选择制卡文件生成的路径");
                return;
            }
		}
		
		//卡号要求输入
		StringBuffer cardNo = new StringBuffer();
		//制卡传需要用到的参数				
		String[] cardNoArry = null;
		//清空制卡页面重新添加数据用到的参数
		Control[] children;		
		// Index 0 is the explicit card-number tab; the index 1 branch asks for a card quantity in
		// numberTxt and creates numbers by count.
		int index = this.typeFolder.getSelectionIndex();		
		if(index == 1) {
			//按数量新增
			if(StringUtils.isEmpty(numberTxt.getText()) || !numberTxt.getText().matches("^[1-9]\\d*$")) {
				MsgDialog.openInformation(null, "输入提示", "请输入卡数量，数量为整数");
				return;
			}
		} else if(index == 0){
			if(oneCardRadio.getSelection()) {
				if(StringUtils.isEmpty(cardNoTxt.getText())) {
					MsgDialog.openInformation(null, "输入提示", "请输入要生成的卡号");
					return;
				} else {
					// With the activation box selected, which is its default, the typed text is
					// used as the complete card number. Otherwise it is appended to the prefix and
					// the product digit: digit "12" with text "0001" gives "96666120001".
					if(setCardNormal.getSelection()){
						cardNo = new StringBuffer(cardNoTxt.getText());
					} else {
						cardNo = new StringBuffer("96666");
						cardNo.append(cftCardProductService.getCardProduction(productCodeCom.getValue()).getCardNumDigit());
						cardNo.append(cardNoTxt.getText());
					}
					// Duplicate check against stored cards, made before anything is generated.
					if(cftCardInfoService.getCardByNum(cardNo.toString()) != null) {
						MsgDialog.openInformation(null, "输入提示", cardNo.toString() + "该卡号已存在，请重新输入");
						return;
					}
					cardNoArry = new String[]{cardNo.toString()};
				}
			} else if(moreCardRadio.getSelection()) {
				String defineCardFile = defineCardFileText.getText();
				if(StringUtils.isEmpty(defineCardFile)) {
					MsgDialog.openInformation(null, "输入提示", "请选择指定卡号的文件");
					return;
				} else {
					try {
						// The helper receives only the product's digit string and adds the "96666"
						// prefix to each entry itself.
						cardNoArry = this.checkDefineCardFile(defineCardFile, cftCardProductService.getCardProduction(productCodeCom.getValue()).getCardNumDigit());
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		if(index == 0) {
			// On the explicit-number tab, a null or empty array means a helper has already
			// reported the problem or an IOException was printed, so the method returns without a
			// further message.
			if(cardNoArry == null || cardNoArry.length == 0) {
				return;
			}
		}
		
		// The template carries the card type looked up from the medium's value, the full product,
		// the use value and the trimmed expiry text; generateCardNum takes it as the shared data
		// for every generated card.
		Card card = new Card();
		card.setCardType(cftCardTypeService.getCardType(mediumCom.getValue()));
		card.setCardProduction(cftCardProductService.getCardProduction(productCodeCom.getValue()));
		card.setUseTypeId(use);
		card.setExpireDate(dateTxt.getText().trim());
		
		int makeCardNum = 0;
		//按数量新增时，需要输入新增的卡数量
		if(index == 1) {
			makeCardNum = Integer.parseInt(numberTxt.getText());// 卡号数量
		} else {
			makeCardNum = cardNoArry.length;
		}
		// Passes 15, which is 20 minus the prefix length, together with the count, the explicit
		// numbers (null when adding by quantity) and the activation flag. The returned numbers are
		// what gets written to the make-card file.
		String[] makeCard = cftCardInfoService.generateCardNum(card, 20 - "96666".length(), makeCardNum,cardNoArry, setCardNormal.getSelection()); // 生成卡号
		if(makeCardFileCheck.getSelection()){
		    try {
                cftCardInfoService.createMakeCardFile(makeCard, fileText.getText());
            } catch (Exception e) {
                e.printStackTrace();
                // A failed file write is reported, but the success message below still shows and
                // the dialog still closes, since the cards were already generated.
                MsgDialog.openInformation(null, "结果", "制卡文件生成出现异常!");
            }
		} 
		MsgDialog.openInformation(null, "结果", "卡号增加成功!");
		
		//生成成功后，重置制卡界面布局
		children = this.container.getChildren();
		for(Control c : children){
			if(c instanceof Text){
				((Text)c).setText("");
			}
			if(c instanceof CMCombo){
				((CMCombo)c).select(0);
			}
			dateTxt.setText("");
		}		
		super.okPressed();
	}

	@Override
	protected Point getInitialSize() {
		// The initial width and height are given in pixels; the RESIZE style set in the
		// constructor lets the user enlarge the dialog from there.
		return new Point(310,400);
	}

}
