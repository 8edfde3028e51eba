/*
 * Opens the shared text cell editor on a column's cell, filled with the item's text for that
 * column. setValue ignores whatever is typed, so the item itself never changes.
 */
package com.ralvelor.freertos.gdb.tad.view.providers;

import com.ralvelor.freertos.gdb.tad.view.column.TadColumn;
import com.ralvelor.freertos.gdb.tad.view.items.TadItem;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.TreeViewer;

/**
 * Cell editing support.
 * 
 */
public class TadEditingSupport extends EditingSupport {

	private TextCellEditor cellEditor;
	private TadColumn column;

	public TadEditingSupport(TreeViewer viewer, TextCellEditor cellEditor, TadColumn column) {
		super(viewer);
		this.column = column;
		this.cellEditor = cellEditor;

	}

	@Override
	protected CellEditor getCellEditor(Object element) {
		return cellEditor;
	}

	@Override
	protected boolean canEdit(Object element) {
		// Only an item that has text in this column, in a column marked copyable, can be opened; a
		// blank cell or a non-copyable column stays closed.
		if (element instanceof TadItem)
			return (((TadItem) element).getText(column.getId()) == null || !column.isCopyable()) ? false : true;
		// Elements that are not items are allowed to open.
		return true;
	}

	@Override
	protected Object getValue(Object element) {
		if (element instanceof TadItem)
			return ((TadItem) element).getText(column.getId());
		return null;
	}

	@Override
	protected void setValue(Object element, Object value) {
		// Do nothing at the moment.
	}

}
