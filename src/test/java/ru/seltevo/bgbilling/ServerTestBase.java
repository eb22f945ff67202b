/*
 * A static block runs once per JVM, when the first subclass loads. It drops the test database,
 * starts the server against it at a free local address and makes that address the active profile,
 * so every port() client reaches this server. Subclasses prepare their own rows with db() and
 * setSetup().
 */
package ru.seltevo.bgbilling;

import java.io.IOException;
import java.net.ServerSocket;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

import ru.seltevo.bgbilling.client.common.ClientContext;
import ru.seltevo.bgbilling.server.Server;
import seltevo.billing.module.common.DBInfo;
import seltevo.billing.module.common.DBInfoManager;

/**
 * Base of the server tests: one server per JVM on a free port and a fresh database (bgbilling_test, or the property bgbilling.test.db),
 * called over HTTP on 127.0.0.1. Each test class cleans and creates its own rows.
 */
public abstract class ServerTestBase
{
    private static final String DB = System.getProperty( "bgbilling.test.db", "bgbilling_test" );
    protected static final String DB_URL = "jdbc:mariadb://127.0.0.1:3306/" + DB;

    static {
        try {
            // Connects with no database in the URL, so the DROP works whether or not the test
            // database exists. Each JVM therefore starts without the rows of a previous run.
            try( Connection con = DriverManager.getConnection( "jdbc:mariadb://127.0.0.1:3306/", "root", "" );
                 Statement st = con.createStatement() ) {
                st.execute( "DROP DATABASE IF EXISTS `" + DB + "`" );
            }
            String address = freeAddress();
            Server.start( DB_URL, "root", "", address );
            DBInfoManager.getManager().setActiveDBInfo( new DBInfo( address ) );
        }
        catch( Exception e ) {
            // A failure here stops the class from initializing. Every test of every subclass then
            // fails in this JVM.
            throw new ExceptionInInitializerError( e );
        }
    }

    /** A base address on a free port. */
    protected static String freeAddress()
        throws IOException
    {
        // Port 0 lets the system choose a free port. The socket is closed on return, so the server
        // can bind that port.
        try( ServerSocket socket = new ServerSocket( 0 ) ) {
            return "http://127.0.0.1:" + socket.getLocalPort() + "/bgbilling";
        }
    }

    protected static <T> T port( Class<T> iface )
    {
        // Clients for kernel services use module id 0.
        return port( iface, 0 );
    }

    protected static <T> T port( Class<T> iface, int moduleId )
    {
        return new ClientContext( null, moduleId, 0, null, null ).getWebService( iface, moduleId );
    }

    /** Autocommit on. */
    protected static Connection db()
        throws SQLException
    {
        return DriverManager.getConnection( DB_URL, "root", "" );
    }

    /** A null value removes the setting. */
    protected static void setSetup( int moduleId, String key, String value )
        throws SQLException
    {
        // A null value picks the DELETE, which has two parameters. Otherwise REPLACE inserts or
        // overwrites the row and gets the third parameter: setSetup(9601, "web.menuItem1", "none")
        // leaves exactly one such row holding "none".
        try( Connection con = db();
             PreparedStatement ps = con.prepareStatement( value == null ? "DELETE FROM setup WHERE module_id=? AND name=?"
                 : "REPLACE INTO setup (module_id, name, value) VALUES (?, ?, ?)" ) ) {
            ps.setInt( 1, moduleId );
            ps.setString( 2, key );
            if( value != null ) {
                ps.setString( 3, value );
            }
            ps.executeUpdate();
        }
    }
}
