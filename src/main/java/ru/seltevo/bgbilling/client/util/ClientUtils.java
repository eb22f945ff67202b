package ru.seltevo.bgbilling.client.util;

import java.awt.Component;
import java.awt.Desktop;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.net.URI;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import ru.seltevo.bgbilling.common.BGException;

/**
 * Client utilities: error messages, the browser, the key that names the classes of a window.
 */
public class ClientUtils
{
	/**
	 * Shows the error to the user; a BGException shows its own message, any other error its
	 * class name too.
	 */
	public static void showErrorMessageDialog( Throwable e )
	{
		// An error without a message shows only its class name.
		String text = e instanceof BGException || e.getMessage() == null ? e.getMessage() : e.getClass().getName() + ": " + e.getMessage();
		showErrorMessageDialog( text == null ? e.getClass().getName() : text );
	}

	/**
	 * Shows a modal error message on the event thread: called there, it waits until the user
	 * closes it; called elsewhere, it is queued.
	 */
	public static void showErrorMessageDialog( String message )
	{
		// The owner is the active window of the application; it is null when none is active.
		Runnable show = () -> JOptionPane.showMessageDialog( KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow(),
			message, "Ошибка", JOptionPane.ERROR_MESSAGE );
		if( SwingUtilities.isEventDispatchThread() )
		{
			show.run();
		}
		else
		{
			SwingUtilities.invokeLater( show );
		}
	}

	public static void openBrowser( URI uri )
		throws Exception
	{
		// Desktop throws UnsupportedOperationException where browsing is not supported.
		Desktop.getDesktop().browse( uri );
	}

	/**
	 * Binds Ctrl+Shift+F12 in the window: it shows the classes of the focused component and of
	 * its parents, so that a developer can find the code of what is on screen.
	 */
	public static void setShortCodeForSearchOfClasses( ActionMap actionMap, InputMap inputMap, JComponent component )
	{
		// The key works only while the given input map is in effect.
		inputMap.put( KeyStroke.getKeyStroke( "ctrl shift F12" ), "searchOfClasses" );
		actionMap.put( "searchOfClasses", new AbstractAction()
		{
			@Override
			public void actionPerformed( ActionEvent e )
			{
				Set<String> names = new LinkedHashSet<>();
				Component c = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
				// Starts at the focus owner, else at the given component, and climbs up to the top
				// window. The LinkedHashSet keeps the innermost class first and lists a repeated
				// class once.
				for( c = c != null ? c : component; c != null; c = c.getParent() )
				{
					names.add( c.getClass().getName() );
				}
				JOptionPane.showMessageDialog( component, String.join( "\n", names ), "Классы", JOptionPane.INFORMATION_MESSAGE );
			}
		} );
	}
}
