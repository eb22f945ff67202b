package ru.seltevo.bgbilling.client.common.table.renderer;

import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Cell renderer that aligns the text horizontally as it is told.
 */
public class HorizontalAlignmentTableCellRenderer
	extends DefaultTableCellRenderer
{
	/**
	 * Instances are made only through the factory methods.
	 */
	private HorizontalAlignmentTableCellRenderer( int alignment )
	{
		setHorizontalAlignment( alignment );
	}

	/**
	 * A new instance every call, so changing one column's renderer leaves other columns alone.
	 */
	public static HorizontalAlignmentTableCellRenderer LEFT()
	{
		return new HorizontalAlignmentTableCellRenderer( SwingConstants.LEFT );
	}
}
