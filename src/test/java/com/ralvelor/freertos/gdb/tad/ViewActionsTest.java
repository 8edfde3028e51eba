/*
 * Runs the task list on the heap_4 fixture and drives its toolbar actions, its context menu,
 * header sorting, and the log files written when a session ends. toolbarAction finds an action by
 * class among the view's toolbar items. save answers the native file dialog from a separate thread
 * with xdotool, and that thread keeps sending keys until the action's run returns. After each test
 * the view is hidden and the session terminated, so every test opens the view and launches again
 * through openTaskList.
 */
package com.ralvelor.freertos.gdb.tad;

import static com.ralvelor.freertos.gdb.tad.ContributionsTest.execute;
import static com.ralvelor.freertos.gdb.tad.ContributionsTest.waitFor;
import static com.ralvelor.freertos.gdb.tad.TargetViewsTest.TASKS;
import static com.ralvelor.freertos.gdb.tad.TargetViewsTest.column;
import static com.ralvelor.freertos.gdb.tad.TargetViewsTest.items;
import static com.ralvelor.freertos.gdb.tad.TargetViewsTest.launchUntilReady;
import static com.ralvelor.freertos.gdb.tad.TargetViewsTest.open;
import static com.ralvelor.freertos.gdb.tad.TargetViewsTest.rows;
import static com.ralvelor.freertos.gdb.tad.TargetViewsTest.stepAndWait;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralvelor.freertos.gdb.tad.logger.Log;
import com.ralvelor.freertos.gdb.tad.logger.Logger;
import com.ralvelor.freertos.gdb.tad.strings.Texts;
import com.ralvelor.freertos.gdb.tad.view.TadView;
import com.ralvelor.freertos.gdb.tad.view.TadViewViewerType;
import com.ralvelor.freertos.gdb.tad.view.action.PauseViewAction;
import com.ralvelor.freertos.gdb.tad.view.action.SaveToFileAction;
import com.ralvelor.freertos.gdb.tad.view.column.TadColumnId;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The views' toolbar and context actions, and the log file, on the launched heap_4 target. */
public class ViewActionsTest {

	/**
	 * Set by openTaskList and hidden after each test.
	 */
	private TadView view;

	@AfterEach
	void closeViewAndTerminate() throws Exception {
		// The view is hidden before the session ends. The pump after terminate lets the session's
		// end be handled before the next test.
		PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().hideView(view);
		execute("tad.cdt.standin.terminate");
		waitFor(() -> false, 500);
	}

	private Tree openTaskList() throws Exception {
		view = open(TASKS);
		launchUntilReady("freertos_heap4");
		// Waiting for rows means the tree is filled and enabled before the test acts on it.
		rows(view, TadViewViewerType.PARENT);
		return view.getTreeViewers().get(TadViewViewerType.PARENT).getTree();
	}

	private <T> T toolbarAction(Class<T> type) {
		for (IContributionItem item : view.getViewSite().getActionBars().getToolBarManager().getItems()) {
			if (item instanceof ActionContributionItem && type.isInstance(((ActionContributionItem) item).getAction())) {
				return type.cast(((ActionContributionItem) item).getAction());
			}
		}
		// When no toolbar action has that class, the test fails with the class name.
		throw new AssertionError(type.getName());
	}

	private static List<String> names(Tree tree) {
		return column(items(tree), TadColumnId.NAME);
	}

	private static List<String> states(Tree tree) {
		return column(items(tree), TadColumnId.STATE);
	}

