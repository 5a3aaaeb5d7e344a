/*
 * Collects the settings for adding a batch of membership cards and the card numbers to add, then
 * saves them. Card numbers come from one of two panels, chosen by the card medium: a virtual-card
 * panel where the user types one number or a numeric range, and a magnetic-card panel that reads a
 * text file whose last line is a signature. okPressed validates the common fields first, builds
 * the card-number list for the chosen medium, and drops numbers that already exist after the user
 * confirms. cardSave then runs the inserts in 200-number chunks on a background Job, so the dialog
 * closes while saving is still in progress.
 */
package com.veldanex.card.dialog;

import com.veldanex.card.view.NewCardView;
import com.veldanex.server.common.ComboItemList;
import com.veldanex.server.common.DatePickerCombo;
import com.veldanex.server.common.Signer;
import com.veldanex.server.po.Card;
import com.veldanex.server.po.CardProduction;
import com.veldanex.server.po.CardType;
import com.veldanex.server.service.CftCardInfoService;
import com.veldanex.server.service.CftCardProductService;
import com.veldanex.server.service.CftCardTypeService;
import com.veldanex.server.service.ServiceFactory;
import com.veldanex.server.util.CommandUtil;
import com.veldanex.server.util.DateUtil;
import com.veldanex.server.util.ThemeUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.math.BigInteger;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MsgDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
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
 * 卡入库
 */
public class CardSaveDialog extends CMDialog {
    private static final String VIPO2O_LOGIN_URL = "申请卡片";
    /**
     * The service objects are fetched once from the singleton factory when the dialog is
     * constructed and are shared by every handler below.
     */
    private ServiceFactory serviceFactory = ServiceFactory.getInstance();
    private CftCardInfoService cftCardInfoService = serviceFactory.getCftCardInfoService();
    private CftCardTypeService cftCardTypeService = serviceFactory.getCftCardTypeService();
    private CftCardProductService cftCardProductService = serviceFactory.getCftCardProductService();
    /**
     * Root composite built in createDialogArea; it stays null until the dialog area has been
     * created, which is why show checks it.
     */
    private CMComposite container;
    private CMCombo productCombo, mediumCombo, useCombo;
    private Link productLink;
    private DatePickerCombo validDateTxt;
    private Button autoActiveBtn;
    /**
     * At most one of these two groups is shown at a time; hiding one sets both its visibility and
     * its GridData exclude flag, so it also gives up its space in the layout.
     */
    private Group virtualDetailGroup, magneticDetailGroup;
    /**
     * Its selected tab index decides in okPressed how virtual card numbers are collected: 0 reads
     * one typed number, 1 builds a numeric range.
     */
    private TabFolder virtualFolder;

    // 虚拟卡:单独录入
    private Composite virtualBatchComp;
    private Text vsCardNoText;
    // 虚拟卡:批量录入
    private CMCombo vbCardNoStyleCombo;
    private Label vbPrefixLabel;
    private Text vbPrefixText, vbCardNoStartText, vbCardNoEndText;
    private Composite isSameCardLengthComp;
    /**
     * When ticked, range numbers are left-padded with zeros to the length of the end-of-range
     * text.
     */
    private Button isSameCardLengthBtn;
    private Label vbSuffixLabel;
    private Text vbSuffixText;
    private Label tempLabel, vbCardNoLabel, isSameCardLengthLabel;

    // 磁条卡 : 批量制
    private Text magneticFileText;
    private Button chooseFileBtn;
    private FileDialog fd;
    private FileDialog batchMakeCardFileFd;
    /**
     * These checkboxes decide whether the prefix and suffix fields are used; an unticked box means
     * an empty prefix or suffix, whatever its field holds.
     */
    private Button prefixCheck;
    private Button suffixCheck;
    public static CardProduction tempProduction;

