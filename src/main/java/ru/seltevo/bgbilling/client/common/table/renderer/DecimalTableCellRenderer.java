/*
 * Right-aligns table cells and formats Number values with a DecimalFormat pattern. The INTEGER
 * factory uses "0", so 12.7 shows as 13. Values that are not numbers pass through unchanged.
 */
package ru.seltevo.bgbilling.client.common.table.renderer;

import java.text.DecimalFormat;

import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Cell renderer that shows numbers right-aligned in a decimal format.
 */
public class DecimalTableCellRenderer
	extends DefaultTableCellRenderer
{
	private final DecimalFormat format;

	private DecimalTableCellRenderer( String pattern )
	{
		format = new DecimalFormat( pattern );
		setHorizontalAlignment( SwingConstants.RIGHT );
	}

	public static DecimalTableCellRenderer INTEGER()
	{
		return new DecimalTableCellRenderer( "0" );
	}

	@Override
	protected void setValue( Object value )
	{
		super.setValue( value instanceof Number ? format.format( value ) : value );
	}
}
