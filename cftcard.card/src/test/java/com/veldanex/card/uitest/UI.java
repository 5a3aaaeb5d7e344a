package com.veldanex.card.uitest;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.Predicate;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Minimal SWTBot replacement for tests that run in a background thread while the UI thread spins the
 * workbench event loop.
 * <ul>
 * <li>{@link #sync} runs code in the UI thread and re-throws its exceptions/assertion errors in the test thread.</li>
 * <li>Anything that opens a modal dialog blocks the UI thread's caller until the dialog closes: start it with
 * {@link #async} (never with {@link #sync}, which would block the test thread forever), then drive the dialog
 * with {@link #waitForShell}, {@link #typeInto}, {@link #press} and collect the result from the future.
 * Those syncExec runnables are executed by the dialog's nested event loop.</li>
 * </ul>
 */
public final class UI {
    private static final Duration DEFAULT_TIMEOUT = Duration.ofSeconds(10);

    private UI() {
    }

    public interface UIRunnable {
        void run() throws Exception;
    }

    public static Display display() {
        return PlatformUI.getWorkbench().getDisplay();
    }

    /** Runs {@code c} in the UI thread, waits for it, returns its value; exceptions are re-thrown here. */
    public static <T> T sync(Callable<T> c) {
        Object[] result = new Object[1];
        Throwable[] error = new Throwable[1];
        display().syncExec(() -> {
            try {
                result[0] = c.call();
            } catch (Throwable t) {
                error[0] = t;
            }
        });
        if (error[0] != null) {
            throw UI.<RuntimeException>sneaky(error[0]);
        }
        @SuppressWarnings("unchecked")
        T t = (T) result[0];
        return t;
    }

    public static void sync(UIRunnable r) {
        sync(() -> {
            r.run();
            return null;
        });
    }

    /** Starts {@code c} in the UI thread without waiting (use for anything that opens a modal dialog). */
    public static <T> CompletableFuture<T> async(Callable<T> c) {
        CompletableFuture<T> f = new CompletableFuture<>();
        display().asyncExec(() -> {
            try {
                f.complete(c.call());
            } catch (Throwable t) {
                f.completeExceptionally(t);
            }
        });
        return f;
    }

    /** Waits (from the test thread) for the value of an {@link #async} call, e.g. the return code of dialog.open(). */
    public static <T> T await(CompletableFuture<T> f) throws Exception {
        try {
            return f.get(DEFAULT_TIMEOUT.toMillis(), TimeUnit.MILLISECONDS);
        } catch (ExecutionException e) {
            throw UI.<Exception>sneaky(e.getCause());
        } catch (TimeoutException e) {
            throw new AssertionError("UI call did not finish within " + DEFAULT_TIMEOUT + " (dialog still open?)");
        }
    }

    /** Polls (from the test thread) until a visible shell with this title exists. */
    public static Shell waitForShell(String title) throws InterruptedException {
        long end = System.nanoTime() + DEFAULT_TIMEOUT.toNanos();
        while (System.nanoTime() < end) {
            Shell shell = sync(() -> {
                for (Shell s : display().getShells()) { // includes dialog shells (children of the window shell)
                    if (!s.isDisposed() && s.isVisible() && title.equals(s.getText())) {
                        return s;
                    }
                }
                return null;
            });
            if (shell != null) {
                return shell;
            }
            Thread.sleep(50);
        }
        List<String> titles = sync(() -> {
            List<String> l = new ArrayList<>();
            for (Shell s : display().getShells()) {
                l.add(s.getText());
            }
            return l;
        });
        throw new AssertionError("no shell '" + title + "' within " + DEFAULT_TIMEOUT + "; shells: " + titles);
    }

    /** Types into the index-th editable Text of the shell (setText fires Verify + Modify like typing). */
    public static void typeInto(Shell shell, int index, String text) {
        sync(() -> {
            List<Text> texts = find(shell, Text.class, t -> t.getEditable() && t.isEnabled());
            if (texts.size() <= index) {
                throw new AssertionError("no editable Text #" + index + " in '" + shell.getText() + "'");
            }
            Text t = texts.get(index);
            t.setFocus();
            t.setText(text);
        });
    }

    /** Presses the enabled push button labelled {@code label} (mnemonic '&' ignored), like a mouse click. */
    public static void press(Shell shell, String label) {
        sync(() -> {
            List<Button> buttons = find(shell, Button.class,
                    b -> (b.getStyle() & SWT.PUSH) != 0 && label.equals(b.getText().replace("&", "")));
            if (buttons.isEmpty()) {
                throw new AssertionError("no button '" + label + "' in '" + shell.getText() + "'");
            }
            Button b = buttons.get(0);
            if (!b.isEnabled()) {
                throw new AssertionError("button '" + label + "' is disabled");
            }
            b.notifyListeners(SWT.Selection, new Event()); // JFace Dialog -> buttonPressed(id) -> okPressed()
        });
    }

    /**
     * Waits for the message dialog with this title, presses the button labelled {@code button}
     * and returns the dialog's message (the texts of its labels, joined by newlines).
     */
    public static String answer(String title, String button) throws InterruptedException {
        Shell shell = waitForShell(title);
        String message = sync(() -> {
            StringBuilder sb = new StringBuilder();
            for (org.eclipse.swt.widgets.Label l : find(shell, org.eclipse.swt.widgets.Label.class, x -> true)) {
                sb.append(sb.length() > 0 ? "\n" : "").append(l.getText());
            }
            return sb.toString();
        });
        press(shell, button);
        return message;
    }

    /** {@link #answer} with the OK button. */
    public static String ok(String title) throws InterruptedException {
        return answer(title, org.eclipse.jface.dialogs.IDialogConstants.OK_LABEL);
    }

    /** All widgets of a type below {@code root} (UI thread only). */
    public static <W extends Control> List<W> find(Composite root, Class<W> type, Predicate<? super W> filter) {
        List<W> out = new ArrayList<>();
        for (Control c : root.getChildren()) {
            if (type.isInstance(c) && filter.test(type.cast(c))) {
                out.add(type.cast(c));
            }
            if (c instanceof Composite) {
                out.addAll(find((Composite) c, type, filter));
            }
        }
        return out;
    }

    /** Closes every shell except the workbench windows (cleanup after a test that left a dialog open). */
    public static void closeStrayShells() {
        Runnable r = () -> {
            List<Shell> keep = new ArrayList<>();
            for (IWorkbenchWindow w : PlatformUI.getWorkbench().getWorkbenchWindows()) {
                keep.add(w.getShell());
            }
            for (Shell s : display().getShells()) {
                if (!s.isDisposed() && !keep.contains(s) && s.isVisible()) {
                    System.out.println("[uitest] closing stray shell '" + s.getText() + "'");
                    s.close();
                    if (!s.isDisposed()) {
                        s.dispose();
                    }
                }
            }
        };
        if (Display.getCurrent() != null) {
            r.run();
        } else {
            display().syncExec(r);
        }
    }

    @SuppressWarnings("unchecked")
    private static <E extends Throwable> E sneaky(Throwable t) throws E {
        throw (E) Objects.requireNonNull(t);
    }
}
