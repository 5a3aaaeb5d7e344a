/*
 * Drives the card product view, the product dialog and the product management dialog on the
 * workbench UI thread, then checks what they show and what reaches the database. Each test starts
 * from two seeded products, 金卡 with identifier 11 and 银卡 with 22, both on 默认方案. Actions that open
 * a modal dialog go through later() or click(), which return a future at once. The test then finds
 * the dialog by title, drives it, and awaits the future. Cleanup closes stray shells, drops the
 * plans the tests insert and hides both views.
 */
package com.veldanex.card.view;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.*;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.veldanex.card.dialog.CardProductDialog;
import com.veldanex.card.uitest.Db;
import com.veldanex.card.uitest.UI;
import com.veldanex.server.service.ServiceFactory;
import com.veldanex.server.util.DBUtil;

/** The 卡产品 view, CardProductDialog, CardProductViewDialog, and the rules they rest on. */
class CardProductTest {
    /**
     * ADD is the add dialog's title, and INPUT is the title of its validation message boxes.
     */
    private static final String ADD = "新增卡产品", INPUT = "输入提示";
    /**
     * This is the id Db.product returned for 金卡, used to load it into the dialog and to query its
     * row by ID.
     */
    private String gold;

    @BeforeEach
    void data() {
        // count() assertions of 2L rest on exactly these two products surviving each refused or
        // undone change.
        Db.clear();
        gold = Db.product("金卡", "11");
        Db.product("银卡", "22");
    }

    @AfterEach
    void cleanUp() {
        // Shells go first, so a dialog a failed test left open can't be found by title in the next
        // test.
        UI.closeStrayShells();
        // Products are reset by Db.clear in data(), but the plans inserted by name are removed
        // here.
        DBUtil.update("DELETE FROM CFT_PLAN WHERE NAME IN ('旧方案', '新方案', '季卡方案')");
        UI.sync(() -> {
            // Both views are hidden, so the next test opens them afresh through their commands.
            for (String id : new String[] { CardProductView.class.getName(), CardInfoView.class.getName() }) {
                IViewPart v = page().findView(id);
                if (v != null) {
                    page().hideView(v);
                }
            }
        });
    }

    @Test
    void productViewQueriesAddsEditsDeletesAndSorts() throws Exception {
        DBUtil.update("INSERT INTO CFT_PLAN (NAME) VALUES ('旧方案')");
        Composite view = openView();
        assertEquals(List.of("金卡|默认方案|11", "银卡|默认方案|22"), rows(view));
        // 金_ finds nothing although 金卡 exists, so the underscore is matched as a literal, not as a
        // pattern wildcard.
        query(view, "金_", 0, "");
        assertEquals(List.of(), rows(view));
        query(view, "金", 0, "");
        assertEquals(List.of("金卡|默认方案|11"), rows(view));
        // Plan index 2 matches neither seeded product, while index 1 with digit 22 finds 银卡.
        query(view, "", 2, "");
        assertEquals(List.of(), rows(view));
        query(view, "", 1, "22");
        assertEquals(List.of("银卡|默认方案|22"), rows(view));
        // This clears the filter so later row indexes cover every product.
        query(view, "", 0, "");
        // 新增 opens the dialog in add mode; the table reloads after it
        CompletableFuture<?> f = click(view, "新增");
        Shell d = UI.waitForShell(ADD);
        fill(d, "铜卡", 1, "33");
        UI.press(d, "新增");
        UI.await(f);
        // f is awaited first, so three rows prove the table reloaded after the dialog closed.
        assertEquals(3, rows(view).size());
        // 修改 needs exactly one checked row; the 全选 header checks, then unchecks, every row
        click(view, "修改");
        assertEquals("请选择要修改的记录!", ok("修改提示"));
        // The column 0 header checks all three rows, so 修改 refuses more than one.
        UI.sync(() -> table(view).getColumn(0).notifyListeners(SWT.Selection, new Event()));
        click(view, "修改");
        assertEquals("只能选择一条记录进行修改!", ok("修改提示"));
        UI.sync(() -> table(view).getColumn(0).notifyListeners(SWT.Selection, new Event()));
        assertFalse(UI.sync(() -> List.of(table(view).getItems()).stream().anyMatch(TableItem::getChecked)));
        // Row 0 is 金卡.
        check(view, 0);
        f = click(view, "修改");
        d = UI.waitForShell("金卡 -- 修改卡产品");
        UI.typeInto(d, 0, "金卡2");
        UI.press(d, "修改");
        UI.await(f);
        assertEquals("金卡2|默认方案|11", rows(view).get(0));
        // 删除 after a confirm
        check(view, 2);
        click(view, "删除");
        ok("删除提示");
        assertEquals("删除成功！", ok("删除提示"));
        assertEquals(List.of("金卡2|默认方案|11", "银卡|默认方案|22"), rows(view));
        // double-click and 查看 open the dialog read-only
        later(() -> {
            table(view).setSelection(1);
            Event e = new Event();
            e.button = 1;
            table(view).notifyListeners(SWT.MouseDoubleClick, e);
        });
        assertReadOnly(UI.waitForShell("银卡 -- 查看卡产品"));
        // The first item of the table's context menu is 查看.
        later(() -> table(view).getMenu().getItem(0).notifyListeners(SWT.Selection, new Event()));
        assertReadOnly(UI.waitForShell("银卡 -- 查看卡产品"));
        // a sortable header sorts, a second click reverses
        UI.sync(() -> table(view).getColumn(4).notifyListeners(SWT.Selection, new Event()));
        UI.sync(() -> table(view).getColumn(4).notifyListeners(SWT.Selection, new Event()));
        assertEquals("银卡|默认方案|22", rows(view).get(0));
        // reactivating the view reloads the plan combo and keeps its choice
        query(view, "", 1, "");
        // Showing CardInfoView and then activating the product view again is what triggers the
        // combo reload, all inside one UI-thread block.
        UI.sync(() -> {
            DBUtil.update("INSERT INTO CFT_PLAN (NAME) VALUES ('新方案')");
            IViewPart product = page().findView(CardProductView.class.getName());
            page().showView(CardInfoView.class.getName());
            page().activate(product);
            Combo plan = UI.find(view, Combo.class, c -> true).get(0);
            assertEquals("默认方案", plan.getText());
            assertTrue(List.of(plan.getItems()).contains("新方案"));
        });
    }

