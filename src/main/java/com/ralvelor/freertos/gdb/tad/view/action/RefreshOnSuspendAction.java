/*
 * A JFace action for a TadView: its label and tooltip are built from the same localized text,
 * filled in with the view's title, and its icon is loaded through the plugin activator.
 */
package com.ralvelor.freertos.gdb.tad.view.action;

import com.ralvelor.freertos.gdb.tad.Activator;
import com.ralvelor.freertos.gdb.tad.strings.Texts;
import com.ralvelor.freertos.gdb.tad.view.TadView;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;

public class RefreshOnSuspendAction extends Action {

	/**
	 * The title is read on every getText or getToolTipText call, so the label follows later title
	 * changes.
	 */
	private TadView view;

	public RefreshOnSuspendAction(TadView view)
	{
		this.view = view;
	}

	@Override
	public String getText() {
		return String.format(Texts.get("Label.RefreshOnSuspend"), view.getTitle()); //$NON-NLS-1$
	}

	@Override
	public String getToolTipText() {
		return String.format(Texts.get("Label.RefreshOnSuspend"), view.getTitle()); //$NON-NLS-1$
	}
	@Override
	public ImageDescriptor getImageDescriptor() {
		return Activator.createImageDesc("skip_brkp.gif"); //$NON-NLS-1$
	}

}
