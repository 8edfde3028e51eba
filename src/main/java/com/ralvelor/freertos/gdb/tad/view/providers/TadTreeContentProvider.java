package com.ralvelor.freertos.gdb.tad.view.providers;

import com.ralvelor.freertos.gdb.tad.view.TadViewViewerType;
import com.ralvelor.freertos.gdb.tad.view.items.TadItem;

import java.util.List;

import org.eclipse.jface.viewers.ITreeContentProvider;

/**
 * Content of a {@link TadView} tree. A PARENT viewer shows the list of items given to the view; a
 * CHILD viewer shows the child items of the parent item that is its input. In both, a row's
 * children are its tree children.
 */
public class TadTreeContentProvider implements ITreeContentProvider {

	private static final Object[] NO_ELEMENTS = new Object[0];

	private TadViewViewerType viewerType;

	public TadTreeContentProvider(TadViewViewerType viewerType) {
		this.viewerType = viewerType;
	}

	@Override
	public Object[] getElements(Object input) {
		if (viewerType == TadViewViewerType.PARENT && input instanceof List) {
			return ((List<?>) input).toArray();
		}
		if (viewerType == TadViewViewerType.CHILD && input instanceof TadItem) {
			return toArray(((TadItem) input).getChildItems());
		}
		return NO_ELEMENTS;
	}

	@Override
	public Object[] getChildren(Object element) {
		return element instanceof TadItem ? toArray(((TadItem) element).getTreeChildren()) : NO_ELEMENTS;
	}

	@Override
	public Object getParent(Object element) {
		return element instanceof TadItem ? ((TadItem) element).getParent() : null;
	}

	@Override
	public boolean hasChildren(Object element) {
		return element instanceof TadItem && ((TadItem) element).hasTreeChildren();
	}

	private Object[] toArray(List<? extends TadItem> items) {
		return items != null ? items.toArray() : NO_ELEMENTS;
	}
}
