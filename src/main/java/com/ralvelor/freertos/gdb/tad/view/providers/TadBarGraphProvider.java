package com.ralvelor.freertos.gdb.tad.view.providers;

import com.ralvelor.freertos.gdb.tad.model.Auxiliary;
import com.ralvelor.freertos.gdb.tad.model.TadModel;
import com.ralvelor.freertos.gdb.tad.model.freertos.FreeRTOSConfig;
import com.ralvelor.freertos.gdb.tad.strings.Texts;
import com.ralvelor.freertos.gdb.tad.view.column.TadColumnId;

import org.eclipse.jface.viewers.StyledCellLabelProvider;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;

/**
 * Label provider for bar graph columns.
 * 
 */
public abstract class TadBarGraphProvider extends StyledCellLabelProvider {

	protected FreeRTOSConfig dependency;
	protected TadColumnId columnId;
	protected String columnName;

	private boolean showWarning = false;

	/**
	 * Paints a bar graph in the cell according to the percentage.
	 * 
	 * @param event
	 *            Paint event of the cell, providing the graphics context and cell bounds.
	 * @param percentage
	 *            Percentage which indicates the graph length.
	 * @param text
	 *            A text which will appear in the center of the cell.
	 * @param colour
	 *            Bar colour or null for a colour derived from the percentage.
	 * @param showWarning
	 *            Indicate if the dependency (associated with the column) is not fulfilled.
	 */
	protected void paintBarGraph(Event event, double percentage, String text, Color colour, boolean showWarning) {

		// Kept so getToolTipText reports the warning state of the most recently painted cell.
		this.showWarning = showWarning;
		GC gc = event.gc;

		Color oldColor = gc.getBackground();
		int startX = 0;

		if (showWarning) {
			gc.drawImage(TadModel.WARNING_IMG, event.x, event.y);
			// The bar starts to the right of the warning icon.
			startX = TadModel.WARNING_IMG.getBounds().width;
		}

		// With no text or a percentage outside 0..100, only the warning icon (if any) is drawn.
		if (text == null || percentage < 0 || percentage > 100)
			return;

		int fullHeight = event.height - 1;
		int fullWidth = ((TreeViewerColumn) getColumn()).getColumn().getWidth() - 1;
		// For example, a column 201 pixels wide gives fullWidth 200, and 25 % gives a 50 pixel
		// bar.
		int width = (int) (fullWidth * (percentage / 100));

		if (colour != null)
			gc.setBackground(colour);
		else {
			// Set the backgound colour (from green to red using HSV scale)
			float hue = 120 - 120 * (float) percentage / 100;
			// Hue runs from 120 (green) at 0 % to 0 (red) at 100 %, so 50 % gives 60 (yellow).
			gc.setBackground(new Color(Display.getCurrent(), new RGB(hue > 0 ? hue : 0, 1, 1)));
		}
		// Draw the bar graph rectangle.
		gc.fillRectangle(startX + event.x, event.y, width, fullHeight);

		// Set text colour.
		gc.setForeground(Auxiliary.getContrastColor(gc.getBackground()));

		// The text is centred on the full column width, ignoring the icon offset.
		gc.setFont(Display.getDefault().getSystemFont());

		// Center the text in bar graph.
		gc.drawString(text, event.x + fullWidth / 2 - (gc.textExtent(text).x) / 2, event.y, true);
		// Restored so later painting on this GC keeps its original background.
		gc.setBackground(oldColor);
	}

	@Override
	public String getToolTipText(Object element) {
		// Relies on dependency and columnName having been set through the setters.
		if (showWarning)
			return String.format(Texts.get("Warning.Dependency"), dependency.toString(),
					Auxiliary.capitalize(columnName));
		return null;
	}

	public void setDependency(FreeRTOSConfig dependency) {
		this.dependency = dependency;
	}

	public void setColumnId(TadColumnId columnId) {
		this.columnId = columnId;
	}

	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}

}
