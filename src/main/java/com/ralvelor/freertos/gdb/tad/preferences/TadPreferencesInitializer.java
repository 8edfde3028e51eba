/*
 * Registers default values for the plug-in's two preferences in its preference store.
 */
package com.ralvelor.freertos.gdb.tad.preferences;

import com.ralvelor.freertos.gdb.tad.Activator;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;

/**
 * Class used to initialize default preference values.
 */
public class TadPreferencesInitializer extends AbstractPreferenceInitializer {

    public void initializeDefaultPreferences() {
        IPreferenceStore store = Activator.getDefault().getPreferenceStore();
        // These defaults only take effect for keys that hold no explicitly stored value.
        store.setDefault("FreeRTOSConfigPath", "");
        store.setDefault("FreeRTOSMemoryScheme", "freeRTOSMemoryScheme");
    }

}