    @Test
    void productDialogAddsWithANewPlanEditsAndViews() throws Exception {
        CompletableFuture<Integer> f = openDialog(null, false);
        Shell d = UI.waitForShell(ADD);
        // 新增方案 opens PlanDialog; the saved plan is added to the combo and selected
        later(() -> UI.find(d, Link.class, l -> true).get(0).notifyListeners(SWT.Selection, new Event()));
        Shell plan = UI.waitForShell("方案");
        UI.typeInto(plan, 0, "季卡方案");
        UI.press(plan, "确定");
        assertEquals("季卡方案", UI.sync(() -> UI.find(d, Combo.class, c -> true).get(0).getText()));
        UI.typeInto(d, 0, "铜卡");
        UI.typeInto(d, 1, "33");
        UI.press(d, "新增");
        // open() returns 0 after a successful save.
        assertEquals(0, UI.await(f));
        // The join on PLAN_ID proves the product was stored with the plan just created.
        assertEquals("季卡方案", DBUtil.queryValue("SELECT pl.NAME FROM CFT_CARD_PRODUCTION p JOIN CFT_PLAN pl"
                + " ON pl.ID = p.PLAN_ID WHERE p.NAME = '铜卡' AND p.CARD_NUM_DIGIT = '33'"));
        // edit mode: the identifier can't change
        f = openDialog(ServiceFactory.getInstance().getCftCardProductService().getCardProduction(gold), false);
        Shell edit = UI.waitForShell("金卡 -- 修改卡产品");
        // In edit mode only the name text is enabled; the identifier text is disabled.
        assertEquals(1, UI.sync(() -> UI.find(edit, Text.class, t -> t.isEnabled()).size()));
        // Underscore, hyphen and digits are accepted in a name, while a space or '!' is refused in
        // the next test.
        UI.typeInto(edit, 0, "金卡_VIP-1");
        UI.press(edit, "修改");
        assertEquals(0, UI.await(f));
        assertEquals("金卡_VIP-1", DBUtil.queryValue("SELECT NAME FROM CFT_CARD_PRODUCTION WHERE ID = ?", gold));
        // view mode: 完成 only
        openDialog(ServiceFactory.getInstance().getCftCardProductService().getCardProduction(gold), true);
        assertReadOnly(UI.waitForShell("金卡_VIP-1 -- 查看卡产品"));
    }

