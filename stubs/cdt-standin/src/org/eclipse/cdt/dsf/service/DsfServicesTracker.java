// Stand-in for Eclipse CDT's DSF (served by no registry): finds the services of one session.
package org.eclipse.cdt.dsf.service;

import org.osgi.framework.BundleContext;

public class DsfServicesTracker {

	private final String sessionId;

	public DsfServicesTracker(BundleContext context, String sessionId) {
		this.sessionId = sessionId;
	}

	/** Returns null when the session has ended or holds no such service. */
	public <V> V getService(Class<V> serviceClass) {
		DsfSession session = DsfSession.getSession(sessionId);
		return session == null ? null : session.getService(serviceClass);
	}
}
