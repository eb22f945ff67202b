package ru.seltevo.common.client.table;

import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;

/**
 * Table model over a list of beans: each column shows a bean property read by its name
 * ("title" by getTitle(), "used" by isUsed()). The selected row is the one selected in the table
 * the model is tied to.
 */
public abstract class BGTableModel<T>
	extends AbstractTableModel
{
	/**
	 * A column: its title, widths (-1 leaves one unset), bean property, whether it sorts, renderer.
	 */
	public static class Column
	{
		public final String title, property;
		public final int minWidth, prefWidth, maxWidth;
		public final boolean sortable;
		public final TableCellRenderer renderer;

		Column( String title, int minWidth, int prefWidth, int maxWidth, String property, boolean sortable, TableCellRenderer renderer )
		{
			this.title = title;
			this.minWidth = minWidth;
			this.prefWidth = prefWidth;
			this.maxWidth = maxWidth;
			this.property = property;
			this.sortable = sortable;
			this.renderer = renderer;
		}
	}

	private final List<Column> columns = new ArrayList<>();
	private List<T> rows = new ArrayList<>();
	private JTable table;

	public BGTableModel( String key )
	{
		initColumns();
	}

	protected abstract void initColumns();

	protected void addColumn( String title, int minWidth, int prefWidth, int maxWidth, String property, boolean sortable, TableCellRenderer renderer )
	{
		columns.add( new Column( title, minWidth, prefWidth, maxWidth, property, sortable, renderer ) );
	}

	protected void addColumn( String title, int minWidth, int prefWidth, int maxWidth, String property, boolean sortable )
	{
		addColumn( title, minWidth, prefWidth, maxWidth, property, sortable, null );
	}

	protected void addColumnId()
	{
		// Minimum, preferred and maximum width are all 50, so the column keeps a fixed width.
		addColumn( "ID", 50, 50, 50, "id", true );
	}

	public List<Column> getColumns()
	{
		return columns;
	}

	/**
	 * Ties the model to the table whose selection gives the selected row.
	 */
	public void setTable( JTable table )
	{
		this.table = table;
	}

	public void setData( List<T> data )
	{
		// The list is copied, so later changes to the caller's list do not show until setData is
		// called again; null gives an empty table.
		rows = data == null ? new ArrayList<>() : new ArrayList<>( data );
		fireTableDataChanged();
	}

	/**
	 * The row selected in the table, or null.
	 */
	public T getSelectedRow()
	{
		// With no table tied, there is no selection and the result is null.
		int row = table == null ? -1 : table.getSelectedRow();
		// The view index is mapped to the model, so the right bean is found when the table is
		// sorted or filtered.
		return row < 0 ? null : rows.get( table.convertRowIndexToModel( row ) );
	}

	public Optional<T> optSelectedRow()
	{
		return Optional.ofNullable( getSelectedRow() );
	}

	@Override
	public int getRowCount()
	{
		return rows.size();
	}

	@Override
	public int getColumnCount()
	{
		return columns.size();
	}

	@Override
	public String getColumnName( int column )
	{
		return columns.get( column ).title;
	}

	@Override
	public Class<?> getColumnClass( int column )
	{
		// The class comes from the first row's value. With no rows, or a null there, the column is
		// treated as Object by sorters and renderers.
		Object value = rows.isEmpty() ? null : getValueAt( 0, column );
		return value == null ? Object.class : value.getClass();
	}

	@Override
	public Object getValueAt( int row, int column )
	{
		T bean = rows.get( row );
		String property = columns.get( column ).property;
		try
		{
			// Properties are looked up by reflection on every call; a getter that throws surfaces
			// as IllegalStateException.
			for( PropertyDescriptor pd : Introspector.getBeanInfo( bean.getClass() ).getPropertyDescriptors() )
			{
				if( pd.getName().equals( property ) && pd.getReadMethod() != null )
				{
					return pd.getReadMethod().invoke( bean );
				}
			}
		}
		catch( Exception e )
		{
			throw new IllegalStateException( e );
		}
		// A property with no readable getter fails here instead of showing an empty cell.
		throw new IllegalArgumentException( bean.getClass().getName() + " has no property " + property );
	}
}
