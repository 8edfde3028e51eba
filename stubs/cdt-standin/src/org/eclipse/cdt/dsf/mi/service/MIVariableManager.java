// Stand-in for Eclipse CDT's DSF-GDB (served by no registry): hands its commands to the session's
// command service.
package org.eclipse.cdt.dsf.mi.service;

import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.cdt.dsf.debug.service.command.ICommand;
import org.eclipse.cdt.dsf.debug.service.command.ICommandControl;
import org.eclipse.cdt.dsf.service.DsfServicesTracker;
import org.eclipse.cdt.dsf.service.DsfSession;

public class MIVariableManager {

	private final DsfServicesTracker tracker;

	public MIVariableManager(DsfSession session, DsfServicesTracker tracker) {
		this.tracker = tracker;
	}

	public <V> void queueCommand(ICommand<V> command, DataRequestMonitor<V> rm) {
		tracker.getService(ICommandControl.class).queueCommand(command, rm);
	}
}