    @Test
    void nameIsCheckedAndEveryFieldRequired() throws Exception {
        openDialog(null, false);
        Shell d = UI.waitForShell(ADD);
        // Each row holds name, combo index, identifier and expected message; combo index 0 means
        // no plan chosen.
        String[][] cases = { { "", "0", "44", "请输入产品名称" },
                { "金 卡", "1", "44", "产品名称输入错误，不能包含特殊字符" },
                { "金卡!", "1", "44", "产品名称输入错误，不能包含特殊字符" }, { "铜卡", "0", "44", "请选择卡产品方案" },
                { "铜卡", "1", "", "请输入卡号标识位数" }, { "铜卡", "1", "4a", "卡号标识号格式不正确，应由数字组成" } };
        for (String[] c : cases) {
            fill(d, c[0], Integer.parseInt(c[1]), c[2]);
            // Each press raises a modal message box that ok answers, leaving the dialog open for
            // the next case.
            later(() -> UI.press(d, "新增"));
            assertEquals(c[3], ok(INPUT), c[0] + "/" + c[2]);
        }
        // No case saved a product.
        assertEquals(2L, count());
    }

    @Test
    void identifierIsUniqueOnAddAndEdit() throws Exception {
        openDialog(null, false);
        Shell d = UI.waitForShell(ADD);
        // 22 already belongs to 银卡.
        fill(d, "铜卡", 1, "22");
        later(() -> UI.press(d, "新增"));
        assertEquals("你输入的卡产品标识号已被使用，请重新输入", ok(INPUT));
        UI.sync(() -> d.close());
        assertEquals(2L, count());
        // editing keeps the product's own identifier, but not one another product holds first
        String twin = Db.product("双胞卡", "11");
        openDialog(ServiceFactory.getInstance().getCftCardProductService().getCardProduction(twin), false);
        Shell e = UI.waitForShell("双胞卡 -- 修改卡产品");
        UI.typeInto(e, 0, "双胞卡2");
        later(() -> UI.press(e, "修改"));
        assertEquals("你输入的卡产品标识号已被使用，请重新输入", ok(INPUT));
        // The refused edit left the stored name unchanged.
        assertEquals("双胞卡", DBUtil.queryValue("SELECT NAME FROM CFT_CARD_PRODUCTION WHERE ID = ?", twin));
    }

    @Test
    void deleteRefusedWhileCardsUseProduct() throws Exception {
        // A card refers to 金卡's id, which blocks its deletion.
        Db.card("9666611000000000001", gold, "0", "1", null);
        Composite view = openView();
        check(view, 0);
        click(view, "删除");
        ok("删除提示");
        assertEquals("该卡产品类型在卡信息中已经使用，不能删除！", ok("删除提示"));
        // the product management dialog refuses it too, with its own message
        Shell d = openViewDialog();
        check(d, 0);
        click(d, "删除");
        assertEquals("卡产品类型金卡在卡信息中已经使用，不能删除", ok("删除卡产品"));
        assertEquals(2L, count());
    }

    @Test
    void productManagementDialogQueriesAddsEditsAndDeletes() throws Exception {
        Shell d = openViewDialog();
        assertEquals(List.of("金卡|默认方案|11", "银卡|默认方案|22"), rows(d));
        // Index 0 with digit 11 narrows the list to 金卡.
        query(d, "", 0, "11");
        assertEquals(List.of("金卡|默认方案|11"), rows(d));
        query(d, "", 0, "");
        CompletableFuture<?> f = click(d, "新增");
        Shell add = UI.waitForShell(ADD);
        fill(add, "铜卡", 1, "33");
        UI.press(add, "新增");
        UI.await(f);
        assertEquals(3, rows(d).size());
        click(d, "修改");
        assertEquals("请选择要修改的卡产品!", ok("修改提示"));
        check(d, 0);
        check(d, 1);
        click(d, "修改");
        assertEquals("只能选择一条卡产品数据进行修改!", ok("修改提示"));
        // check toggles, so this unchecks row 0 and leaves only 银卡 checked.
        check(d, 0);
        f = click(d, "修改");
        Shell edit = UI.waitForShell("银卡 -- 修改卡产品");
        UI.typeInto(edit, 0, "白银卡");
        UI.press(edit, "修改");
        UI.await(f);
        assertEquals("白银卡|默认方案|22", rows(d).get(1));
        check(d, 2);
        click(d, "删除");
        // There is no confirm here either; a single ok returns the result.
        assertEquals("删除成功", ok("删除卡产品"));
        assertEquals(List.of("金卡|默认方案|11", "白银卡|默认方案|22"), rows(d));
        assertEquals(2L, count());
    }

    /**
     * This is the active window's page, called only on the UI thread.
     */
    private static IWorkbenchPage page() {
        return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
    }

    private static void execute(String command) {
        // The command runs through the handler service with no triggering event.
        UI.sync(() -> PlatformUI.getWorkbench().getService(IHandlerService.class).executeCommand(command, null));
    }

