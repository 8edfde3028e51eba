/*
 * Launches fixture target images through the launch, resume and terminate commands of a companion
 * test bundle, and checks what the task, queue, timer and heap views show. A session listener
 * registered once in the static block counts every suspend event. stepAndWait uses that count to
 * run a command and wait for the next stop, and launchUntilReady resumes until the model reports
 * TAD ready. rows waits for a filled, enabled tree before reading item data, and each test ends
 * with a terminate so the next test starts with no session. ViewActionsTest reuses these helpers.
 */
package com.ralvelor.freertos.gdb.tad;

import static com.ralvelor.freertos.gdb.tad.ContributionsTest.execute;
import static com.ralvelor.freertos.gdb.tad.ContributionsTest.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralvelor.freertos.gdb.tad.logger.Log;
import com.ralvelor.freertos.gdb.tad.logger.Logger;
import com.ralvelor.freertos.gdb.tad.model.readers.VariableReader;
import com.ralvelor.freertos.gdb.tad.strings.Texts;
import com.ralvelor.freertos.gdb.tad.view.TadView;
import com.ralvelor.freertos.gdb.tad.view.TadViewViewerType;
import com.ralvelor.freertos.gdb.tad.view.column.TadColumnId;
import com.ralvelor.freertos.gdb.tad.view.items.TadItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.cdt.dsf.debug.service.IRunControl;
import org.eclipse.cdt.dsf.service.DsfServiceEventHandler;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.osgi.framework.Version;

/** The views on a target image, launched and driven through the CDT stand-in's commands. */
public class TargetViewsTest {

	/**
	 * These view ids are also run as commands to open the views.
	 */
	static final String VIEWS = "com.ralvelor.freertos.gdb.tad.view.views.";
	static final String TASKS = VIEWS + "tasklist.TaskListView";
	static final String QUEUES = VIEWS + "queuelist.QueueListView";
	static final String TIMERS = VIEWS + "timerlist.TimerListView";
	static final String HEAP = VIEWS + "heapusage.HeapUsageView";

	/** Counts the stops of every session, and keeps the context of the last. */
	public static class Stops {
		/**
		 * Written when a stop event is delivered and read by the tests' wait loops on the display
		 * thread, hence volatile.
		 */
		volatile int count;
		volatile IRunControl.IExecutionDMContext context;

		/**
		 * DSF finds this handler by its annotation and its event parameter type, so every
		 * suspended event of a session this listener joins arrives here.
		 */
		@DsfServiceEventHandler
		public void stopped(IRunControl.ISuspendedDMEvent event) {
			// The last stop's context is what chainedVariableReadStopsAtANullOrUnreadablePrefix
			// passes to the VariableReader.
			context = event.getDMContext();
			count++;
		}
	}

	static final Stops STOPS = new Stops();

	static {
		// Runs once at class load, before any launch, so every later session, including those
		// started from ViewActionsTest, reports its stops to STOPS. The null filter lets all
		// events through.
		DsfSession.addSessionStartedListener(session -> session.addServiceEventListener(STOPS, null));
	}

	/** Terminates the session and lets the views take its end in before the next test. */
	@AfterEach
	void terminate() throws Exception {
		execute("tad.cdt.standin.terminate");
		// A condition that never holds makes this simply dispatch events for half a second.
		waitFor(() -> false, 500);
	}

	/** Launches a fixture image and resumes until TAD is ready. */
	static void launchUntilReady(String fixture) throws Exception {
		// FileLocator resolves the fixture inside the companion bundle to a local file. The file
		// is then made executable so that it can be run.
		File image = new File(FileLocator.toFileURL(
				Platform.getBundle("tad.cdt.standin").getEntry("target/fixtures/" + fixture)).getPath());
		image.setExecutable(true);
		// The image path is handed over through a system property that is set before the launch
		// command runs.
		System.setProperty("tad.target.image", image.getPath());
		// The launch counts as done at its first stop.
		stepAndWait("tad.cdt.standin.launch");
		// Allows up to five resumes, each waiting for its stop, until the model is ready. The
		// assert below fails the test if five are not enough.
		for (int i = 0; i < 5 && !Activator.getTadModel().isTadReady(); i++) {
			stepAndWait("tad.cdt.standin.resume");
		}
		assertTrue(Activator.getTadModel().isTadReady());
	}

