package com.ralvelor.freertos.gdb.tad.model;

import com.ralvelor.freertos.gdb.tad.Activator;
import com.ralvelor.freertos.gdb.tad.benchmark.Benchmark;
import com.ralvelor.freertos.gdb.tad.controller.TadFactory;
import com.ralvelor.freertos.gdb.tad.controller.TadFactoryData;
import com.ralvelor.freertos.gdb.tad.controller.TadFactoryDataStatus;
import com.ralvelor.freertos.gdb.tad.controller.heapusage.HeapFactory;
import com.ralvelor.freertos.gdb.tad.controller.queuelist.QueueFactory;
import com.ralvelor.freertos.gdb.tad.controller.tasklist.TaskFactory;
import com.ralvelor.freertos.gdb.tad.controller.timerlist.TimerFactory;
import com.ralvelor.freertos.gdb.tad.logger.Logger;
import com.ralvelor.freertos.gdb.tad.model.freertos.FreeRTOS;
import com.ralvelor.freertos.gdb.tad.model.freertos.FreeRTOSAvailability;
import com.ralvelor.freertos.gdb.tad.model.readers.MemoryReader;
import com.ralvelor.freertos.gdb.tad.model.readers.VariableReader;
import com.ralvelor.freertos.gdb.tad.model.state.DMEvent;
import com.ralvelor.freertos.gdb.tad.model.state.TadState;
import com.ralvelor.freertos.gdb.tad.model.views.TadDataCache;
import com.ralvelor.freertos.gdb.tad.model.views.heapusage.HeapType;
import com.ralvelor.freertos.gdb.tad.strings.Texts;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.cdt.dsf.debug.service.IRunControl;
import org.eclipse.cdt.dsf.service.DsfServiceEventHandler;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.MessageConsole;
import org.osgi.framework.Version;

/**
 * This is the application backend responsible for loading data in background so the user interface is always responsive.
 * The data is retrieved via factories ({@link com.ralvelor.freertos.gdb.tad.controller.TadFactory}), and provided to the user interface after being
 * processed by them. <br>
 * <br>
 * From another side, {@link com.ralvelor.freertos.gdb.tad.model.state.TadState} is used to determine the state of the debugger, and {@link com.ralvelor.freertos.gdb.tad.model.readers.MemoryReader}
 * and {@link com.ralvelor.freertos.gdb.tad.model.readers.VariableReader} are used for fast reading of memory and variables from the target.
 * 
 */
public class TadModel implements DsfSession.SessionStartedListener, DsfSession.SessionEndedListener {

	/** Constant used in all places when referring to Task view */
	public static final String TASK_LIST = "Task List";

	/** Constant used in all places when referring to Stack usage view */
	public static final String STACK_USAGE = "Stack Usage";

	/** Constant used in all places when referring to Queue view */
	public static final String QUEUE_LIST = "Queue List";

	/** Constant used in all places when referring to Timer view */
	public static final String TIMER_LIST = "Timer List";

	/** Constant used in all places when referring to Heap view */
	public static final String HEAP_USAGE = "Heap Usage";

	// Warning image, big
	public static final Image WARNING_BIG_IMG = Activator.createImageDesc("warning_bigger.gif").createImage();

	// Warning image
	public static final Image WARNING_IMG = Activator.createImageDesc("warning.gif").createImage();

	// Error image
	public static final Image ERROR_IMG = Activator.createImageDesc("error.gif").createImage();

	// NXP logo, big
	public static final Image NXP_LOGO_IMG = Activator.createImageDesc("nxp_big.png").createImage();

	// Information icon
	public static final ImageDescriptor INFORMATION_IMG_DESC = Activator.createImageDesc("information.gif");

	// Information image, created once for every cell and message that shows it
	public static final Image INFORMATION_IMG = INFORMATION_IMG_DESC.createImage();

	// Save icon
	public static final ImageDescriptor SAVE_IMG_DESC = Activator.createImageDesc("save.gif");

