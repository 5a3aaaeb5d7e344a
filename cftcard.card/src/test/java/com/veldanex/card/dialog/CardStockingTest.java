/*
 * Drives the 卡入库 dialog, NewCardView and NewCardDialog through their widgets, then checks the
 * cards, accounts and messages that result. Each test starts from cleared data with one product
 * whose id is kept in pid. It opens its dialog or view, fills fields by widget index, fires 新增
 * asynchronously and reads each message box by title through UI.ok. Results come back through
 * cards(), which lists every card as number:status in number order. Views opened through view()
 * are remembered, so cleanUp can hide them after closing stray shells.
 */
package com.veldanex.card.dialog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.CMCombo;
import org.eclipse.swt.widgets.CMComposite;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.veldanex.card.uitest.Db;
import com.veldanex.card.uitest.UI;
import com.veldanex.server.util.MD5Util;

/** 卡入库 (CardSaveDialog), NewCardView and NewCardDialog: stocking and creating cards. */
class CardStockingTest {
    /**
     * Filled by view() and emptied of pages by cleanUp, so no test leaves a view open on the
     * shared page.
     */
    private final List<IViewPart> views = new ArrayList<>();
    private String pid;

    @BeforeEach
    void data() {
        Db.clear();
        pid = Db.product("金卡", "12");
    }

    @AfterEach
    void cleanUp() {
        UI.closeStrayShells();
        UI.sync(() -> views.forEach(v -> v.getSite().getPage().hideView(v)));
    }

    @Test
    void virtualSingleCardIsStockedActivated() throws Exception {
        fire(UI.sync(() -> { // ContributionItem1's 新增卡 is the last one of the 卡片管理 menu
            Menu m = Arrays.stream(window().getMenuBar().getItems()).filter(i -> i.getText().equals("卡片管理"))
                    .findFirst().get().getMenu();
            // Sending SWT.Show makes the menu build its dynamically contributed items before they
            // are searched.
            m.notifyListeners(SWT.Show, new Event());
            // reduce((a, b) -> b) keeps the last item whose text matches, skipping any earlier
            // item with the same text.
            return Arrays.stream(m.getItems()).filter(i -> i.getText().equals("新增卡")).reduce((a, b) -> b).get();
        }), SWT.Selection);
        Shell s = product(UI.waitForShell("卡入库"));
        // Defaults when the dialog opens: the medium combo shows 磁条卡, only its group is visible,
        // and the expiry is today plus three years.
        assertEquals("磁条卡", UI.sync(() -> combo(s, 1).getText()));
        assertTrue(UI.sync(() -> group(s, "磁条卡").isVisible() && !group(s, "虚拟卡").isVisible()));
        assertEquals(LocalDate.now().plusYears(3).toString(), UI.sync(() -> text(s, 0).getText()));
        virtual(s);
        assertTrue(UI.sync(() -> group(s, "虚拟卡").isVisible() && !group(s, "磁条卡").isVisible()));
        set(s, 1, "700001");
        stock(s, false);
        // With 自动激活 left on, the single card gets status 0 and an account row keyed by its card
        // number.
        assertEquals("700001:0", cards());
        // The stored password equals MD5Util.sign("123456"), so a virtual card is stocked with
        // that password already hashed, and its account starts at 0.00.
        assertEquals(pid + " 1 2 " + LocalDate.now().plusYears(3) + " " + MD5Util.sign("123456") + " 0.00", Db.value(
                "SELECT CONCAT_WS(' ', PRODUCTION_CODE, MEDIA_TYPE_ID, USE_TYPE_ID, EXPIRE_DATE, CARD_PWD, AMOUNT)"
                        + " FROM CFT_CARD JOIN CFT_ACCOUNT ON ACCOUNT_NO = CARD_NUM"));
    }

