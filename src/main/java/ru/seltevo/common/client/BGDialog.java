package ru.seltevo.common.client;

import java.awt.BorderLayout;
import java.awt.GridBagLayout;

import javax.swing.JDialog;
import javax.swing.JPanel;

import ru.seltevo.bgbilling.client.common.ClientContext;

/**
 * Dialog of the client; subclasses lay out their content in panel.
 */
public class BGDialog
	extends JDialog
{
	protected JPanel panel = new JPanel( new GridBagLayout() );

	public BGDialog()
	{
		// The content pane of a JDialog uses BorderLayout, so the panel fills the center.
		getContentPane().add( panel, BorderLayout.CENTER );
	}

	/**
	 * The current client context, or one over the active server profile when none is current.
	 */
	public ClientContext getContext()
	{
		ClientContext context = ClientContext.get();
		return context != null ? context : new ClientContext( null, 0, 0, null, null );
	}

	public void moveWindowToCenterScreen()
	{
		// Centering uses the current size, so the dialog should be sized or packed first.
		setLocationRelativeTo( null );
	}
}
