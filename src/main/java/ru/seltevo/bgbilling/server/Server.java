/*
 * Starts the billing server. It creates the schema first, then publishes one web-service endpoint
 * per interface in ServiceAddress.SERVICES that has an implementation class. All endpoints share
 * one cached thread pool. Each endpoint gets a ServiceInvoker that opens connections through this
 * server's newConnection. The last started server is kept in a static field so that connect can
 * open connections outside a service call. stop unpublishes the endpoints and shuts the pool down.
 */
package ru.seltevo.bgbilling.server;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jakarta.xml.ws.Endpoint;
import jakarta.xml.ws.spi.Provider;

import org.apache.logging.log4j.LogManager;

import ru.seltevo.bgbilling.kernel.container.service.ServiceAddress;
import ru.seltevo.bgbilling.kernel.container.service.server.ServiceInvoker;

/**
 * The billing server: creates the database and tables when missing (schema.sql of the resources),
 * then publishes every service implementation by ServiceAddress, each call in its own context.
 */
public class Server
{
    /**
     * Volatile, so connect on any thread sees the server that start set most recently. Each start
     * overwrites it.
     */
    private static volatile Server current;

    private final String dbUrl;
    private final String user;
    private final String password;
    private final List<Endpoint> endpoints = new ArrayList<>();
    /**
     * Shared by all endpoints; threads are created as calls need them and reused when idle.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();

    private Server( String dbUrl, String user, String password )
    {
        this.dbUrl = dbUrl;
        this.user = user;
        this.password = password;
    }

    public static void main( String[] args )
        throws Exception
    {
        String address = System.getProperty( "bgbilling.address", "http://127.0.0.1:8080/bgbilling" );
        // Each database setting comes from a system property and falls back to a built-in default.
        start( System.getProperty( "bgbilling.db.url", "jdbc:mariadb://127.0.0.1:3306/bgbilling" ), System.getProperty( "bgbilling.db.user", "root" ),
            System.getProperty( "bgbilling.db.password", "" ), address );
        System.out.println( "Сервер запущен: " + address );
    }

    public static Server start( String dbUrl, String user, String password, String baseAddress )
        throws IOException, SQLException
    {
        // Asks the JDK HTTP server to set TCP_NODELAY on its sockets. It is set before any
        // endpoint is created so the server sees it.
        System.setProperty( "sun.net.httpserver.nodelay", "true" );
        Server server = new Server( dbUrl, user, password );
        // The schema is created before current is set and before any endpoint is published, so no
        // call runs against missing tables. If createTables throws, current keeps the previous
        // server.
        server.createTables();
        current = server;
        for( Class<?> iface : ServiceAddress.SERVICES ) {
            Class<?> implClass;
            try {
                // An interface without an implementation class is logged and skipped, so the other
                // services still start.
                implClass = ServiceAddress.implClass( iface );
            }
            catch( ClassNotFoundException e ) {
                LogManager.getLogger( Server.class ).warn( "No implementation of " + iface.getName() );
                continue;
            }
            Endpoint endpoint = Provider.provider().createEndpoint( null, implClass, new ServiceInvoker( implClass, server::newConnection ) );
            endpoint.setExecutor( server.executor );
            endpoint.publish( ServiceAddress.address( baseAddress, iface ) );
            server.endpoints.add( endpoint );
        }
        return server;
    }

    /** A new connection to the last started server's database, for work outside a call. */
    public static Connection connect()
        throws SQLException
    {
        Server server = current;
        if( server == null ) {
            throw new SQLException( "Сервер не запущен" );
        }
        // Opens a new connection on each call; the caller is responsible for closing it.
        return server.newConnection();
    }

    private Connection newConnection()
        throws SQLException
    {
        return DriverManager.getConnection( dbUrl, user, password );
    }

    public void stop()
    {
        // current is not cleared, so connect still opens connections after stop. shutdown lets
        // running tasks finish but accepts no new ones.
        endpoints.forEach( Endpoint::stop );
        endpoints.clear();
        executor.shutdown();
    }

    /** Runs schema.sql (statements end with ';' at a line end; IF NOT EXISTS keeps the data). */
    private void createTables()
        throws IOException, SQLException
    {
        String sql;
        // If the resource is absent, getResourceAsStream returns null and readAllBytes throws
        // NullPointerException.
        try( InputStream in = Server.class.getResourceAsStream( "/schema.sql" ) ) {
            sql = new String( in.readAllBytes(), StandardCharsets.UTF_8 );
        }
        // The option is joined with '&' when the URL already has a query string and with '?'
        // otherwise, for example base?createDatabaseIfNotExist=true.
        String url = dbUrl + ( dbUrl.contains( "?" ) ? "&" : "?" ) + "createDatabaseIfNotExist=true";
        try( Connection con = DriverManager.getConnection( url, user, password ); Statement st = con.createStatement() ) {
            // In multiline mode a ';' splits only when just spaces or tabs follow it to the line
            // end. A ';' in the middle of a line stays inside its statement, and the text after
            // the last ';' becomes a final piece.
            for( String statement : sql.split( "(?m);[ \\t]*$" ) ) {
                // Whole lines starting with "--" after trimming are dropped, and the rest are
                // rejoined with newlines. A "--" later in a line is kept.
                String text = statement.lines().filter( line -> !line.trim().startsWith( "--" ) ).reduce( "", ( a, b ) -> a + b + "\n" );
                // Skips pieces left empty after dropping comments, such as the trailing text after
                // the last ';'.
                if( !text.isBlank() ) {
                    st.execute( text );
                }
            }
        }
    }
}
