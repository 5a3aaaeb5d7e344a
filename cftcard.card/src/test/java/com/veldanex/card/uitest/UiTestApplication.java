package com.veldanex.card.uitest;

import static org.junit.platform.engine.discovery.DiscoverySelectors.selectClass;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.engine.JupiterTestEngine;
import org.junit.platform.engine.TestExecutionResult;
import org.junit.platform.engine.TestSource;
import org.junit.platform.engine.discovery.ClassSelector;
import org.junit.platform.engine.support.descriptor.MethodSource;
import org.junit.platform.launcher.Launcher;
import org.junit.platform.launcher.TestExecutionListener;
import org.junit.platform.launcher.TestIdentifier;
import org.junit.platform.launcher.core.LauncherConfig;
import org.junit.platform.launcher.core.LauncherDiscoveryRequestBuilder;
import org.junit.platform.launcher.core.LauncherFactory;
import org.junit.platform.launcher.listeners.SummaryGeneratingListener;
import org.junit.platform.launcher.listeners.TestExecutionSummary;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.namespace.HostNamespace;
import org.osgi.framework.wiring.BundleWire;
import org.osgi.framework.wiring.BundleWiring;

import com.veldanex.server.common.HostSession;
import com.veldanex.server.shell.HostWorkbenchAdvisor;

/**
 * UI-test runner (test code, lives in fragment cftcard.card.tests, contributed as application
 * {@code cftcard.card.uitest} by fragment.xml). Signs in like HostApplication (HostSession.start()), starts the
 * real workbench with HostWorkbenchAdvisor, runs the
 * fragment's JUnit 5 classes ({@code *Test.class}) in a background thread once the workbench is up, prints
 * {@code N passed, N failed}, closes the workbench and returns the exit code
 * (0 = all passed, 1 = failures or no test ran, 2 = runner crashed, 3 = workbench ended before the tests).
 * product/src/main/tools/RunEquinox.java turns the returned Integer into the JVM's exit code.
 * <p>
 * System properties: cftcard.uitest.include (regex on class names, default all), cftcard.uitest.timeout (JUnit
 * default per-test timeout, default "120 s").
 */
public class UiTestApplication implements IApplication {

    @Override
    public Object start(IApplicationContext context) throws Exception {
        AtomicInteger exitCode = new AtomicInteger(3);
        Display display = PlatformUI.createDisplay();
        try {
            HostSession.start(); // as HostApplication does
            PlatformUI.createAndRunWorkbench(display, new HostWorkbenchAdvisor() {
                @Override
                public void postStartup() {
                    super.postStartup();
                    // the UI thread must keep spinning the event loop: tests run elsewhere and use syncExec/asyncExec
                    Thread runner = new Thread(() -> {
                        try {
                            exitCode.set(runTests());
                        } catch (Throwable t) {
                            System.out.println("[uitest] runner crashed: " + t);
                            t.printStackTrace(System.out);
                            exitCode.set(2);
                        } finally {
                            closeWorkbench(display);
                        }
                    }, "uitest-runner");
                    runner.setDaemon(true);
                    runner.start();
                }
            });
        } finally {
            display.dispose();
        }
        System.out.println("[uitest] workbench closed, exit code " + exitCode.get());
        return exitCode.get(); // Integer -> EclipseStarter.run -> RunEquinox -> System.exit
    }

    @Override
    public void stop() {
        if (PlatformUI.isWorkbenchRunning()) {
            closeWorkbench(PlatformUI.getWorkbench().getDisplay());
        }
    }

    private static void closeWorkbench(Display display) {
        if (display.isDisposed()) {
            return;
        }
        display.asyncExec(() -> {
            UI.closeStrayShells(); // a modal dialog left open by a failed test would block the close
            IWorkbench wb = PlatformUI.getWorkbench();
            if (!wb.close()) {
                System.out.println("[uitest] workbench refused to close");
            }
        });
    }

