/*
 * Starts the billing client. main takes the server address from the first argument or else from a
 * system property, makes it the active server profile and installs a root client context. It then
 * builds the frame on the event thread. The frame holds two directory panels in tabs, and each
 * panel is given its own module context and loaded before it is added. The toolbar buttons belong
 * to no panel: each click applies its action to whichever tab is selected at that moment.
 */
package ru.seltevo.bgbilling.client;

import java.awt.BorderLayout;
import java.util.function.Consumer;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import ru.seltevo.bgbilling.client.about.client.AboutDialog;
import ru.seltevo.bgbilling.client.common.BGPanel;
import ru.seltevo.bgbilling.client.common.ClientContext;
import seltevo.billing.module.common.DBInfo;
import seltevo.billing.module.common.DBInfoManager;
import seltevo.billing.module.contract.directory.NumberPatternEditor;
import seltevo.billing.module.contract.directory.ReserveTypesEditor;

/**
 * The client start: points the client at the server (the first argument, else the property
 * bgbilling.address, else this machine) and opens the main frame with the contract directories.
 */
public class Client
	extends JFrame
{
	private final JTabbedPane tabs = new JTabbedPane();

	public Client()
	{
		super( "Клиент биллинга" );
		addTab( "Именованные номера", new NumberPatternEditor() );
		addTab( "Типы резервов", new ReserveTypesEditor() );

		JToolBar toolBar = new JToolBar();
		toolBar.setFloatable( false );
		addButton( toolBar, "Обновить", BGPanel::setData );
		addButton( toolBar, "Создать", BGPanel::newItem );
		addButton( toolBar, "Редактировать", BGPanel::editItem );
		addButton( toolBar, "Удалить", BGPanel::deleteItem );

		JMenuItem about = new JMenuItem( "О программе" );
		about.addActionListener( e -> new AboutDialog( true ) );
		JMenu help = new JMenu( "Справка" );
		help.add( about );
		JMenuBar menuBar = new JMenuBar();
		menuBar.add( help );
		setJMenuBar( menuBar );

		getContentPane().add( toolBar, BorderLayout.NORTH );
		getContentPane().add( tabs, BorderLayout.CENTER );
		setDefaultCloseOperation( EXIT_ON_CLOSE );
		setSize( 800, 500 );
		setLocationRelativeTo( null );
	}

	/**
	 * The order matters. init builds the panel's context with ClientContext.get() as its parent,
	 * so the root context set in main must already exist. setData then runs with that context in
	 * place before the tab appears.
	 */
	private void addTab( String title, BGPanel panel )
	{
		panel.init( "contract", 0 );
		panel.setData();
		tabs.addTab( title, panel );
	}

	private void addButton( JToolBar toolBar, String title, Consumer<BGPanel> action )
	{
		JButton button = new JButton( title );
		// The selected tab is looked up and cast at click time, so one button serves every tab.
		// Every tab component must therefore be a BGPanel.
		button.addActionListener( e -> action.accept( (BGPanel)tabs.getSelectedComponent() ) );
		toolBar.add( button );
	}

	public static void main( String[] args )
	{
		String address = args.length > 0 ? args[0] : System.getProperty( "bgbilling.address", "http://127.0.0.1:8080/bgbilling" );
		DBInfoManager.getManager().setActiveDBInfo( new DBInfo( address ) );
		// This is set before the frame is built because each addTab reads it as a parent. Its null
		// profile makes the contexts fall back to the active profile set just above.
		ClientContext.set( new ClientContext( null, 0, 0, null, null ) );
		SwingUtilities.invokeLater( () -> new Client().setVisible( true ) );
	}
}
