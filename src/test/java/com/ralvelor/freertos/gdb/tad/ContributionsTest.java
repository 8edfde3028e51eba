/*
 * Drives the plugin's registered contributions as the workbench does: commands run through the
 * handler service, the console factory is built from the extension registry, and the preference
 * page is reached through a preference dialog. The static helpers execute, waitFor and
 * collectTexts are shared with the other test classes. closeWhenOpen must be armed before the
 * command whose dialog it closes, since that command may not return while the dialog is open.
 * Everything runs on the display thread, where Display.getCurrent is not null.
 */
package com.ralvelor.freertos.gdb.tad;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralvelor.freertos.gdb.tad.dialog.AboutDialog;
import com.ralvelor.freertos.gdb.tad.strings.Texts;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.IConsoleConstants;
import org.eclipse.ui.console.IConsoleFactory;
import org.eclipse.ui.console.IConsoleView;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.eclipse.ui.handlers.IHandlerService;
import org.junit.jupiter.api.Test;
import org.osgi.framework.Version;

/** The parts plugin.xml registers, reached the way the workbench reaches them. */
public class ContributionsTest {

	/**
	 * Runs a command by id with no triggering event, and its handler executes on this thread. The
	 * tests also pass view ids here as command ids.
	 */
	static void execute(String commandId) throws Exception {
		PlatformUI.getWorkbench().getService(IHandlerService.class).executeCommand(commandId, null);
	}

	@Test
	public void viewCommandsOpenTheirViews() throws Exception {
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		// For each of the two view ids, the view must be absent before its command runs, then
		// present and active after it.
		for (String id : new String[] { TargetViewsTest.TASKS, TargetViewsTest.HEAP }) {
			// a view that another test class left open is closed first, so the command has to open it
			if (page.findView(id) != null) page.hideView(page.findView(id));
			assertNull(page.findView(id));
			execute(id);
			assertNotNull(page.findView(id), id);
			assertEquals(id, page.getActivePart().getSite().getId());
		}
	}

	/**
	 * Closes the first dialog whose texts include one containing {@code text}, once it opens
	 * within ten seconds, and gives its texts; the event loop must run meanwhile.
	 */
	static List<String> closeWhenOpen(String text) {
		Display display = Display.getCurrent();
		List<String> seen = new ArrayList<>();
		// The ten seconds start when the search is armed, not when the command starts.
		long end = System.currentTimeMillis() + 10000;
		// Polling uses display timers rather than a thread because shells may only be read on the
		// display thread. The returned list stays empty until the dialog is found, so callers read
		// it only after the dialog's command has returned.
		display.timerExec(100, new Runnable() {
			@Override
			public void run() {
				// Each tick scans all shells. The first one that is not disposed, is not a
				// workbench window, and has a matching text has its texts recorded and is closed,
				// and the timer is then not rescheduled.
				for (Shell shell : display.getShells()) {
					if (shell.isDisposed()) continue;
					List<String> texts = new ArrayList<>();
					collectTexts(shell, texts);
					// Workbench windows are skipped so that their own labels cannot match the
					// text.
					if (!isWorkbenchWindow(shell) && texts.stream().anyMatch(t -> t.contains(text))) {
						seen.addAll(texts);
						shell.close();
						return;
					}
				}
				// Rescheduling the same Runnable keeps the polling going until the deadline. After
				// that the search stops silently and the list stays empty.
				if (System.currentTimeMillis() < end) display.timerExec(100, this);
			}
		});
		return seen;
	}

	private static boolean isWorkbenchWindow(Shell shell) {
		// Compares by identity against the shell of each open workbench window.
		return Arrays.stream(PlatformUI.getWorkbench().getWorkbenchWindows()).anyMatch(w -> w.getShell() == shell);
	}

