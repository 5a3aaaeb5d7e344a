package com.veldanex.card;

import static org.junit.jupiter.api.Assertions.assertNotNull;

import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;

import com.veldanex.card.uitest.UI;

/** Smoke test of the harness: the host stand-in's main window is up. */
class StartupTest {

    @Test
    void workbenchWindowIsOpen() {
        assertNotNull(UI.sync(() -> PlatformUI.getWorkbench().getActiveWorkbenchWindow()), "no workbench window");
    }
}
