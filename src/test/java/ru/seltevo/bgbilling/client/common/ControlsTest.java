/*
 * Tests client controls on their own, without the server: each test builds a control, drives it
 * through its public methods and records callbacks in the static calls list. After each test,
 * close() closes error dialogs, disposes windows and clears the list. Error messages come up as
 * option-pane dialogs, which closeDialogs gathers and closes. Plugin controls are loaded through a
 * class loader that adds this package's plugin.xml, and the nested Shown, Hidden, Forbidden and
 * Broken classes act as the plugin classes; veto changes Hidden's answer.
 */
package ru.seltevo.bgbilling.client.common;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.net.URL;
import java.net.URLClassLoader;
import java.time.LocalDate;
import java.util.*;
import java.util.stream.Stream;

import javax.swing.*;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import ru.seltevo.bgbilling.client.common.BGControlPanelPluginControls.IPluginControls;
import ru.seltevo.bgbilling.common.BGIllegalAccessException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.model.Period;

/**
 * The client controls: period panels, string input, plugin controls, editor dialog (under Xvfb).
 */
public class ControlsTest
{
	/**
	 * Static, because plugin controls are created by the panel, not by the test, and can only
	 * report into shared state.
	 */
	static final List<String> calls = new ArrayList<>();
	static boolean veto;

	@AfterEach
	void close() throws Exception
	{
		closeDialogs();
		for( Window w : Window.getWindows() ) w.dispose();
		calls.clear();
	}

	@Test
	void periodPanel() throws Exception
	{
		BGControlPanelPeriodNoB p = new BGControlPanelPeriodNoB();
		// Records only properties whose names start with "date". day() casts the new value to
		// Calendar, so these events are expected to carry Calendar values.
		p.addPropertyChangeListener( e -> { if( e.getPropertyName().startsWith( "date" ) ) calls.add( e.getPropertyName() + " " + day( e.getNewValue() ) ); } );
		p.setPeriod( new Period( LocalDate.of( 2024, 3, 5 ), LocalDate.of( 2024, 4, 30 ) ) );
		assertEquals( "05.03.2024", p.getDateString1() );
		assertEquals( LocalDate.of( 2024, 4, 30 ), day( p.getDateCalendar2() ) );
		// 29.02.2024 exists in a leap year. 31.02.2024 does not, and is expected to be ignored:
		// the date stays 29 February and no third date2 event fires.
		p.setDateString2( "29.02.2024" );
		p.setDateString2( "31.02.2024" );
		assertEquals( LocalDate.of( 2024, 2, 29 ), p.getPeriod().getLocalDateTo() );
		assertEquals( p.getDateTo(), TimeUtils.convertLocalDateToDate( p.getLocalDateTo() ) );
		assertEquals( List.of( "date1 2024-03-05", "date2 2024-04-30", "date2 2024-02-29" ), calls );

		p.setEnabled( false );
		assertFalse( p.dateTextField2.isEnabled() );
		// reset clears both dates, and the text field becomes empty.
		p.reset();
		assertNull( p.getPeriod().getDateFrom() );
		assertEquals( "", p.getDateString2() );

		// The panel is in no window yet, so the message is expected to come up as a dialog instead
		// of a tool tip.
		p.showErrorToolTipTo( "Дата вне экрана" );
		assertEquals( List.of( "Дата вне экрана" ), closeDialogs() );
		JFrame frame = new JFrame();
		frame.add( p );
		frame.pack();
		frame.setVisible( true );
		// Once the panel is showing in a frame, the same kind of message is expected as a visible
		// tool tip.
		SwingUtilities.invokeAndWait( () -> p.showErrorToolTipFrom( "Неверная дата" ) );
		assertTrue( Stream.of( Window.getWindows() ).flatMap( ControlsTest::all )
			.anyMatch( c -> c instanceof JToolTip t && t.isShowing() && "Неверная дата".equals( t.getTipText() ) ) );
	}

