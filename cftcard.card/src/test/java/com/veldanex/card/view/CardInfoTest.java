/*
 * Tests the 卡信息 view and the dialogs it opens: listing and filtering, activation, deletion,
 * viewing and editing a card, changing a password (from the menu and from the view) and assigning
 * a member. Each test starts with empty card tables and one product, 金卡, whose id is held in p1,
 * and then seeds its own cards, accounts and holders. Any action that opens a modal dialog is
 * started asynchronously with click, activate or UI.async. Each message is then answered with msg
 * or UI.ok in the order the handler shows them, and the future is awaited last. The member tests
 * use customers 张三 and 李四 already present in CFT_CUSTOMER. They only update those rows and never
 * insert them.
 */
package com.veldanex.card.view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.*;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.veldanex.card.uitest.Db;
import com.veldanex.card.uitest.UI;
import com.veldanex.server.common.DatePickerCombo;
import com.veldanex.server.common.Global;
import com.veldanex.server.po.Customer;
import com.veldanex.server.service.ServiceFactory;
import com.veldanex.server.util.DBUtil;
import com.veldanex.server.util.DateUtil;
import com.veldanex.server.util.MD5Util;

/** 卡信息, the card dialog, password change and member assignment. */
class CardInfoTest {
    /**
     * This is the id returned by Db.product for 金卡, with card-number digit "01". The cards of most
     * tests refer to it.
     */
    private String p1;

    @BeforeEach
    void data() {
        Db.clear();
        p1 = Db.product("金卡", "01");
    }

    @AfterEach
    void cleanUp() {
        UI.closeStrayShells();
        UI.sync(() -> {
            // Cleanup only closes dialogs and the view. The data is cleared by the next test's
            // data() step.
            IWorkbenchPage page = PlatformUI.getWorkbench().getWorkbenchWindows()[0].getActivePage();
            var view = page.findView(CardInfoView.class.getName());
            if (view != null) {
                page.hideView(view);
            }
        });
    }

    @Test
    void viewListsQueriesAndActivates() throws Exception {
        String p2 = Db.product("银卡", "02");
        Db.card("A1", p1, "1", "1", null);
        Db.card("A2", p2, "0", "1", MD5Util.sign("1"));
        account("A2", "12.50", 7);
        Db.card("A3", p1, "1", "0", null);
        Composite v = openView();
        // rows() joins columns 2 to 10. Db.card fixes media "1" and use "1", which show as 虚拟卡 and
        // 消费卡. A card without an account row shows " - " for balance and rewards.
        assertEquals(List.of("A1|金卡|虚拟卡|消费卡|已制卡未激活|2099-12-31|2026-01-01 00:00:00| - | - ",
                "A2|银卡|虚拟卡|消费卡|正常|2099-12-31|2026-01-01 00:00:00|12.50|7",
                "A3|金卡|虚拟卡|消费卡|已制卡未激活|2099-12-31|2026-01-01 00:00:00| - | - "), rows(v));
        // The arguments are card number, product id, use and status, and an empty string selects
        // no value for that filter. So this query matches by card number only.
        assertEquals(List.of("A2"), query(v, "A2", "", "", ""));
        // Product p1 together with status "1" matches A1 and A3 but not A2, which belongs to 银卡
        // and has status "0".
        assertEquals(List.of("A1", "A3"), query(v, "", p1, "", "1"));
        // Every seeded card has use "1", so filtering on use "2" leaves the table empty.
        assertEquals(List.of(), query(v, "", "", "2", ""));
        // Clearing every filter brings back all three rows in their original order for the checks
        // below.
        query(v, "", "", "", "");

        check(v, 0, 1, 2);
        CompletableFuture<Object> refused = activate(v);
        msg("激活提示", "请输入初始密码!"); // the password field is empty
        UI.await(refused);
        UI.sync(() -> UI.find(v, Text.class, t -> (t.getStyle() & SWT.PASSWORD) != 0).get(0).setText("654321"));
        CompletableFuture<Object> activate = activate(v);
        // The three checked cards produce one message each, in row order. A1 is activated, A2 is
        // refused because its status is 正常, and A3 is refused because it is a named card with no
        // holder.
        assertEquals("卡号 A1 的卡已激活成功!", UI.ok("激活提示").strip());
        msg("激活提示", "卡A2状态为'正常'，不能激活");
        msg("激活提示", "记名卡设置持卡人后，才可以进行激活");
        UI.await(activate);
        assertEquals(List.of("正常", "正常", "已制卡未激活"), UI.sync(() -> column(v, 6)));
        // The greedy pattern drops everything up to the last time-of-day column, leaving
        // balance|rewards. A1 now shows 0.00|0 because activation created its account.
        assertEquals(List.of("0.00|0", "12.50|7", " - | - "), rows(v).stream().map(r -> r.replaceAll(".*:\\d\\d\\|", "")).toList());
        assertEquals(MD5Util.sign("654321"), value("CARD_PWD", "A1"));

        Db.card("A4", p1, "1", "1", null);
        query(v, "A4", "", "", "");
        Global.getInstance().getSystemParam().setSystemType("REMOTE"); // the service runs only on LOCAL
        try {
            check(v, 0);
            activate = activate(v);
            msg("激活提示", "卡号 A4 的卡激活失败");
            UI.await(activate);
        } finally {
            Global.getInstance().getSystemParam().setSystemType("LOCAL");
        }
        assertEquals("1", value("CARD_STATUS", "A4"));
    }