	// NXP logo, small
	public static final ImageDescriptor NXP_IMG_DESC = Activator.createImageDesc("nxp.gif");

	/** "End-of-work" DataRequest so we know we should stop working */
	private static final DataRequest POISON_DATA_REQUEST = new DataRequest(0) {
		// Never run. The worker spots this request by reference and stops instead of executing it.
		public void execute() {
			// does nothing
		};
	};

	/** Contains DataRequests sent from view controllers (or more precisely, views) */
	private BlockingQueue<DataRequest> requestQueue;

	/** Contains listeners for this service. It is used to notify the view when it should be refreshed etc. */
	private List<ITadModelListener> listeners;

	/** Handles to TadFactories, a name-to-factory map */
	private Map<String, TadFactory> factories;

	/** FreeRTOS object so can read which FreeRTOS options are used */
	private FreeRTOS freeRTOS;

	/** Object holding the debug state */
	private TadState tadState;

	/** The object holding the data cache */
	private TadDataCache dataCache;

	/** Worker thread which does all the work in the background */
	private Thread workerThread;

	/**
	 * Ticket system, used to prevent sending old data to views after the data is no longer valid (after for example debugger moved to another context).
	 */
	private AtomicInteger ticket = new AtomicInteger(1);

	/** Tad console object */
	private MessageConsole tadConsole;

	/** The object used to fast read memory variables */
	private final VariableReader variableReader;

	/** The object used to fast read memory */
	private final MemoryReader memoryReader;

	/**
	 * The TadModel constructor.<br>
	 * <br>
	 * Initializes all the objects, populates factories map and sets TadModel as a session listener.
	 */
	public TadModel() {
		dataCache = new TadDataCache();

		variableReader = new VariableReader();
		memoryReader = new MemoryReader();

		freeRTOS = new FreeRTOS();

		factories = new HashMap<>();
		// All factories share the same readers and FreeRTOS object. Only the task and heap
		// factories also get the data cache, which lets them reuse other views' data.
		factories.put(TASK_LIST, new TaskFactory(memoryReader, variableReader, freeRTOS, dataCache));
		factories.put(QUEUE_LIST, new QueueFactory(memoryReader, variableReader, freeRTOS));
		factories.put(TIMER_LIST, new TimerFactory(memoryReader, variableReader, freeRTOS));
		factories.put(HEAP_USAGE, new HeapFactory(memoryReader, variableReader, freeRTOS, dataCache));

		requestQueue = new LinkedBlockingQueue<>();
		listeners = new LinkedList<>();

		tadState = new TadState();

		// Registered once here, so every later DSF session start and end reaches this model.
		DsfSession.addSessionStartedListener(this);
		DsfSession.addSessionEndedListener(this);

		tadConsole = new MessageConsole(String.format(Texts.get("Log.TadConsole"), Activator.getVersionAsString()), NXP_IMG_DESC);

		Logger.clear();
	}