	@Test
	void monthPanel()
	{
		BGControlPanelPeriodNoDay p = new BGControlPanelPeriodNoDay();
		p.addPropertyChangeListener( e -> { if( e.getPropertyName().startsWith( "date" ) ) calls.add( e.getPropertyName() + " " + day( e.getNewValue() ) ); } );
		assertTrue( p.optDateFrom().isEmpty() );
		// GregorianCalendar months start at 0, so this is 15 March 2024, expected to be stored as
		// 1 March.
		p.setDateCalendar1( new GregorianCalendar( 2024, 2, 15 ) );
		p.setDateString2( "05.2024" );
		// There is no month 13, so "13.2024" is expected to leave May in place and fire no event.
		p.setDateString2( "13.2024" );
		assertEquals( "03.2024", p.getDateString1() );
		assertEquals( LocalDate.of( 2024, 5, 1 ), p.getPeriod().getLocalDateTo() );
		assertEquals( LocalDate.of( 2024, 3, 1 ), TimeUtils.convertDateToLocalDate( p.optDateFrom().get() ) );
		assertEquals( List.of( "date1 2024-03-01", "date2 2024-05-01" ), calls );
		p.reset();
		assertTrue( p.optDateTo().isEmpty() );
	}

	@Test
	void undoGoesBackOnce()
	{
		BGControlPanelPeriodNoB p = new BGControlPanelPeriodNoB();
		p.setLocalDateFrom( LocalDate.of( 2024, 1, 10 ) );
		p.setLocalDateFrom( LocalDate.of( 2024, 1, 20 ) );
		// Added after both sets, so only events from the undo calls are recorded.
		p.addPropertyChangeListener( "date1", e -> calls.add( "date1 " + day( e.getNewValue() ) ) );
		p.undoDateCalendar1();
		// The second undo changes nothing and fires nothing: only the one previous value is kept.
		p.undoDateCalendar1();
		assertEquals( LocalDate.of( 2024, 1, 10 ), p.getLocalDateFrom() );
		assertEquals( List.of( "date1 2024-01-10" ), calls );
	}

	@Test
	void stringInput()
	{
		BGControlPanelStringInput p = new BGControlPanelStringInput();
		p.setActionListener( e -> calls.add( e.getActionCommand() + " " + ( (BGControlPanelStringInput)e.getSource() ).getValue() ) );
		p.setValue( "первый" );
		// OK hides the panel and reports command "ok" with the value. Cancel below hides it and
		// reports nothing.
		p.okButton.doClick();
		assertFalse( p.isVisible() );
		p.setVisible( true );
		p.setValue( "второй" );
		p.canselButton.doClick();
		assertFalse( p.isVisible() );
		assertEquals( List.of( "ok первый" ), calls );
	}

	@Test
	void pluginControls() throws Exception
	{
		BGControlPanelPluginControls p = plugins( "test.controls" );
		assertEquals( List.of(), closeDialogs() );
		// Hidden is loaded, as the calls show, but only Shown is placed on the panel. Hidden's
		// beforeAdd returns false.
		assertEquals( 1, p.getComponentCount() );
		assertEquals( Shown.class, p.getComponent( 0 ).getClass() );
		p.invokeSetData( "d" );
		p.invokeInitBGPanel( "m", 5 );
		assertEquals( 5, ( (BGPanel)p.getComponent( 0 ) ).getContext().getModuleId() );
		veto = false;
		assertTrue( p.invokeBeforeAction() );
		veto = true;
		// With veto set, Hidden refuses and the panel answers false. The calls show that both
		// controls are asked in both rounds.
		assertFalse( p.invokeBeforeAction() );
		p.invokeDoAction( "a" );
		// Data and actions also reach Hidden, which is not on the panel.
		assertEquals( List.of( "Shown set d", "Hidden set d", "Shown before", "Hidden before", "Shown before", "Hidden before",
			"Shown action a", "Hidden action a" ), calls );
	}

	@Test
	void brokenControlReportedOnce() throws Exception
	{
		BGControlPanelPluginControls p = plugins( "test.controls.broken" );
		// Exactly one message, naming the class that failed in its constructor, and no component
		// is added.
		assertEquals( List.of( "компонент " + Broken.class.getName() + " не может быть создан" ), closeDialogs() );
		assertEquals( 0, p.getComponentCount() );
	}

