// Stand-in for Eclipse CDT's DSF-GDB launch and services (served by no registry): a launch of a
// target image runs a real gdb on it and stands up a DsfSession whose command control and stack
// services talk GDB/MI to that gdb; gdb's *running and *stopped records become the session's
// resumed and suspended events.
package tad.cdt.standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.cdt.dsf.datamodel.IDMContext;
import org.eclipse.cdt.dsf.debug.service.IRunControl.IExecutionDMContext;
import org.eclipse.cdt.dsf.debug.service.IRunControl.IResumedDMEvent;
import org.eclipse.cdt.dsf.debug.service.IRunControl.ISuspendedDMEvent;
import org.eclipse.cdt.dsf.debug.service.IRunControl.StateChangeReason;
import org.eclipse.cdt.dsf.debug.service.IStack;
import org.eclipse.cdt.dsf.debug.service.command.ICommand;
import org.eclipse.cdt.dsf.debug.service.command.ICommandControl;
import org.eclipse.cdt.dsf.debug.service.command.ICommandControlService;
import org.eclipse.cdt.dsf.mi.service.command.commands.MICommand;
import org.eclipse.cdt.dsf.service.DsfSession;

public class GdbLaunch implements ICommandControlService, IStack {

	/** The function of the target image where the launch stops. */
	public static final String STOP_FUNCTION = "vStop";

	private static GdbLaunch current;

	private final Process gdb;
	private final Writer toGdb;
	private final ExecutorService executor = Executors.newSingleThreadExecutor();
	private final DsfSession session;
	private final ICommandControlDMContext controlContext;
	private final IExecutionDMContext executionContext;
	private final Map<Integer, Pending<?>> pending = new ConcurrentHashMap<>();
	private final AtomicInteger nextToken = new AtomicInteger(1);
	private volatile boolean suspendRequested;

	/** Ends the current launch, if any, and launches the image, stopping at {@link #STOP_FUNCTION}. */
	public static synchronized GdbLaunch launch(String image) throws IOException {
		if (current != null) {
			current.terminate();
		}
		current = new GdbLaunch(image);
		return current;
	}

	public static synchronized GdbLaunch getCurrent() {
		return current;
	}

	private GdbLaunch(String image) throws IOException {
		gdb = new ProcessBuilder("gdb", "--interpreter=mi2", "-q", "-nx", image).redirectErrorStream(true).start();
		toGdb = new OutputStreamWriter(gdb.getOutputStream(), StandardCharsets.UTF_8);
		session = DsfSession.startSession(executor);
		controlContext = new ICommandControlDMContext() {
			public String getSessionId() {
				return session.getId();
			}

			public IDMContext[] getParents() {
				return new IDMContext[0];
			}
		};
		executionContext = new IExecutionDMContext() {
			public String getSessionId() {
				return session.getId();
			}

			public IDMContext[] getParents() {
				return new IDMContext[] { controlContext };
			}
		};
		session.registerService(ICommandControl.class, this);
		session.registerService(ICommandControlService.class, this);
		session.registerService(IStack.class, this);
		Thread reader = new Thread(this::readOutput, "gdb output of session " + session.getId());
		reader.setDaemon(true);
		reader.start();
		send("-gdb-set mi-async on");
		send("-break-insert " + STOP_FUNCTION);
		send("-exec-run");
	}

	public DsfSession getSession() {
		return session;
	}

	@Override
	public Executor getExecutor() {
		return executor;
	}

	@Override
	public <V> void queueCommand(ICommand<V> command, DataRequestMonitor<V> rm) {
		int token = nextToken.getAndIncrement();
		pending.put(token, new Pending<>(command, rm));
		try {
			send(token + command.getCommandLine());
		} catch (IOException e) {
			pending.remove(token).complete(null, e.toString());
		}
	}

	public void resume() throws IOException {
		send("-exec-continue");
	}

	public void suspend() throws IOException {
		suspendRequested = true;
		send("-exec-interrupt");
	}

	/** Kills the target, ends gdb and the session. */
	public void terminate() {
		try {
			send("kill");
			send("-gdb-exit");
			if (!gdb.waitFor(5, TimeUnit.SECONDS)) {
				gdb.destroyForcibly();
			}
		} catch (IOException | InterruptedException e) {
			gdb.destroyForcibly();
		}
		end();
	}

	private synchronized void send(String line) throws IOException {
		toGdb.write(line + "\n");
		toGdb.flush();
	}

	private void end() {
		DsfSession.endSession(session);
		synchronized (GdbLaunch.class) {
			if (current == this) {
				current = null;
			}
		}
	}

	private void readOutput() {
		try (BufferedReader in = new BufferedReader(new InputStreamReader(gdb.getInputStream(), StandardCharsets.UTF_8))) {
			String line;
			while ((line = in.readLine()) != null) {
				handle(line);
			}
		} catch (IOException | RejectedExecutionException e) {
			// gdb or the session has ended
		}
		end();
	}

	/** Handles one line of gdb's MI output: a command's answer or an execution state record. */
	private void handle(String line) {
		int digits = 0;
		while (digits < line.length() && Character.isDigit(line.charAt(digits))) {
			digits++;
		}
		String record = line.substring(digits);
		int comma = record.indexOf(',');
		String results = comma < 0 ? "" : record.substring(comma + 1);
		if (digits > 0 && record.startsWith("^")) {
			Pending<?> command = pending.remove(Integer.valueOf(line.substring(0, digits)));
			if (command != null) {
				command.complete(results, record.startsWith("^error") ? MICommand.getString(results, "msg") : null);
			}
		} else if (record.startsWith("^error")) {
			System.err.println("gdb: " + MICommand.getString(results, "msg"));
		} else if (record.startsWith("*running")) {
			// Every running record gives USER_REQUEST, unlike CDT's run control, which reports the
			// reason of the command that resumed the target, such as STEP for a step.
			dispatch(new Resumed(executionContext, StateChangeReason.USER_REQUEST));
		} else if (record.startsWith("*stopped")) {
			String reason = MICommand.getString(results, "reason");
			if (reason != null && reason.startsWith("exited")) {
				terminate();
				return;
			}
			dispatch(new Suspended(executionContext, stopReason(reason)));
			suspendRequested = false;
		}
	}

	private StateChangeReason stopReason(String reason) {
		if (suspendRequested) {
			return StateChangeReason.USER_REQUEST;
		}
		if ("breakpoint-hit".equals(reason)) {
			return StateChangeReason.BREAKPOINT;
		}
		if ("end-stepping-range".equals(reason) || "function-finished".equals(reason)) {
			return StateChangeReason.STEP;
		}
		// Only breakpoint, stepping and signal stops get their own reason here, and any other stop
		// gives UNKNOWN, unlike CDT, which also reports reasons such as a watchpoint trigger.
		return "signal-received".equals(reason) ? StateChangeReason.SIGNAL : StateChangeReason.UNKNOWN;
	}

	private void dispatch(Object event) {
		executor.execute(() -> session.dispatchEvent(event));
	}

	private record Pending<V>(ICommand<V> command, DataRequestMonitor<V> rm) {
		void complete(String results, String error) {
			if (error != null) {
				rm.setErrorMessage(error);
			} else {
				try {
					rm.setData(command.createResult(results));
				} catch (RuntimeException e) {
					rm.setErrorMessage(e.toString());
				}
			}
			rm.done();
		}
	}

	private record Suspended(IExecutionDMContext getDMContext, StateChangeReason getReason) implements ISuspendedDMEvent {
	}

	private record Resumed(IExecutionDMContext getDMContext, StateChangeReason getReason) implements IResumedDMEvent {
	}
}
