/*
 * Checks, in the running workbench, that the card menu provider reports which items each signed-in
 * operator may see, and that every card command opens its view or modal dialog without the
 * platform logging an error. Tests switch operators through the shared Global instance, so cleanUp
 * signs admin back in, closes leftover shells and hides the three views after each test. Workbench
 * calls are made inside UI.sync or UI.async lambdas, and modal dialogs go through dialog() so the
 * blocking open does not stall the test.
 */
package com.veldanex.card;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.commands.ParameterizedCommand;
import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.menus.CommandContributionItem;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.veldanex.card.menu.provider.CardMenuProvider;
import com.veldanex.card.uitest.UI;
import com.veldanex.server.common.Global;

/** The 卡片管理 menu's state per operator and its items, executed as commands. */
class MenuTest {
    /**
     * Short view names; the full view id is built by prefixing the card view package, both when
     * checking that the views opened and when hiding them.
     */
    private static final String[] VIEWS = { "CardProductView", "CardInfoView", "CardActiveView" };

    @AfterEach
    void cleanUp() {
        // Signing admin back in first means a failed assertion that left clerk signed in does not
        // carry into the next test.
        Global.getInstance().signIn("admin");
        UI.closeStrayShells();
        UI.sync(() -> {
            for (String v : VIEWS) {
                IViewReference ref = page().findViewReference("com.veldanex.card.view." + v);
                // findViewReference gives null for a view that was never opened, so only views
                // that exist are hidden.
                if (ref != null) {
                    page().hideView(ref);
                }
            }
        });
    }

    @Test
    void restrictedOperatorSeesOnlyTheFunctionsOfHisRole() {
        // A fresh provider is built after each signIn, so getCurrentState reflects the operator
        // now signed in.
        Global.getInstance().signIn("clerk");
        assertEquals(Map.of("cardProduct.visible", false, "newCard.visible", false, "cardInfo.visible", true,
                "changePwd.visible", false), new CardMenuProvider().getCurrentState());
        Global.getInstance().signIn("admin");
        assertEquals(Map.of("cardProduct.visible", true, "newCard.visible", true, "cardInfo.visible", true,
                "changePwd.visible", true), new CardMenuProvider().getCurrentState());
    }

    @Test
    void menuItemsOpenTheirViewsAndDialogs() throws Exception {
        List<IStatus> errors = new ArrayList<>();
        // Every ERROR status the platform logs while the commands run is collected, so a failure
        // that is logged instead of thrown still fails the final assertion.
        ILogListener log = (status, plugin) -> {
            if (status.matches(IStatus.ERROR)) {
                errors.add(status);
            }
        };
        Platform.addLogListener(log);
        try {
            // Command ids follow cftcard.card.commands.<name>Command; the three view commands run
            // first, and then each of their views must be found on the active page.
            for (String cmd : new String[] { "cardProduct", "cardInfo", "cardActive" }) {
                UI.sync(() -> handlers().executeCommand("cftcard.card.commands." + cmd + "Command", null));
            }
            for (String v : VIEWS) {
                assertNotNull(UI.sync(() -> page().findView("com.veldanex.card.view." + v)), v);
            }
            dialog(() -> handlers().executeCommand("cftcard.card.commands.newCardCommand", null), "卡入库");
            dialog(() -> handlers().executeCommand("cftcard.card.commands.changePwdCommand", null), "修改密码");
            // the dynamic item (ContributionItem1): one push item of the new-card command with its parameter
            ParameterizedCommand dynamic = UI.sync(() -> {
                IContributionItem[] items = new ContributionItem1().getContributionItems();
                assertEquals(1, items.length);
                return ((CommandContributionItem) items[0]).getCommand();
            });
            // The command object taken from the dynamic item, with its parameter, must open the
            // same 卡入库 dialog as newCardCommand.
            dialog(() -> handlers().executeCommand(dynamic, null), "卡入库");
        } finally {
            Platform.removeLogListener(log);
        }
        // Compared with an empty list after the listener is removed, so the failure message shows
        // every logged error.
        assertEquals(List.of(), errors);
    }

    /** Runs the command (it opens a modal dialog), checks the dialog's title and closes it. */
    private static void dialog(UI.UIRunnable command, String title) throws Exception {
        // Run asynchronously because the command blocks inside the modal dialog's open until the
        // dialog closes.
        var done = UI.async(() -> {
            command.run();
            return null;
        });
        Shell shell = UI.waitForShell(title);
        // Closing the shell lets the blocked command return; await then waits for it and surfaces
        // anything it threw.
        UI.sync(() -> shell.close());
        UI.await(done);
    }

    private static IWorkbenchPage page() {
        return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
    }

    private static IHandlerService handlers() {
        return PlatformUI.getWorkbench().getService(IHandlerService.class);
    }
}
