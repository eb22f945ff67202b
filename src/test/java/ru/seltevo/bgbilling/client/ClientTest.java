/*
 * Drives the real Swing client, started with Client.main against the test server, and finds
 * windows and components by type and text instead of holding references. Clicks are posted with
 * invokeLater so that a modal dialog can open without blocking the test thread. The test then
 * polls, up to about ten seconds, for the dialog or the state it expects, and changes Swing state
 * only through invokeAndWait. Each test first rewrites its table with plain SQL, then checks
 * results both in the JTable and in the database.
 */
package ru.seltevo.bgbilling.client;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionEvent;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.swing.*;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import ru.seltevo.bgbilling.ServerTestBase;
import ru.seltevo.bgbilling.client.about.client.AboutDialog;
import ru.seltevo.bgbilling.client.common.ClientContext;
import ru.seltevo.bgbilling.kernel.tariff.client.directory.ModuleServicesDirectory;
import ru.seltevo.common.model.IdTitle;
import seltevo.billing.module.common.DBInfo;
import seltevo.billing.module.common.DBInfoManager;

/**
 * The client start against the started server: its two directory tabs, «О программе» and the
 * module services directory.
 */
public class ClientTest
	extends ServerTestBase
{
	private Client frame;

	@AfterEach
	void close()
	{
		// Disposes every window, including dialogs left open by a failed assertion, so that the
		// next test's start() and dialog() cannot pick up stale windows.
		for( Window w : Window.getWindows() ) w.dispose();
	}

	@Test
	void namedNumbers() throws Exception
	{
		// The rows are inserted in reverse: 'Б' with idx 100 comes before 'А' with idx 1. The
		// table is still expected to list А first.
		sql( "DELETE FROM contract_pattern_named_number",
			"INSERT INTO contract_pattern_named_number (title, comment, idx, count_number) VALUES ('Б', 'к', 100, 5), ('А', NULL, 1, 3)" );
		JTable table = start( 0 );
		// Arrays.asList is used here because the comment cell is null, and List.of rejects null
		// elements.
		assertEquals( Arrays.asList( "А", null, 1, 3 ), row( table, 0 ) );
		assertEquals( List.of( "Б", "к", 100, 5 ), row( table, 1 ) );

		press( "Создать" );
		JDialog ed = dialog( "Создание именнованных номеров шаблонов" );
		List<JTextField> f = all( ed, JTextField.class );
		// OK with an empty title must show the error and leave the editor open.
		press( ed, "OK" );
		closeError( "Введите наименование" );
		assertTrue( ed.isShowing() );
		// The database check below shows that fields 2 and 3 carry idx and count_number. A count
		// of 11 is expected to be refused, leaving the field at "0", and 10 is then accepted.
		edt( () -> { f.get( 0 ).setText( "В" ); f.get( 2 ).setText( "700" ); f.get( 3 ).setText( "11" ); } );
		assertEquals( "0", f.get( 3 ).getText() );
		edt( () -> f.get( 3 ).setText( "10" ) );
		press( ed, "OK" );
		// Waits for both conditions: the dialog closing and the table reloading to three rows.
		waitFor( () -> !ed.isShowing() && table.getRowCount() == 3 );
		assertEquals( "700,10", query( "SELECT CONCAT(idx, ',', count_number) FROM contract_pattern_named_number WHERE title='В'" ) );

		press( "Редактировать" );
		// Editing with no row selected must give an error instead of opening the editor.
		closeError( "Выберите шаблон для редактирования" );
		edt( () -> table.setRowSelectionInterval( 2, 2 ) );
		press( "Редактировать" );
		JDialog ed2 = dialog( "Редактирование именнованных номеров шаблонов" );
		List<JTextField> f2 = all( ed2, JTextField.class );
		// In the editor, idx and count are disabled and only the title can change. The query below
		// shows 700,10 kept under the new title.
		assertFalse( f2.get( 2 ).isEnabled() || f2.get( 3 ).isEnabled() );
		edt( () -> f2.get( 0 ).setText( "Г" ) );
		press( ed2, "OK" );
		waitFor( () -> "Г".equals( table.getValueAt( 2, 0 ) ) );
		assertEquals( "700,10", query( "SELECT CONCAT(idx, ',', count_number) FROM contract_pattern_named_number WHERE title='Г'" ) );

		edt( () -> table.setRowSelectionInterval( 0, 0 ) );
		press( "Удалить" );
		// Answering YES through the option pane closes the confirmation. Deleting row 0, 'А', must
		// leave Б and Г.
		answer( dialog( "Вы уверены, что хотите удалить выбранный именованный порядковый параметр шаблона договоров?" ), JOptionPane.YES_OPTION );
		waitFor( () -> table.getRowCount() == 2 );
		assertEquals( "Б,Г", query( "SELECT GROUP_CONCAT(title ORDER BY title) FROM contract_pattern_named_number" ) );
	}

	@Test
	void reserveTypes() throws Exception
	{
		// The used column holds 1 and 0, and the table is expected to show them as true and false.
		sql( "DELETE FROM reserve_type", "INSERT INTO reserve_type (id, title, used) VALUES (1, 'Кредит', 1), (2, 'Залог', 0)" );
		JTable table = start( 1 );
		assertEquals( List.of( 1, true, "Кредит" ), row( table, 0 ) );
		assertEquals( List.of( 2, false, "Залог" ), row( table, 1 ) );

		press( "Создать" );
		JDialog ed = dialog( "Создание типов резервов" );
		press( ed, "OK" );
		closeError( "Введите наименование" );
		edt( () -> { all( ed, JTextField.class ).get( 0 ).setText( "Аванс" ); all( ed, JCheckBox.class ).get( 0 ).setSelected( true ); } );
		press( ed, "OK" );
		waitFor( () -> table.getRowCount() == 3 );
		// subList(1, 3) skips the id column, because the new row's id is generated.
		assertEquals( List.of( true, "Аванс" ), row( table, 2 ).subList( 1, 3 ) );

		edt( () -> table.setRowSelectionInterval( 1, 1 ) );
		press( "Редактировать" );
		JDialog ed2 = dialog( "Редактирование типов резервов" );
		edt( () -> all( ed2, JTextField.class ).get( 0 ).setText( "Депозит" ) );
		press( ed2, "OK" );
		waitFor( () -> "Депозит".equals( table.getValueAt( 1, 2 ) ) );

		edt( () -> table.setRowSelectionInterval( 0, 0 ) );
		press( "Удалить" );
		answer( dialog( "Вы уверены, что хотите удалить выбранный тип резерва ?" ), JOptionPane.YES_OPTION );
		waitFor( () -> table.getRowCount() == 2 );
		// Ordered by id: Кредит (id 1) is gone, Залог (id 2) is now Депозит, and Аванс is the
		// inserted row, with a higher id.
		assertEquals( "Депозит,Аванс", query( "SELECT GROUP_CONCAT(title ORDER BY id) FROM reserve_type" ) );
	}

	@Test
	void about() throws Exception
	{
		sql( "DELETE FROM module WHERE name='aboutmod'", "INSERT INTO module (name, title, version) VALUES ('aboutmod', 'Модуль', '7.1')" );
		start( 0 );
		// Opens «О программе» through the first item of the first menu.
		press( frame.getJMenuBar().getMenu( 0 ).getItem( 0 ) );
		AboutDialog about = (AboutDialog)dialog( "О программе" );
		String text = all( about, JTextArea.class ).get( 0 ).getText();
		assertTrue( text.contains( "aboutmod: 7.1" ) && text.contains( "db time: 2" ) && text.contains( "Третьи стороны" ), text );
		// The copyinfo action is expected to put on the clipboard the shown text up to the
		// "\nОкружение" section, plus an uptime line, without the third-party section.
		edt( () -> about.actionPerformed( new ActionEvent( about, 0, "copyinfo" ) ) );
		String copy = (String)Toolkit.getDefaultToolkit().getSystemClipboard().getData( DataFlavor.stringFlavor );
		assertTrue( copy.startsWith( text.substring( 0, text.indexOf( "\nОкружение" ) ) ) && copy.contains( "uptime: " ) && !copy.contains( "Третьи" ), copy );
		about.dispose();

		DBInfo info = DBInfoManager.getManager().getActiveDBInfo();
		// With no active profile, the dialog is expected to hide its text area. The profile is
		// restored in finally because later tests and port() depend on it.
		DBInfoManager.getManager().setActiveDBInfo( null );
		try
		{
			// Built with invokeLater because the dialog may be modal and block the thread that
			// shows it.
			SwingUtilities.invokeLater( () -> new AboutDialog( true ) );
			JDialog empty = dialog( "О программе" );
			assertFalse( all( empty, JTextArea.class ).get( 0 ).isShowing() );
		}
		finally
		{
			DBInfoManager.getManager().setActiveDBInfo( info );
		}
	}

	@Test
	void moduleServices() throws Exception
	{
		// Only module 5's services are expected, in insertion order: Интернет, then Почта.
		sql( "DELETE FROM module_service", "INSERT INTO module_service (module_id, title) VALUES (5, 'Интернет'), (6, 'Телефон'), (5, 'Почта')" );
		ClientContext.set( null );
		List<IdTitle> items = new ModuleServicesDirectory().getItems( 5 );
		assertEquals( List.of( "Интернет", "Почта" ), items.stream().map( IdTitle::getTitle ).toList() );
	}

	/** Starts the client, shows a tab and returns its table. */
	private JTable start( int tab ) throws Exception
	{
		// The active profile's server URL is the client's only argument.
		Client.main( new String[] { DBInfoManager.getManager().getActiveDBInfo().getServerUrl() } );
		// Frame.getFrames can still list frames of earlier tests, so only a showing Client counts.
		waitFor( () -> List.of( Frame.getFrames() ).stream().anyMatch( w -> w instanceof Client && w.isShowing() ) );
		frame = (Client)List.of( Frame.getFrames() ).stream().filter( w -> w instanceof Client && w.isShowing() ).findFirst().get();
		JTabbedPane tabs = all( frame, JTabbedPane.class ).get( 0 );
		edt( () -> tabs.setSelectedIndex( tab ) );
		// The first JTable inside the chosen tab, searched depth first.
		return all( tabs.getComponentAt( tab ), JTable.class ).get( 0 );
	}

	private static List<Object> row( JTable table, int row )
	{
		List<Object> r = new ArrayList<>();
		for( int c = 0; c < table.getColumnCount(); c++ ) r.add( table.getValueAt( row, c ) );
		return r;
	}

	private void press( String text ) throws Exception
	{
		press( frame, text );
	}

	private static void press( Container c, String text ) throws Exception
	{
		press( all( c, JButton.class ).stream().filter( b -> text.equals( b.getText() ) ).findFirst().get() );
	}

	/** Clicks later: the click may open a modal dialog. */
	private static void press( AbstractButton b )
	{
		// Runs doClick on the event thread. If the click opens a modal dialog, only the event
		// thread waits, and the test thread goes on to find and close that dialog.
		SwingUtilities.invokeLater( b::doClick );
	}

	private static void closeError( String text ) throws Exception
	{
		answer( dialog( text ), JOptionPane.OK_OPTION );
	}

	private static void answer( JDialog d, int option ) throws Exception
	{
		// Setting the pane's value is what pressing one of its buttons does: the dialog built
		// around the pane closes. waitFor then confirms it is gone.
		edt( () -> all( d, JOptionPane.class ).get( 0 ).setValue( option ) );
		waitFor( () -> !d.isShowing() );
	}

	/** The showing dialog with this title or label. */
	private static JDialog dialog( String text ) throws Exception
	{
		// Up to 100 tries, 100 ms apart. A dialog matches by its title or by any JLabel with this
		// text, which finds option panes by their message.
		for( int i = 0; i < 100; i++, Thread.sleep( 100 ) )
			for( Window w : Window.getWindows() )
				if( w instanceof JDialog d && d.isShowing() && ( text.equals( d.getTitle() ) || all( d, JLabel.class ).stream().anyMatch( l -> text.equals( l.getText() ) ) ) )
					return d;
		throw new AssertionError( "нет окна " + text );
	}

	private static <T> List<T> all( Component c, Class<T> type )
	{
		List<T> r = new ArrayList<>();
		if( type.isInstance( c ) ) r.add( type.cast( c ) );
		// Depth first, the component itself before its children, so get(0) is the first match in
		// that order.
		if( c instanceof Container k ) for( Component child : k.getComponents() ) r.addAll( all( child, type ) );
		return r;
	}

	private static void edt( Runnable r ) throws Exception
	{
		SwingUtilities.invokeAndWait( r );
	}

	private static void waitFor( BooleanSupplier condition ) throws Exception
	{
		// After at most 100 sleeps the condition is checked once more, so a timeout fails the
		// test.
		for( int i = 0; i < 100 && !condition.getAsBoolean(); i++ ) Thread.sleep( 100 );
		assertTrue( condition.getAsBoolean() );
	}

	private static void sql( String... statements ) throws Exception
	{
		try( Connection con = db() )
		{
			// Statements run in the given order on one autocommit connection, so a later one sees
			// the rows of an earlier one.
			for( String s : statements ) con.createStatement().executeUpdate( s );
		}
	}

	private static String query( String sql ) throws Exception
	{
		try( Connection con = db(); ResultSet rs = con.createStatement().executeQuery( sql ) )
		{
			// Returns the first column of the first row only.
			rs.next();
			return rs.getString( 1 );
		}
	}
}
