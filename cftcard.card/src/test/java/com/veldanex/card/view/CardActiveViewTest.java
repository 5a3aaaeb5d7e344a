/*
 * Tests the 卡激活 view, which is opened through its command, against four cards seeded before each
 * test. A, B and C belong to product 激活测试 and D to product 其他. B has status "0" and the others
 * have status "1". C has sign flag "0". Actions that open message dialogs are started with
 * UI.async, and each dialog is answered with ok() before its future is awaited. The view's
 * composite is stored in a field, and the combo, table and button helpers search below it. The
 * after-each step closes leftover dialogs, hides the view and empties the tables again.
 */
package com.veldanex.card.view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.CMCombo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.veldanex.card.uitest.Db;
import com.veldanex.card.uitest.UI;
import com.veldanex.server.common.Global;
import com.veldanex.server.util.MD5Util;

/** The 卡激活 view, opened by its command. */
class CardActiveViewTest {
    /**
     * The card numbers are compared with the table rows, which list them in this order whenever
     * the filters let them through.
     */
    private static final String A = "96666880001", B = "96666880002", C = "96666880003", D = "96666990004";
    private static final String TITLE = "激活提示";
    /**
     * This is set by open() and read by every helper, and those helpers must run inside UI.sync.
     */
    private Composite view;