	@Test
	void editorDialog() throws Exception
	{
		JTextField field = new JTextField();
		// doApply's answers in turn: false keeps the dialog open, the exception is shown as a
		// message and keeps it open, and true closes it.
		List<Object> answers = new ArrayList<>( List.of( false, new BGMessageException( "Неверно" ), true ) );
		BGEditorDialog<String> editor = new BGEditorDialog<>( "Тест", "x" )
		{
			public void doDialogPanel() { addFieldH( "Поле", field ); }
			public boolean doApply() throws Exception
			{
				Object a = answers.remove( 0 );
				if( a instanceof Exception e ) throw e;
				return (Boolean)a;
			}
			public void doCancel() { calls.add( "cancel" ); }
		};
		JDialog dialog = editor.getDialog();
		assertTrue( SwingUtilities.isDescendingFrom( field, dialog ) );
		// Option 0 is OK and option 1 is cancel.
		JButton ok = (JButton)editor.optionPane.getOptions()[0];
		ok.doClick();
		assertTrue( dialog.isDisplayable() );
		ok.doClick();
		assertEquals( List.of( "Неверно" ), closeDialogs() );
		assertTrue( dialog.isDisplayable() );
		ok.doClick();
		assertFalse( dialog.isDisplayable() );
		// After closing, getDialog is expected to give a usable dialog again, which cancel then
		// closes, calling doCancel.
		dialog = editor.getDialog();
		( (JButton)editor.optionPane.getOptions()[1] ).doClick();
		assertFalse( dialog.isDisplayable() );
		assertEquals( List.of( "cancel" ), calls );
	}

	/** Builds the panel with this package's plugin.xml on the class path. */
	static BGControlPanelPluginControls plugins( String point ) throws Exception
	{
		Thread t = Thread.currentThread();
		ClassLoader old = t.getContextClassLoader();
		// "." against plugin.xml's URL gives its folder, so the loader finds plugin.xml there and
		// delegates everything else to the old loader. The old loader is restored in finally.
		t.setContextClassLoader( new URLClassLoader( new URL[] { new URL( ControlsTest.class.getResource( "plugin.xml" ), "." ) }, old ) );
		try
		{
			return new BGControlPanelPluginControls( point, new JPanel() );
		}
		finally
		{
			t.setContextClassLoader( old );
		}
	}

	/** The messages of the error dialogs queued so far; closes them. */
	static List<Object> closeDialogs() throws Exception
	{
		List<Object> messages = new ArrayList<>();
		// The first empty round trip lets events that are already queued run. Dialogs they post
		// with invokeLater are then queued ahead of the scan.
		SwingUtilities.invokeAndWait( () -> {} );
		SwingUtilities.invokeAndWait( () -> {
			// Only visible dialogs whose first content component is a JOptionPane count as error
			// dialogs.
			for( Window w : Window.getWindows() )
				if( w instanceof JDialog d && d.isVisible() && d.getContentPane().getComponent( 0 ) instanceof JOptionPane o )
				{
					messages.add( o.getMessage() );
					d.dispose();
				}
		} );
		return messages;
	}

	static Stream<Component> all( Component c )
	{
		// The component, then all its descendants, depth first.
		return Stream.concat( Stream.of( c ), c instanceof Container k ? Stream.of( k.getComponents() ).flatMap( ControlsTest::all ) : Stream.empty() );
	}

	static LocalDate day( Object calendar )
	{
		// Converts a Calendar to a LocalDate through its Date; null stays null.
		return calendar == null ? null : TimeUtils.convertDateToLocalDate( ( (Calendar)calendar ).getTime() );
	}

	public static class Shown extends BGPanel implements IPluginControls
	{
		public boolean beforeAdd( Component owner, Object... data ) { return true; }
		/**
		 * Entries start with the runtime class's simple name, so Hidden's entries are told apart
		 * from Shown's.
		 */
		public void doSetData( Component owner, Object... data ) { calls.add( getClass().getSimpleName() + " set " + data[0] ); }
		public boolean beforeAction( Component owner, Object... data ) { calls.add( getClass().getSimpleName() + " before" ); return true; }
		public void doAction( Component owner, Object... data ) { calls.add( getClass().getSimpleName() + " action " + data[0] ); }
	}

	public static class Hidden extends Shown
	{
		public boolean beforeAdd( Component owner, Object... data ) { return false; }
		/**
		 * Still records "before" through Shown's method, then refuses when veto is set.
		 */
		public boolean beforeAction( Component owner, Object... data ) { return super.beforeAction( owner, data ) && !veto; }
	}

	public static class Forbidden extends Shown
	{
		/**
		 * Both constructors throw: Forbidden with the access exception, Broken with a runtime one.
		 * The tests expect only Broken's failure to be reported.
		 */
		public Forbidden() throws BGIllegalAccessException { throw new BGIllegalAccessException( "нет доступа" ); }
	}

	public static class Broken extends Shown
	{
		public Broken() { throw new IllegalStateException( "сломан" ); }
	}
}