    public CardSaveDialog(Shell parent) {
        super(parent);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        getShell().setText("卡入库");
        container = new CMComposite(parent, SWT.CENTER, true);
        GridLayout gridLayout = new GridLayout();
        container.setLayout(gridLayout);
        container.setLayoutData(new GridData(GridData.FILL_BOTH));
        container.setBackgroundMode(SWT.INHERIT_FORCE);
        // One GridData instance is shared by the medium, use, auto-activate and date controls; its
        // horizontal span of 2 lets each fill the rest of the three-column row after its label.
        GridData gd2 = new GridData(GridData.FILL_HORIZONTAL);
        gd2.horizontalAlignment = SWT.FILL;
        gd2.horizontalSpan = 2;

        Group baseInfoGroup = new Group(container, SWT.NONE);
        baseInfoGroup.setText("基本信息");
        GridLayout baseInfoGridLayout = new GridLayout();
        // Three columns: label, input, plus one extra cell that only the product row fills, with
        // its link.
        baseInfoGridLayout.numColumns = 3;
        baseInfoGroup.setLayout(baseInfoGridLayout);
        baseInfoGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        Label productLabel = new Label(baseInfoGroup, SWT.NONE);
        productLabel.setText("卡产品");
        ComboItem[] cardProductItems = ComboItemList.getCardProducts();
        productCombo = new CMCombo(baseInfoGroup, SWT.READ_ONLY, cardProductItems, true);
        productCombo.setSize(40, 5);
        productCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        productCombo.select(0);
        // Each mouse press reloads the product list, so products added elsewhere show up, then
        // reselects the value that was chosen before the reload.
        productCombo.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseDown(MouseEvent e) {
                String value = productCombo.getComboItem().getValue();
                productCombo.changeItems(ComboItemList.getCardProducts());
                productCombo.selectValue(value);
            }
        });

        productLink = new Link(baseInfoGroup, SWT.NONE);
        productLink.setText("<a>新增卡产品</a>");
        productLink.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        productLink.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // The static slot is cleared before the product dialog opens, so a non-null value
                // afterwards can only be the product created in this session; it is then selected
                // by matching its id against the combo values.
                NewCardView.tempProduction = null;
                CardProductDialog dialog = new CardProductDialog(getShell(), null, false, true);
                dialog.open();
                if (NewCardView.tempProduction != null) {
                    ComboItem[] tempItems = ComboItemList.getCardProducts();
                    productCombo.changeItems(tempItems);
                    for (int i = 0; i < tempItems.length; i++) {
                        ComboItem item = tempItems[i];
                        if (item.getValue().equals(NewCardView.tempProduction.getId())) {
                            productCombo.select(i);
                        }
                    }
                }
            }
        });

        Label mediumLabel = new Label(baseInfoGroup, SWT.NONE);
        mediumLabel.setText("卡介质");
        ComboItem[] cardMeduimItems = ComboItemList.getCardMediumsOnlyVirtualAndMagnetic();
        mediumCombo = new CMCombo(baseInfoGroup, SWT.READ_ONLY, cardMeduimItems, true);
        mediumCombo.setLayoutData(gd2);
        mediumCombo.select(1);

        Label useLabel = new Label(baseInfoGroup, SWT.NONE);
        useLabel.setText("卡用途");
        ComboItem[] cardUsesItems = ComboItemList.getCardUses();
        useCombo = new CMCombo(baseInfoGroup, SWT.READ_ONLY, cardUsesItems, true);
        useCombo.setLayoutData(gd2);
        useCombo.select(2);

        Label autoActiveLable = new Label(baseInfoGroup, SWT.NONE);
        autoActiveLable.setText("自动激活");
        autoActiveBtn = new Button(baseInfoGroup, SWT.CHECK);
        autoActiveBtn.setLayoutData(gd2);
        autoActiveBtn.setSelection(true);

        Label dateLabel = new Label(baseInfoGroup, SWT.NONE);
        dateLabel.setText("有效期");
        validDateTxt = new DatePickerCombo(baseInfoGroup, SWT.BORDER | SWT.READ_ONLY);
        validDateTxt.setLayoutData(gd2);
        // The expiry date defaults to today plus three years, written as yyyy-MM-dd, the same
        // pattern okPressed parses.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.YEAR, 3);
        validDateTxt.setText(DateUtil.getStringDateAsFormat(calendar.getTime(), "yyyy-MM-dd"));


        virtualDetailGroup = new Group(container, SWT.NONE);
        virtualDetailGroup.setLayout(new GridLayout());
        GridData virtualDetailGD = new GridData(GridData.FILL_HORIZONTAL);
        virtualDetailGD.horizontalSpan=3;
        virtualDetailGroup.setLayoutData(virtualDetailGD);
        virtualDetailGroup.setText("虚拟卡");
        virtualFolder = new TabFolder(virtualDetailGroup, SWT.NONE);
        virtualFolder.setLayout(new GridLayout());
        virtualFolder.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        TabItem virtualSingleTabItem = new TabItem(virtualFolder, SWT.NONE);
        virtualSingleTabItem.setText("指定卡号入库");
        Composite virtualSingleComp = new Composite(virtualFolder, SWT.NONE);
        virtualSingleComp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        virtualSingleComp.setLayout(new GridLayout(2, false));

        Label vsCardNoLabel = new Label(virtualSingleComp, SWT.NONE);
        vsCardNoLabel.setText("卡号");
        vsCardNoText = new Text(virtualSingleComp, SWT.BORDER);
        vsCardNoText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        Label virtualSingleTip = new Label(virtualSingleComp, SWT.WRAP);
        virtualSingleTip.setText("提示：自定义卡号（如:卡号007）完成一张虚拟会员卡的创建。完成后，在卡管理列表页面可将该虚拟卡分配给会员张三消费使用。");
        virtualSingleTip.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_RED));
        GridData virtualSingleTipGD = new GridData(GridData.CENTER, GridData.CENTER, true, false);
        virtualSingleTipGD.horizontalSpan = 2;
        virtualSingleTip.setLayoutData(virtualSingleTipGD);
        virtualSingleTabItem.setControl(virtualSingleComp);

        TabItem virtualBatchTabItem = new TabItem(virtualFolder, SWT.NONE);
        virtualBatchTabItem.setText("批量入库");
        virtualBatchComp = new Composite(virtualFolder, SWT.NONE);
        virtualBatchComp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        // Four columns: the range row is label, start, dash and end; the next row is prefix
        // checkbox, prefix text, suffix checkbox and suffix text.
        virtualBatchComp.setLayout(new GridLayout(4, false));

        // 卡号区间
        vbCardNoLabel = new Label(virtualBatchComp, SWT.NONE);
        vbCardNoLabel.setText("卡号区间");
        vbCardNoStartText = new Text(virtualBatchComp, SWT.BORDER);
        vbCardNoStartText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        tempLabel = new Label(virtualBatchComp, SWT.CENTER);
        tempLabel.setText(" - ");
        vbCardNoEndText = new Text(virtualBatchComp, SWT.BORDER);
        vbCardNoEndText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        // 固定前缀和后缀
        prefixCheck = new Button(virtualBatchComp, SWT.CHECK);
        prefixCheck.setText("前缀");
        vbPrefixText = new Text(virtualBatchComp, SWT.BORDER);
        // Stays read-only until the prefix checkbox is ticked; the listener in initListener
        // toggles it, and the suffix field works the same way.
        vbPrefixText.setEditable(false);
        suffixCheck = new Button(virtualBatchComp, SWT.CHECK);
        suffixCheck.setText("后缀");
        vbSuffixText = new Text(virtualBatchComp, SWT.BORDER);
        vbSuffixText.setEditable(false);

        // 是否保持卡号长度一致
        isSameCardLengthComp = new Composite(virtualBatchComp, SWT.NONE);
        GridData isSameCardLengthGD = new GridData(GridData.FILL_HORIZONTAL);
        isSameCardLengthGD.horizontalSpan = 4;
        isSameCardLengthComp.setLayoutData(isSameCardLengthGD);
        isSameCardLengthComp.setLayout(new GridLayout(2, false));
        isSameCardLengthBtn = new Button(isSameCardLengthComp, SWT.CHECK);
        isSameCardLengthBtn.setText("保持固定卡号长度(左侧补0)");
        isSameCardLengthBtn.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        // Zero padding is on by default, so a range such as 7 to 120 yields 007 through 120.
        isSameCardLengthBtn.setSelection(true);

        Label virtualBatchTip = new Label(virtualBatchComp, SWT.WRAP);
        virtualBatchTip.setText("提示：通过设定批量卡号规则指定完成多张虚拟会员卡的创建。完成后，在卡管理列表页面将虚拟卡分配给多个会员使用。");
        virtualBatchTip.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_RED));
        GridData virtualBatchTipGD = new GridData(GridData.CENTER, GridData.CENTER, true, false);
        virtualBatchTipGD.horizontalSpan = 4;
        virtualBatchTip.setLayoutData(virtualBatchTipGD);

        ThemeUtil.setInputWidgetBgColor(virtualFolder);
        virtualBatchTabItem.setControl(virtualBatchComp);

        magneticDetailGroup = new Group(container, SWT.NONE);
        magneticDetailGroup.setLayout(new GridLayout(4, false));
        GridData magneticDetailGD = new GridData(GridData.FILL_HORIZONTAL);
        magneticDetailGD.horizontalSpan = 3;
        magneticDetailGroup.setLayoutData(magneticDetailGD);
        magneticDetailGroup.setText("磁条卡");
        GridData gd4 = new GridData(GridData.FILL_HORIZONTAL);
        gd4.horizontalSpan = 4;
        Label magneticTipLable = new Label(magneticDetailGroup, SWT.WRAP);
        magneticTipLable.setText("亲爱的星云用户，您好！如果您准备进行会员卡管理，还没有领取星云制卡文件，请确认完成星云商户入驻注册成功并审核通过后，" +
                "通过以下链接点击，申请属于您独有的会员卡号制卡文件。\r\n申请点击链接：");
        magneticTipLable.setLayoutData(gd4);
        Color red = new Color(container.getDisplay(), 255, 38, 44);
        magneticTipLable.setForeground(red);
        final Link makeCardLink = new Link(magneticDetailGroup, SWT.NONE);
        makeCardLink.setText("<a>申请卡片</a>");
        makeCardLink.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent event) {
                // Opens the card-application page by running a workbench command, passing a tab
                // index parameter inside the command string.
                CommandUtil.executeCommand("com.veldanex.help.handlers.ValueAddedServiceHandler(valueAddedDialog.tabItemIndex=2)");
            }
        });
        makeCardLink.setLayoutData(gd4);

        Label uploadFileLabel = new Label(magneticDetailGroup, SWT.NONE);
        uploadFileLabel.setText("上传入库文件");
        magneticFileText = new Text(magneticDetailGroup, SWT.BORDER);
        // Read-only, so the file path can only be set through the file dialog below.
        magneticFileText.setEditable(false);
        magneticFileText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        chooseFileBtn = new Button(magneticDetailGroup, SWT.NONE);
        chooseFileBtn.setText("选择");
        ThemeUtil.renderButton(chooseFileBtn, "选择");
        batchMakeCardFileFd = new FileDialog(magneticDetailGroup.getShell());
        batchMakeCardFileFd.setText("文件保存路径");
        batchMakeCardFileFd.setFilterExtensions(new String[]{"*.txt"});
        chooseFileBtn.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                // The starting folder is reset on every open, so the dialog does not reopen in the
                // folder picked last time.
                batchMakeCardFileFd.setFilterPath("C:/");
                String saveFile = batchMakeCardFileFd.open();
                // A cancelled dialog returns null, which leaves the current path unchanged.
                if (StringUtils.isNotEmpty(saveFile)) {
                    File directory = new File(saveFile);
                    magneticFileText.setText(directory.getPath());
                }
            }
        });

        fd = new FileDialog(magneticDetailGroup.getShell());
        fd.setText("文件保存路径");
        fd.setFilterExtensions(new String[]{"*.txt"});

        // Listeners are attached only after all the widgets they reference have been created.
        initListener();
        // 默认显示磁条卡区域
        virtualDetailGroup.setVisible(false);
        magneticDetailGroup.setVisible(true);
        ((GridData) virtualDetailGroup.getLayoutData()).exclude = true;
        ((GridData) magneticDetailGroup.getLayoutData()).exclude = false;
        // Relayout is needed after changing the exclude flags, otherwise the hidden group keeps
        // its space.
        magneticDetailGroup.getParent().layout();

        return container;
    }

    /**
     * Wires the prefix and suffix checkboxes to their text fields and the medium combo to the
     * panel switch; call it only after createDialogArea has built those widgets.
     */
    private void initListener() {
        prefixCheck.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                vbPrefixText.setEditable(prefixCheck.getSelection());
                // A null background restores the platform default, so an unticked field looks
                // disabled again.
                vbPrefixText.setBackground(prefixCheck.getSelection() ? Display.getDefault().getSystemColor(SWT.COLOR_WHITE) : null);
                if (prefixCheck.getSelection())
                    vbPrefixText.setFocus();
            }
        });

        suffixCheck.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                vbSuffixText.setEditable(suffixCheck.getSelection());
                vbSuffixText.setBackground(suffixCheck.getSelection() ? Display.getDefault().getSystemColor(SWT.COLOR_WHITE) : null);
                if (suffixCheck.getSelection())
                    vbSuffixText.setFocus();
            }
        });

        mediumCombo.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                // The combo value is a card type key, which virtualBatchGroupShow resolves to a
                // type code.
                String select = mediumCombo.getComboItem().getValue();
                virtualBatchGroupShow(select);
            }
        });
    }

    /**
     * Looks up the card type for the given combo value and shows the panel that matches its code;
     * any other code leaves both groups as they were but still relays out the parent.
     */
    private void virtualBatchGroupShow(String select) {
        CardType cardType = cftCardTypeService.getCardType(select);
        // Both visibility and exclude are switched so the hidden group neither paints nor takes
        // layout space.
        if ("MT_VIRTUAL".equals(cardType.getCode())) {
            virtualDetailGroup.setVisible(true);
            magneticDetailGroup.setVisible(false);
            ((GridData) virtualDetailGroup.getLayoutData()).exclude = false;
            ((GridData) magneticDetailGroup.getLayoutData()).exclude = true;
        } else if ("MT_MAGNETIC".equals(cardType.getCode())) {
            virtualDetailGroup.setVisible(false);
            magneticDetailGroup.setVisible(true);
            ((GridData) virtualDetailGroup.getLayoutData()).exclude = true;
            ((GridData) magneticDetailGroup.getLayoutData()).exclude = false;
        }
        virtualDetailGroup.getParent().layout();
    }

    /**
     * Makes the dialog content visible again; it does nothing before createDialogArea has run or
     * after the dialog has been disposed.
     */
    public void show() {
        if (container != null && !container.isDisposed()) {
            container.setVisible(true);
        }
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {

        // 创建确定按钮
        createButton(parent, IDialogConstants.OK_ID, "新增", true);
        // 创建取消按钮
        createButton(parent, IDialogConstants.CANCEL_ID, "取消", false);
    }

    /**
     * Validates in a fixed order, product, medium, use, then expiry date; the first failure shows
     * a message and returns, which keeps the dialog open. The dialog closes via super.okPressed
     * only after a save has been scheduled or a save error has been reported, or when the medium
     * is neither virtual nor magnetic.
     */
    @Override
    protected void okPressed() {
        // The combo values are captured here and passed to cardSave later, so the selection that
        // was validated is the one that gets saved.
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

        if (StringUtils.isEmpty(validDateTxt.getText())) {
            MsgDialog.openInformation(null, "输入提示", "请选择卡有效期");
            return;
        }else {
            try {
                // The date is parsed as midnight of that day, so picking today fails the
                // before-now check at any later time that day; only future dates pass. A
                // ParseException is printed and validation carries on.
                Date validateDate=new SimpleDateFormat("yyyy-MM-dd").parse(validDateTxt.getText());
                if(validateDate.before(new Date())){
                    MsgDialog.openInformation(null, "输入提示", "卡有效期应大于当前日期，请重新输入");
                    return;
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        String cardMedium = mediumCombo.getComboItem().getValue();
        // The medium value is resolved to a card type, and its code chooses between the virtual
        // and magnetic paths.
        CardType cardType = cftCardTypeService.getCardType(cardMedium);

        // 虚拟卡
        if ("MT_VIRTUAL".equals(cardType.getCode())) {
            List<String> cardNoList = new ArrayList<String>();
            // Tab 0 is single entry and tab 1 is a range; with any other index no case runs and
            // cardSave gets an empty list.
            int folderIndex = virtualFolder.getSelectionIndex();
            switch (folderIndex) {
                case 0: {
                    String cardNo = vsCardNoText.getText();
                    // The number must be non-empty and digits only; an empty string would match
                    // the pattern, so the explicit emptiness check is the one that rejects it.
                    if (!StringUtils.isEmpty(cardNo) && cardNo.matches("[0-9]*")) {
                        // An existing card with the same number blocks the insert and puts focus
                        // back on the field to correct it.
                        if (cftCardInfoService.getCardByNum(cardNo) != null) {
                            MsgDialog.openInformation(null, "卡入库提示", cardNo.toString() + "该卡号已存在，请重新输入");
                            vsCardNoText.setFocus();
                            return;
                        }
                        cardNoList.add(cardNo);
                    } else {
                        MsgDialog.openInformation(null, "卡入库提示", "卡号不能为空,格式应为数字类型");
                        vsCardNoText.setFocus();
                        return;
                    }
                    break;
                }
                case 1: {
                    String cardPrefix = "";
                    String cardSuffix = "";

                    // Prefix and suffix are validated only when their checkbox is ticked;
                    // otherwise they stay empty strings.
                    if (prefixCheck.getSelection()) {
                        cardPrefix = vbPrefixText.getText();
                        if (StringUtils.isEmpty(cardPrefix) || !cardPrefix.matches("[0-9]*")) {
                            MsgDialog.openInformation(null, "卡入库提示", "卡前缀不能为空,格式应为数字类型");
                            vbPrefixText.setFocus();
                            return;
                        }
                    }
                    if (suffixCheck.getSelection()) {
                        cardSuffix = vbSuffixText.getText();
                        if (StringUtils.isEmpty(cardSuffix) || !cardSuffix.matches("[0-9]*")) {
                            MsgDialog.openInformation(null, "卡入库提示", "卡后缀不能为空,格式应为数字类型");
                            vbSuffixText.setFocus();
                            return;
                        }
                    }
                    String cardNoStart = vbCardNoStartText.getText();
                    // Start and end must both be plain digit strings; BigInteger is used so
                    // numbers longer than a long can hold still work.
                    if (!StringUtils.isEmpty(cardNoStart) && cardNoStart.matches("^\\d+$")) {  //整数
                        String cardNoEnd = vbCardNoEndText.getText();
                        if (!StringUtils.isEmpty(cardNoEnd) && cardNoEnd.matches("^\\d+$")) {
                            // Start greater than end is rejected; start equal to end gives a
                            // single number.
                            if (new BigInteger(cardNoStart).compareTo(new BigInteger(cardNoEnd)) > 0) {
                                MsgDialog.openInformation(null, "输入提示", "卡号起始区间不能大于卡号结束区间");
                                vbCardNoStartText.forceFocus();
                                return;
                            }
                            StringBuffer comfirmMsg = new StringBuffer();
                            BigInteger start = new BigInteger(cardNoStart);
                            BigInteger end = new BigInteger(cardNoEnd);
                            for (BigInteger i = start; i.compareTo(end) <= 0; i = i.add(BigInteger.ONE)) {
                                // Each number is prefix + value + suffix. Example: prefix 88,
                                // range 7 to 120, padding on: width is the length of "120", i.e.
                                // 3, giving 88007 through 88120, 114 numbers; with padding off the
                                // first one is 887.
                                String cardNoTemp = cardPrefix + (isSameCardLengthBtn.getSelection() ? StringUtils.leftPad(i + "", cardNoEnd.length(), '0') : i) + cardSuffix;
                                cardNoList.add(cardNoTemp);
                            }
                            comfirmMsg.append("您将要创建 " + cardNoList.size() + " 个卡号");
                            // The lookup's elapsed milliseconds are written to standard output.
                            long s = System.currentTimeMillis();
                            List<Card> haveCardList=cftCardInfoService.getCardByNumList(cardNoList);
                            long e= System.currentTimeMillis();
                            System.out.println("++++++++++++: "+(e-s));
                            // If the number of existing cards equals the number requested,
                            // everything is already present and nothing is saved.
                            if (haveCardList != null && haveCardList.size()==cardNoList.size()) {
                                MsgDialog.openInformation(null, "虚拟卡入库", "您要入库的卡号全部重复，在系统中已存在，不能执行入库操作.");
                                return;
                            }
                            // The confirm dialog starts 150 pixels high and grows 20 per listed
                            // duplicate; at most 10 are listed, so it reaches at most 350.
                            int dialogHeight=150;
                            if (haveCardList != null && haveCardList.size() > 0 ) {
                                comfirmMsg.append("\r\n其中，有 "+haveCardList.size()+" 个卡号已存在，不能再次入库，如下:");
                                for (int i = 0; i < haveCardList.size(); i++) {
                                    Card card = haveCardList.get(i);
                                    // Removes the first list entry equal to the existing card's
                                    // number, so only new numbers reach cardSave.
                                    cardNoList.remove(card.getCardNum());
                                    // Only the first ten duplicates are listed; at the eleventh a
                                    // single note suggesting a new batch is appended instead.
                                    if(i<10) {
                                        comfirmMsg.append("\r\n\t卡号:" + card.getCardNum());
                                        dialogHeight+=20;
                                    }
                                    else if(i==10) {
                                        comfirmMsg.append("\r\n由于重复卡号过多，建议您重新制卡入库.");
                                    }
                                }
                            }
                            comfirmMsg.append("\r\n确认执行卡入库操作？");

                            // Declining returns before anything is saved and leaves the dialog
                            // open.
                            boolean confirm = MsgDialog.openConfirmWithSize(null, "虚拟卡入库", comfirmMsg.toString(),400,dialogHeight);
                            if (!confirm) {
                                return;
                            }
                        } else {
                            MsgDialog.openInformation(null, "卡入库提示", "卡号结束区间不能为空,格式应为数字类型");
                            vbCardNoEndText.setFocus();
                            return;
                        }
                    } else {
                        MsgDialog.openInformation(null, "卡入库提示", "卡号起始区间不能为空,格式应为数字类型");
                        vbCardNoStartText.setFocus();
                        return;
                    }
                }
            }
            try {
                // cardSave only schedules the background job, so this catch sees just errors
                // raised while building the card template and scheduling.
                cardSave(cardNoList, meduimCom.getValue(), productCodeCom.getValue(), use, validDateTxt.getText());
            } catch (Exception e) {
                e.printStackTrace();
                MsgDialog.openError(null, "虚拟卡入库", "卡入库异常");
            }
        }
        // 磁条卡
        else if ("MT_MAGNETIC".equals(cardType.getCode())) {
            String fileName = magneticFileText.getText();
            if (StringUtils.isEmpty(fileName)) {
                MsgDialog.openInformation(null, "磁条卡入库", "请选择入库文件");
                return;
            } else {
                // The extension is the text after the last dot, compared case-insensitively; a
                // name with no dot compares the whole name.
                String fileType = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());
                if (!"txt".equals(fileType.toLowerCase())) {
                    MsgDialog.openInformation(null, "磁条卡入库", "入库文件格式不正确，应为txt文件");
                    return;
                }
                try {
                    // A false result means validation failed or the user declined, so the dialog
                    // stays open; an exception is reported and the dialog still closes.
                    if (!magneticCardSave(fileName, meduimCom.getValue(), productCodeCom.getValue(), use, validDateTxt.getText())) {
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    MsgDialog.openError(null, "磁条卡入库", "卡入库异常");
                }
            }
        }

        // Reached after a save is scheduled or an error is reported, and it closes the dialog.
        super.okPressed();

    }

    /**
     * Reads the card file, checks its signature, removes numbers that already exist, asks for
     * confirmation and then schedules the save. Returns true only when saving has been scheduled.
     */
    private boolean magneticCardSave(String fileName, String meduimCode, String productCode, String use, String validDate) throws Exception {
        String msgTitle = "磁条卡入库";
        String msgContent = "磁条卡入库文件不正确，请联系星云管理员";

        // Every line except the last is a card number, and the last line is the signature over
        // those numbers.
        List<String> lineList = readMagneticCardSaveFile(fileName);
        if (lineList == null || lineList.size() < 2) {  //简单检验 最后的数字签名
            MsgDialog.openInformation(null, msgTitle, msgContent);
            return false;
        }

        // 每个卡号的最后一位拼成摘要，用文件最后一行的签名校验
        StringBuffer digest = new StringBuffer();
        for(int i=0; i<lineList.size()-1; i++) {
            String cardno = lineList.get(i);
            digest.append(cardno.substring(cardno.length()-1,cardno.length()));
        }

        // A file whose signature does not verify against the digest is rejected with the same
        // message as a malformed file.
        if (!Signer.getInstance().verify(digest.toString(), lineList.get(lineList.size() - 1))) {
            MsgDialog.openInformation(null, msgTitle, msgContent);
            return false;
        }

        // subList is a view over lineList, so the removals below also shrink lineList.
        List<String> cardNoList = lineList.subList(0, lineList.size() - 1);
        StringBuffer comfirmMsg = new StringBuffer();
        comfirmMsg.append("您将要创建 " + cardNoList.size() + " 个卡号");
        // Duplicate handling matches the virtual range path: abort if all numbers exist, otherwise
        // list up to ten and drop them from the list.
        List<Card> haveCardList = cftCardInfoService.getCardByNumList(cardNoList);
        if (haveCardList != null && haveCardList.size() == cardNoList.size()) {
            MsgDialog.openInformation(null, "磁条卡入库", "您要入库的卡号全部重复，在系统中已存在，不能执行入库操作.");
            return false;
        }
        int dialogHeight = 150;
        if (haveCardList != null && haveCardList.size() > 0) {
            comfirmMsg.append("\r\n其中，有 " + haveCardList.size() + " 个卡号已存在，不能再次入库，如下:");
            for (int i = 0; i < haveCardList.size(); i++) {
                Card card = haveCardList.get(i);
                // Removes the first entry equal to the existing card's number from the view and
                // its backing list.
                cardNoList.remove(card.getCardNum());
                if (i < 10) {
                    comfirmMsg.append("\r\n\t卡号:" + card.getCardNum());
                    dialogHeight += 20;
                } else if (i == 10) {
                    comfirmMsg.append("\r\n由于重复卡号过多，建议您重新制卡入库.");
                }
            }
        }
        comfirmMsg.append("\r\n确认执行卡入库操作？");
        // Declining returns false, so okPressed leaves the dialog open.
        boolean confirm = MsgDialog.openConfirmWithSize(null, "虚拟卡入库", comfirmMsg.toString(),400,dialogHeight);
        if (!confirm) {
            return false;
        }
        // Only numbers that are not already in the system reach the save.
        cardSave(cardNoList, meduimCode, productCode, use, validDate);
        return true;
    }

    /**
     * Builds one Card template from the chosen type, product, use and trimmed expiry date, then
     * saves the numbers in chunks on a user-visible Job; it returns right after scheduling, before
     * any card is stored.
     */
    private void cardSave(List<String> cardNoList, String meduimCode, String productCode, String use, String validDate) throws Exception {
        try {
            CardType cardType = cftCardTypeService.getCardType(meduimCode);
            CardProduction cardProduction = cftCardProductService.getCardProduction(productCode);
            final Card card = new Card();
            card.setCardType(cardType);
            card.setCardProduction(cardProduction);
            card.setUseTypeId(use);
            card.setExpireDate(validDate.trim());
            // The checkbox state is read here on the UI thread, since SWT widgets may not be
            // touched from the Job's worker thread.
            final boolean selection=autoActiveBtn.getSelection();

            Job job = new Job("卡入库") {
                protected IStatus run(IProgressMonitor monitor) {
                    // Numbers are saved 200 per service call; each chunk is a view over
                    // cardNoList.
                    int perLen = 200;
                    List<String>[] cardNoListArray = splitCartNoList(cardNoList, perLen);
                    // Total work equals the chunk count, and each saved chunk adds one unit.
                    monitor.beginTask("卡入库", cardNoListArray.length);
                    monitor.subTask("正在执行卡入库操作...");
                    int i = 0;
                    for (List<String> l : cardNoListArray) {
                        cftCardInfoService.virtualCardSave(l, card, selection);
                        i++;
                        // The count shown is capped at the list size: for 450 numbers it reads
                        // 200/450, 400/450, then 450/450.
                        monitor.subTask("已入库:" + Math.min(i * perLen, cardNoList.size()) + "/" + cardNoList.size());
                        monitor.worked(1);
                    }
                    monitor.done();
                    // The completion message is posted to the UI thread because the job runs off
                    // it; it is shown even when the list was empty and no chunk was saved.
                    Display.getDefault().asyncExec(new Runnable() {
                        @Override
                        public void run() {
                            MsgDialog.openInformation(null,  "卡入库", "卡入库完成！");
                        }
                    });
                    return Status.OK_STATUS;
                }
            };
            // A user job, so the platform shows its progress to the user instead of running it
            // silently.
            job.setUser(true);
            job.schedule();

        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Returns every line of the file as read, with no trimming or skipping of blank lines, in the
     * platform default charset; an empty file yields an empty list, which the caller rejects.
     */
    private List<String> readMagneticCardSaveFile(String fileName) throws IOException {
        List<String> lineList = new ArrayList<String>();
        File file = new File(fileName);
        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader(file));
            String line = "";
            // readLine drops the line terminators, so each entry is just the line text.
            while ((line = br.readLine()) != null) {
                lineList.add(line);
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            // The reader is closed even when reading fails; the read error itself was already
            // printed and rethrown.
            if (br != null) {
                br.close();
            }
        }
        return lineList;
    }

    @Override
    protected Point getInitialSize() {
        // at least 520 high, taller where the notice wraps to more lines than that leaves room for
        int width = super.getInitialSize().x;
        // The shell's preferred height is computed at the default width, so wrapping labels report
        // their real height.
        return new Point(width, Math.max(520, getShell().computeSize(width, SWT.DEFAULT, true).y));
    }

    /**
     * Splits the list into consecutive views of at most perLen entries, in order; an empty list
     * gives an empty array.
     */
    private List<String>[] splitCartNoList(List<String> cardNoList, int perLen) {
        // The chunk count is the ceiling of size over perLen, e.g. 450 and 200 give 3.
        int size = Double.valueOf(Math.ceil((double) cardNoList.size() / perLen)).intValue();
        List<String>[] array = new List[size];
        for (int i = 0; i < size; i++) {
            int toIdx = (i + 1) * perLen;
            if (toIdx > cardNoList.size()) {
                toIdx = cardNoList.size();
            }
            // The last chunk is cut at the list end: for 450 the ranges are 0 to 200, 200 to 400
            // and 400 to 450.
            array[i] = cardNoList.subList(i * perLen, toIdx);
        }
        return array;
    }
}