	static void stepAndWait(String command) throws Exception {
		// The count is taken before the command so that a stop arriving quickly is not missed.
		// Each command must produce a stop within ten seconds.
		int before = STOPS.count;
		execute(command);
		assertTrue(waitFor(() -> STOPS.count > before, 10000), command);
	}

	static TadView open(String viewId) throws Exception {
		execute(viewId);
		return (TadView) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().findView(viewId);
	}

	static Tree tree(TadView view, TadViewViewerType type) {
		// Each view keeps one tree viewer per viewer type, PARENT and CHILD.
		return view.getTreeViewers().get(type).getTree();
	}

	/** The rows of the view's tree once filled and enabled. */
	static List<TadItem> rows(TadView view, TadViewViewerType type) {
		Tree tree = tree(view, type);
		// The failure message is only built on failure. It carries the view title, the tree's item
		// count and enabled state, and every log entry.
		assertTrue(waitFor(() -> tree.getItemCount() > 0 && tree.isEnabled(), 15000),
				() -> view.getTitle() + " items " + tree.getItemCount() + " enabled " + tree.isEnabled() + "\n"
						+ Arrays.stream(Logger.getLogs()).map(Log::toString).collect(Collectors.joining("\n")));
		// Another 300 ms of events lets pending updates land before the rows are read.
		waitFor(() -> false, 300);
		return items(tree);
	}

	/** The rows the tree shows now. */
	static List<TadItem> items(Tree tree) {
		return items(tree.getItems());
	}

	static List<TadItem> items(TreeItem[] rows) {
		// Each tree item's data is the TadItem it displays.
		return Arrays.stream(rows).map(item -> (TadItem) item.getData()).collect(Collectors.toList());
	}

	static List<String> column(List<? extends TadItem> rows, TadColumnId column) {
		// Gives one text per row for the given column, in row order; a row with no text in that
		// column gives null.
		return rows.stream().map(row -> row.getText(column)).collect(Collectors.toList());
	}

	@Test
	public void taskListShowsTheTasks() throws Exception {
		TadView view = open(TASKS);
		launchUntilReady("freertos_heap4");
		List<TadItem> tasks = rows(view, TadViewViewerType.PARENT);
		// The heap_4 fixture is expected to report FreeRTOS 10.0.1.
		assertEquals(new Version(10, 0, 1), Activator.getTadModel().getFreeRTOS().getVersion());
		// Rows come in task number order, with IDLE first.
		assertEquals(List.of("IDLE", "Main", "Logger", "Producer", "Worker", "Consumer"), column(tasks, TadColumnId.NAME));
		assertEquals(List.of("1", "2", "3", "4", "5", "6"), column(tasks, TadColumnId.ID));
		List<String> states = column(tasks, TadColumnId.STATE);
		// Exactly one task is Running, but which one is not fixed, so only the last three states
		// are checked exactly.
		assertEquals(1, states.stream().filter("Running"::equals).count(), states.toString());
		assertEquals(List.of("Blocked", "Blocked", "Suspended"), states.subList(3, 6));
		assertEquals(List.of("0 (0)", "2 (2)", "3 (1)", "2 (2)", "3 (3)", "3 (3)"), column(tasks, TadColumnId.PRIORITY));
		// The first three tasks wait on nothing. The others show the queue name and the direction
		// they wait in.
		assertEquals(Arrays.asList(null, null, null, "SensorQueue (Tx)", "LockMutex (Rx)", "CmdQueue (Rx)"),
				column(tasks, TadColumnId.EVENT_OBJ));
		assertEquals("44 B / 252 B", tasks.get(0).getText(TadColumnId.USAGE_GRAPH));
		// A task row's tree children are detail rows, named by their labels.
		assertEquals(List.of("Task Number:", "Stack Base:", "Stack Top:", "Stack High Water Mark:"),
				column(tasks.get(0).getTreeChildren(), TadColumnId.NAME));
	}

