package ru.seltevo.common.client;

import java.awt.KeyboardFocusManager;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Option pane around a panel with the buttons OK and Cancel. OK does not close the dialog by
 * itself: its owner adds a listener that decides. Cancel, like closing the window, calls doCancel;
 * Cancel then closes the dialog.
 */
public class BGOptionPane
	extends JOptionPane
{
	private final String title;
	private JDialog dialog;

	public BGOptionPane( JPanel panel, String title )
	{
		super( panel, PLAIN_MESSAGE, DEFAULT_OPTION );
		this.title = title;
		JButton ok = new JButton( "OK" );
		JButton cancel = new JButton( "Отмена" );
		cancel.addActionListener( e -> {
			// doCancel runs before the value is set and the dialog is closed.
			doCancel();
			setValue( cancel );
			// The dialog field is set only by getDialog, so a dialog made from this pane another
			// way is not closed here.
			if( dialog != null )
			{
				dialog.dispose();
			}
		} );
		// OK has no listener here; pressing it does nothing until the owner adds one.
		setOptions( new Object[] { ok, cancel } );
		setInitialValue( ok );
	}

	/**
	 * The modal dialog of this pane, made on the first call.
	 */
	public JDialog getDialog()
	{
		if( dialog == null )
		{
			dialog = createDialog( KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow(), title );
			dialog.setResizable( true );
			dialog.addWindowListener( new WindowAdapter()
			{
				@Override
				public void windowClosing( WindowEvent e )
				{
					// Disposing from Cancel fires no windowClosing, so doCancel runs once per
					// cancel.
					doCancel();
				}
			} );
		}
		return dialog;
	}

	protected void doCancel()
	{
	}
}
