/*
 * Supplies the text, icon, tooltip and text colour of one tree column for each item, and the text
 * comes straight from the item for the column's id. For parent rows in a column tied to a
 * configuration dependency, the icon and tooltip flag two cases, checked in order. An information
 * note comes first, when the dependency has info and its macro is off in the FreeRTOS model.
 * Otherwise a warning shows when the item has no text for this column.
 */
package com.ralvelor.freertos.gdb.tad.view.providers;

import com.ralvelor.freertos.gdb.tad.Activator;
import com.ralvelor.freertos.gdb.tad.model.TadModel;
import com.ralvelor.freertos.gdb.tad.model.freertos.FreeRTOS;
import com.ralvelor.freertos.gdb.tad.model.freertos.FreeRTOSConfig;
import com.ralvelor.freertos.gdb.tad.strings.Texts;
import com.ralvelor.freertos.gdb.tad.view.column.TadColumn;
import com.ralvelor.freertos.gdb.tad.view.items.TadItem;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

/**
 * {@link TadView} column label provider. Set column text, image, etc.
 * 
 */
public class TadItemColumnLabelProvider extends ColumnLabelProvider {

	private TadColumn column;
	private FreeRTOSConfig dependency;
	private FreeRTOS freeRTOS;

	public TadItemColumnLabelProvider(TadColumn column) {
		this.column = column;
		this.dependency = column.getDependency();

		// The FreeRTOS model is fetched once at construction and kept for every later lookup.
		freeRTOS = Activator.getTadModel().getFreeRTOS();
	}

	@Override
	public Image getImage(Object element) {
		if (element instanceof TadItem) {
			TadItem item = (TadItem) element;

			if (item.isParent() && dependency != null) {
				if (dependency.getInfo() != null && !freeRTOS.isMacroEnabled(dependency))
					return TadModel.INFORMATION_IMG;
				else if (item.getText(column.getId()) == null)
					return TadModel.WARNING_IMG;
			}
			return item.getImage(column.getId());
		} else
			return null;

	}

	@Override
	public String getToolTipText(Object element) {
		if (element instanceof TadItem) {
			TadItem item = (TadItem) element;

			// Tooltip for parent items.
			if (item.isParent() && (dependency != null)) {
				if (dependency.getInfo() != null && !freeRTOS.isMacroEnabled(dependency))
					return dependency.getInfo();
				else if (item.getText(column.getId()) == null)
					return String.format(Texts.get("Warning.Dependency"), dependency.toString(), column.getName());
			}
		}
		return null;

	}

	@Override
	public String getText(Object element) {
		if (element instanceof TadItem)
			return ((TadItem) element).getText(column.getId());
		else
			return null;
	}

	@Override
	public Color getForeground(Object element) {
		if (element instanceof TadItem) {
			TadItem item = (TadItem) element;
			// Any non-zero item colour wins, so red for an invalid item applies only when
			// getTextColour returns 0. The base item returns black, so an item must override it to
			// return 0 for red to show.
			if (item.getTextColour() != 0)
				return Display.getCurrent().getSystemColor(item.getTextColour());
			else if (!item.isValid())
				return Display.getCurrent().getSystemColor(SWT.COLOR_RED);
		}
		return null;
	}
}