    @BeforeEach
    void open() {
        // Clearing first means only the cards seeded here can appear in rows().
        Db.clear();
        String p = Db.product("激活测试", "88");
        Db.card(A, p, "1", "1", null);
        Db.card(B, p, "0", "1", "x");
        Db.card(C, p, "1", "0", null); // named, no holder
        Db.card(D, Db.product("其他", "99"), "1", "1", null);
        // Opening the view shows no modal dialog, so UI.sync can run the command without blocking
        // the test thread.
        view = UI.sync(() -> {
            PlatformUI.getWorkbench().getService(IHandlerService.class)
                    .executeCommand("cftcard.card.commands.cardActiveCommand", null);
            // The first 激活 button in the window belongs to this view. The grandparent of its
            // parent is the composite that holds the combos, the table and the password field. If
            // the view's nesting changes, this depth must change with it.
            Button activate = button(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), "激活");
            return activate.getParent().getParent().getParent(); // the view's composite
        });
    }

    @AfterEach
    void close() {
        UI.closeStrayShells();
        UI.sync(() -> {
            // The view is looked up by its class name. It is null when the view is already gone.
            IViewPart part = page().findView(CardActiveView.class.getName());
            if (part != null) {
                page().hideView(part);
            }
        });
        Db.clear();
    }

    @Test
    void queryActivateAndView() throws Exception {
        // The status filter starts at 已制卡未激活, so B (status "0") is left out and the first query
        // shows A, C and D.
        assertEquals("已制卡未激活", UI.sync(() -> combo(4).getText()));
        assertEquals(List.of(A, C, D), rows());
        assertEquals(List.of(C), query(() -> combo(0).select(combo(0).indexOf(C)))); // picked
        assertEquals(List.of(D), query(() -> combo(0).setText(D))); // typed
        // Index 0 of the card-number combo removes that filter. With product 激活测试 chosen, D drops
        // out and A and C remain.
        assertEquals(List.of(A, C), query(() -> {
            combo(0).select(0); // 请选择: no card number
            combo(1).select(combo(1).indexOf("激活测试"));
        }));
        // The product and status filters are still active, so only C, the card seeded with sign
        // flag "0", matches 记名.
        assertEquals(List.of(C), query(() -> combo(3).select(1))); // 记名
        // With 是否记名 and status both reset to index 0, only the product filter applies, and it lets
        // in all of A, B and C.
        assertEquals(List.of(A, B, C), query(() -> {
            combo(3).select(0);
            combo(4).select(0);
        }));
        assertEquals(List.of(A, C), query(() -> combo(4).select(combo(4).indexOf("已制卡未激活"))));

        check(A);
        // The handler opens a modal message, so activate() runs it asynchronously. The future can
        // only complete after ok() closes the message.
        var done = activate();
        assertEquals("请输入初始密码!", ok()); // the password field is empty
        UI.await(done);
        password("654321");
        done = activate();
        assertEquals("卡号 " + A + " 的卡已激活成功!", ok());
        UI.await(done);
        // The table is reloaded with the same filters (激活测试 and 已制卡未激活). A now has status "0", so
        // only C is left.
        assertEquals(List.of(C), rows()); // reloaded
        assertEquals("0", Db.value("SELECT CARD_STATUS FROM CFT_CARD WHERE CARD_NUM = ?", A));
        assertEquals(MD5Util.sign("654321"), Db.value("SELECT CARD_PWD FROM CFT_CARD WHERE CARD_NUM = ?", A));
        // Activation creates an account row for A whose amount, rewards and transaction total add
        // up to zero.
        assertEquals(0, ((Number) Db.value("SELECT AMOUNT + REWARDS + TOTAL_TRANS_AMT FROM CFT_ACCOUNT WHERE ACCOUNT_NO = ?", A)).intValue());

        // double-click and 查看 open the card read-only
        query(() -> combo(4).select(0));
        UI.sync(() -> table().setSelection(0));
        // A double-click opens the card dialog modally, so it runs through UI.async while
        // assertReadOnly drives the dialog.
        assertReadOnly(UI.async(() -> {
            table().notifyListeners(SWT.MouseDoubleClick, mouse());
            return null;
        }));
        assertReadOnly(UI.async(() -> {
            table().getMenu().getItem(0).notifyListeners(SWT.Selection, new Event());
            return null;
        }));
    }

    @Test
    void refusesNothingCheckedOtherStatusAndNamedCardWithoutHolder() throws Exception {
        // Nothing is checked in the freshly opened view, so the refusal arrives before any card is
        // examined.
        var done = activate();
        assertEquals("请选择要激活的卡!", ok());
        UI.await(done);

        query(() -> combo(4).select(0));
        // check() only adds ticks, so B and C are both checked here.
        check(B);
        check(C);
        password("654321");
        done = activate();
        // One activation covers both checked cards and shows one message per refused card, in
        // table order. Both must be answered before the future completes.
        assertEquals("卡" + B + "状态为'正常'，不能激活。只有'已制卡未激活'状态才可进行激活操作", ok());
        assertEquals("记名卡设置持卡人后，才可以进行激活", ok());
        UI.await(done);
        assertEquals("0", Db.value("SELECT CARD_STATUS FROM CFT_CARD WHERE CARD_NUM = ?", B));
        assertEquals("1", Db.value("SELECT CARD_STATUS FROM CFT_CARD WHERE CARD_NUM = ?", C));
        assertNull(Db.value("SELECT ACCOUNT_NO FROM CFT_ACCOUNT WHERE ACCOUNT_NO = ?", C));
        assertEquals(List.of(A, B, C, D), rows()); // reloaded

        // The system parameters are shared across tests, so the finally block puts back LOCAL even
        // if an assertion fails.
        Global.getInstance().getSystemParam().setSystemType("REMOTE"); // the service runs only on LOCAL
        try {
            check(D);
            done = activate();
            assertEquals("卡号 " + D + " 的卡激活失败，非本地系统不能在此激活", ok());
            UI.await(done);
        } finally {
            Global.getInstance().getSystemParam().setSystemType("LOCAL");
        }
        assertEquals("1", Db.value("SELECT CARD_STATUS FROM CFT_CARD WHERE CARD_NUM = ?", D));
    }

    private void assertReadOnly(CompletableFuture<Object> opened) throws Exception {
        // The dialog title really does begin with a space.
        Shell dialog = UI.waitForShell(" 查看卡信息");
        assertTrue(UI.sync(() -> UI.find(dialog, Text.class, Control::isEnabled).isEmpty()), "editable field");
        assertEquals(0, UI.sync(() -> UI.find(dialog, Button.class, b -> "修改".equals(b.getText())).size()));
        // Pressing 完成 closes the dialog, and awaiting the future makes sure the double-click or
        // menu handler has returned.
        UI.press(dialog, "完成");
        UI.await(opened);
    }

    /** The message of the next 激活提示 dialog (its labels, the icon's empty one trimmed off), answered OK. */
    private static String ok() throws InterruptedException {
        return UI.ok(TITLE).strip();
    }

    /** The 激活 button listens to MouseDown. */
    private CompletableFuture<Object> activate() {
        return UI.async(() -> {
            button(view, "激活").notifyListeners(SWT.MouseDown, mouse());
            return null;
        });
    }

    /**
     * The event carries button 1, the left button, for listeners that check which mouse button
     * went down.
     */
    private static Event mouse() {
        Event e = new Event();
        e.button = 1;
        return e;
    }

    /**
     * The first Text with the PASSWORD style in the view is taken to be the initial-password
     * field.
     */
    private void password(String text) {
        UI.sync(() -> UI.find(view, Text.class, t -> (t.getStyle() & SWT.PASSWORD) != 0).get(0).setText(text));
    }

    /**
     * The filters are set and 查询 is fired in one UI task. The rows are then read in a second UI
     * task.
     */
    private List<String> query(UI.UIRunnable setFilters) {
        UI.sync(() -> {
            setFilters.run();
            button(view, "查询").notifyListeners(SWT.Selection, new Event());
        });
        return rows();
    }

    private List<String> rows() {
        return UI.sync(() -> {
            List<String> nums = new ArrayList<>();
            for (TableItem item : table().getItems()) {
                // Each row's data is an Object[] whose element 1 is the card number.
                nums.add(((Object[]) item.getData())[1].toString());
            }
            return nums;
        });
    }

    private void check(String cardNum) {
        UI.sync(() -> {
            for (TableItem item : table().getItems()) {
                // A row that is already checked stays checked, so successive calls build up the
                // set of checked rows.
                item.setChecked(item.getChecked() || cardNum.equals(((Object[]) item.getData())[1]));
            }
        });
    }

    /** The query combos: 0 card number, 1 product, 2 use, 3 是否记名, 4 status. */
    private CMCombo combo(int i) {
        // Combos are numbered in the depth-first order in which find() visits them.
        return UI.find(view, CMCombo.class, c -> true).get(i);
    }

    private Table table() {
        return UI.find(view, Table.class, t -> true).get(0);
    }

    private static Button button(Composite root, String text) {
        return UI.find(root, Button.class, b -> text.equals(b.getText())).get(0);
    }

    private static IWorkbenchPage page() {
        return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
    }
}
