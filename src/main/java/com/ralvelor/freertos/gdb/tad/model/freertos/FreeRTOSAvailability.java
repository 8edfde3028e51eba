package com.ralvelor.freertos.gdb.tad.model.freertos;

/**
 * Availability of FreeRTOS has one of the following states:
 * 
 * UNKNOWN: during the start up, when the actual cannot be determined 
 * AVAILABLE: when it is available
 * NOT_USED: when there is no FreeRTOS
 *
 */
public enum FreeRTOSAvailability {
    /**
     * Set by FreeRTOS.init, both at construction and on every later init.
     */
    UNKNOWN,
    AVAILABLE,
    NOT_USED,
}