    @Test
    void deleteIsRefusedWhileAMemberHoldsTheCard() throws Exception {
        Db.card("D1", p1, "0", "1", null);
        Db.card("D2", p1, "0", "1", null);
        hold("D1", "李四");
        Composite v = openView();
        check(v, 0);
        // Deletion first asks for confirmation and then reports the result, which makes two
        // dialogs with the same title.
        CompletableFuture<Object> delete = click(v, "删除");
        UI.ok("删除提示"); // the confirm
        msg("删除提示", "删除失败, 确保无会员关联此卡号: D1");
        UI.await(delete);
        check(v, 1);
        delete = click(v, "删除");
        UI.ok("删除提示"); // the confirm
        msg("删除提示", "删除成功！");
        UI.await(delete);
        // D2 was deleted and D1 stayed because 李四 holds it, so a query with no filters lists D1
        // alone.
        assertEquals(List.of("D1"), query(v, "", "", "", ""));
    }

    @Test
    void cardDialogShowsAndSaves() throws Exception {
        Db.card("B1", p1, "0", "1", null);
        account("B1", "12.50", 7);
        Composite v = openView();
        CompletableFuture<Object> view = UI.async(() -> {
            table(v).setSelection(0);
            table(v).notifyListeners(SWT.MouseDoubleClick, new Event());
            return null;
        });
        Shell d = UI.waitForShell(" 查看卡信息");
        UI.sync(() -> {
            // In the read-only dialog, the 完成 button is the only enabled input. Other widgets are
            // mapped to toString so that a failure names them.
            assertEquals(List.of("完成"), UI.find(d, Control.class, c -> c.isEnabled()
                    && (c instanceof Text || c instanceof Combo || c instanceof Button)).stream().map(c -> c instanceof Button b ? b.getText() : c.toString()).toList());
            // These are the dialog's disabled, non-empty texts in widget order, with B1's account
            // figures after the expiry date.
            assertEquals(List.of("B1", "2099-12-31", "12.50", "7", "0.00"), texts(d));
        });
        UI.press(d, "完成");
        UI.await(view);

        Shell e = modify(v);
        // Index 1 is 锁定, and choosing it makes the lock-reason field visible. The assertion below
        // checks that.
        UI.sync(() -> status(e, 1));
        assertTrue(UI.sync(() -> UI.find(e, Text.class, t -> t.getEditable() && t.isEnabled()).get(0).isVisible()));
        UI.typeInto(e, 0, "挂失待查");
        expiry(e, "2001-01-01");
        // A failed save opens a message from inside the button handler, so the button is fired
        // asynchronously with click rather than with UI.press, whose sync call would not return
        // while the message is open.
        click(e, "修改");
        msg("输入提示", "卡有效期应大于当前日期");
        expiry(e, "2098-06-30");
        UI.press(e, "修改");
        // Combo index 1 (锁定) is stored as status "2", together with the typed reason and the new
        // expiry date.
        assertEquals(List.of("2", "挂失待查", "2098-06-30"), List.of(value("CARD_STATUS", "B1"), value("LOCK_REASON", "B1"), value("EXPIRE_DATE", "B1")));
        assertTrue(value("LAST_UPDATE_DATE", "B1").startsWith(DateUtil.getStringDateAsFormat(new Date(), "yyyy-MM-dd")));

        Shell f = modify(v);
        UI.sync(() -> status(f, 0));
        UI.press(f, "修改");
        // Returning to 正常 stores status "0" and clears the lock reason to an empty value.
        assertEquals(List.of("0", ""), List.of(value("CARD_STATUS", "B1"), value("LOCK_REASON", "B1")));

        Db.card("B3", p1, "3", "1", null); // a status outside 0, 1, 2, 5 and 6 shows as it is
        query(v, "B3", "", "", "");
        CompletableFuture<Object> other = UI.async(() -> {
            table(v).setSelection(0);
            table(v).notifyListeners(SWT.MouseDoubleClick, new Event());
            return null;
        });
        Shell g = UI.waitForShell(" 查看卡信息");
        // Status "3" has no named entry, so exactly one combo shows the raw code.
        assertEquals(1, UI.sync(() -> UI.find(g, CMCombo.class, c -> "3".equals(c.getText())).size()));
        UI.press(g, "完成");
        UI.await(other);
    }

