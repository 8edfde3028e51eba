/*
 * Opens the community URL text in the workbench's external browser and logs any failure instead of
 * throwing it.
 */
package com.ralvelor.freertos.gdb.tad.handlers;

import com.ralvelor.freertos.gdb.tad.logger.Logger;
import com.ralvelor.freertos.gdb.tad.strings.Texts;

import java.net.URL;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.ui.PlatformUI;

/**
 * [Controller component] Opens the community URL for TAD in external browser.
 */
public class CommunityHandler extends AbstractHandler {

  @Override
  public Object execute(ExecutionEvent event) {
    try {
      // A malformed URL text or a browser failure lands in the catch below and is only logged.
      URL url = new URL(Texts.get("URL.Community"));
      PlatformUI.getWorkbench().getBrowserSupport().getExternalBrowser().openURL(url);
    } catch (Exception e) {
      Logger.exception(
          e, String.format(Texts.get("Exception.CouldNotOpenURL"), Texts.get("URL.Community")));
    }
    return null;
  }
}