	/**
	 * Adds a DataRequest in the worker thread queue. Request is defined with {@link IDataListener} and type of view String.
	 * <ul>
	 * <li>{@link IDataListener} - this listener is responsible for handling the results (or handling failure).</li>
	 * <li>viewName - the String constant representing the type of view for which data is requested. It is one of String constants defined in TadModel class: TASK_LIST,
	 * STACK_USAGE, QUEUE_LIST, TIMER_LIST, HEAP_USAGE.</li>
	 * </ul>
	 * Request has a DataRequest type which overrides the <code>execute()</code> method. The control flow in this DataRequest looks like this:
	 * <ul>
	 * <li>Check if FreeRTOS is used, if not, return empty data with information</li>
	 * <li>If FreeRTOS is used, but TAD is not ready, dataCorrupted method is called in <code>listener</code></li>
	 * <li>Otherwise, TadFactory is invoked using <code>viewName</code>, data received and returned via <code>dataReady()</code> or <code>dataEmpty()</code> methods in the
	 * <code>listener</code>. In case of known error data is returned via <code>dataCorrupted</code> method.</li>
	 * </ul>
	 * 
	 * @param listener	IDataListener instance used to notify as soon as the work is done or an error occurred.
	 * @param viewName	String constant representing the type of view.
	 * 
	 */
	public synchronized void requestViewData(final IDataListener listener, final String viewName) {
		// The ticket taken here is checked against the current ticket by the worker before it runs
		// the request. Any suspend, resume or session change in between makes the request stale.
		DataRequest req = new DataRequest(ticket.get()) {
			@Override
			public void execute() {
				TadFactory factory;

				// Determine once whether FreeRTOS is available on the target
				if (freeRTOS.getAvailability() == FreeRTOSAvailability.UNKNOWN) {
					// The probe runs only while availability is UNKNOWN, and later requests reuse
					// the stored result.
					String readyTasksListsSize = variableReader.getSize("pxReadyTasksLists");

					// Check if analyzed project uses FreeRTOS
					// Used Gdb version returns empty string as size of non
					// existing
					// variable or structure
					if (TadFactory.isTextValid(readyTasksListsSize)) {
						try {
							// Long.decode accepts decimal, hex and octal forms of the size. A
							// non-numeric size marks FreeRTOS as NOT_USED. A size of 0 or less
							// leaves it UNKNOWN, so the probe runs again on the next request.
							if (Long.decode(readyTasksListsSize) > 0) {
								freeRTOS.setAvailability(FreeRTOSAvailability.AVAILABLE);
								freeRTOS.initStructs(readFreeRTOSVersion());
							}
						} catch (NumberFormatException e) {
							freeRTOS.setAvailability(FreeRTOSAvailability.NOT_USED);
						}
					} else {
						freeRTOS.setAvailability(FreeRTOSAvailability.NOT_USED);
					}
				}

				// Both NOT_USED and a still-UNKNOWN availability end here with an informational
				// empty result, not an error.
				if (freeRTOS.getAvailability() != FreeRTOSAvailability.AVAILABLE) {
					listener.dataEmpty(new TadFactoryData(null, TadFactoryDataStatus.INFORMATION,
							String.format(Texts.get("Info.FreeRTOSNotUsed"), viewName)));
					return;
				}

				if (!isTadReady()) {
					listener.dataCorrupted();
					Logger.error(String.format(Texts.get("Error.DataRequestFailed"), viewName));
					return;
				}

				try {
					if (!factories.containsKey(viewName)) {
						Logger.error(String.format(Texts.get("Error.FactoryNotFound"), viewName));
						listener.dataCorrupted();
						return;
					}

					Benchmark.start(viewName);
					factory = factories.get(viewName);

					// -- Cache logic --
					//
					// Request for Task View -> first gets Queue data,
					// then gets Task data, which can then use the queue data from cache
					//
					// Request for Heap View -> creates Queue data if it doesn't exist
					// creates Task data if it doesn't exist
					// then gets Heap data, which can then use the queue and task data from cache
					//
					// Request for Stack view -> Not available yet.
					//
					if (viewName.equals(TadModel.TASK_LIST) && !dataCache.isViewDataReady(TadModel.QUEUE_LIST)) {
						// Queue data is built first so that the task factory can read it from the
						// shared cache.
						dataCache.setViewData(TadModel.QUEUE_LIST, factories.get(TadModel.QUEUE_LIST).getData());
					}
					if (viewName.equals(TadModel.HEAP_USAGE) && !dataCache.isViewDataReady(TadModel.HEAP_USAGE)) {
						// With HEAP_1 or HEAP_3 no queue or task data is prefetched. Every other
						// heap type needs both in the cache before the heap factory runs.
						if (freeRTOS.getHeapType() == HeapType.HEAP_1 || freeRTOS.getHeapType() == HeapType.HEAP_3) {
							// leave empty on purpose - Queue data & Task data is not needed -> they are not used
						} else {
							if (!dataCache.isViewDataReady(TadModel.QUEUE_LIST)) {
								dataCache.setViewData(TadModel.QUEUE_LIST, factories.get(TadModel.QUEUE_LIST).getData());
							}
							if (!dataCache.isViewDataReady(TadModel.TASK_LIST)) {
								dataCache.setViewData(TadModel.TASK_LIST, factories.get(TadModel.TASK_LIST).getData());
							}
						}
					}

					// Check cache first
					TadFactoryData viewData = dataCache.getViewData(viewName);

					// The factory is only called on a cache miss. A hit returns the data built
					// since the last cache clear.
					if (viewData == null) {
						// if desired view is NOT cached or NOT valid -> recreate
						viewData = factory.getData();
					}

					Benchmark.stopAndLog(viewName);

					// Check if ticket is valid -> debugger didn't change in the meantime
					if (isTicketValid(ticket.get())) {
						// Check if view has data or not
						if (viewData.isValid()) {
							// View has data
							listener.dataReady(viewData);
						} else {
							// If no message is provided -> set default message
							if (!viewData.hasMessage()) {
								// The status is downgraded to INFORMATION and a default text is
								// set only when the factory gave no message of its own. Empty
								// results are cached below as well as valid ones.
								viewData.setStatus(TadFactoryDataStatus.INFORMATION);
								viewData.setMessage(String.format(Texts.get("Info.ViewDataEmpty"), viewName));
							}
							listener.dataEmpty(viewData);
						}

						// cache the new generated view data
						dataCache.setViewData(viewName, viewData);
					} else {
						// The ticket moved while the data was being read, so the result is neither
						// delivered nor cached.
						listener.dataCorrupted();
					}
				} catch (NullPointerException e) {
					// In this case no data is returned!
					Logger.exception(e, String.format(Texts.get("Exception.WhileDataLoad"), viewName));

					// A null met anywhere while loading is reported as corrupted data rather than
					// as an empty view.
					listener.dataCorrupted();
				}
			}
		};

		try {
			// The queue is unbounded, so put does not wait for capacity. An interrupt still
			// reports the request as failed to its listener.
			requestQueue.put(req);
		} catch (InterruptedException e) {
			listener.dataCorrupted();
			Logger.exception(e);
		}
	}