	/**
	 * Saves through the action, answering its file dialog as a user would: typing the path given
	 * and Return, or, with no path, Escape, a second after the dialog shows (GTK settles its
	 * filter's extension meanwhile). The keys go again while the dialog stays open; a key that an
	 * interrupted xdotool left pressed is released at the end.
	 */
	private void save(Path path) throws Exception {
		// xdotool finds the dialog by this title, which is the Label.SaveToFile format filled with
		// the view title.
		String title = String.format(Texts.get("Label.SaveToFile"), view.getTitle());
		// Focuses the first visible window with that title, waits a second, then sends keys with
		// modifiers cleared. It sends Ctrl+A plus the typed path to replace the name field, or
		// Escape to cancel.
		List<String> command = new ArrayList<>(List.of("xdotool", "search", "--onlyvisible", "--name", title,
				"windowfocus", "--sync", "%1", "sleep", "1", "key", "--clearmodifiers"));
		command.addAll(path == null ? List.of("Escape") : List.of("ctrl+a", "type", "--delay", "5", path.toString()));
		AtomicBoolean closed = new AtomicBoolean();
		Thread answer = new Thread(() -> {
			try {
				while (!closed.get()) {
					// xdotool exits non-zero while no such window is visible, so Return is only
					// sent after a round that found the dialog and typed the path.
					if (new ProcessBuilder(command).start().waitFor() == 0 && path != null) {
						new ProcessBuilder("xdotool", "key", "Return").start().waitFor();
					}
					// One second passes between rounds, and the loop ends at the first check after
					// closed is set.
					Thread.sleep(1000);
				}
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		answer.start();
		toolbarAction(SaveToFileAction.class).run();
		closed.set(true);
		// join waits for the current round to finish, which is at most one more sleep.
		answer.join();
		new ProcessBuilder("xdotool", "keyup", "Escape", "Return", "ctrl").start().waitFor();
	}

	@Test
	public void saveToFileWritesCsvAndTextAndNothingWhenCancelled() throws Exception {
		Tree tree = openTaskList();
		// Main, the second row, is selected, and its CSV row is expected to end with a star
		// column.
		tree.setSelection(tree.getItem(1));
		Path folder = Files.createTempDirectory("tad-save");
		// one folder a file, so that the dialog completes no name the test types
		Files.createDirectories(folder.resolve("txt"));
		save(folder.resolve("tasks.csv"));
		List<String> csv = Files.readAllLines(folder.resolve("tasks.csv"));
		// The CSV starts with a separator hint line, followed by the header, which has a trailing
		// separator.
		assertEquals("sep=;", csv.get(0));
		assertEquals("TCB#;Task Name;Task Handle;Task State;Priority;Stack Usage;Event Object;Runtime;", csv.get(1));
		assertTrue(csv.get(2).matches("1;IDLE;0x[0-9a-f]{8};Ready;0 \\(0\\);44 B / 252 B;;0x[0-9a-f]+ \\(.*%\\);"), csv.get(2));
		// Each task row is followed by its detail rows, whose first column is empty.
		assertEquals(";Task Number:;0x1;", csv.get(3));
		assertTrue(csv.stream().anyMatch(line -> line.startsWith("2;Main;") && line.endsWith(";*")), csv.toString());

		// The .txt file is tab-separated and has no sep= line, so its header is the first line.
		save(folder.resolve("txt/tasks.txt"));
		List<String> txt = Files.readAllLines(folder.resolve("txt/tasks.txt"));
		assertEquals("TCB#\tTask Name\tTask Handle\tTask State\tPriority\tStack Usage\tEvent Object\tRuntime\t", txt.get(0));
		assertEquals("\tTask Number:\t0x1\t", txt.get(2));

		int logs = Logger.getLogs().length;
		save(null);
		// Escape cancels without writing anything. The folder still holds only tasks.csv and the
		// txt folder, and a new error log carries Error.SavePathInvalid.
		assertEquals(2, folder.toFile().list().length);
		assertTrue(Arrays.stream(Logger.getLogs()).skip(logs).map(Log::toString)
				.anyMatch(log -> log.contains("ERROR") && log.endsWith(Texts.get("Error.SavePathInvalid"))));
	}

	@Test
	public void copyLinePutsTheRowOnTheClipboard() throws Exception {
		Tree tree = openTaskList();
		// Logger, the third row, is selected.
		tree.setSelection(tree.getItem(2));
		Menu menu = tree.getMenu();
		// A Show event fills the menu, and its first item is the copy-line action.
		menu.notifyListeners(SWT.Show, new Event());
		assertEquals(Texts.get("Label.CopyLine"), menu.getItem(0).getText());
		menu.getItem(0).notifyListeners(SWT.Selection, new Event());
		Clipboard clipboard = new Clipboard(Display.getCurrent());
		String text = (String) clipboard.getContents(TextTransfer.getInstance());
		clipboard.dispose();
		// The row is copied as tab-separated cells in column order, with a trailing tab.
		assertTrue(text.matches("3\tLogger\t0x[0-9a-f]{8}\t(Ready|Running)\t3 \\(1\\)\t76 B / 380 B\t\t0x[0-9a-f]+ \\(.*%\\)\t"), text);
	}

	@Test
	public void pausedViewKeepsItsRowsUntilUnpaused() throws Exception {
		Tree tree = openTaskList();
		List<String> before = states(tree);
		PauseViewAction pause = toolbarAction(PauseViewAction.class);
		// Checking and then running the action, as a toolbar toggle does, pauses the view and
		// disables its tree.
		pause.setChecked(true);
		pause.run();
		assertFalse(tree.isEnabled());
		// The target resumes and stops again while the view is paused. The extra second gives any
		// refresh time to appear, so unchanged states show that the pause held.
		stepAndWait("tad.cdt.standin.resume");
		waitFor(() -> false, 1000);
		assertEquals(before, states(tree));
		assertFalse(tree.isEnabled());
		pause.setChecked(false);
		pause.run();
		// Unpausing enables the tree again and brings in the states from the newer stop.
		assertTrue(waitFor(() -> tree.isEnabled() && !states(tree).equals(before), 10000));
	}

	@Test
	public void headerClicksSortAndReverse() throws Exception {
		Tree tree = openTaskList();
		// stack usage in percent: numbers, unlike the texts, order Worker's 196 B before Main's 156 B
		tree.getColumn(5).notifyListeners(SWT.Selection, new Event());
		List<String> once = names(tree);
		// The first click orders descending, fullest stack first. The second click reverses the
		// whole list.
		assertEquals(List.of("Worker", "Main", "Consumer", "Producer", "Logger", "IDLE"), once);
		tree.getColumn(5).notifyListeners(SWT.Selection, new Event());
		List<String> twice = new ArrayList<>(once);
		java.util.Collections.reverse(twice);
		assertEquals(twice, names(tree));
	}

	@Test
	public void sessionEndWritesTheLogFileAndDropsTheOldest() throws Exception {
		// Log files go to a folder named by Log.DirName in the workspace root. It is emptied and
		// then seeded with five old files whose names sort before the new one.
		File logsDir = new File(ResourcesPlugin.getWorkspace().getRoot().getLocation().toFile(), Texts.get("Log.DirName"));
		logsDir.mkdirs();
		for (File file : logsDir.listFiles()) {
			file.delete();
		}
		for (int i = 1; i <= 5; i++) {
			Files.writeString(new File(logsDir, Texts.get("Log.SaveName") + "000000_00000" + i + Texts.get("Log.FileExtension")).toPath(), "old");
		}
		openTaskList();
		// Ending the session writes a new log file and keeps only four files, so the oldest seed,
		// numbered 000001, is removed.
		execute("tad.cdt.standin.terminate");
		String[] files = logsDir.list();
		Arrays.sort(files);
		assertEquals(4, files.length, Arrays.toString(files));
		assertFalse(Arrays.asList(files).contains(Texts.get("Log.SaveName") + "000000_000001" + Texts.get("Log.FileExtension")));
		// After sorting, the last name is the newly written file.
		List<String> lines = Files.readAllLines(new File(logsDir, files[3]).toPath());
		assertEquals(String.format("\"%s\" %s %s", Texts.get("General.Tad"), Texts.get("General.Version"),
				Activator.getVersionAsString()), lines.get(0));
		assertEquals(Texts.get("General.Copyright"), lines.get(1));
		assertTrue(lines.get(3).contains("INFO: [TadModel] Debug session "), lines.get(3));
		assertTrue(lines.stream().anyMatch(line -> line.contains("Task List data loaded")));
		// The last line reports that the session ended.
		assertNotEquals(-1, lines.get(lines.size() - 1).indexOf(" ended."));
	}
}
