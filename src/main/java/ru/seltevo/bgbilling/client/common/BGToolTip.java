package ru.seltevo.bgbilling.client.common;

import java.awt.Color;
import java.awt.Point;

import javax.swing.JComponent;
import javax.swing.JToolTip;
import javax.swing.Popup;
import javax.swing.PopupFactory;
import javax.swing.Timer;

import ru.seltevo.bgbilling.client.util.ClientUtils;

/**
 * Подсказка с ошибкой под компонентом; сама пропадает через несколько секунд.
 */
public class BGToolTip
{
	/**
	 * Milliseconds.
	 */
	private static final int SHOW_TIME = 4000;

	/**
	 * A component that is not on the screen has no place for the tip, so the message goes to a dialog.
	 */
	public static void showErrorMessage( JComponent component, String message )
	{
		if( !component.isShowing() )
		{
			ClientUtils.showErrorMessageDialog( message );
			return;
		}
		// createToolTip gives the tip the component's own tooltip look.
		JToolTip tip = component.createToolTip();
		tip.setTipText( message );
		tip.setForeground( Color.RED );
		Point point = component.getLocationOnScreen();
		// The tip's top-left corner sits on the component's bottom-left corner, in screen
		// coordinates.
		Popup popup = PopupFactory.getSharedInstance().getPopup( component, tip, point.x, point.y + component.getHeight() );
		popup.show();
		// A one-shot Swing timer, so hide runs once on the event thread.
		Timer timer = new Timer( SHOW_TIME, e -> popup.hide() );
		timer.setRepeats( false );
		timer.start();
	}
}