    @Test
    void lockingNeedsAReason() throws Exception {
        Db.card("B2", p1, "0", "1", null);
        Shell e = modify(openView());
        UI.sync(() -> status(e, 1));
        click(e, "修改");
        msg("输入提示", "请填写卡锁定原因");
        // A reason made only of spaces is refused just like an empty one, and the card keeps
        // status "0".
        UI.typeInto(e, 0, "  ");
        click(e, "修改");
        msg("输入提示", "请填写卡锁定原因");
        assertEquals("0", value("CARD_STATUS", "B2"));
    }

    @Test
    void passwordChangesFromTheMenu() throws Exception {
        Db.card("C1", p1, "0", "1", MD5Util.sign("111111"));
        // The menu command opens the password dialog modally, so it is run with UI.async and its
        // future is awaited after the dialog closes.
        CompletableFuture<Object> menu = UI.async(() -> PlatformUI.getWorkbench().getService(IHandlerService.class)
                .executeCommand("cftcard.card.commands.changePwdCommand", null));
        Shell d = UI.waitForShell("修改密码");
        assertEquals(List.of(8, 8, 8), UI.sync(() -> UI.find(d, Text.class, t -> (t.getStyle() & SWT.PASSWORD) != 0)
                .stream().map(Text::getTextLimit).toList()));
        // Each step gives the expected message, the index of the editable field to fill next and
        // the value to type. The fields are card number, old password, new password and
        // confirmation. The last step changes the confirmation from 3333 to 2222 to fix the
        // mismatch.
        String[][] steps = { { "请输入卡号", "0", "NOPE" }, { "请输入原密码", "1", "111111" }, { "请输入新密码", "2", "2222" },
                { "请输入新密码确认", "3", "3333" }, { "新密码与新密码确认不一致", "3", "2222" } };
        for (String[] step : steps) {
            click(d, "修改");
            msg("提示", step[0]);
            UI.typeInto(d, Integer.parseInt(step[1]), step[2]);
        }
        click(d, "修改");
        msg("提示信息", "卡号不存在，请确认卡号");
        UI.typeInto(d, 0, "C1");
        click(d, "修改");
        msg("成功提示", "密码修改成功");
        UI.await(menu);
        assertEquals(MD5Util.sign("2222"), value("CARD_PWD", "C1"));
    }

