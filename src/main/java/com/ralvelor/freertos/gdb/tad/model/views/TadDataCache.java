package com.ralvelor.freertos.gdb.tad.model.views;

import com.ralvelor.freertos.gdb.tad.controller.TadFactoryData;
import com.ralvelor.freertos.gdb.tad.controller.TadFactoryDataStatus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the latest data per view id. A later setViewData for the same id replaces the earlier
 * entry.
 */
public class TadDataCache {

	/**
	 * TAD data cache for views, it contains the real TAD data, keyed by view id.
	 */
	private Map<String, TadFactoryData> dataCache;

	public TadDataCache() {
		dataCache = new HashMap<>();
	}

	/**
	 * @param viewId view id
	 * @return TRUE if data for selected view is valid, otherwise FALSE
	 */
	public boolean isViewDataReady(String viewId) {
		if (dataCache.containsKey(viewId)) {
			TadFactoryData factoryData = dataCache.get(viewId);
			// WARNING and INFORMATION data counts as ready even when it is not valid. A null entry
			// is never ready.
			if (factoryData == null || (factoryData.getStatus() != TadFactoryDataStatus.WARNING &&
					factoryData.getStatus() != TadFactoryDataStatus.INFORMATION &&
					!factoryData.isValid())) {
				return false;
			}
		} else {
			return false;
		}
		return true;
	}

	public void setViewData(String viewId, TadFactoryData viewData) {
		// Null ids or data are ignored, so the entry already stored for that view stays in place.
		if (viewId == null || viewData == null) {
			return;
		}
		dataCache.put(viewId, viewData);
	}

	/**
	 * @param viewId view id
	 * @return verified data associated with view id or null.
	 */
	public TadFactoryData getViewData(String viewId) {
		// Null covers both an unknown view and data that is neither valid nor flagged WARNING or
		// INFORMATION.
		if (isViewDataReady(viewId)) {
			return dataCache.get(viewId);
		}
		return null;
	}

	/**
	 * @param viewId view id
	 * @return verified TAD objects associated with view id or null.
	 */
	public List<? extends TadObject> getViewTadObjects(String viewId) {
		TadFactoryData viewData = getViewData(viewId);
		return viewData != null ? viewData.getTadObjects() : null;
	}

	/**
	 * Clears TAD data cache.
	 */
	public void clear() {
		dataCache.clear();
	}
}