	/**
	 * Walks the control tree depth first and collects the texts of Label, Text and CLabel widgets
	 * in child order. A disposed control is skipped together with everything under it.
	 */
	static void collectTexts(Control control, List<String> texts) {
		if (control.isDisposed()) return;
		if (control instanceof Label) texts.add(((Label) control).getText());
		if (control instanceof Text) texts.add(((Text) control).getText());
		if (control instanceof CLabel) texts.add(((CLabel) control).getText());
		if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) collectTexts(child, texts);
		}
	}

	/** Runs the event loop until the condition holds or the time is up. */
	static boolean waitFor(BooleanSupplier condition, long millis) {
		Display display = Display.getCurrent();
		long end = System.currentTimeMillis() + millis;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			// When no event is pending, a 20 ms no-op timer is queued so that sleep wakes up and
			// the condition and deadline get checked again. Without it, sleep would wait for the
			// next real event. waitFor(() -> false, n) therefore just pumps events for n
			// milliseconds.
			if (!display.readAndDispatch()) {
				display.timerExec(20, () -> {});
				display.sleep();
			}
		}
		// The condition is checked once more, so a condition that becomes true at the deadline
		// still counts.
		return condition.getAsBoolean();
	}

	@Test
	public void aboutCommandShowsTheVersion() throws Exception {
		// Armed before the command, because the texts list only fills while the dialog is up.
		List<String> texts = closeWhenOpen("Version");
		execute("com.ralvelor.freertos.gdb.tad.commands.about");
		Version version = Platform.getBundle(Activator.PLUGIN_ID).getVersion();
		// For a bundle version 1.2.3 with qualifier q, the expected label is "Version 1.2.3 (q)".
		String expected = String.format("Version %d.%d.%d (%s)", version.getMajor(), version.getMinor(),
				version.getMicro(), version.getQualifier());
		assertTrue(texts.contains(expected), texts.toString());
	}

	@Test
	public void communityCommandHandsTheUrlToTheBrowser() throws Exception {
		// the browser stand-in on the test runtime's PATH records the URLs it is given in this file
		Path received = Path.of(System.getenv("TAD_BROWSER_LOG"));
		// The log is removed first so that the wait below only sees URLs from this command.
		Files.deleteIfExists(received);
		execute("com.ralvelor.freertos.gdb.tad.commands.community");
		// The browser runs as a separate process, so the file is polled while events keep running.
		// It must then hold exactly one line, the URL.Community text.
		assertTrue(waitFor(() -> received.toFile().length() > 0, 10000), "the browser got no URL");
		assertEquals(List.of(Texts.get("URL.Community")), Files.readAllLines(received));
	}

	@Test
	public void consoleFactoryAddsTheTadConsoleOnce() throws Exception {
		// Starts from the first registered console factory, then switches to the last one
		// contributed by this plugin, so the plugin's own factory is used whenever it is
		// registered.
		IConfigurationElement element = Platform.getExtensionRegistry()
				.getConfigurationElementsFor("org.eclipse.ui.console.consoleFactories")[0];
		for (IConfigurationElement candidate : Platform.getExtensionRegistry()
				.getConfigurationElementsFor("org.eclipse.ui.console.consoleFactories")) {
			if (candidate.getContributor().getName().equals(Activator.PLUGIN_ID)) element = candidate;
		}
		// Built from the class attribute, the way the console view builds factories.
		IConsoleFactory factory = (IConsoleFactory) element.createExecutableExtension("class");
		factory.openConsole();
		// Opening twice checks that the second call adds no second console with the same name.
		factory.openConsole();
		String name = Activator.getTadModel().getTadConsole().getName();
		// The console name is the Log.TadConsole format filled with the version string.
		assertEquals(String.format(Texts.get("Log.TadConsole"), Activator.getVersionAsString()), name);
		long count = Arrays.stream(ConsolePlugin.getDefault().getConsoleManager().getConsoles())
				.map(IConsole::getName).filter(name::equals).count();
		assertEquals(1, count);
		// the Console view shows it from a job of its own: wait for it, or it comes up later, over a
		// view that another test reads
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		assertTrue(waitFor(() -> page.findView(IConsoleConstants.ID_CONSOLE_VIEW) instanceof IConsoleView view
				&& view.getConsole() == Activator.getTadModel().getTadConsole(), 10000));
	}

	@Test
	public void preferencePageStoreHoldsTheDefaults() {
		String pageId = "com.ralvelor.freertos.gdb.tad.preferences.TadPreferences";
		// Opens a dialog with no parent shell that is filtered to this single page. create builds
		// the shell and contents without opening it, so the selected page exists.
		PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(null, pageId, new String[] { pageId }, null);
		dialog.create();
		IPreferenceStore store = ((PreferencePage) dialog.getSelectedPage()).getPreferenceStore();
		dialog.close();
		// The memory-scheme key defaults to a variable name.
		assertEquals("freeRTOSMemoryScheme", store.getDefaultString("FreeRTOSMemoryScheme"));
		assertEquals("", store.getDefaultString("FreeRTOSConfigPath"));
	}
}