	/**
	 * Reads the kernel version from FreeRTOSDebugConfig, or keeps the current one when it cannot be read.
	 */
	private Version readFreeRTOSVersion() {
		try {
			return new Version(readDebugConfig(FreeRTOS.FREERTOS_VERSION_MAJOR_OFFSET),
					readDebugConfig(FreeRTOS.FREERTOS_VERSION_MINOR_OFFSET), readDebugConfig(FreeRTOS.FREERTOS_VERSION_BUILD_OFFSET));
		} catch (NumberFormatException | NullPointerException e) {
			return freeRTOS.getVersion();
		}
	}

	private int readDebugConfig(int index) {
		return Integer.decode(variableReader.getVariable(FreeRTOS.FREERTOS_DEBUG_CONFIG + "[" + index + "]"));
	}

	/**
	 * Returns true if FreeRTOS is recognized <b>and</b> debugger is suspended, false otherwise.
	 * 
	 * @return boolean value - true if FreeRTOS is recognized and debugger is suspended, false otherwise
	 */
	public boolean isTadReady() {
		return tadState.isReady();
	}

	/**
	 * Returns the {@link TadDataCache} instance.
	 * @return {@link TadDataCache}
	 */
	public TadDataCache getDataCache() {
		return dataCache;
	}

	/**
	 * Returns the TaD console used in the analysis.
	 * 
	 * @return MessageConsole used in analysis
	 */
	public MessageConsole getTadConsole() {
		return tadConsole;
	}

	/**
	 * Returns the FreeRTOS object, which contains the data about FreeRTOS configurations, availability and heap.
	 *
	 * @return the {@link FreeRTOS} object
	 */
	public FreeRTOS getFreeRTOS() {
		return freeRTOS;
	}

	/**
	 * Adds new {@link ITadModelListener} in the listeners list, to be notified about debugger changes. This is use so the application menu is properly refreshed.
	 * 
	 * @param listener - Specific ITadModel which should receive the notifications.
	 */
	public void addListener(ITadModelListener listener) {
		listeners.add(listener);
	}

