/*
 * Lists the FreeRTOS config macros that are tracked, each paired with its C macro name and
 * optional help text. toString returns the macro name, which FreeRTOS.enableMacro puts in its log
 * message.
 */
package com.ralvelor.freertos.gdb.tad.model.freertos;

import com.ralvelor.freertos.gdb.tad.strings.Texts;

public enum FreeRTOSConfig {
    USE_TRACE("configUSE_TRACE_FACILITY", null), //$NON-NLS-1$
    RUNTIME_STATS("configGENERATE_RUN_TIME_STATS", null), //$NON-NLS-1$
    USE_MUTEXES("configUSE_MUTEXES", null), //$NON-NLS-1$
    RECORD_STACK_HIGH_ADDRESS("configRECORD_STACK_HIGH_ADDRESS", null), //$NON-NLS-1$
    /**
     * Only this constant has help text, so getInfo returns null for the others. Texts.get runs
     * once, when the enum class is initialized.
     */
    MEMORY_SCHEME("configFRTOS_MEMORY_SCHEME", Texts.get("Info.HeapTypeIdentifyHelp")), //$NON-NLS-1$ //$NON-NLS-1$
    STATIC_AND_DYNAMIC_ALLOCATION("configSUPPORT_STATIC_ALLOCATION", null); //$NON-NLS-1$ //$NON-NLS-1$

    private String macroName;
    private String info;

    FreeRTOSConfig(String macroName, String info) {
        this.macroName = macroName;
        this.info = info;
    }

    public String getInfo() {
        return info;
    }

    public String toString() {
        return macroName;
    }

}
