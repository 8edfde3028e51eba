/*
 * Menu or toolbar action that opens the about dialog over the shell given at construction. Each
 * run builds a new AboutDialog and opens it, while the label, tooltip and icon come from localized
 * texts and a shared TadModel image descriptor.
 */
package com.ralvelor.freertos.gdb.tad.view.action;

import com.ralvelor.freertos.gdb.tad.dialog.AboutDialog;
import com.ralvelor.freertos.gdb.tad.model.TadModel;
import com.ralvelor.freertos.gdb.tad.strings.Texts;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.widgets.Shell;

public class AboutDialogAction extends Action
{
	private Shell parentShell;

	public AboutDialogAction(Shell parentShell)
	{
		this.parentShell = parentShell;
	}

	@Override
	public void run()
	{
		AboutDialog aboutDialog = new AboutDialog(parentShell);
		aboutDialog.open();
	}

	@Override
	public String getText()
	{
		// The label uses the short product name, whereas the tooltip below uses the full name.
		return Texts.get("General.About") + " " + Texts.get("General.TadShort");
	}

	@Override
	public String getToolTipText()
	{
		return Texts.get("General.About") + " " + Texts.get("General.Tad");
	}

	@Override
	public ImageDescriptor getImageDescriptor()
	{
		return TadModel.INFORMATION_IMG_DESC;
	}
}