    @Test
    void wrongOldPasswordIsRefused() throws Exception {
        Db.card("C2", p1, "0", "1", MD5Util.sign("111111"));
        Db.card("C3", p1, "0", "1", MD5Util.sign("111111"));
        DBUtil.update("UPDATE CFT_CARD SET MEDIA_TYPE_ID = '3' WHERE CARD_NUM = 'C3'"); // CPU卡
        Db.card("C4", p1, "1", "1", null); // not activated, no password yet
        Composite v = openView();
        // Each case gives card, old password, message title and expected text. C3 is refused as a
        // CPU card, and C4 has no password yet, so any old password is wrong.
        String[][] cases = { { "C2", "999", "错误提示", "原密码错误" }, { "C3", "111111", "提示信息", "CPU卡不能在此修改密码" },
                { "C4", "111111", "错误提示", "原密码错误" } };
        for (int i = 0; i < cases.length; i++) {
            String[] c = cases[i];
            // Row i is C2, C3 or C4 in turn, which relies on the table listing the cards in the
            // order they were seeded.
            check(v, i);
            CompletableFuture<Object> change = click(v, "修改卡密码");
            Shell d = UI.waitForShell("修改密码");
            // The card number is carried into the dialog in a disabled swipe field. This is why
            // typeInto indexes 0 to 2 here are old, new and confirmation.
            assertEquals(c[0], UI.sync(() -> UI.find(d, SwipeCardModule.class, s -> !s.isEnabled()).get(0).getText()));
            UI.typeInto(d, 0, c[1]);
            UI.typeInto(d, 1, "2222");
            UI.typeInto(d, 2, "2222");
            click(d, "修改");
            msg(c[2], c[3]);
            UI.press(d, "取消");
            UI.await(change);
        }
        // Every attempt was refused and cancelled, so both stored passwords are unchanged and C4's
        // stays null.
        assertEquals(Arrays.asList(MD5Util.sign("111111"), MD5Util.sign("111111"), null),
                List.of("C2", "C3", "C4").stream().map(n -> value("CARD_PWD", n)).toList());
    }

    @Test
    void memberIsAssigned() throws Exception {
        Db.card("M1", p1, "0", "1", null);
        account("M1", "5.00", 3);
        Composite v = openView();
        check(v, 0);
        CompletableFuture<Object> assign = click(v, "分配会员");
        Shell d = UI.waitForShell("卡号：M1 分配会员");
        assertEquals(List.of("M1", "2099-12-31", "5.00", "3"), UI.sync(() -> texts(d)));
        assertEquals(List.of("张三", "李四"), UI.sync(() -> column(d, 2)));
        click(d, "提交");
        msg("分配会员提示", "请选择要分配卡号的会员!");
        check(d, 0, 1);
        click(d, "提交");
        msg("分配会员提示", "只能选择一个会员进行分配!");
        // The name filter 李 leaves only 李四. Clearing it and then filtering the second field on
        // 0001 leaves only 张三.
        UI.typeInto(d, 0, "李");
        UI.press(d, "查询");
        assertEquals(List.of("李四"), UI.sync(() -> column(d, 2)));
        UI.typeInto(d, 0, "");
        UI.typeInto(d, 1, "0001");
        UI.press(d, "查询");
        assertEquals(List.of("张三"), UI.sync(() -> column(d, 2)));
        check(d, 0);
        click(d, "提交");
        msg("分配会员提示", "卡号分配成功！");
        UI.await(assign);
        // Assignment links both sides: the card's CUSTOMER_ID is 张三's id, and 张三's CARD_NUM is M1.
        assertEquals(Db.value("SELECT ID FROM CFT_CUSTOMER WHERE NAME = '张三'").toString(), value("CUSTOMER_ID", "M1"));
        assertEquals("M1", Db.value("SELECT CARD_NUM FROM CFT_CUSTOMER WHERE NAME = '张三'"));
    }

