// Stand-in for Eclipse CDT's DSF (served by no registry): sends commands to the debugger.
package org.eclipse.cdt.dsf.debug.service.command;

import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;

public interface ICommandControl {

	/** Queues the command; the monitor gets the result, or the debugger's error message. */
	<V> void queueCommand(ICommand<V> command, DataRequestMonitor<V> rm);
}
