package com.ralvelor.freertos.gdb.tad.model;

/**
 * Abstract list data request class for view data processing.
 */
abstract class DataRequest {

    /**
     * Fixed at creation and compared with the model's counter to detect stale requests.
     */
    private final int ticket;

    DataRequest(int ticket) {
        this.ticket = ticket;
    }

    /**
     * Executes the data processing.
     */
    public abstract void execute();

    boolean isTicketValid(int ticket) {
        if (this.ticket == ticket)
            return true;
        return false;
    }
}
