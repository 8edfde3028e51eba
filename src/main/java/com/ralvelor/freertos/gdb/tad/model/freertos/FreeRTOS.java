/*
 * Holds the symbol and struct names used to look FreeRTOS up in the debugged binary, together with
 * what has been learned about it: availability, version, heap type, queue registry size, stack
 * growth direction, runtime and which config macros are enabled. The constructor starts at version
 * 0.0.0 and calls init, which resets the detected fields and reseeds the macro map but leaves
 * version, runtime and the struct map alone. initStructs must run once a version is known, before
 * getStruct is asked for a struct name; until then every lookup returns null.
 */
package com.ralvelor.freertos.gdb.tad.model.freertos;

import com.ralvelor.freertos.gdb.tad.logger.Logger;
import com.ralvelor.freertos.gdb.tad.model.views.heapusage.HeapType;
import com.ralvelor.freertos.gdb.tad.model.views.tasklist.TaskStackGrowth;
import com.ralvelor.freertos.gdb.tad.strings.Texts;

import java.util.HashMap;
import java.util.Map;

import org.osgi.framework.Version;

/**
 * Identification of FreeRTOS used in binary
 *
 */
public class FreeRTOS {
    /**
     * Global symbol names; the delayed and timer lists each come as a current and an overflow
     * pair.
     */
    public static final String READY_TASK_LISTS               = "pxReadyTasksLists"; //$NON-NLS-1$
    public static final String PENDING_READY_TASK_LIST        = "xPendingReadyList"; //$NON-NLS-1$
    public static final String SUSPENDED_TASK_LIST            = "xSuspendedTaskList"; //$NON-NLS-1$
    public static final String DELAYED_TASK_LIST_1            = "pxDelayedTaskList"; //$NON-NLS-1$
    public static final String DELAYED_TASK_LIST_2            = "pxOverflowDelayedTaskList"; //$NON-NLS-1$
    public static final String TIMER_LIST_1                   = "pxCurrentTimerList"; //$NON-NLS-1$
    public static final String TIMER_LIST_2                   = "pxOverflowTimerList"; //$NON-NLS-1$

    // heap structures names (symbols)
    public static final String HEAP_STRUCT_SIZE               = "xHeapStructSize"; //$NON-NLS-1$
    public static final String HEAP2_STRUCT_SIZE              = "heapSTRUCT_SIZE"; //$NON-NLS-1$
    public static final String HEAP_ARRAY                     = "ucHeap"; //$NON-NLS-1$
    public static final String HEAP_START_LINKER              = "_pvHeapStart"; //$NON-NLS-1$
    public static final String HEAP_END_LINKER                = "_pvHeapLimit"; //$NON-NLS-1$
    public static final String HEAP_BYTES_REMAINING           = "heapBytesRemaining"; //$NON-NLS-1$
    public static final String HEAP_MIN_FREE_BYTES            = "xMinimumEverFreeBytesRemaining"; //$NON-NLS-1$
    public static final String HEAP_FREE_BYTES                = "xFreeBytesRemaining"; //$NON-NLS-1$
    public static final String HEAP_NEXT_FREE_BYTE            = "xNextFreeByte"; //$NON-NLS-1$
    public static final String HEAP_START_FREE_BLOCKS         = "xStart"; //$NON-NLS-1$
    public static String HEAP_REGIONS                         = "xHeapRegions"; //$NON-NLS-1$

    /**
     * Same text that initStructs stores for TASK_CONTROL_BLOCK when the version is exactly 10.1.0.
     */
    public static final String TASK_CONTROL_BLOCK_10_1_0      = "TaskControlBlock_t"; //$NON-NLS-1$

    public static final Version FREERTOS_VERSION_10_1_0       = new Version(10, 1, 0);
    public static final Version FREERTOS_VERSION_10_2_0       = new Version(10, 2, 0);

