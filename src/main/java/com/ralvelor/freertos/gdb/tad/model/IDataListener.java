package com.ralvelor.freertos.gdb.tad.model;

import com.ralvelor.freertos.gdb.tad.controller.TadFactoryData;

/**
 * The interface delivers view data when data load command is executed.
 * The interface implementation is needed in order to get the data.
 */
public interface IDataListener {

    /**
     * Called when the data was successfully loaded.
     * 
     * @param data
     *            the factory data
     */
    void dataReady(TadFactoryData data);

    /**
     * Called when the data is empty.
     * Handles when the data arrives empty.
     * 
     * @param data
     *            the factory data
     */
    void dataEmpty(TadFactoryData data);

    /**
     * Called when one of the substeps of data load operation failed, or in other cases that make data corrupted.
     *
     */
    void dataCorrupted();
}
