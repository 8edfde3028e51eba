// Stand-in for Eclipse CDT's DSF (served by no registry): the stack service; the plug-in only asks
// it for the session's executor.
package org.eclipse.cdt.dsf.debug.service;

import java.util.concurrent.Executor;

public interface IStack {

	Executor getExecutor();
}
