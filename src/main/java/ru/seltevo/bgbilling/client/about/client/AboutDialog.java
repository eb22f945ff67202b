package ru.seltevo.bgbilling.client.about.client;

import seltevo.billing.module.common.DBInfoManager;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.net.URI;
import java.net.URL;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.Border;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.admin.license.common.service.LicenseService;
import ru.seltevo.common.Utils;
import ru.seltevo.common.client.BGDialog;
import ru.seltevo.common.function.TryCall;

public class AboutDialog 
	extends BGDialog
    implements ActionListener
{
	private static final String BGIMG = "/img/about.gif";
	private static final Color BGCOLOR = Color.WHITE;
	private static final Color BGIMG_FG_COLOR = Color.BLACK;
	private static final int BGIMG_W = 400;
	private static final int BGIMG_H = 205;


	/**
	 * Draws on the same BufferedImage that BackgroundBorder paints, so any text drawn through it
	 * becomes part of the dialog background; it is created in jbInit and must exist before about
	 * runs.
	 */
	private Graphics2D gTop;   

	private int imgheight, imgwidth;

	/**
	 * Stays null when there is no active database or the service call fails; about then hides the
	 * report.
	 */
	private JSONObject doc = null;

	/**
	 * Paints the image unscaled at the component's origin. Its zero insets mean the border takes
	 * no layout space, so child components lie over the image.
	 */
	public class BackgroundBorder implements Border 
	{ 
		private final BufferedImage image; 
		public BackgroundBorder( BufferedImage img ) 
		{ 
			image = img;

		}

		public void paintBorder( Component c, Graphics g, int x, int y, int width, int height ) 
		{ 
			g.drawImage( image, 0, 0, null ); 
		} 

		public Insets getBorderInsets( Component c ) 
		{ 
			return new Insets( 0, 0, 0, 0 ); 
		} 

		public boolean isBorderOpaque() 
		{ 
			return true; 
		} 
	} 

	public AboutDialog( boolean modal )
	{
		// jbInit must run first, because it creates gTop and configures the report components that
		// about draws on and fills.
		TryCall.call( () -> 
		{ 
			jbInit(); 
			about(); 
		} );

		setModal( modal );
		repaint();	

		// pack sizes the dialog from the preferred size set in about. setVisible comes last: for a
		// modal dialog it blocks until the dialog is closed.
		pack();
		moveWindowToCenterScreen();
		setVisible( true );
	}

	private void jbInit()
		throws Exception
	{        
		this.setResizable( false );

		this.getContentPane().setBackground( BGCOLOR );

		this.setDefaultCloseOperation( DISPOSE_ON_CLOSE );

		this.setTitle( "О программе" );

		BufferedImage image;
		URL imageURL = AboutDialog.class.getResource( BGIMG );

		// загрузка основной картинки
		if( imageURL != null )
		{
			image = ImageIO.read( imageURL );
		}
		else
		{
			image = new BufferedImage( BGIMG_W, BGIMG_H, BufferedImage.TYPE_3BYTE_BGR );
			image.getGraphics().setColor( BGCOLOR );
			image.getGraphics().fillRect( 0, 0, BGIMG_W, BGIMG_H );
		}

		// Kept for about, which sizes the panel from the image.
		imgheight = image.getHeight();
		imgwidth = image.getWidth();

		gTop = (Graphics2D)image.getGraphics();
		gTop.setBackground( BGCOLOR );
		gTop.setColor( BGIMG_FG_COLOR );
		gTop.setRenderingHint( RenderingHints.KEY_TEXT_ANTIALIASING,
				RenderingHints.VALUE_TEXT_ANTIALIAS_ON );

		moduleReportScroll.setOpaque( false );
		moduleReportScroll.getViewport().setOpaque( false );
		moduleReportScroll.setMinimumSize( new Dimension( 0, MODULE_REPORT_SCROLL_HEIGHT ) );
		moduleReportScroll.setPreferredSize( new Dimension( 0, MODULE_REPORT_SCROLL_HEIGHT ) );

		modulesReport.setOpaque( false );
		modulesReport.setEditable( false );
		modulesReport.setFont( new Font( "Dialog", Font.PLAIN, 9 ) );
		modulesReport.setBorder( BorderFactory.createEmptyBorder( 5, 10, 5, 5 ) );

		modulesReport.addMouseListener( new MouseAdapter()
		{
			// Both press and release are passed here because, depending on the platform,
			// isPopupTrigger is true on one event or the other.
			public void showPopup( final MouseEvent e )
			{
				if( e.isPopupTrigger() )
				{
					final JPopupMenu menu = new JPopupMenu();
					final JMenuItem item = new JMenuItem( "Скопировать всё" );
					item.addActionListener( AboutDialog.this );
					// actionPerformed acts only on this command string.
					item.setActionCommand( "copyinfo" );
					menu.add( item );
					menu.show( e.getComponent(), e.getX(), e.getY() );
				}
			}

			@Override
			public void mousePressed( final MouseEvent e )
			{
				showPopup( e );
			}

			@Override
			public void mouseReleased( final MouseEvent e )
			{
				showPopup( e );
			}

		} );

		panel.setBackground( BGCOLOR );
		panel.setBorder( new BackgroundBorder( image ) );
		// The 140-pixel top inset keeps the bottom panel below the slogan drawn at y 115 and 130.
		// weighty 1 with SOUTH anchoring pushes the panel down.
		panel.add( getBottomPanel(), new GridBagConstraints( 0, 0, 1, 1, 1, 1, GridBagConstraints.SOUTH, GridBagConstraints.HORIZONTAL,
				new Insets( 140, 0, 0, 0 ), 0, 0 ) );
	}

	private void about()
	{
		gTop.setFont( new Font( "Dialog", Font.ITALIC, 13 ) );
		// Coordinates are image pixels, because gTop draws on the background image and not on the
		// component.
		gTop.drawString( "\"BGBilling\" — универсальная", 10, 115 );
		gTop.drawString( " биллинговая система", 10, 130 );

		// The license service is queried only when an active database exists; otherwise doc stays
		// null and the else branch below runs.
		if( DBInfoManager.getManager().getActiveDBInfo() != null )
		{
			try
			{	
				doc = new JSONObject(
					getContext().getPort( LicenseService.class ).aboutGet()
				);
			}
			catch( Exception ex )
			{
				ClientUtils.showErrorMessageDialog( ex );
			}
		}

		if( doc != null )
		{
			moduleReportScroll.setVisible( true );
			modulesReport.setText( makeVersionText( doc, false ) );
			modulesReport.setCaretPosition( 0 );
		}
		else
		{
			// With no version data, the report is hidden and only the OS and Java line is drawn
			// onto the image.
			moduleReportScroll.setVisible( false );
			gTop.setFont( new Font( "Dialog", Font.BOLD, 11 ) );
			gTop.setFont( new Font( "Dialog", Font.ITALIC, 9 ) );
			gTop.drawString( Utils.getOsJavaVersion( false ), 20, 160 );
		}

		// Example: a 400x205 image with the report visible gives a 400x360 panel; with the report
		// hidden it stays 400x205.
		panel.setPreferredSize( new Dimension( imgwidth, imgheight + ( moduleReportScroll.isVisible() ? 155 : 0 ) ) );

		pack();
	}

	private static final int MODULE_REPORT_SCROLL_HEIGHT = 200;

	/**
	 * The anti-aliasing hint is set on each paint because the text area draws its own text through
	 * the Graphics it is given.
	 */
	private JTextArea modulesReport = new JTextArea()
	{
		@Override
		public void paint( final Graphics g )
		{
			final Graphics2D g2d = (Graphics2D)g;
			g2d.setRenderingHint( RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON );
			super.paint( g );
		}
	};
	private JScrollPane moduleReportScroll = new JScrollPane( modulesReport );


	private JPanel getBottomPanel()
	{

		JLabel copyLabel = new JLabel( "© ООО \"Пример\", 2002—" + (new GregorianCalendar()).get( GregorianCalendar.YEAR ) + "."  )
		{
			@Override
			public void paint( final Graphics g )
			{
				final Graphics2D g2d = (Graphics2D)g;
				g2d.setRenderingHint( RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON );
				super.paint( g );
			}
		};
		copyLabel.setFont( new Font( "Dialog", Font.BOLD, 11 ) );

		JLabel siteLabel = new JLabel( "https://vendor.example" );
		siteLabel.setFont( new Font( "Dialog", Font.BOLD, 11 ) );
		siteLabel.setForeground( new Color( 0, 0, 69 ) );
		siteLabel.setCursor( Cursor.getPredefinedCursor( Cursor.HAND_CURSOR ) );
		siteLabel.addMouseListener( new MouseAdapter() 
		{
			@Override
			public void mouseClicked( MouseEvent e ) 
			{
				try
				{ 
					ClientUtils.openBrowser( new URI("https://vendor.example") );  
				}
				catch( Exception ex )
				{
					ClientUtils.showErrorMessageDialog( ex );
				} 
			} 
		} );

		JPanel panel = new JPanel( new GridBagLayout() );
		panel.setOpaque( false );
		panel.setBackground( BGCOLOR );
		// The report spans both columns of row 0, and the two labels share row 1. The site label
		// gets weightx 1, so it takes any extra width while staying anchored to the west.
		panel.add( moduleReportScroll, new GridBagConstraints( 0, 0, 2, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets( 0, 5, 0, 5 ), 0, 0 ) );
		panel.add( copyLabel, new GridBagConstraints( 0, 1, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
				new Insets( 5, 5, 5, 0 ), 0, 0 ) );
		panel.add( siteLabel, new GridBagConstraints( 1, 1, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets( 5, 5, 5, 0 ), 0, 0 ) );
		return panel;
	}

	@Override
	public void actionPerformed( ActionEvent e )
	{
		if( "copyinfo".equals( e.getActionCommand() ) )
		{
			final Clipboard clpbrd = Toolkit.getDefaultToolkit().getSystemClipboard();
			// isForCopy true leaves out the third-party credits; doc is whatever about stored.
			final StringSelection stringSelection = new StringSelection( makeVersionText( doc, true ) );
			clpbrd.setContents( stringSelection, null );
		}		
	}

	/**
	 * Each piece that Utils.toList returns for the newline separator gets the prefix and a
	 * trailing newline. For prefix "    " and "a\nb", the result has two indented lines.
	 */
	private static String prefixLines( String prefix, String lines )
	{
		final StringBuilder sb = new StringBuilder( 50 );

		for( String line : Utils.toList( lines, "\n" ) )
		{
			sb.append( prefix + line + "\n" );
		}

		return sb.toString();
	}

	/**
	 * Formats the current time in the given zone and appends the zone id in parentheses; returns
	 * "?" when Utils.notEmptyString rejects the id, as can happen with a missing system property.
	 */
	private static String getClientTime( String tzid )
	{
		if( Utils.notEmptyString( tzid ) )
		{
			SimpleDateFormat df = new SimpleDateFormat( "dd.MM.yyyy HH:mm z Z" );
			df.setTimeZone( TimeZone.getTimeZone( tzid ) );
			return df.format( new Date() ) + " (" + tzid + ")";
		}

		return "?";
	}

	private static String makeVersionText( final JSONObject doc, final boolean isForCopy )
	{
		final StringBuilder sb = new StringBuilder( 50 );

		sb.append( "Информация о версии:\n\n" );

		JSONObject client = doc.optJSONObject( "client" );
		JSONObject server = doc.optJSONObject( "server" );
		// The version block appears only when the reply has a server object, and the client line
		// only when the reply has a client object as well. org.json's optString gives an empty
		// string for missing keys.
		if( server != null )
		{
			if( client != null )
			{
				sb.append( "  Клиент: " + client.optString( "versionstring" ) + "\n" );
			}
			sb.append( "    " + Utils.getOsJavaVersion( false ) + "\n" );

			// If the running Java fails Utils.checkJava, each line of the exception message is
			// added with a warning prefix.
			try
			{
				Utils.checkJava();
			}
			catch( BGException e )
			{
				sb.append( prefixLines( "    ВНИМАНИЕ: ", e.getMessage() ) );
			}

			sb.append( "  Сервер: " + server.optString( "versionstring" ) + "\n" );
			sb.append( "    " + server.optString( "server" ) + "\n\n" );
		}

		JSONArray modules = doc.optJSONArray( "modules" );
		// Adds one line per module in the form "  name: version", in the order of the array.
		for( int index = 0; index < modules.length(); index++ )
		{
			JSONObject module = modules.getJSONObject( index );
			String moduleName = module.optString( "name" );
			String versionstring = module.optString( "versionstring" );

			sb.append( String.format( "  %s: %s\n", moduleName, versionstring ) );
		}

		sb.append( "\nОкружение:\n\n" );
		sb.append( "  Клиент:\n" );
		sb.append( prefixLines( "    ", Utils.getOsJavaVersion( true ) ) );
		sb.append( "    memory (use/total/max): " + Utils.memoryStatusShort() + "\n" );
		sb.append( "    default tz: " + getClientTime( TimeZone.getDefault().getID() ) + "\n" );
		sb.append( "    user tz: " + getClientTime( System.getProperty( "user.timezone" ) ) + "\n" );
		sb.append( "    locale: " + Locale.getDefault().toString() + "\n" );
		sb.append( "    charset jvm: " + Charset.defaultCharset().toString() + "\n" );
		// Server environment lines are added only with a server object; the warning line is added
		// only when its key is present.
		if( server != null )
		{
			sb.append( "  Сервер:\n" );
			sb.append( prefixLines( "    ", server.optString( "serverfull" ) ) );
			sb.append( "    default tz: " + server.optString( "servertime" ) + "\n" );
			sb.append( "    memory (use/total/max): " + server.optString( "memory" ) + "\n" );
			sb.append( "    db time: " + server.optString( "serverdbtime" ) + "\n" );
			sb.append( "    db charset: " + server.optString( "serverdbcharset" ) + "\n" );
			sb.append( "    locale: " + server.optString( "serverlocale" ) + "\n" );
			sb.append( "    charset jvm: " + server.optString( "servercharset" )  + "\n" );
			sb.append( "    uptime: " + server.optString( "uptimestatus" )  + "\n" );
			if( server.has( "uptimestatus_warning" ) )
				sb.append( "    ВНИМАНИЕ: " + server.optString( "uptimestatus_warning" )  + "\n" );
		}

		// The credits are added only to the on-screen text, so the clipboard copy ends with the
		// environment section.
		if( ! isForCopy )
		{
			sb.append( "\nТретьи стороны:\n\n" );
			sb.append( "  Fugue Icons. Copyright © 2011 Yusuke Kamiyamane. All rights reserved.\n" );
			sb.append( "    http://p.yusukekamiyamane.com/\n" );
			sb.append( "  Silk icon set. Copyright © Mark James. All rights reserved.\n" );
			sb.append( "    http://www.famfamfam.com/lab/icons/silk/" );
		}
		return sb.toString();
	}
}
