/*
 * Starts from a running plugin: the activator must hold a model, the plugin's bundle must be
 * active, and the model's console name must begin with the expected versioned prefix.
 */
package com.ralvelor.freertos.gdb.tad;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.eclipse.core.runtime.Platform;
import org.junit.jupiter.api.Test;
import org.osgi.framework.Bundle;

public class ActivatorTest {

	@Test
	public void bundleStartsWithModelAndConsole() {
		assertNotNull(Activator.getTadModel(), "the started bundle holds the model");
		assertEquals(Bundle.ACTIVE, Platform.getBundle(Activator.PLUGIN_ID).getState());
		String consoleName = Activator.getTadModel().getTadConsole().getName();
		assertTrue(consoleName.startsWith("TAD Console 1.0.0"), consoleName);
	}
}
