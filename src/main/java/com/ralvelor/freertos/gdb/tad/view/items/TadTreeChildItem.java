/*
 * A tree row that holds one key/value pair under a given parent item. The NAME column shows the
 * key followed by a colon, the ADDRESS column shows the value, and every other column stays blank.
 */
package com.ralvelor.freertos.gdb.tad.view.items;

import com.ralvelor.freertos.gdb.tad.strings.Separator;
import com.ralvelor.freertos.gdb.tad.view.column.TadColumnId;

/**
 * Tree item containing key / value pair.
 * 
 */
public class TadTreeChildItem extends TadItem {

	private TadItem parent;
	private String key;
	private String value;

	public TadTreeChildItem(TadItem parent, int index, String key, String value) {
		super(index);
		this.parent = parent;
		this.key = key;
		this.value = value;
	}

	@Override
	public TadItem getParent() {
		return parent;
	}

	@Override
	public String toString(Separator separator) {
		// The copied line holds the NAME cell and then the ADDRESS cell, each followed by the
		// separator, so the line ends with a separator.
		return super.toString(new TadColumnId[]{TadColumnId.NAME, TadColumnId.ADDRESS}, separator);
	}

	@Override
	public String getText(TadColumnId column) {
		switch (column) {
			case NAME :
				return new StringBuilder(String.valueOf(key)).append(":").toString();
			case ADDRESS :
				return value;
			default :
				return null;
		}
	}

}