    /** The 卡产品 view, opened through its command: the composite holding its product table. */
    private static Composite openView() {
        execute("cftcard.card.commands.cardProductCommand");
        // The table is found anywhere in the window; its parent limits later lookups to the view's
        // own controls.
        return UI.sync(() -> table(page().getWorkbenchWindow().getShell()).getParent());
    }

    /** CardInfoView's card-product button (its second image button) opens the management dialog. */
    private static Shell openViewDialog() throws Exception {
        execute("cftcard.card.commands.cardInfoCommand");
        // The second button carrying an image opens 卡产品管理.
        later(() -> UI.find(page().getWorkbenchWindow().getShell(), Button.class, b -> b.getImage() != null).get(1)
                .notifyListeners(SWT.Selection, new Event()));
        return UI.waitForShell("卡产品管理");
    }

    private static CompletableFuture<Integer> openDialog(com.veldanex.server.po.CardProduction p, boolean isView) {
        // A fresh Shell is the parent, and the future receives open()'s return code once the
        // dialog closes.
        return UI.async(() -> new CardProductDialog(new Shell(), p, isView, false).open());
    }

    /** The product table below root: the one headed 产品名称 in its third column. */
    private static Table table(Composite root) {
        // Five columns with 产品名称 third picks the product table; get(0) throws when none matches.
        return UI.find(root, Table.class, t -> t.getColumnCount() == 5 && "产品名称".equals(t.getColumn(2).getText()))
                .get(0);
    }

    private static List<String> rows(Composite root) {
        return UI.sync(() -> {
            List<String> rows = new ArrayList<>();
            for (TableItem i : table(root).getItems()) {
                // Rows read as name|plan|identifier from columns 2 to 4.
                rows.add(i.getText(2) + "|" + i.getText(3) + "|" + i.getText(4));
            }
            return rows;
        });
    }

    /** A left click on the row's name cell (MouseAdapterForTable toggles its check). */
    private static void check(Composite root, int row) {
        UI.sync(() -> {
            Table t = table(root);
            Event e = new Event();
            e.button = 1;
            // The point two pixels inside cell 2 lets the listener's hit test land on this row; a
            // second call unchecks it.
            e.x = t.getItem(row).getBounds(2).x + 2;
            e.y = t.getItem(row).getBounds(2).y + 2;
            t.notifyListeners(SWT.MouseDown, e);
        });
    }

    private static CompletableFuture<?> click(Composite root, String label) {
        // The first button whose text equals the label is clicked without waiting.
        return later(() -> UI.find(root, Button.class, b -> label.equals(b.getText())).get(0)
                .notifyListeners(SWT.Selection, new Event()));
    }

    /** Runs r in the UI thread without waiting (it may open a modal dialog). */
    private static CompletableFuture<?> later(UI.UIRunnable r) {
        // This wraps a void runnable for UI.async, which expects a result.
        return UI.async(() -> {
            r.run();
            return null;
        });
    }

    /** Sets the two texts and selects the combo's entry, then queries. */
    private static void query(Composite root, String name, int plan, String digit) throws Exception {
        fill(root, name, plan, digit);
        // Querying opens no dialog, so awaiting the click cannot hang.
        UI.await(click(root, "查询"));
    }

    private static void fill(Composite root, String name, int plan, String digit) {
        UI.sync(() -> {
            // Only enabled texts count: the first is the name, the second the identifier.
            List<Text> texts = UI.find(root, Text.class, t -> t.isEnabled());
            texts.get(0).setText(name);
            texts.get(1).setText(digit);
            // The combo is set by index, not by plan name.
            UI.find(root, Combo.class, x -> true).get(0).select(plan);
        });
    }

    private static void assertReadOnly(Shell d) {
        UI.sync(() -> {
            // Read-only means 完成 is the only visible button and no text is enabled; pressing it
            // then closes the dialog.
            assertEquals(List.of("完成"),
                    UI.find(d, Button.class, b -> b.isVisible()).stream().map(Button::getText).toList());
            assertTrue(UI.find(d, Text.class, t -> t.isEnabled()).isEmpty());
        });
        UI.press(d, "完成");
    }

    /** Answers the message dialog with OK and returns its message. */
    private static String ok(String title) throws InterruptedException {
        return UI.ok(title).trim();
    }

    private static long count() {
        // COUNT(*) comes back as some Number, so it is widened through longValue().
        return ((Number) Db.value("SELECT COUNT(*) FROM CFT_CARD_PRODUCTION")).longValue();
    }
}