	/**
	 * Removes specific {@link ITadModelListener} from the listeners list.
	 * 
	 * @param listener - Specific ITadModel which should not receive the notifications.
	 */
	public void removeListener(ITadModelListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Starts the worker thread used for retrieving data from gdb/mi interface.
	 */
	private void startWorkerThread() {
		// take the request from the queue as long as there is one and run the work method
		workerThread = new Thread() {
			@Override
			public void run() {
				// The state is also checked after take because the session may end while the
				// worker waits on the queue.
				while (tadState.isDebugRunning()) {
					try {
						DataRequest req = requestQueue.take();

						if (req != POISON_DATA_REQUEST && tadState.isDebugRunning()) { // process only valid request (ignore POISON DATA REQUEST)
							// A stale request is dropped silently, and its listener gets no
							// callback.
							if (req.isTicketValid(ticket.get())) {
								req.execute();
							}
						} else {
							break;
						}
					} catch (InterruptedException e) {
						break;
					}
				}
			}
		};

		workerThread.start();
	}

	/**
	 * Stops the worker thread used for retrieving data from gdb/mi interface.
	 */
	private void stopWorkerThread() {
		// Add "poison" data request so we know that the work is done
		try {
			// The state is set to not running before this call, so the worker also quits on any
			// request it takes before the poison.
			requestQueue.put(POISON_DATA_REQUEST);
			// A request still running ends first, so that it cannot read on into the next session
			// and change the FreeRTOS settings or the views that session has set.
			workerThread.join();
		} catch (InterruptedException e) {
			Logger.exception(e, Texts.get("Exception.CouldNotStopWorkerThread"));
		}
	}

	/**
	 * Increases the ticket used to recognize old data request in the queue. Every old data request is ignored so the ready data can be processed faster.
	 */
	private void increaseTicket() {
		ticket.incrementAndGet();
	}

	/**
	 * This method is called when debugger is initially started. It is used to set this method as a service-events listener and to populate data for the {@link TadState}
	 * class. The logic behind this method is as follows:
	 * <ul>
	 * <li>Adds this class instance as a service listener.</li>
	 * <li>Clears the data cache</li>
	 * <li>Sets session as started with available debugger on the current thread {@link TadState}</li>
	 * <li>Adds TaD logger console to list of all available consoles in Eclipse</li>
	 * <li>Initializes all the TaD helper components (FreeRTOS, etc.)</li>
	 * <li>Clears old data requests if any are available in the queue</li>
	 * <li>Starts the worker thread background</li>
	 * <li>Calls 'debuggerSessionCreated' method in every listener which are notified as soon as the work is done. This is used to update the application menu so the TaD
	 * menu items are also enabled.</li>
	 * </ul>
	 * 
	 * @param session Represents the debug session which was just started
	 */
	@Override
	public void sessionStarted(DsfSession session) {
		session.addServiceEventListener(this, null);

		// Bumping the ticket makes every request queued or running from the old session stale.
		increaseTicket();

		dataCache.clear();

		tadState.debugStarted(true);

		ConsolePlugin.getDefault().getConsoleManager().addConsoles(new IConsole[] { tadConsole });

		freeRTOS.init();

		// A poison request left unconsumed by a worker that already quit would otherwise stop the
		// new worker at once.
		requestQueue.clear(); // should be already cleared from previous run, but we still want to make sure we don't use the old queue for new debugger session

		// The worker starts only after debugStarted(true); its loop exits immediately while the
		// state is not running.
		startWorkerThread();

		// Notify listeners that a debugger session was created - basically tell them to refresh their state.
		for (ITadModelListener listener : listeners) {
			listener.debuggerSessionCreated();
		}

		Logger.info(String.format(Texts.get("Info.DSFStarted"), session.getId()));
	}

	/**
	 * This method is called when debugger is finished. It is used to remove this class as a service-events listener and to populate data for the {@link TadState} class.
	 * The logic behind this method is as follows:
	 * <ul>
	 * <li>Removes this class instance as a service listener.</li>
	 * <li>Clears the data cache</li>
	 * <li>Sets session as not started with unavailable debugger on the current thread {@link TadState}</li>
	 * <li>Stops the worker thread background</li>
	 * <li>Calls 'debuggerTerminated' method in every listener which are notified as soon as the work is done. This is used to update the application menu so the TaD
	 * menu items are disabled.</li>
	 * <li>Save TaD log files</li>
	 * <li>Clears the application log (so the log is fresh for the next analysis)</li>
	 * </ul>
	 * 
	 * @param session Represents the debug session which just finished
	 */
	@Override
	public void sessionEnded(DsfSession session) {
		Logger.info(String.format(Texts.get("Info.DSFEnded"), session.getId()));

		session.removeServiceEventListener(this);

		// Bumped before the worker is stopped, so a request already executing will not deliver its
		// data.
		increaseTicket();

		dataCache.clear();

		tadState.debugStarted(false);

		stopWorkerThread();

		// Notify listeners that a debugger session was terminated - basically tell them to refresh their state.
		for (ITadModelListener listener : listeners) {
			listener.debuggerTerminated();
		}

		Logger.saveLogFile();

		Logger.clear();
	}

	/**
	 * Debug suspended event handler. It is invoked when the debugger is suspended. <br>
	 * The logic behind this method is:
	 * <ul>
	 * <li>Increases ticket</li>
	 * <li>Clears data cache</li>
	 * <li>Sends event directly to factories so they have proper context. This is a bit ugly way of doing this, but for now it has to stay this way.</li>
	 * <li>Updates internal debug state with the received suspended event</li>
	 * <li>If debugger is ready (FreeRTOS recognized) calls debuggerSuspended() on all listeners, so the UI is updated.</li>
	 * </ul>
	 * 
	 * @param e Received suspended event
	 */
	@DsfServiceEventHandler
	public void handleEvent(IRunControl.ISuspendedDMEvent e) {
		// Every suspend invalidates pending requests and cached data, because target memory may
		// have changed.
		increaseTicket();

		dataCache.clear();

		// Factories receive the new execution context before the state changes and before
		// listeners ask for fresh data.
		setContextInFactories(e.getDMContext());

		tadState.shiftState(DMEvent.SUSPENDED, e.getReason());

		// Notify listeners that a debugger is suspended - basically tell them to refresh their state.
		if (isTadReady()) {
			// The variable reader is re-initialised only when TAD is ready, and before listeners
			// are told to refresh.
			variableReader.init();

			for (ITadModelListener listener : listeners) {
				listener.debuggerSuspended();
			}
		}
	}

	/**
	 * Debug resumed event handler. It is invoked when debugger was resumed. The logic behind this method is:
	 * <ul>
	 * <li>Increases ticket</li>
	 * <li>Clears data cache</li>
	 * <li>Updates internal debug state to resumed debug state</li>
	 * <li>Calls debuggerResumed() on all listeners, so the UI is updated.</li>
	 * </ul>
	 * 
	 * @param e Received resumed event
	 */
	@DsfServiceEventHandler
	public void handleEvent(IRunControl.IResumedDMEvent e) {
		// While running, the target cannot be read, so older requests and cached data are
		// discarded.
		increaseTicket();

		dataCache.clear();

		tadState.shiftState(DMEvent.RESUMED, e.getReason());

		// Notify listeners that a debugger is resumed - basically tell them to refresh their state.
		for (ITadModelListener listener : listeners) {
			listener.debuggerResumed();
		}
	}

	/**
	 * Sends executable context to every TadFactory so the factory knows the current debug context.
	 * 
	 * @param context	Context to set in factories
	 */
	private void setContextInFactories(IRunControl.IExecutionDMContext context) {
		// Every factory receives the same context, including the ones only used to fill the cache.
		for(TadFactory f : factories.values()) {
			f.setContext(context);
		}
	}
}