	@Test
	public void queueListShowsTheQueuesAndTheirItems() throws Exception {
		TadView view = open(QUEUES);
		launchUntilReady("freertos_heap4");
		List<TadItem> queues = rows(view, TadViewViewerType.PARENT);
		assertEquals(List.of("SensorQueue", "LockMutex", "CountSem", "CmdQueue"), column(queues, TadColumnId.NAME));
		assertEquals(List.of("Queue", "Mutex", "Counting Semaphore", "Queue"), column(queues, TadColumnId.TYPE));
		assertEquals("2/2", queues.get(0).getText(TadColumnId.LENGTH));
		assertEquals("0x8 (8 B)", queues.get(0).getText(TadColumnId.SIZE));
		// These counts match the task list's event objects: one Tx waiter on SensorQueue and one
		// Rx waiter each on LockMutex and CmdQueue.
		assertEquals(List.of("1", "0", "0", "0"), column(queues, TadColumnId.TX_WAITING));
		assertEquals(List.of("0", "1", "0", "1"), column(queues, TadColumnId.RX_WAITING));
		// SensorQueue's first detail row holds its storage head address.
		long head = Long.decode(queues.get(0).getTreeChildren().get(0).getText(TadColumnId.ADDRESS));
		List<TadItem> items = rows(view, TadViewViewerType.CHILD);
		// the oldest item follows the read pointer: the second slot, then the head, reused
		assertEquals(List.of(String.format("0x%08x", head + 8), String.format("0x%08x", head)),
				column(items, TadColumnId.ADDRESS));
		assertEquals("Hello!", items.get(1).getText(TadColumnId.DATA_TEXT));
		// the item's words, "Hell" and "o!\0\0" read little-endian, joined in list order
		assertEquals("0x6c6c65480000216f", items.get(1).getText(TadColumnId.DATA_HEX));
		// The first item's tree children split its 8 bytes into two 4-byte words.
		assertEquals(List.of("0x00000017", "0x0000002a"), column(items.get(0).getTreeChildren(), TadColumnId.DATA_HEX));
	}

	@Test
	public void timerListShowsTheTimersById() throws Exception {
		TadView view = open(TIMERS);
		launchUntilReady("freertos_heap4");
		List<TadItem> timers = rows(view, TadViewViewerType.PARENT);
		// Rows are ordered by timer id, not by name.
		assertEquals(List.of("0x1", "0x2"), column(timers, TadColumnId.ID));
		assertEquals(List.of("TimeoutTimer", "BlinkTimer"), column(timers, TadColumnId.NAME));
		assertEquals(List.of("2000", "500"), column(timers, TadColumnId.PERIOD));
		assertEquals(List.of("One-shot", "Auto-reload"), column(timers, TadColumnId.STATUS));
		// The callback cell shows the symbol name followed by its address as eight hex digits.
		assertTrue(timers.get(1).getText(TadColumnId.CALLBACK).matches("vBlinkCallback \\(0x[0-9a-f]{8}\\)"),
				timers.get(1).getText(TadColumnId.CALLBACK));
	}

	@Test
	public void heapUsageShowsHeap4Blocks() throws Exception {
		TadView view = open(HEAP);
		launchUntilReady("freertos_heap4");
		// Under heap_4 there is one heap row with no region children. Its blocks are listed in the
		// CHILD tree.
		TadItem heap = rows(view, TadViewViewerType.PARENT).get(0);
		assertEquals("Heap #4", heap.getText(TadColumnId.TYPE));
		assertFalse(heap.hasTreeChildren());
		List<String> blocks = column(rows(view, TadViewViewerType.CHILD), TadColumnId.DETAILS);
		// containsAll allows other blocks and any order.
		assertTrue(blocks.containsAll(List.of("IDLE (Task TCB)", "IDLE (Task Stack)", "Consumer (Task TCB)",
				"SensorQueue (Queue)", "CmdQueue (Queue)", "Free", "Allocated")), blocks.toString());
	}