    public static final String FREERTOS_DEBUG_CONFIG          = "FreeRTOSDebugConfig"; //$NON-NLS-1$
    public static final int FREERTOS_VERSION_MAJOR_OFFSET     = 2;
    public static final int FREERTOS_VERSION_MINOR_OFFSET     = 3;
    public static final int FREERTOS_VERSION_BUILD_OFFSET     = 4;
    public static final int FREERTOS_MEMORY_SCHEME_OFFSET     = 5;

    // structures names (identifications)
    public static final String LIST_ITEM                      = "list_item"; //$NON-NLS-1$
    /**
     * These keys index the structs map; initStructs maps each one to the struct name used by the
     * detected version.
     */
    public static final String TASK_CONTROL_BLOCK             = "task_control_block"; //$NON-NLS-1$
    public static final String QUEUE                          = "queue"; //$NON-NLS-1$
    public static final String QUEUE_REGISTRY_ITEM            = "queue_registr_item"; //$NON-NLS-1$
    public static final String QUEUE_POINTERS                 = "queue_pointers"; //$NON-NLS-1$
    public static final String TIMER                          = "timer"; //$NON-NLS-1$
    public static final String HEAP_BLOCK                     = "heap_block"; //$NON-NLS-1$
    public static final String HEAP_REGION                    = "heap_region"; //$NON-NLS-1$

    /**
     * Not touched by init, so it keeps its value across a reset.
     */
    private long runtime;
    private HeapType heapType;
    /**
     * Boxed so that null can mean the size is not known yet; init sets it back to null.
     */
    private Long queueRegistrySize;
    private TaskStackGrowth taskStackGrowth;
    private FreeRTOSAvailability availability;
    private Version version;
    /**
     * Every FreeRTOSConfig constant needs an entry here, because callers of isMacroEnabled unbox the
     * stored Boolean; init seeds all six.
     */
    private Map<FreeRTOSConfig, Boolean> config = new HashMap<FreeRTOSConfig, Boolean>();
    /**
     * Maps the identification keys below to version-specific struct names; filled only by
     * initStructs.
     */
    private Map<String, String> structs = new HashMap<String, String>();

    /**
     * Constructor, is called automatically
     */
    public FreeRTOS() {
        // Set before init because init does not touch version; 0.0.0 compares older than any real
        // release, e.g. isOlderThan(FREERTOS_VERSION_10_1_0) is true until initStructs stores a
        // version.
        version = new Version(0, 0, 0);
        init();
    }

    /**
     * Initialize data in FreeRTOS
     */
    public void init() {
        // Can be called again to reset detection; existing config entries are overwritten in
        // place, not cleared.
        heapType = HeapType.UNKNOWN;
        queueRegistrySize = null;
        taskStackGrowth = TaskStackGrowth.UNKNOWN;
        availability = FreeRTOSAvailability.UNKNOWN;

        // Five macros start as enabled and static allocation as disabled, until enableMacro
        // changes them.
        config.put(FreeRTOSConfig.RUNTIME_STATS, true);
        config.put(FreeRTOSConfig.USE_MUTEXES, true);
        config.put(FreeRTOSConfig.USE_TRACE, true);
        config.put(FreeRTOSConfig.RECORD_STACK_HIGH_ADDRESS, true);
        config.put(FreeRTOSConfig.MEMORY_SCHEME, true);
        config.put(FreeRTOSConfig.STATIC_AND_DYNAMIC_ALLOCATION, false);
    }