    @Test
    void assignmentRefusals() throws Exception {
        Db.card("M2", p1, "0", "1", null);
        Db.card("M3", p1, "1", "1", null);
        Db.card("M4", p1, "0", "1", null);
        account("M4", "0.00", 0);
        hold("M2", "李四");
        Composite v = openView();
        // Each refusal gives a row index and the expected text. These refusals appear before any
        // member dialog opens, so the future completes once the message is answered.
        String[][] refused = { { "0", "M2 已经分配给其他会员" }, { "1", "M3 状态不正常" } };
        for (String[] r : refused) {
            check(v, Integer.parseInt(r[0]));
            CompletableFuture<Object> f = click(v, "分配会员");
            msg("输入提示", r[1]);
            UI.await(f);
        }
        check(v, 2);
        CompletableFuture<Object> assign = click(v, "分配会员");
        Shell d = UI.waitForShell("卡号：M4 分配会员");
        // 李四 already holds M2, so only 张三 is offered for M4.
        assertEquals(List.of("张三"), UI.sync(() -> column(d, 2)));
        // the listed member is given card M3 after the list was loaded
        UI.sync(() -> ((Customer) table(d).getItem(0).getData())
                .setCard(ServiceFactory.getInstance().getCftCardInfoService().getCardByNum("M3")));
        // The dialog rejects the in-memory Customer's card when the form is submitted, so nothing
        // is written and M4 keeps a null CUSTOMER_ID.
        check(d, 0);
        click(d, "提交");
        msg("分配会员提示", "所选会员已分配卡号，请重新选择");
        UI.press(d, "取消");
        UI.await(assign);
        assertNull(value("CUSTOMER_ID", "M4"));
    }

    // --- helpers

    private static Composite openView() throws Exception {
        UI.sync(() -> PlatformUI.getWorkbench().getService(IHandlerService.class)
                .executeCommand("cftcard.card.commands.cardInfoCommand", null));
        // The view is located as the parent of the first table whose parent also contains a 分配会员
        // button.
        return UI.sync(() -> UI.find(PlatformUI.getWorkbench().getWorkbenchWindows()[0].getShell(), Table.class,
                t -> !UI.find(t.getParent(), Button.class, b -> "分配会员".equals(b.getText())).isEmpty()).get(0).getParent());
    }

    /** The 激活 button listens to MouseDown. */
    private static CompletableFuture<Object> activate(Composite v) {
        return UI.async(() -> {
            Event e = new Event();
            e.button = 1;
            button(v, "激活").notifyListeners(SWT.MouseDown, e);
            return null;
        });
    }

    /**
     * Setting the filters, firing 查询 and reading the card-number column all happen in one UI task.
     * The rows returned therefore come from this query.
     */
    private static List<String> query(Composite v, String num, String product, String use, String status) {
        return UI.sync(() -> {
            UI.find(v, SwipeCardModule.class, s -> true).get(0).setText(num);
            List<CMCombo> combos = UI.find(v, CMCombo.class, c -> true);
            combos.get(0).selectValue(product);
            combos.get(1).selectValue(use);
            combos.get(2).selectValue(status);
            button(v, "查询").notifyListeners(SWT.Selection, new Event());
            return column(v, 2);
        });
    }

    /** The table's rows, columns 2 to 10 joined by "|". */
    private static List<String> rows(Composite v) {
        return UI.sync(() -> Arrays.stream(table(v).getItems())
                .map(i -> IntStream.rangeClosed(2, 10).mapToObj(i::getText).collect(Collectors.joining("|"))).toList());
    }

