// Stand-in for Eclipse CDT's DSF (served by no registry): a debug session with its executor, its
// services and its event listeners; the static side keeps the running sessions and the listeners
// told when one starts or ends.
package org.eclipse.cdt.dsf.service;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicInteger;

import org.osgi.framework.Filter;

public class DsfSession {

	public interface SessionStartedListener {
		void sessionStarted(DsfSession session);
	}

	public interface SessionEndedListener {
		void sessionEnded(DsfSession session);
	}

	private static final AtomicInteger NEXT_ID = new AtomicInteger();
	private static final Map<String, DsfSession> SESSIONS = new ConcurrentHashMap<>();
	private static final List<SessionStartedListener> STARTED_LISTENERS = new CopyOnWriteArrayList<>();
	private static final List<SessionEndedListener> ENDED_LISTENERS = new CopyOnWriteArrayList<>();

	private final String id;
	private final ExecutorService executor;
	private final Map<Class<?>, Object> services = new ConcurrentHashMap<>();
	private final List<Object> eventListeners = new CopyOnWriteArrayList<>();

	private DsfSession(String id, ExecutorService executor) {
		this.id = id;
		this.executor = executor;
	}

	public static void addSessionStartedListener(SessionStartedListener listener) {
		STARTED_LISTENERS.add(listener);
	}

	public static void addSessionEndedListener(SessionEndedListener listener) {
		ENDED_LISTENERS.add(listener);
	}

	public static DsfSession getSession(String sessionId) {
		return sessionId == null ? null : SESSIONS.get(sessionId);
	}

	/** Creates a session running on the given executor and tells the started listeners. */
	public static DsfSession startSession(ExecutorService executor) {
		DsfSession session = new DsfSession(Integer.toString(NEXT_ID.getAndIncrement()), executor);
		SESSIONS.put(session.id, session);
		for (SessionStartedListener listener : STARTED_LISTENERS) {
			listener.sessionStarted(session);
		}
		return session;
	}

	/** Removes the session, tells the ended listeners and stops its executor; a second call waits for the first. */
	public static synchronized void endSession(DsfSession session) {
		if (SESSIONS.remove(session.id) == null) {
			return;
		}
		for (SessionEndedListener listener : ENDED_LISTENERS) {
			listener.sessionEnded(session);
		}
		session.executor.shutdown();
	}

	public String getId() {
		return id;
	}

	public ExecutorService getExecutor() {
		return executor;
	}

	public boolean isActive() {
		return SESSIONS.containsKey(id);
	}

	/** The filter is not used by the stand-in: every event goes to every listener. */
	public void addServiceEventListener(Object listener, Filter filter) {
		eventListeners.add(listener);
	}

	public void removeServiceEventListener(Object listener) {
		eventListeners.remove(listener);
	}

	public void registerService(Class<?> type, Object service) {
		services.put(type, service);
	}

	public <V> V getService(Class<V> type) {
		return type.cast(services.get(type));
	}

	/**
	 * Calls, on the caller's thread, every {@link DsfServiceEventHandler} method of every listener
	 * whose one parameter type fits the event.
	 */
	public void dispatchEvent(Object event) {
		for (Object listener : eventListeners) {
			for (Method method : listener.getClass().getMethods()) {
				if (method.isAnnotationPresent(DsfServiceEventHandler.class) && method.getParameterCount() == 1
						&& method.getParameterTypes()[0].isInstance(event)) {
					try {
						method.invoke(listener, event);
					} catch (ReflectiveOperationException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
}
