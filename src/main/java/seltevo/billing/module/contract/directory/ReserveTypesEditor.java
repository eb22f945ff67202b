/*
 * Lists reserve types in a single-selection table and edits them in a dialog with a title and a
 * used flag. Loading, saving and deleting go through the context's ReserveType directory. refresh
 * instead fetches the list from ReserveService, passing false. Double-clicking a row and newItem
 * both open the nested Editor, the first on the selected type and the second on a fresh bean. Each
 * successful change reloads the table, a save through setData and a delete through refresh.
 */
package seltevo.billing.module.contract.directory;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import ru.seltevo.bgbilling.client.common.BGEditorDialog;
import ru.seltevo.bgbilling.client.common.BGPanel;
import ru.seltevo.bgbilling.client.common.BGUTable;
import ru.seltevo.bgbilling.client.common.field.BGTextField;
import ru.seltevo.bgbilling.client.common.table.renderer.HorizontalAlignmentTableCellRenderer;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.ReserveType;
import ru.seltevo.bgbilling.kernel.contract.balance.common.service.ReserveService;
import ru.seltevo.common.client.BGSwingUtilites;
import ru.seltevo.common.client.table.BGTableModel;

public class ReserveTypesEditor
extends BGPanel
{
	/**
	 * Protected so subclasses can reach the table's rows; setData and refresh each replace the
	 * whole row set.
	 */
	protected ReserveTypeTableModel model = new ReserveTypeTableModel();

	public ReserveTypesEditor()
	{
		tryCall(this::jbInit);
	}

	private void jbInit()
	throws Exception
	{
		BGUTable table = new BGUTable( model );
		// Single selection means the edit and delete actions act on at most one row.
		table.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );

		setLayout( new GridBagLayout() );
		add( new JScrollPane( table ),
				new GridBagConstraints( 0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
						GridBagConstraints.BOTH, new Insets( 5, 5, 0, 5 ), 0, 0 ) );

		// Clicks handled here go through editItem, so a click with nothing selected shows the same
		// message as the edit action.
		BGSwingUtilites.handleLDMouseClicked( table, e -> editItem() );
	}

	protected void refresh()
		throws Exception
	{
		// Reads from ReserveService rather than the directory that setData uses; in this panel
		// only deleteItem calls it.
		model.setData( getContext().getPort( ReserveService.class ).reserveTypeList( false ) );
	}

	@Override
	public void setData()
	{
		tryCall(() -> model.setData( getContext().getDirectory( ReserveType.class ).list() ));
	}

	@Override
	public void newItem()
	{
		new Editor( "Создание типов резервов", new ReserveType() ).open();
	}

	@Override
	public void editItem()
	{
		model.optSelectedRow().ifPresentOrElse(
				type -> new Editor( "Редактирование типов резервов", type ).open(),
				() -> ClientUtils.showErrorMessageDialog( "Выберите тип для редактирования" )
		);
	}

	@Override
	public void deleteItem()
	{
		// The null check short-circuits, so with no selection no confirmation dialog appears and
		// nothing is deleted.
		if( model.getSelectedRow() != null &&
				JOptionPane.showConfirmDialog( JOptionPane.getRootFrame(), "Вы уверены, что хотите удалить выбранный тип резерва ?",
						"", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE ) == JOptionPane.YES_OPTION )
		{
			tryCall(() -> {
				// The selected row is read again inside the lambda, and refresh runs only if
				// delete returns without throwing.
				getContext().getDirectory( ReserveType.class ).delete( model.getSelectedRow().getId() );

				refresh();
			});
		}
	}

	class ReserveTypeTableModel extends BGTableModel<ReserveType>
	{
		public ReserveTypeTableModel()
		{
			super( ReserveTypeTableModel.class.getName() );
		}

		@Override
		protected void initColumns ()
		{
			// Id column first, then the used flag, then the left-aligned title.
			addColumnId();
			addColumn( "Используется", 100, 100, 100, "used", true );
			addColumn( "Название", -1, 150, -1, "title", true, HorizontalAlignmentTableCellRenderer.LEFT() );
		}
	}

	class Editor
	extends BGEditorDialog<ReserveType>
	{
		protected BGTextField textFieldName = new BGTextField( 30 );
		protected JCheckBox checkBoxUsed = new JCheckBox( "Используется" );

		public Editor( String title, ReserveType data )
		{
			super( title, data );
		}

		@Override
		public void doDialogPanel()
		{
			// Label, text field and checkbox are all placed in column 0 with RELATIVE rows, so
			// each one lands below the previous; only the text field gets horizontal weight.
			panel.add( new JLabel( "Название:" ),
				new GridBagConstraints( 0, GridBagConstraints.RELATIVE, 1, 1, 0, 0, GridBagConstraints.CENTER,
					GridBagConstraints.BOTH, new Insets( 5, 5, 0, 5 ), 0, 0 ) );
			panel.add( textFieldName,
				new GridBagConstraints( 0, GridBagConstraints.RELATIVE, 1, 1, 0.5, 0, GridBagConstraints.CENTER,
					GridBagConstraints.BOTH, new Insets( 5, 5, 0, 5 ), 0, 0 ) );

			panel.add( checkBoxUsed,
				new GridBagConstraints( 0, GridBagConstraints.RELATIVE, 1, 1, 0, 0, GridBagConstraints.CENTER,
					GridBagConstraints.BOTH, new Insets( 5, 5, 0, 5 ), 0, 0 ) );

			// Fields are filled from the bean after layout, so a new ReserveType shows whatever
			// title and used values its constructor gives.
			textFieldName.setText( data.getTitle() );
			checkBoxUsed.setSelected( data.isUsed() );
		}

		@Override
		public boolean doApply()
		throws Exception
		{
			// Whitespace-only titles are rejected, but the stored title keeps any surrounding
			// spaces.
			if( textFieldName.getText().trim().length() == 0 )
			{
				ClientUtils.showErrorMessageDialog( "Введите наименование" );
				return false;
			}

			data.setTitle( textFieldName.getText() );
			data.setUsed( checkBoxUsed.isSelected() );

			// New and existing types share this directory update call; setData then reloads the
			// table from the same directory.
			ReserveTypesEditor.this.getContext().getDirectory( ReserveType.class ).update( data );
			ReserveTypesEditor.this.setData();

			return true;
		}

	}
}