    @Test
    void virtualBatchFromCardInfoViewIsStockedPadded() throws Exception {
        Shell w = view("com.veldanex.card.view.CardInfoView");
        // The first visible button that carries an image is taken as the view's stocking button.
        fire(UI.sync(() -> UI.find(w, Button.class, b -> b.getImage() != null && b.isVisible()).get(0)), SWT.Selection);
        Shell s = product(UI.waitForShell("卡入库"));
        virtual(s);
        check(s, "", false); // 自动激活
        batch(s, "8", "10");
        // The fixed-length option is on by default, so start 8 is left-padded with 0 to the two
        // digits of end 10, giving 08, 09 and 10.
        assertTrue(stock(s, true).contains("您将要创建 3 个卡号"));
        assertEquals("08:1,09:1,10:1", cards());
        // With activation off, the cards get status 1 and no account rows are made.
        assertEquals(0L, Db.value("SELECT COUNT(*) FROM CFT_ACCOUNT"));

        Shell t = saveDialog();
        virtual(t);
        batch(t, "6222000000000099", "6222000000000101"); // card numbers of 16 digits
        assertTrue(stock(t, true).contains("您将要创建 3 个卡号"));
        // A fresh dialog has 自动激活 on again, so the three 16-digit numbers get status 0 while the
        // earlier cards keep status 1.
        assertEquals("08:1,09:1,10:1,6222000000000099:0,6222000000000100:0,6222000000000101:0", cards());
    }

    @Test
    void batchNumbersTakePrefixAndSuffixAndItsInputsAreChecked() throws Exception {
        Shell s = saveDialog();
        virtual(s);
        batch(s, "", "");
        check(s, "前缀", true);
        // The messages appear in checking order: prefix, suffix, start, end, then the range order.
        assertTrue(ok(s, "卡入库提示").contains("卡前缀不能为空"));
        set(s, 4, "1a");
        // A prefix that is not all digits is refused with the same message as an empty one.
        assertTrue(ok(s, "卡入库提示").contains("卡前缀不能为空"));
        set(s, 4, "12");
        check(s, "后缀", true);
        assertTrue(ok(s, "卡入库提示").contains("卡后缀不能为空"));
        set(s, 5, "9");
        assertTrue(ok(s, "卡入库提示").contains("卡号起始区间不能为空"));
        set(s, 2, "11");
        set(s, 3, "x");
        // A non-numeric end value is reported as empty, like the prefix before it.
        assertTrue(ok(s, "卡入库提示").contains("卡号结束区间不能为空"));
        set(s, 3, "10");
        // A start above the end is refused under a different title, 输入提示.
        assertTrue(ok(s, "输入提示").contains("卡号起始区间不能大于卡号结束区间"));
        set(s, 2, "8");
        check(s, "保持固定卡号长度(左侧补0)", false);
        assertTrue(stock(s, true).contains("您将要创建 3 个卡号"));
        // With padding off, prefix 12 and suffix 9 around 8, 9 and 10 give 1289, 1299 and 12109;
        // cards() sorts them as text, so 12109 comes first.
        assertEquals("12109:0,1289:0,1299:0", cards());
    }

    @Test
    void existingNumbersAreRefusedOrSkipped() throws Exception {
        Db.card("01", pid, "1", "1", null);
        Db.card("02", pid, "1", "1", null);
        Shell s = saveDialog();
        virtual(s);
        // Checked before anything is typed, so an empty single number is refused first.
        assertTrue(ok(s, "卡入库提示").contains("卡号不能为空"));
        set(s, 1, "7a");
        assertTrue(ok(s, "卡入库提示").contains("卡号不能为空"));
        set(s, 1, "02");
        assertTrue(ok(s, "卡入库提示").contains("02该卡号已存在"));
        batch(s, "1", "02");
        // Range 1 to 02 pads 1 to 01, and both numbers already exist, so nothing is stocked.
        assertTrue(ok(s, "虚拟卡入库").contains("全部重复"));
        set(s, 3, "03");
        String confirm = stock(s, true);
        // Widening the end to 03 lists the two existing numbers in the confirm; only 03 is then
        // created.
        assertTrue(confirm.contains("有 2 个卡号已存在") && confirm.contains("卡号:01") && confirm.contains("卡号:02"), confirm);
        // The two cards that already existed keep their status 1.
        assertEquals("01:1,02:1,03:0", cards());
    }