    static int runTests() throws Exception {
        // TCCL = host bundle loader (sees cftcard.card, the fragment's classes and the imported JUnit packages)
        ClassLoader loader = UiTestApplication.class.getClassLoader();
        Thread.currentThread().setContextClassLoader(loader);

        List<ClassSelector> selectors = new ArrayList<>();
        for (String className : findTestClassNames()) {
            selectors.add(selectClass(loader.loadClass(className))); // Class objects: no name lookup by JUnit
        }
        System.out.println("[uitest] test classes: " + selectors.stream().map(ClassSelector::getClassName).toList());

        // ServiceLoader-based auto-registration finds no engine inside OSGi (META-INF/services of the
        // junit-jupiter-engine bundle is not visible to the launcher bundle): register Jupiter explicitly
        LauncherConfig config = LauncherConfig.builder()
                .enableTestEngineAutoRegistration(false)
                .enableLauncherSessionListenerAutoRegistration(false)
                .enableLauncherDiscoveryListenerAutoRegistration(false)
                .enablePostDiscoveryFilterAutoRegistration(false)
                .enableTestExecutionListenerAutoRegistration(false)
                .addTestEngines(new JupiterTestEngine())
                .build();
        Launcher launcher = LauncherFactory.create(config);
        SummaryGeneratingListener summaryListener = new SummaryGeneratingListener();
        launcher.execute(LauncherDiscoveryRequestBuilder.request()
                .selectors(selectors)
                .configurationParameter("junit.jupiter.execution.timeout.default",
                        System.getProperty("cftcard.uitest.timeout", "120 s"))
                // a test thread stuck in syncExec (e.g. a modal dialog opened with UI.sync) ignores interrupts:
                // run each test in its own thread so a timeout fails the test instead of hanging the run
                .configurationParameter("junit.jupiter.execution.timeout.thread.mode.default", "SEPARATE_THREAD")
                .build(), summaryListener, new ProgressPrinter());

        TestExecutionSummary summary = summaryListener.getSummary();
        long passed = summary.getTestsSucceededCount();
        long failed = summary.getFailures().size(); // failed tests + failed containers (@BeforeAll, class init ...)
        System.out.println(passed + " passed, " + failed + " failed");
        for (TestExecutionSummary.Failure f : summary.getFailures()) {
            System.out.println("FAILED " + name(f.getTestIdentifier()) + ": " + f.getException());
        }
        if (summary.getTestsStartedCount() == 0) {
            System.out.println("[uitest] no test ran");
            return 1;
        }
        return failed == 0 ? 0 : 1;
    }

    /** {@code *Test.class} (no nested classes) of the fragment(s) attached to cftcard.card. */
    private static List<String> findTestClassNames() {
        Pattern include = Pattern.compile(System.getProperty("cftcard.uitest.include", ".*"));
        Bundle host = FrameworkUtil.getBundle(UiTestApplication.class); // fragment classes belong to the host
        List<String> names = new ArrayList<>();
        for (BundleWire wire : host.adapt(BundleWiring.class).getProvidedWires(HostNamespace.HOST_NAMESPACE)) {
            Bundle fragment = wire.getRequirer().getBundle();
            Enumeration<URL> entries = fragment.findEntries("/", "*Test.class", true); // this fragment's jar only
            for (URL url : entries == null ? Collections.<URL>emptyList() : Collections.list(entries)) {
                String path = url.getPath(); // "/com/veldanex/card/FooTest.class"
                String name = path.substring(1, path.length() - ".class".length()).replace('/', '.');
                if (!name.contains("$") && include.matcher(name).matches()) {
                    names.add(name);
                }
            }
        }
        Collections.sort(names);
        return names;
    }

    static String name(TestIdentifier id) {
        TestSource source = id.getSource().orElse(null);
        if (source instanceof MethodSource) {
            MethodSource m = (MethodSource) source;
            return m.getClassName() + "#" + m.getMethodName();
        }
        return id.getDisplayName();
    }

    private static final class ProgressPrinter implements TestExecutionListener {
        @Override
        public void executionStarted(TestIdentifier id) {
            if (id.isTest()) {
                System.out.println("[uitest] START   " + name(id));
            }
        }

        @Override
        public void executionSkipped(TestIdentifier id, String reason) {
            System.out.println("[uitest] SKIPPED " + name(id) + ": " + reason);
        }

        @Override
        public void executionFinished(TestIdentifier id, TestExecutionResult result) {
            if (id.isTest() || result.getStatus() != TestExecutionResult.Status.SUCCESSFUL) {
                System.out.println("[uitest] " + result.getStatus() + " " + name(id));
                result.getThrowable().ifPresent(t -> t.printStackTrace(System.out));
            }
        }
    }
}
