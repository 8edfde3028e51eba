/*
 * Exports every tree viewer of a view into one text file chosen through a save dialog. The
 * constructor prepares the FileDialog once, with the user's default directory and CSV and
 * plain-text filters. Run then suggests a file name and picks the separator from the chosen
 * extension. For each viewer it writes a header line, one line per top-level TadItem with an
 * asterisk after the selected row, and indented lines for that item's tree children, followed by a
 * blank line.
 */
package com.ralvelor.freertos.gdb.tad.view.action;

import com.ralvelor.freertos.gdb.tad.logger.Logger;
import com.ralvelor.freertos.gdb.tad.model.TadModel;
import com.ralvelor.freertos.gdb.tad.model.Time;
import com.ralvelor.freertos.gdb.tad.strings.Separator;
import com.ralvelor.freertos.gdb.tad.strings.Texts;
import com.ralvelor.freertos.gdb.tad.view.TadViewViewerType;
import com.ralvelor.freertos.gdb.tad.view.items.TadItem;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import javax.swing.JFileChooser;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;

public class SaveToFileAction extends Action
{
	private static final String CSV = "csv";
	private static final String TXT = "txt";
	/**
	 * Appended after the selected row's text to mark it in the export.
	 */
	private static final String ACTIVE = "*";
	// Tells spreadsheet programs which separator the CSV file uses
	private final String CSV_SEPARATOR = "sep=" + Separator.SEMICOLON.toString();
	private final String EOL = System.getProperty("line.separator");
	private final String[] FILTER_NAMES = { "CSV", "Plain text" };
	/**
	 * Parallel to FILTER_NAMES: index 0 is CSV and index 1 is plain text.
	 */
	private final String[] FILTER_EXTENSIONS = { "*." + CSV, "*." + TXT };

	private String viewName;
	private FileDialog dialog;
	private Map<TadViewViewerType, TreeViewer> viewers;

	public SaveToFileAction(Shell parentShell, String viewName, Map<TadViewViewerType, TreeViewer> viewers)
	{
		// A null view name falls back to the short tool name, so later replace and format calls
		// always get a non-null string.
		this.viewName = viewName != null ? viewName : Texts.get("General.TadShort");
		this.viewers = viewers;

		dialog = new FileDialog(parentShell, SWT.SAVE);
		dialog.setText(String.format(Texts.get("Label.SaveToFile"), this.viewName));
		// Swing's JFileChooser is used only to find the platform's default user directory as the
		// starting folder.
		dialog.setFilterPath(new JFileChooser().getFileSystemView().getDefaultDirectory().toString());
		dialog.setFilterNames(FILTER_NAMES);
		dialog.setFilterExtensions(FILTER_EXTENSIONS);
	}

	@Override
	public void run()
	{
		// Spaces become underscores, so "Task List" suggests "Task_List_" followed by the string
		// form of Time.SAVE_FORMAT.
		dialog.setFileName(viewName.replace(" ", "_") + "_" + Time.SAVE_FORMAT.toString());
		String path = dialog.open();

		if (path != null)
		{
			Separator separator = Separator.SEMICOLON;
			// The extension is the text after the last dot: "out.txt" splits into ["out","txt"]
			// and selects TAB, while any other ending, or no dot, keeps SEMICOLON.
			String[] splittedPath = path.split("\\.");

			// Guards against split returning an empty array, as it does for a path made only of
			// dots.
			if (splittedPath.length > 0)
			{
				separator = splittedPath[splittedPath.length - 1].equals(TXT) ? Separator.TAB : Separator.SEMICOLON;
			}

			try (Writer csv = new OutputStreamWriter(new FileOutputStream(path), StandardCharsets.UTF_8))
			{
				// The "sep=" hint line is written only for semicolon output, so tab-separated
				// exports start directly with headers.
				if (separator == Separator.SEMICOLON)
				{
					csv.append(CSV_SEPARATOR);
					csv.append(EOL);
				}

				for (TreeViewer viewer : viewers.values())
				{
					Tree tree = viewer.getTree();
					TreeItem selectedItem = null;
					// Only the first selected item of each tree gets the marker.
					if (viewer.getTree().getSelection().length > 0)
						selectedItem = viewer.getTree().getSelection()[0];

					for (TreeColumn column : tree.getColumns())
					{
						// Every header, including the last, is followed by a separator, so header
						// lines end with a trailing separator.
						csv.append(column.getText());
						csv.append(separator.toString());
					}
					csv.append(EOL);

					for (TreeItem treeItem : tree.getItems())
					{
						// Rows whose data is not a TadItem are skipped entirely, without even an
						// empty line.
						if (treeItem.getData() instanceof TadItem)
						{
							TadItem item = ((TadItem) treeItem.getData());

							csv.append(item.toString(separator));

							if (treeItem.equals(selectedItem))
							{
								csv.append(ACTIVE);
							}
							if (item.hasTreeChildren())
							{
								for (TadItem treeChild : item.getTreeChildren())
								{
									csv.append(EOL);
									// The leading separator shifts each child line one column to
									// the right of its parent.
									csv.append(separator.toString());
									csv.append(treeChild.toString(separator));
								}
							}
							csv.append(EOL);
						}
					}
					// An empty line separates the tables of successive viewers.
					csv.append(EOL);
				}
				csv.close();
			}
			catch (IOException e)
			{
				Logger.exception(e, String.format(Texts.get("Exception.WhileSavingView"), viewName));
			}
		}
		else
		{
			// A null path means the dialog was cancelled, and only an error is logged.
			Logger.error(Texts.get("Error.SavePathInvalid"));
		}
	}

	@Override
	public String getText()
	{
		return String.format(Texts.get("Label.SaveToFile"), viewName);
	}

	@Override
	public String getToolTipText()
	{
		return String.format(Texts.get("Label.SaveToFile"), viewName);
	}

	@Override
	public ImageDescriptor getImageDescriptor()
	{
		return TadModel.SAVE_IMG_DESC;
	}
}
