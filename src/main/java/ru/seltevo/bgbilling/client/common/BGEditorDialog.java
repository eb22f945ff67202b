/*
 * Serves as a base editor dialog for a data object of type T. A subclass fills the shared panel in
 * doDialogPanel, usually with the addField helpers, and overrides doApply and doCancel. getDialog
 * builds the panel, wraps it in a BGOptionPane and attaches doApply to the pane's first option
 * button. The dialog closes only when doApply returns true. An exception from doApply is shown in
 * an error dialog and leaves the dialog open. open() calls getDialog and shows the result.
 */
package ru.seltevo.bgbilling.client.common;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Optional;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.common.client.BGOptionPane;
import ru.seltevo.common.function.TryCall;
import ru.seltevo.common.function.TryCallBoolean;

public class BGEditorDialog<T>
{
    protected String title = "Редактор";
    protected BGOptionPane optionPane = null;
    protected JPanel panel = new JPanel( new GridBagLayout() );
    protected T data;
    protected ClientContext clientContext;
    /**
     * Only the base doApply sets this flag. An override that does not call super leaves it false.
     */
    protected boolean doApply = false;
    
    /**
     * While this is null, the size comes from the option pane.
     */
    private Dimension dialogSize = null;

    public BGEditorDialog( String title, T data )
    {
        this(title, data, null);
    }

    public BGEditorDialog( String title, T data, ClientContext clientContext )
    {
        this.title = title;
        this.data = data;
        this.clientContext = clientContext;
    }

    public T getData()
    {
        return data;
    }
    
    public Optional<T> optData()
    {
        return Optional.ofNullable( data );
    }

    public void open()
    {
        getDialog().setVisible( true );
    }
    
    public void setDialogSize( Dimension dimension )
    {
        this.dialogSize = dimension;
    }

    public JDialog getDialog() {
        // Each call runs doDialogPanel again on the same panel field and creates a new option
        // pane.
        doDialogPanel();
        optionPane = getBGOptionPane();
        JDialog dialog = optionPane.getDialog();
        ClientUtils.setShortCodeForSearchOfClasses(
                dialog.getRootPane().getActionMap(),
                dialog.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW),
                dialog.getRootPane()
        );
        dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

        ((JButton)optionPane.getOptions()[0]).addActionListener(
                e -> {
                    try {
                        // A false result keeps the dialog open so the user can correct the input.
                        if (doApply()) {
                            dialog.setVisible(false);
                            dialog.dispose();
                        }
                    }
                    catch (Exception ex) {
                        ClientUtils.showErrorMessageDialog(ex);
                    }
                }
        );
        if ( dialogSize != null ) {
            // Both the size and the preferred size are set, after the pane has been built.
            dialog.setSize( dialogSize );
            dialog.setPreferredSize( dialogSize );
        }
        return dialog;
    }

    public void doDialogPanel()
    {
    }

    protected BGOptionPane getBGOptionPane() {
        // The empty bottom border adds 10 pixels between the fields and the pane's buttons.
        panel.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 0));
        return new BGOptionPane(panel, title)
        {
            @Override
            protected void doCancel() {
                // Cancelling from the pane is routed to this editor's doCancel, which subclasses
                // may override.
                BGEditorDialog.this.doCancel();
            }
        };
    }

    protected void addFieldV(String labelText, JComponent component) {
       addFieldV(labelText, component, panel);
    }

    protected void addFieldVB(String labelText, JComponent component) {
        addFieldVB(labelText, component, panel);
    }

    protected void addFieldV(String labelText, JComponent component, JPanel panel) {
        // The label and the component go into column 0, each on its own RELATIVE row, so the label
        // sits above the component. The component stretches horizontally but not vertically.
        panel.add(new JLabel(labelText), new GridBagConstraints(
                0, GridBagConstraints.RELATIVE, 1, 1, 0.0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                        new Insets(5, 5, 0, 0), 0, 0));

        panel.add(component, new GridBagConstraints(
                0, GridBagConstraints.RELATIVE, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                        new Insets(2, 0, 0, 0), 0, 0));
    }

    protected void addFieldVB(String labelText, JComponent component, JPanel panel) {
        panel.add(new JLabel(labelText), new GridBagConstraints(
                0, GridBagConstraints.RELATIVE, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(5, 5, 0, 0), 0, 0));

        // Unlike addFieldV, the component has weighty 1 and BOTH fill, so it also takes up extra
        // vertical space.
        panel.add(component, new GridBagConstraints(
                0, GridBagConstraints.RELATIVE, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                new Insets(3, 0, 0, 0), 0, 0));
    }

    protected void addFieldH(String labelText, JComponent component) {
        addFieldH(labelText, component, 1.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, panel);
    }

    protected void addFieldH(String labelText, JComponent component, JPanel panel) {
        addFieldH(labelText, component, 1.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, panel);
    }

    protected void addFieldH(String labelText, JComponent component, double weightx, int anchor, int fill, JPanel panel) {
        // The label is right-aligned in column 0 and the component goes in column 1, both with
        // RELATIVE rows. The caller chooses the component's weightx, anchor and fill.
        panel.add(new JLabel(labelText), new GridBagConstraints(
                0, GridBagConstraints.RELATIVE, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE,
                new Insets(0, 0, 3, 0), 0, 0));

        panel.add(component, new GridBagConstraints(
                1, GridBagConstraints.RELATIVE, 1, 1, weightx, 0.0, anchor, fill, new Insets(0, 5, 3, 0),
                        0, 0));
    }

    public boolean doApply() throws Exception {
        // The base version only records the apply and accepts it. An override returning false
        // keeps the dialog open.
        doApply = true;
        return true;
    }

    public void doCancel() {
    }

    public boolean isDoApply() {
        return doApply;
    }

    protected void tryCall(TryCall tryCall) {
        // Both helpers simply run the given call and return its result, if any.
        tryCall.call();
    }

    protected boolean tryCallBoolean(TryCallBoolean tryCall) {
        return tryCall.call();
    }
}