    /**
     * select back compatible structs dependent on the version
     * @param version
     */
    public void initStructs(Version version) {
        // Clearing first drops keys set only for another version, such as QUEUE_POINTERS, so a
        // later call for a different version leaves no stale entry.
        structs.clear();
        this.version = version;
        structs.put(LIST_ITEM,            "xLIST_ITEM"); //$NON-NLS-1$
        structs.put(QUEUE_REGISTRY_ITEM,  "QUEUE_REGISTRY_ITEM"); //$NON-NLS-1$
        structs.put(HEAP_BLOCK,           "A_BLOCK_LINK"); //$NON-NLS-1$
        structs.put(HEAP_REGION,          "HeapRegion"); //$NON-NLS-1$
        // Only an exact match to 10.1.0 takes the typedef names; any other version, older or
        // newer, gets the struct tag names and no QUEUE_POINTERS entry, so
        // getStruct(QUEUE_POINTERS) then returns null.
        if (version.compareTo(FREERTOS_VERSION_10_1_0) == 0) {
            structs.put(TASK_CONTROL_BLOCK, "TaskControlBlock_t"); //$NON-NLS-1$
            structs.put(QUEUE,              "QueueDef_t"); //$NON-NLS-1$
            structs.put(TIMER,              "TimerDef_t"); //$NON-NLS-1$
            structs.put(QUEUE_POINTERS,     "QueuePointers"); //$NON-NLS-1$
        } else {
            structs.put(TASK_CONTROL_BLOCK, "tskTaskControlBlock"); //$NON-NLS-1$
            structs.put(QUEUE,              "QueueDefinition"); //$NON-NLS-1$
            structs.put(TIMER,              "tmrTimerControl"); //$NON-NLS-1$
        }
    };

    public long getRuntime() {
        return runtime;
    }

    public void setRuntime(long runtime) {
        this.runtime = runtime;
    }

    public HeapType getHeapType() {
        return heapType;
    }

    public void setHeapType(HeapType heapType) {
        this.heapType = heapType;
    }

    public Long getQueueRegistrySize() {
        return queueRegistrySize;
    }

    public void setQueueRegistrySize(Long queueRegistrySize) {
        this.queueRegistrySize = queueRegistrySize;
    }

    public TaskStackGrowth getTaskStackGrowth() {
        return taskStackGrowth;
    }

    public void setTaskStackGrowth(TaskStackGrowth taskStackGrowth) {
        this.taskStackGrowth = taskStackGrowth;
    }

    /**
     * Returns null for a macro that has no entry in config, and callers that unbox it throw
     * NullPointerException, so any new FreeRTOSConfig constant must also be seeded in init.
     */
    public Boolean isMacroEnabled(FreeRTOSConfig macro) {
        return config.get(macro);
    }

    public void enableMacro(FreeRTOSConfig macro, boolean enable) {
        // Only disabling is logged; the value is stored either way and a repeat call overwrites
        // the earlier one.
        if (!enable) {
            Logger.info(String.format(Texts.get("Info.MacroDisabled"), macro.toString())); //$NON-NLS-1$
        }
        config.put(macro, enable);
    }

    public FreeRTOSAvailability getAvailability() {
        return availability;
    }

    public void setAvailability(FreeRTOSAvailability availability) {
        // Both UNKNOWN and NOT_USED are logged as FreeRTOS not being used; the value is stored
        // regardless.
        if (availability != FreeRTOSAvailability.AVAILABLE) {
            Logger.info(Texts.get("Info.FreeRTOSNotUsed")); //$NON-NLS-1$
        }
        this.availability = availability;
    }

    public Version getVersion() {
        return this.version;
    }

    /**
     * checks if actual version is older than the @param versionToCompare
     * @param versionToCompare
     * @return
     */
    public boolean isOlderThan(Version versionToCompare) {
        // Version.compareTo orders by major, minor, micro, then qualifier, so 10.1.0 is older than
        // 10.2.0, and equal versions give false here and in isNewerThan.
        if (version.compareTo(versionToCompare) < 0)
            return true;
        return false;
    };

    /**
     * checks if actual version is newer than the @param versionToCompare
     * @param versionToCompare
     * @return
     */
    public boolean isNewerThan(Version versionToCompare) {
        if (version.compareTo(versionToCompare) > 0)
            return true;
        return false;
    };

    public String getStruct(String string) {
        // Returns null for a key that initStructs did not set, or for every key before initStructs
        // has run.
        return structs.get(string);
    }
}
