/*
 * Opens the workbench view whose id equals the id of the executed command, so each command bound
 * to this handler must share its id with a view.
 */
package com.ralvelor.freertos.gdb.tad.handlers;

import com.ralvelor.freertos.gdb.tad.logger.Logger;
import com.ralvelor.freertos.gdb.tad.strings.Texts;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.handlers.HandlerUtil;

/** [Controller component] Shows the TAD view whose id matches the executed command. */
public class ShowTadView extends AbstractHandler {

  public Object execute(ExecutionEvent event) throws ExecutionException {
    // Throws ExecutionException when no workbench window is active, so the lines below always have
    // a window.
    IWorkbenchWindow window = HandlerUtil.getActiveWorkbenchWindowChecked(event);
    String tadViewId = event.getCommand().getId();
    if (tadViewId != null) {
      try {
        final IWorkbenchPage activePage = window.getActivePage();
        // With no active page nothing is shown and no error is logged.
        if (activePage != null) {
          activePage.showView(tadViewId);
        }
      } catch (PartInitException e) {
        // A view that fails to initialize is logged with its id and not passed on to the caller.
        Logger.exception(e, String.format(Texts.get("Exception.CouldNotInit"), tadViewId));
      }
    }
    return null;
  }
}
