// Stand-in for Eclipse CDT's DSF (served by no registry): the callback of an asynchronous request;
// done() runs handleSuccess or handleError on the monitor's executor.
package org.eclipse.cdt.dsf.concurrent;

import java.util.concurrent.Executor;

public class RequestMonitor {

	private final Executor executor;
	private final RequestMonitor parent;
	private String errorMessage;

	public RequestMonitor(Executor executor, RequestMonitor parent) {
		this.executor = executor;
		this.parent = parent;
	}

	public void setErrorMessage(String message) {
		this.errorMessage = message;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public boolean isSuccess() {
		return errorMessage == null;
	}

	/** Completes the request. */
	public void done() {
		executor.execute(() -> {
			if (isSuccess()) {
				handleSuccess();
			} else {
				handleError();
			}
		});
	}

	protected void handleSuccess() {
		if (parent != null) {
			parent.done();
		}
	}

	/** Hands the error on to the parent monitor, if there is one. */
	protected void handleError() {
		if (parent != null) {
			parent.setErrorMessage(errorMessage);
			parent.done();
		}
	}
}
