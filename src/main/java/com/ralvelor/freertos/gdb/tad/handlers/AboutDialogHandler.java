package com.ralvelor.freertos.gdb.tad.handlers;

import com.ralvelor.freertos.gdb.tad.dialog.AboutDialog;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.PlatformUI;

/**
 * [Controller component] Shows "About" dialog with info about NXP license and version of TAD
 * plugin.
 */
public class AboutDialogHandler extends AbstractHandler {

  /** Opens "About" dialog window when clicked in tool menu. */
  @Override
  public Object execute(ExecutionEvent event) throws ExecutionException {
    // The dialog is modal, parented to the active window's shell. open() blocks until it is
    // closed.
    new AboutDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell()).open();
    return null;
  }
}
