/*
 * Shows contract-pattern named numbers in a table and lets the user create, edit and delete them
 * through the nested Editor dialog. The table is filled by setData from the pattern service, which
 * is looked up once from the context and then cached. Creating, double-click editing and deleting
 * all go through that same service. Each one ends by calling setData again, so the table shows the
 * server's list after every change. Editor writes the form values back into the bean it was opened
 * with before sending it.
 */
package seltevo.billing.module.contract.directory;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;

import ru.seltevo.bgbilling.client.common.BGEditorDialog;
import ru.seltevo.bgbilling.client.common.BGPanel;
import ru.seltevo.bgbilling.client.common.BGUTable;
import ru.seltevo.bgbilling.client.common.field.BGIntTextField;
import ru.seltevo.bgbilling.client.common.field.BGTextField;
import ru.seltevo.bgbilling.client.common.table.renderer.DecimalTableCellRenderer;
import ru.seltevo.bgbilling.client.common.table.renderer.HorizontalAlignmentTableCellRenderer;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractPatternNamedNumber;
import ru.seltevo.bgbilling.kernel.contract.pattern.common.service.ContractPatternService;
import ru.seltevo.common.Utils;
import ru.seltevo.common.client.table.BGTableModel;

public class NumberPatternEditor extends BGPanel
{
    /**
     * Cached service port that stays null until getContractPatternService first runs, so callers
     * go through that getter rather than this field.
     */
    private ContractPatternService contractPatternService = null;

    /**
     * One model instance backs the table for the panel's whole life; setData replaces its rows,
     * and editItem and deleteItem read the selected row from it.
     */
    private ContractPatternNamedNumberTableModel model = new ContractPatternNamedNumberTableModel();

    class ContractPatternNamedNumberTableModel extends BGTableModel<ContractPatternNamedNumber>
    {
        public ContractPatternNamedNumberTableModel()
        {
            super( ContractPatternNamedNumberTableModel.class.getName() );
       }

        @Override
        protected void initColumns()
        {
            // Each column names the bean property it shows (title, comment, index, countNumber);
            // the text columns are left-aligned and the numeric ones use an integer renderer.
            addColumn( "Название", -1, 150, -1, "title", true, HorizontalAlignmentTableCellRenderer.LEFT() );
            addColumn( "Комментарий", -1, 150, -1, "comment", true, HorizontalAlignmentTableCellRenderer.LEFT() );
            addColumn( "Индекс", -1, 150, -1, "index", true, DecimalTableCellRenderer.INTEGER() );
            addColumn( "Кол-во цифр", -1, 150, -1, "countNumber", true, DecimalTableCellRenderer.INTEGER() );
        }
    }

    public NumberPatternEditor()
    {
        tryCall(() -> jbInit());
    }

    private void jbInit() throws Exception
    {
        BGUTable table = new BGUTable( model );

        table.addMouseListener( new MouseAdapter(){
            @Override
            public void mouseClicked( MouseEvent e )
            {
                super.mouseClicked( e );
                // Only a double click opens the editor; a single click just selects the row.
                if( e.getClickCount() == 2 )
                {
                    editItem();
                }
            }
        } );
        setLayout( new GridBagLayout() );
        add( new JScrollPane( table ),
            new GridBagConstraints( 0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
                GridBagConstraints.BOTH, new Insets( 5, 5, 0, 5 ), 0, 0 ) );
    }

    @Override
    public void setData()
    {
        // Replaces every row with the list fetched from the service; this also runs after each
        // save and delete.
        tryCall(() -> model.setData( getContractPatternService().numedNumberPatternList() ));
    }

    @Override
    public void newItem()
    {
        new Editor( "Создание именнованных номеров шаблонов", new ContractPatternNamedNumber() ).open();
    }

