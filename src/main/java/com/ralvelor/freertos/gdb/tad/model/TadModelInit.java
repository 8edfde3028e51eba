package com.ralvelor.freertos.gdb.tad.model;

import org.eclipse.ui.IStartup;

/**
 * Startup extension point implementation.
 *
 */
public class TadModelInit implements IStartup {
  
  /**
   * Early startup hook; does nothing.
   */
  public void earlyStartup() {
  }
}
