/*
 * Toggle that pauses or resumes every tree viewer of a TadView, driven by the action's checked
 * state. When checked, running it disables all viewers. When unchecked, it re-enables them and, if
 * the view's controller has no data ready, shows a progress bar and asks the controller for data.
 * The label and tooltip embed the view title.
 */
package com.ralvelor.freertos.gdb.tad.view.action;

import com.ralvelor.freertos.gdb.tad.Activator;
import com.ralvelor.freertos.gdb.tad.logger.Logger;
import com.ralvelor.freertos.gdb.tad.strings.Texts;
import com.ralvelor.freertos.gdb.tad.view.TadView;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.TreeViewer;

public class PauseViewAction extends Action
{
	private TadView view;

	public PauseViewAction(TadView view)
	{
		this.view = view;
	}

	@Override
	public void run()
	{
		// While the action is disabled, run does nothing at all.
		if (isEnabled())
		{
			for (TreeViewer viewer : view.getTreeViewers().values())
			{
				// The enabled flag is the inverse of the checked state, so checked means paused.
				view.enableViewer(viewer, !isChecked());
			}
			Logger.info(String.format(Texts.get("Info.ViewPaused"), view.getTitle(), isChecked() ? "paused" : "unpaused"));

			if (!isChecked())
			{
				// On resume, data is requested only when the controller has none ready, so no
				// redundant request or progress bar appears.
				if (!view.getController().isDataReady())
				{
					view.showProgressBar();
					view.getController().requestData();
				}
			}
		}
	}

	@Override
	public String getText()
	{
		return String.format(Texts.get("Label.PauseView"), view.getTitle());
	}

	@Override
	public String getToolTipText()
	{
		return String.format(Texts.get("Label.PauseView.ToolTip"), view.getTitle());
	}

	@Override
	public ImageDescriptor getImageDescriptor()
	{
		return Activator.createImageDesc("blocked.gif");
	}
}
