/*
 * Copies the first selected row of a tree viewer to the system clipboard as tab-separated text.
 * The run method opens a clipboard on the shell's display and reads the tree selection. Only when
 * the first selected element's data is a TadItem does it format that item with tabs and place it
 * as plain text. The clipboard is disposed at the end of every run.
 */
package com.ralvelor.freertos.gdb.tad.view.action;

import com.ralvelor.freertos.gdb.tad.logger.Logger;
import com.ralvelor.freertos.gdb.tad.strings.Separator;
import com.ralvelor.freertos.gdb.tad.strings.Texts;
import com.ralvelor.freertos.gdb.tad.view.items.TadItem;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

public class SaveToClipboard extends Action
{
	private Shell parentShell;
	private TreeViewer viewer;

	public SaveToClipboard(Shell parentShell, TreeViewer viewer)
	{
		this.parentShell = parentShell;
		this.viewer = viewer;
	}

	@Override
	public void run()
	{
		Clipboard clipboard = new Clipboard(parentShell.getDisplay());
		// Only selected[0] is used, so with several rows selected the others are ignored.
		TreeItem[] selected = viewer.getTree().getSelection();

		if (clipboard != null && selected.length > 0 && selected[0].getData() instanceof TadItem)
		{
			String tadItemStr = ((TadItem) selected[0].getData()).toString(Separator.TAB);

			// Null or empty text is not copied, which leaves the clipboard's previous contents in
			// place.
			if (tadItemStr != null && !tadItemStr.isEmpty())
			{
				try
				{
					clipboard.setContents(new Object[] { tadItemStr }, new Transfer[] { TextTransfer.getInstance() });
				}
				catch (IllegalArgumentException e)
				{
					// The exception is logged rather than propagated, so execution still reaches
					// the dispose call below.
					Logger.exception(e);
				}
			}
		}
		// A Clipboard holds native resources, so it is released after each use.
		clipboard.dispose();
	}

	@Override
	public String getText()
	{
		return Texts.get("Label.CopyLine");
	}

	@Override
	public String getToolTipText()
	{
		return Texts.get("Label.CopyLine");
	}

	@Override
	public ImageDescriptor getImageDescriptor()
	{
		return PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(ISharedImages.IMG_TOOL_COPY);
	}
}
