// Stand-in for Eclipse CDT's DSF (served by no registry): a debugger command whose answer becomes a
// result of type V.
package org.eclipse.cdt.dsf.debug.service.command;

public interface ICommand<V> {

	/** The command line sent to the debugger. */
	String getCommandLine();

	/** Builds the result from the results part of the debugger's "^done" answer. */
	V createResult(String results);
}
