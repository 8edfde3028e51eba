package com.ralvelor.freertos.gdb.tad.model;

/**
 * The Listener for TadModel asynchronous debugger actions.
 */
public interface ITadModelListener {

    /**
     * Called when debugger suspends.
     * 
     */
    public void debuggerSuspended();

    /**
     * Called when debugger terminates.
     * 
     */
    public void debuggerTerminated();

    /**
     * Called when debugger resumes.
     * 
     */
    public void debuggerResumed();

    /**
     * Called when debugger DSF session is created.
     */
    public void debuggerSessionCreated();
}