    @Test
    void magneticFilesAreRefusedAndTheApplyLinkIsReported() throws Exception {
        Shell s = saveDialog();
        assertTrue(UI.sync(() -> { // 选择 lies within the visible area of each of its parents, up to the dialog
            Button b = button(s, "选择");
            // Walks from the button's parent up to the dialog shell itself, mapping the button
            // bounds into each ancestor's coordinates; any clipping by an ancestor's client area
            // makes the check fail.
            for (Composite p = b.getParent(); p != s.getParent(); p = p.getParent()) {
                Rectangle r = s.getDisplay().map(b.getParent(), p, b.getBounds());
                if (!p.getClientArea().intersection(r).equals(r)) {
                    return false;
                }
            }
            return true;
        }));
        // File checks in order: none chosen, not a txt file, then content the dialog refuses.
        assertTrue(ok(s, "磁条卡入库").contains("请选择入库文件"));
        set(s, 6, "cards.csv");
        assertTrue(ok(s, "磁条卡入库").contains("应为txt文件"));
        set(s, 6, file("9001", "9002", "SIGNATURE").getPath());
        assertTrue(ok(s, "磁条卡入库").contains("磁条卡入库文件不正确"));
        fire(UI.sync(() -> UI.find(s, Link.class, l -> l.getText().contains("申请卡片")).get(0)), SWT.Selection);
        // The test expects the link to report a 命令 message containing 未定义.
        assertTrue(UI.ok("命令").contains("未定义"));
        assertEquals("", cards());
    }

    @Test
    void expiryMustBeAfterToday() throws Exception {
        Shell s = saveDialog();
        // An empty date, today and yesterday are each refused; only a date after today passes.
        for (String date : new String[] { "", LocalDate.now().toString(), LocalDate.now().minusDays(1).toString() }) {
            set(s, 0, date);
            assertTrue(ok(s, "输入提示").contains(date.isEmpty() ? "请选择卡有效期" : "卡有效期应大于当前日期"));
        }
        assertEquals("", cards());
    }

    @Test
    void productAddedThroughTheLinkIsSelected() throws Exception {
        Shell s = saveDialog();
        addProduct(s);
        // After the product is added through the link, combo 0 shows it as the selection.
        assertEquals("新品", UI.sync(() -> combo(s, 0).getComboItem().getText()));
    }

    @Test
    void newCardViewCreatesTypedAndFileNumbers() throws Exception {
        Db.card("x1", pid, "1", "1", null);
        Composite v = newCardView();
        UI.sync(() -> {
            combo(v, 0).selectValue(pid);
            // Selection is sent by hand because selectValue alone fires no listener, and the
            // listener is what fills text 0 with a generated number.
            combo(v, 0).notifyListeners(SWT.Selection, new Event());
        });
        // The expected number is built from pieces so the run of 17 zeros stays readable.
        assertEquals("9666612" + "0".repeat(17) + "2", UI.sync(() -> text(v, 0).getText()));
        set(v, 1, LocalDate.now().plusYears(1).toString());
        set(v, 2, "700001");
        assertTrue(newCard(v, "结果").contains("卡号增加成功!"));
        radio(v, "卡号文件");
        set(v, 1, LocalDate.now().plusYears(1).toString());
        set(v, 3, file("1", "2").getPath());
        assertTrue(newCard(v, "结果").contains("卡号增加成功!"));
        assertEquals("700001:0,96666121:0,96666122:0,x1:1", cards());
    }

    @Test
    void newCardViewRefusesMissingOrWrongInput() throws Exception {
        Db.card("700001", pid, "1", "1", null);
        Composite v = newCardView();
        String[] expected = { "请选择卡产品", "请选择卡介质", "请选择卡用途" };
        int[] chosen = { 1, 1, 2 }; // the product, 虚拟卡, 会员卡
        for (int i = 0; i < 3; i++) {
            int c = i;
            // Each combo in turn is set back to index 0 to get its own message, then set to its
            // valid choice before the next one is tested.
            UI.sync(() -> combo(v, c).select(0));
            assertTrue(newCard(v, "输入提示").contains(expected[i]));
            UI.sync(() -> combo(v, c).select(chosen[c]));
        }
        assertTrue(newCard(v, "输入提示").contains("请选择卡有效期"));
        set(v, 1, LocalDate.now().minusDays(1).toString());
        assertTrue(newCard(v, "输入提示").contains("卡有效期应大于当前日期"));
        set(v, 1, LocalDate.now().plusYears(1).toString());
        assertTrue(newCard(v, "输入提示").contains("请输入要生成的卡号"));
        set(v, 2, "700001");
        assertTrue(newCard(v, "输入提示").contains("700001该卡号已存在"));
        radio(v, "卡号文件");
        set(v, 3, "/nonexistent/cards.txt");
        assertTrue(newCard(v, "结果").contains("指定卡号文件不存在!"));
        set(v, 3, file("1", "2a").getPath());
        assertTrue(newCard(v, "结果").contains("指定卡号文件第2行格式不正确!"));
        set(v, 3, file("1", "", "2").getPath());
        assertTrue(newCard(v, "结果").contains("指定卡号文件第2行格式不正确!"));
        assertEquals("700001:1", cards());
    }

