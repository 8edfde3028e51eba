// Stand-in for Eclipse CDT's DSF (served by no registry): the run-control types a session's
// suspend and resume events are made of.
package org.eclipse.cdt.dsf.debug.service;

import org.eclipse.cdt.dsf.datamodel.IDMContext;

public interface IRunControl {

	enum StateChangeReason {
		UNKNOWN, USER_REQUEST, STEP, BREAKPOINT, SIGNAL, ERROR
	}

	interface IExecutionDMContext extends IDMContext {
	}

	interface ISuspendedDMEvent {
		IExecutionDMContext getDMContext();

		StateChangeReason getReason();
	}

	interface IResumedDMEvent {
		IExecutionDMContext getDMContext();

		StateChangeReason getReason();
	}
}
