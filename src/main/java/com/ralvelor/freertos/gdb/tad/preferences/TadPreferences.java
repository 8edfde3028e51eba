/*
 * Defines a workbench preference page that edits two string settings. init binds the page to the
 * activator's preference store and sets its localized title and description. Field editors then
 * load and save values there, so init must run before createFieldEditors.
 */
package com.ralvelor.freertos.gdb.tad.preferences;

import com.ralvelor.freertos.gdb.tad.Activator;
import com.ralvelor.freertos.gdb.tad.strings.Texts;

import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.FileFieldEditor;
import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class TadPreferences extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {

    @Override
    public void init(IWorkbench workbench) {
	setPreferenceStore(Activator.getDefault().getPreferenceStore());
	setTitle(Texts.get("Pref.Title"));
	setDescription(Texts.get("Pref.Desc"));

    }

    @Override
    protected void createFieldEditors() {
	// These key strings are how other code reads the settings, so they must match exactly; the
	// labels are hard-coded rather than fetched through Texts.
	addField(new FileFieldEditor("FreeRTOSConfigPath", "FreeRTOSConfig.h path:", getFieldEditorParent()));
	addField(new StringFieldEditor("FreeRTOSMemoryScheme", "FreeRTOS Memory Scheme variable preference:", getFieldEditorParent()));
    }

}