    @Test
    void newCardDialogCreatesTheTypedNumber() throws Exception {
        Db.card("700001", pid, "1", "1", null);
        // Opened asynchronously because open blocks until the dialog closes; the future then holds
        // its return code.
        CompletableFuture<Integer> open = UI.async(() -> new NewCardDialog(window()).open());
        Shell s = UI.waitForShell("新增卡");
        // The number field is locked while the medium is not 虚拟卡.
        assertFalse(UI.sync(() -> text(s, 1).getEditable()));
        String newPid = addProduct(s);
        assertEquals("新品", UI.sync(() -> combo(s, 0).getComboItem().getText()));
        UI.sync(() -> {
            combo(s, 1).select(1); // 虚拟卡
            // This dialog unlocks the field on Modify, not Selection, so Modify is the event sent.
            combo(s, 1).notifyListeners(SWT.Modify, new Event());
        });
        assertTrue(UI.sync(() -> text(s, 1).getEditable()));
        set(s, 1, "700001");
        assertTrue(ok(s, "输入提示").contains("700001该卡号已存在"));
        set(s, 1, "880001");
        assertTrue(ok(s, "结果").contains("卡号增加成功!"));
        // A successful save closes the dialog with return code 0.
        assertEquals(0, UI.await(open));
        assertEquals("700001:1,880001:0", cards());
        // The new card carries the id of the product added in this dialog, not pid.
        assertEquals(newPid, Db.value("SELECT PRODUCTION_CODE FROM CFT_CARD WHERE CARD_NUM = '880001'"));
    }

    private static Shell saveDialog() throws Exception {
        // Run asynchronously because the command opens the modal dialog and would block until it
        // closes.
        UI.async(() -> PlatformUI.getWorkbench().getActiveWorkbenchWindow().getService(IHandlerService.class)
                .executeCommand("cftcard.card.commands.newCardCommand", null));
        return product(UI.waitForShell("卡入库"));
    }

    private static Shell product(Shell s) {
        // Selects the lowest product id, which is pid in tests that add no other product first.
        UI.sync(() -> combo(s, 0).selectValue(Db.value("SELECT MIN(ID) FROM CFT_CARD_PRODUCTION").toString()));
        return s;
    }

    private static Shell window() {
        return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
    }

    /** Shows the view on the active page; returns the window's shell. */
    private Shell view(String id) {
        return UI.sync(() -> {
            // The view is recorded before the shell is returned, so cleanUp can hide it even if
            // the test then fails.
            views.add(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView(id));
            return window();
        });
    }

    private Composite newCardView() {
        Shell w = view("com.veldanex.card.view.NewCardView");
        // The visible CMComposite whose first child is the 基本信息 group is taken as the view's input
        // area.
        return UI.sync(() -> UI.find(w, CMComposite.class, c -> c.isVisible() && c.getChildren()[0] instanceof Group
                        && "基本信息".equals(((Group) c.getChildren()[0]).getText())).get(0));
    }

    /** Adds product 新品 (identifier 77) through the dialog's 新增卡产品 link; returns its id. */
    private static String addProduct(Shell s) throws Exception {
        fire(UI.sync(() -> UI.find(s, Link.class, l -> l.getText().contains("新增卡产品")).get(0)), SWT.Selection);
        Shell p = UI.waitForShell("新增卡产品");
        UI.typeInto(p, 0, "新品");
        UI.sync(() -> combo(p, 0).select(1));
        UI.typeInto(p, 1, "77");
        UI.press(p, "新增");
        // Waits for the product dialog to close before reading the new product id from the
        // database.
        waitClosed(p);
        return Db.value("SELECT ID FROM CFT_CARD_PRODUCTION WHERE NAME = '新品'").toString();
    }

