/*
 * Orders items by this column when the tree has a sort column, flipping the sign for a downward
 * sort. Numeric values are compared first. Failing that, cell texts are compared as integers, or,
 * when they differ only in digits, by their digits, so "Task2" sorts before "Task10".
 */
package com.ralvelor.freertos.gdb.tad.view.providers;

import com.ralvelor.freertos.gdb.tad.view.column.TadColumn;
import com.ralvelor.freertos.gdb.tad.view.items.TadItem;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Tree;

/**
 * Class is used to make column sorting possible.
 * 
 */
public class TadItemsViewerComparator extends ViewerComparator {

	private TadColumn column;

	public TadItemsViewerComparator(TadColumn column) {
		super();
		this.column = column;
	}

	@Override
	public int compare(Viewer viewer, Object e1, Object e2) {
		if (viewer instanceof TreeViewer && e1 instanceof TadItem && e2 instanceof TadItem) {
			Tree tree = ((TreeViewer) viewer).getTree();
			if (tree.getSortColumn() != null) {
				// SWT.DOWN gives -1, so every result below is reversed for a descending sort.
				int dir = ((tree.getSortDirection() == SWT.DOWN) ? -1 : 1);
				Long num1 = ((TadItem) e1).getNumValue(column.getId());
				Long num2 = ((TadItem) e2).getNumValue(column.getId());

				if (num1 != null && num2 != null)
					return Long.compare(num1, num2) * dir;
				else {
					String text1 = ((TadItem) e1).getText(column.getId());
					String text2 = ((TadItem) e2).getText(column.getId());
					// When exactly one text is null, the null one sorts first in ascending order.
					if ((text1 == null) ^ (text2 == null))
						return ((text1 == null) ? -1 : 1) * dir;
					else if (text1 != null && text2 != null) {
						try {
							return (Integer.parseInt(text1) - Integer.parseInt(text2)) * dir;
						} catch (NumberFormatException e) {
							// Strings are not formatted as numbers.
							if (removeNum(text1).equalsIgnoreCase(removeNum(text2)))
								return (extractNum(text1) - extractNum(text2)) * dir;
							else
								return text1.compareToIgnoreCase(text2) * dir;
						}
					} else
						return 0;
				}
			}
		}
		return super.compare(viewer, e1, e2);
	}

	private String removeNum(String text) {
		return text.replaceAll("\\d", "");
	}

	private int extractNum(String text) {
		// All digits are joined, so "a1b2" yields 12. A digit string too large for int yields 0,
		// and text with no digits yields -1.
		String num = text.replaceAll("\\D", "");
		if (!num.isEmpty()) {
			try {
				return Integer.parseInt(num);
			} catch (NumberFormatException e) {
				return 0;
			}
		} else
			return -1;
	}

}