    @Override
    public void editItem()
    {
        // With no row selected, no editor opens and an error message asks the user to pick one.
        model.optSelectedRow().ifPresentOrElse(
                pattern -> new Editor( "Редактирование именнованных номеров шаблонов", pattern ).open(),
                () -> ClientUtils.showErrorMessageDialog( "Выберите шаблон для редактирования" )
        );
    }

    @Override
    public void deleteItem()
    {
        ContractPatternNamedNumber patternNamedNumber = model.getSelectedRow();

        // With nothing selected, deletion silently does nothing, unlike editItem, which shows an
        // error.
        if( patternNamedNumber == null )
        {
            return;
        }

        if( JOptionPane.showConfirmDialog( JOptionPane.getRootFrame(),
                "Вы уверены, что хотите удалить выбранный именованный порядковый параметр шаблона договоров?", "", JOptionPane.YES_NO_OPTION,
                JOptionPane.QUESTION_MESSAGE ) == JOptionPane.YES_OPTION )
        {
            // Delete and reload share one tryCall lambda, so setData runs only if
            // deleteNamedNumber returned without throwing.
            tryCall(() -> {
                getContractPatternService().deleteNamedNumber( patternNamedNumber.getId() );

                setData();
            });
        }
    }

    private ContractPatternService getContractPatternService()
    {
        // The port is fetched from the context on first use and reused afterwards, so the context
        // must be available before any data action runs.
        if( contractPatternService == null )
        {
            contractPatternService = getContext().getPort( ContractPatternService.class );
        }

        return contractPatternService;
    }

    class Editor extends BGEditorDialog<ContractPatternNamedNumber>
    {
        private BGTextField fieldName = new BGTextField( 50 );

        private BGTextField fieldComment = new BGTextField();
        private BGIntTextField fieldIndex = new BGIntTextField( 0 );
        private BGIntTextField fieldCount = new BGIntTextField( 0 );

        public Editor( String title, ContractPatternNamedNumber modelItem )
        {
            super( title, modelItem );
        }

        @Override
        public void doDialogPanel()
        {
            addFieldV( "Название:", fieldName );
            addFieldV( "Комментарий:", fieldComment );
            addFieldV( "Индекс:", fieldIndex );
            addFieldV( "Кол-во цифр:", fieldCount );

            fieldName.setText( data.getTitle() );
            fieldComment.setText( data.getComment() );
            fieldIndex.setMaxValue( Integer.MAX_VALUE );
            fieldIndex.setValue( data.getIndex() );
            // Index and digit count are editable only while data.getId() is below 1; an entry with
            // id 5 shows both fields disabled, yet doApply still copies their text back into the
            // bean.
            fieldIndex.setEnabled( data.getId() < 1 );
            // The field caps the digit count at 10, while the index may go up to
            // Integer.MAX_VALUE.
            fieldCount.setMaxValue( 10 );
            fieldCount.setValue( data.getCountNumber() );
            fieldCount.setEnabled( data.getId() < 1 );

        }

        @Override
        public boolean doApply() throws Exception
        {
            // A title made only of spaces counts as empty because the check trims, but the title
            // saved below keeps its spacing, so " A " is stored exactly as typed.
            if( fieldName.getText().trim().length() == 0 )
            {
                ClientUtils.showErrorMessageDialog( "Введите наименование" );
                return false;
            }

            data.setTitle( fieldName.getText() );
            data.setComment( fieldComment.getText() );
            // The numeric fields are read back as text and parsed with Utils.parseInt instead of
            // being read as field values.
            data.setIndex( Utils.parseInt( fieldIndex.getText() ) );
            data.setCountNumber( Utils.parseInt( fieldCount.getText() ) );

            // New and existing entries both go through the same updateNamedNumber call.
            getContractPatternService().updateNamedNumber( data );

            // Reloads the outer panel's table after the save; if updateNamedNumber throws, this
            // line and the true return are both skipped.
            NumberPatternEditor.this.setData();

            return true;
        }
    }

}