    private static void virtual(Shell s) {
        UI.sync(() -> {
            combo(s, 1).select(0);
            // Index 0 of combo 1 is 虚拟卡; Selection is sent so the dialog switches which group is
            // visible.
            combo(s, 1).notifyListeners(SWT.Selection, new Event());
        });
    }

    private static void batch(Shell s, String start, String end) {
        // Tab 1 of the tab folder holds the range fields that batch then fills as texts 2 and 3.
        UI.sync(() -> UI.find(s, TabFolder.class, x -> true).get(0).setSelection(1));
        set(s, 2, start);
        set(s, 3, end);
    }

    /** Presses 新增, confirms (batch), waits for the 卡入库 job's message; returns the confirm's text. */
    private static String stock(Shell s, boolean batch) throws Exception {
        fire(button(s, "新增"), SWT.Selection);
        // Only a batch run shows the 虚拟卡入库 confirm, which must be accepted before the dialog
        // closes.
        String confirm = batch ? UI.ok("虚拟卡入库") : "";
        waitClosed(s);
        assertTrue(UI.ok("卡入库").contains("卡入库完成！"));
        return confirm;
    }

    private static String ok(Shell s, String title) throws Exception {
        fire(button(s, "新增"), SWT.Selection);
        return UI.ok(title);
    }

    private static String newCard(Composite v, String title) throws Exception {
        // The view's 新增 is fired with MouseUp, not Selection, unlike the dialogs' buttons.
        fire(button(v, "新增"), SWT.MouseUp);
        return UI.ok(title);
    }

    private static void radio(Composite v, String label) {
        // Every radio is set, not just the wanted one, so exactly one stays selected; only that
        // one gets a Selection event.
        UI.sync(() -> UI.find(v, Button.class, b -> (b.getStyle() & SWT.RADIO) != 0).forEach(b -> {
            b.setSelection(label.equals(b.getText()));
            if (b.getSelection()) {
                b.notifyListeners(SWT.Selection, new Event());
            }
        }));
    }

    private static void check(Shell s, String label, boolean on) {
        UI.sync(() -> {
            Button b = button(s, label);
            b.setSelection(on);
            b.notifyListeners(SWT.Selection, new Event());
        });
    }

    private static CMCombo combo(Composite root, int i) {
        // Index i counts CMCombo widgets in the order UI.find returns them, so adding a combo to a
        // dialog shifts later indexes.
        return UI.find(root, CMCombo.class, x -> true).get(i);
    }

    private static Text text(Composite root, int i) {
        return UI.find(root, Text.class, x -> true).get(i);
    }

    private static void set(Composite root, int i, String value) {
        UI.sync(() -> text(root, i).setText(value));
    }

    private static Button button(Composite root, String label) {
        // Only visible buttons match, so a button with the same text in a hidden group is skipped.
        return UI.sync(() -> UI.find(root, Button.class, b -> b.isVisible() && label.equals(b.getText())).get(0));
    }

    private static void fire(Widget w, int type) {
        // Sent asynchronously so a handler that opens a modal box does not block the test thread;
        // button is set to 1 for mouse listeners.
        UI.async(() -> {
            Event e = new Event();
            e.button = 1;
            w.notifyListeners(type, e);
            return null;
        });
    }

    private static void waitClosed(Shell s) throws InterruptedException {
        // Polls at most 200 times, 50 ms apart (about 10 seconds), and returns quietly if the
        // shell is still open.
        for (int i = 0; i < 200 && !UI.sync(s::isDisposed); i++) {
            Thread.sleep(50);
        }
    }

    private static File file(String... lines) throws Exception {
        File f = File.createTempFile("cardnos", ".txt");
        // Marked for deletion when the JVM exits, so temporary card files do not pile up.
        f.deleteOnExit();
        Files.write(f.toPath(), List.of(lines));
        return f;
    }

    private static String cards() {
        Object v = Db.value("SELECT LISTAGG(CARD_NUM || ':' || CARD_STATUS, ',') WITHIN GROUP (ORDER BY CARD_NUM) FROM CFT_CARD");
        // LISTAGG gives null when there are no cards, which is turned into an empty string.
        return v == null ? "" : v.toString();
    }

    private static Group group(Shell s, String label) {
        return UI.find(s, Group.class, g -> label.equals(g.getText())).get(0);
    }
}
