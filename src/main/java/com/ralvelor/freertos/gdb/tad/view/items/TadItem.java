package com.ralvelor.freertos.gdb.tad.view.items;

import com.ralvelor.freertos.gdb.tad.strings.Separator;
import com.ralvelor.freertos.gdb.tad.view.column.TadColumnId;

import java.text.DecimalFormat;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;

/**
 * A template which will be used by {@link TadModel} to file every item in {@link TadView}.
 * 
 */
public abstract class TadItem {

	protected final int index;

	public TadItem(int index) {
		this.index = index;
	}

	/**
	 * Get the "index" of the item. Will later be used to change the sequence of the items in {@link TadView}.
	 * 
	 * @return Index of the item.
	 */
	public int getIndex() {
		return index;
	}

	/**
	 * Get parent item of this object.
	 * 
	 * @return Parent tree item or null if this item is a parent.
	 */
	public TadItem getParent() {
		return null;
	}

	/**
	 * Check if this object is a parent node.
	 * 
	 * @return True if is a parent node.
	 */
	public boolean isParent() {
		// Any item without a parent counts as a parent, so subclasses choose their role only by
		// overriding getParent().
		return (getParent() == null) ? true : false;
	}

	/**
	 * Get a list of child items of this object.
	 * 
	 * @return List of child items or null if there are no childs.
	 */
	public List<? extends TadItem> getChildItems() {
		return null;
	}

	/**
	 * Check if this object has child items.
	 * 
	 * @return True if this item has child items.
	 */
	public boolean hasChildItems() {
		// A null list and an empty list both mean no children.
		return (getChildItems() != null && !getChildItems().isEmpty()) ? true : false;
	}

	/**
	 * Get a list of tree children of this object - these items are part of the tree but not necessarily are
	 * childs of this item. See {@link #getChildItems()}.
	 * 
	 * @return List of tree children or null if there are no children.
	 */
	public List<? extends TadItem> getTreeChildren() {
		return null;
	}

	/**
	 * Check if this item has tree children.
	 * 
	 * @return True if this item has tree children.
	 */
	public boolean hasTreeChildren() {
		// A null list and an empty list both mean no tree children.
		return (getTreeChildren() != null && !getTreeChildren().isEmpty()) ? true : false;
	}

	/**
	 * Get the text of the cell associated with the column.
	 * 
	 * @param column
	 *            Associated column.
	 * @return Text to be set in the column - if null, the row will be left blank.
	 */
	public abstract String getText(TadColumnId column);

	/**
	 * Get the image of the cell associated with the column - preferably only the first column.
	 * 
	 * @param column
	 *            Associated column.
	 * @return Image to be set in the column or null for no image.
	 */
	public Image getImage(TadColumnId column) {
		return null;
	}

	/**
	 * Get the numeric value of the item. Will return null if the item is non-numeric.
	 * 
	 * @return Numeric value or null for non-numeric values.
	 */
	public Long getNumValue(TadColumnId column) {
		return null;
	}

	/**
	 * Get the string containing item values separated by <code>separator</code>. To be used in
	 * {@link TadView} copy utility.
	 * 
	 * @param separator
	 *            Used separator between item values.
	 * @return String representing the item and it's values.
	 */
	public abstract String toString(Separator separator);

	/**
	 * Get the string containing item values separated by <code>separator</code>. To be used in
	 * {@link TadView} copy utility.
	 * 
	 * @param columns
	 *            List of columns which values will be included.
	 * @param separator
	 *            Used separator between item values.
	 * @return String representing the item and it's values.
	 */
	protected String toString(TadColumnId[] columns, Separator separator) {
		StringBuilder line = new StringBuilder();

		// The separator follows every column, the last one included, and an empty cell still gets
		// one so columns stay aligned. For example, texts "a" and null give "a,,".
		for (TadColumnId column : columns) {
			String value = this.getText(column);
			if (value != null)
				line.append(value);
			line.append(separator.toString());
		}
		return line.toString();
	}

	/**
	 * Check if the item is valid.
	 * 
	 * @return True if the item is valid.
	 */
	public boolean isValid() {
		return true;
	}

	/**
	 * Set the text colour used.
	 * 
	 * @return SWT.COLOR_xxx value or 0 for default color.
	 */
	public int getTextColour() {
		// This default is non-zero, so the label provider's red colour for invalid items only
		// applies to subclasses that return 0.
		return SWT.COLOR_BLACK;
	}

	/**
	 * Reformat number with appropriate units.
	 * 
	 * @param value
	 *            Number to format with units.
	 * @return Formated string.
	 */
	public final static String formatBytes(long value) {
		// Divides by 1024 once per unit. For example, 1536 gives "1.5 kB" and 1000 gives "1000 B".
		// From 1024 MB upward the units run out and the raw byte count is printed. Negative values
		// stay in B.
		float tempValue = value;
		String[] units = new String[]{"B", "kB", "MB"};
		for (String unit : units) {
			if (tempValue >= 1024) {
				tempValue /= 1024;
				continue;
			}
			// The pattern keeps at most two decimals and drops trailing zeros.
			return new StringBuilder(new DecimalFormat("###0.##").format(tempValue)).append(" ").append(unit)
					.toString();
		}
		return String.format("%d B", value);
	}
}
