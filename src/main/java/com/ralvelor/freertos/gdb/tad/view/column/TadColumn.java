/*
 * Describes one tree-view column: its id, header name and tooltip, a width weight, whether its
 * cells may be copied, an optional bar-graph cell provider, and an optional FreeRTOS configuration
 * dependency. The shorter constructor delegates to the full one with the provider and dependency
 * set to null.
 */
package com.ralvelor.freertos.gdb.tad.view.column;

import com.ralvelor.freertos.gdb.tad.model.freertos.FreeRTOSConfig;
import com.ralvelor.freertos.gdb.tad.view.providers.TadBarGraphProvider;

public class TadColumn
{
	private TadColumnId id;
	private String name;
	private String tooltip;
	private FreeRTOSConfig dependency;
	private TadColumnWeight weight;
	private TadBarGraphProvider styledCell;
	private TadColumnCopyable copyable;

	public TadColumn(TadColumnId id, String name, String tooltip, TadColumnWeight weight, TadColumnCopyable copyable, TadBarGraphProvider styledCell, FreeRTOSConfig dependency)
	{
		this.id = id;
		this.name = name;
		this.tooltip = tooltip;
		this.weight = weight;
		this.copyable = copyable;
		this.styledCell = styledCell;
		this.dependency = dependency;
	}

	public TadColumn(TadColumnId id, String name, String tooltip, TadColumnWeight weight, TadColumnCopyable copyable)
	{
		this(id, name, tooltip, weight, copyable, null, null);
	}

	public TadColumnId getId()
	{
		return id;
	}

	public String getName()
	{
		return name;
	}

	public String getTooltip()
	{
		return tooltip;
	}

	/**
	 * Converts the weight enum into relative widths: NARROW 2, SMALL 5, WIDE 15, and NORMAL 10
	 * through the default branch. WIDE is therefore one and a half times NORMAL, and NARROW a
	 * fifth of it.
	 */
	public int getWeight()
	{
		switch (weight)
		{
		case NARROW:
			return 2;
		case SMALL:
			return 5;
		case WIDE:
			return 15;
		default:
			return 10;
		}
	}

	public TadBarGraphProvider getStyledCell()
	{
		return styledCell;
	}

	public FreeRTOSConfig getDependency()
	{
		return dependency;
	}

	/**
	 * Returns true only for COPYABLE; READ_ONLY yields false.
	 */
	public boolean isCopyable()
	{
		if (copyable == TadColumnCopyable.COPYABLE)
		{
			return true;
		}
		return false;
	}
}