    /**
     * This reads widgets directly, so it must only be called on the UI thread, as every caller
     * here does through UI.sync.
     */
    private static List<String> column(Composite root, int col) {
        return Arrays.stream(table(root).getItems()).map(i -> i.getText(col)).toList();
    }

    private static void msg(String title, String text) throws InterruptedException {
        String message = UI.ok(title);
        // A partial match is enough, and the full message becomes the assertion's text when the
        // check fails.
        assertTrue(message.contains(text), message);
    }

    /** The disabled texts of a dialog, in order, without the empty ones. */
    private static List<String> texts(Composite d) {
        return UI.find(d, Text.class, t -> !t.isEnabled() && !t.getText().isEmpty()).stream().map(Text::getText).toList();
    }

    /**
     * This checks row 0, fires 修改 asynchronously and waits for the edit dialog, whose title begins
     * with a space.
     */
    private static Shell modify(Composite v) throws Exception {
        check(v, 0);
        click(v, "修改");
        return UI.waitForShell(" 修改卡信息");
    }

    /** Selects the entry of CardDialog's one enabled combo (正常 0, 锁定 1) as a user would. */
    private static void status(Shell d, int index) {
        CMCombo combo = UI.find(d, CMCombo.class, CMCombo::isEnabled).get(0);
        combo.select(index);
        // An explicit Selection event makes the dialog's listener react to the change. That
        // reaction includes showing the lock-reason field.
        combo.notifyListeners(SWT.Selection, new Event());
    }

    private static void expiry(Shell d, String date) {
        UI.sync(() -> UI.find(d, DatePickerCombo.class, x -> true).get(0).setText(date));
    }

    private static Table table(Composite root) {
        return UI.find(root, Table.class, t -> true).get(0);
    }

    private static Button button(Composite root, String label) {
        return UI.find(root, Button.class, b -> label.equals(b.getText())).get(0);
    }

    private static CompletableFuture<Object> click(Composite root, String label) {
        return UI.async(() -> {
            button(root, label).notifyListeners(SWT.Selection, new Event());
            return null;
        });
    }

    /** Checks exactly these rows. */
    private static void check(Composite root, int... rows) {
        // Every row is unchecked first, so exactly the given rows end up checked.
        // CardActiveViewTest's check() keeps earlier ticks.
        UI.sync(() -> {
            for (TableItem item : table(root).getItems()) {
                item.setChecked(false);
            }
            for (int row : rows) {
                table(root).getItem(row).setChecked(true);
            }
        });
    }

    private static String value(String column, String cardNum) {
        // The column name is joined into the SQL text. Callers pass only literal column names, and
        // only the card number is a bound parameter.
        return DBUtil.str(Db.value("SELECT " + column + " FROM CFT_CARD WHERE CARD_NUM = ?", cardNum));
    }

    private static void account(String cardNum, String amount, int rewards) {
        // The transaction total is always 0, and the amount is sent as a BigDecimal so that
        // "12.50" keeps its two decimal places.
        DBUtil.update("INSERT INTO CFT_ACCOUNT (ACCOUNT_NO, AMOUNT, REWARDS, TOTAL_TRANS_AMT) VALUES (?, ?, ?, 0)",
                cardNum, new BigDecimal(amount), rewards);
    }

    /** The member records the card and the card records the member. */
    private static void hold(String cardNum, String member) {
        DBUtil.update("UPDATE CFT_CUSTOMER SET CARD_NUM = ? WHERE NAME = ?", cardNum, member);
        // Both links are set so that the code under test finds the card held from either side.
        DBUtil.update("UPDATE CFT_CARD SET CUSTOMER_ID = (SELECT ID FROM CFT_CUSTOMER WHERE NAME = ?) WHERE CARD_NUM = ?",
                member, cardNum);
    }
}