	@Test
	public void heapUsageShowsHeap5RegionsWithTheSchemeVariableOfThePreferences() throws Exception {
		// Points the scheme preference at a variable that the image does not have, so heap_5 must
		// be detected another way. The finally block restores the default for later tests.
		Activator.getDefault().getPreferenceStore().setValue("FreeRTOSMemoryScheme", "tadSchemeVariable");
		try {
			TadView view = open(HEAP);
			launchUntilReady("freertos_heap5");
			TadItem heap = rows(view, TadViewViewerType.PARENT).get(0);
			assertEquals("Heap #5", heap.getText(TadColumnId.TYPE));
			// the scheme was told by no variable: the Type cell shows one information image, made once
			ColumnLabelProvider type = (ColumnLabelProvider) view.getTreeViewers().get(TadViewViewerType.PARENT).getLabelProvider(0);
			assertNotNull(type.getImage(heap));
			assertSame(type.getImage(heap), type.getImage(heap));
			// Two region children, and the second region holds more than one block.
			assertEquals(2, heap.getTreeChildren().size());
			assertTrue(heap.getTreeChildren().get(1).getChildItems().size() > 1);
			assertTrue(column(rows(view, TadViewViewerType.CHILD), TadColumnId.DETAILS).contains("Worker (Task Stack)"));
			// sorted by the usage graph, descending: the smaller region 1 is the fuller one
			Tree tree = tree(view, TadViewViewerType.PARENT);
			// Column 5 is the usage graph column. A Selection event on its header sorts the same
			// way a click does.
			tree.getColumn(5).notifyListeners(SWT.Selection, new Event());
			// Expanding everything creates the region rows as real tree items, so their order can
			// be read.
			view.getTreeViewers().get(TadViewViewerType.PARENT).expandAll();
			assertEquals(List.of("#1 Reg.", "#2 Reg."), column(items(tree.getItem(0).getItems()), TadColumnId.TYPE));
			// The failed read is logged as the Error.ReadSafely text, filled with the reader
			// method and the variable name.
			String asked = String.format(Texts.get("Error.ReadSafely"), "readIntVariableSafely", "tadSchemeVariable");
			assertTrue(Arrays.stream(Logger.getLogs()).map(Log::toString).anyMatch(log -> log.endsWith(asked)));
		} finally {
			Activator.getDefault().getPreferenceStore().setToDefault("FreeRTOSMemoryScheme");
		}
	}

	@Test
	public void chainedVariableReadStopsAtANullOrUnreadablePrefix() throws Exception {
		launchUntilReady("freertos_heap4");
		VariableReader reader = new VariableReader();
		// Uses the context of the last stop, which launchUntilReady leaves in place.
		reader.setContext(STOPS.context);
		reader.init();
		// the last registry slot is unused: its handle is null
		assertEquals("0x0", reader.getVariable("xQueueRegistry[7].xHandle->xTasksWaitingToSend.pxIndex->pvOwner"));
		// An unknown variable gives null rather than a text.
		assertNull(reader.getVariable("noSuchVariable->pcHead"));
	}

	@Test
	public void viewsFollowTheDebugger() throws Exception {
		TadView view = open(TASKS);
		launchUntilReady("freertos_heap4");
		Tree tree = tree(view, TadViewViewerType.PARENT);
		// The states before and after a resume must differ, so the fixture has to change between
		// stops.
		String before = column(rows(view, TadViewViewerType.PARENT), TadColumnId.STATE).toString();
		execute("tad.cdt.standin.resume");
		// The tree is disabled while the target runs and enabled again once the next stop has
		// refreshed it.
		assertTrue(waitFor(() -> !tree.isEnabled(), 5000), "a resume disables the tree");
		assertTrue(waitFor(() -> tree.isEnabled(), 15000));
		assertNotEquals(before, column(rows(view, TadViewViewerType.PARENT), TadColumnId.STATE).toString());
		execute("tad.cdt.standin.terminate");
		// Terminate empties the tree. The class's after-each terminate still runs afterwards.
		assertTrue(waitFor(() -> tree.getItemCount() == 0, 5000), "terminate clears the tree");
	}

	@Test
	public void targetWithoutFreeRTOSGivesAnInformationPage() throws Exception {
		TadView view = open(TIMERS);
		// TAD still becomes ready on an image without FreeRTOS.
		launchUntilReady("no_freertos");
		// The expected text is Info.FreeRTOSNotUsed filled with the view's title.
		String message = String.format(Texts.get("Info.FreeRTOSNotUsed"), "Timer List");
		List<String> texts = new ArrayList<>();
		assertTrue(waitFor(() -> {
			// The list is cleared and refilled from the whole workbench window on each check, so
			// the failure message shows the last scan.
			texts.clear();
			ContributionsTest.collectTexts(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), texts);
			return texts.contains(message);
		}, 15000), texts.toString());
		assertEquals(0, tree(view, TadViewViewerType.PARENT).getItemCount());
	}
}
