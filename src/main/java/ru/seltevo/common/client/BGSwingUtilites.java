package ru.seltevo.common.client;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.function.Consumer;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * Swing helpers.
 */
public class BGSwingUtilites
{
	/**
	 * Calls the handler on a left double click on the component.
	 */
	public static void handleLDMouseClicked( JComponent component, Consumer<MouseEvent> handler )
	{
		component.addMouseListener( new MouseAdapter()
		{
			@Override
			public void mouseClicked( MouseEvent e )
			{
				// Exactly two clicks are required: the first click of the pair (count 1) and any
				// third click (count 3) are ignored.
				if( SwingUtilities.isLeftMouseButton( e ) && e.getClickCount() == 2 )
				{
					handler.accept( e );
				}
			}
		} );
	}
}
