package ru.seltevo.bgbilling.client.common;

import javax.swing.JTable;
import javax.swing.table.TableColumn;
import javax.swing.table.TableRowSorter;

import ru.seltevo.common.client.table.BGTableModel;

/**
 * Table over a BGTableModel: takes the model's column widths, renderers and sorting, and ties
 * the model's selected row to its selection.
 */
public class BGUTable
	extends JTable
{
	public BGUTable( BGTableModel<?> model )
	{
		super( model );
		model.setTable( this );
		// At construction the column model is still in model order, so view column i is model
		// column i.
		TableRowSorter<BGTableModel<?>> sorter = new TableRowSorter<>( model );
		for( int i = 0; i < model.getColumnCount(); i++ )
		{
			BGTableModel.Column c = model.getColumns().get( i );
			TableColumn column = getColumnModel().getColumn( i );
			// A negative width leaves the table's default for that bound.
			if( c.minWidth >= 0 ) column.setMinWidth( c.minWidth );
			if( c.maxWidth >= 0 ) column.setMaxWidth( c.maxWidth );
			if( c.prefWidth >= 0 ) column.setPreferredWidth( c.prefWidth );
			if( c.renderer != null ) column.setCellRenderer( c.renderer );
			sorter.setSortable( i, c.sortable );
		}
		// With a sorter, view row numbers can differ from model row numbers.
		setRowSorter( sorter );
	}
}
