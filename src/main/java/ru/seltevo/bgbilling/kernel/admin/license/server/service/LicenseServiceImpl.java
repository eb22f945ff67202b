/*
 * Answers the about dialog's web call with a single JSON string. Inside tryReturn it reads the
 * build version from a classpath properties file. It then collects server facts from the JVM, from
 * the Utils helpers and from one database query, and lists each loaded module with its version.
 * The client and server objects both carry the same build version, because the whole report is
 * built on the server.
 */
package ru.seltevo.bgbilling.kernel.admin.license.server.service;

import jakarta.jws.WebService;

import java.io.InputStream;
import java.lang.management.ManagementFactory;
import java.lang.management.RuntimeMXBean;
import java.nio.charset.Charset;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Properties;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.admin.license.common.service.LicenseService;
import ru.seltevo.bgbilling.kernel.container.service.server.AbstractService;
import ru.seltevo.bgbilling.kernel.module.common.bean.BGModule;
import ru.seltevo.bgbilling.kernel.module.server.ModuleCache;
import ru.seltevo.common.Utils;

/**
 * Builds the version report of the «О программе» dialog from the running server, its JVM and its
 * database.
 */
@WebService(endpointInterface = "ru.seltevo.bgbilling.kernel.admin.license.common.service.LicenseService")
public class LicenseServiceImpl
    extends AbstractService
    implements LicenseService
{
    @Override
    public String aboutGet()
        throws BGException
    {
        return tryReturn( () -> {
            // The build version, written into bgbilling.properties by the build.
            Properties build = new Properties();
            // getResourceAsStream gives null when the file is absent, and load then throws, so the
            // whole call fails inside tryReturn.
            try( InputStream in = LicenseServiceImpl.class.getResourceAsStream( "/bgbilling.properties" ) ) {
                build.load( in );
            }
            String version = build.getProperty( "version" );

            JSONObject server = new JSONObject();
            server.put( "versionstring", version );
            server.put( "server", Utils.getOsJavaVersion( false ) );
            server.put( "serverfull", Utils.getOsJavaVersion( true ) );
            String tz = TimeZone.getDefault().getID();
            // The pattern letters z and Z give both the zone abbreviation and the numeric offset,
            // and the zone id follows in parentheses.
            server.put( "servertime", new SimpleDateFormat( "dd.MM.yyyy HH:mm z Z" ).format( new Date() ) + " (" + tz + ")" );
            server.put( "memory", Utils.memoryStatusShort() );
            try( Statement st = getConnection().createStatement();
                 ResultSet rs = st.executeQuery( "SELECT NOW(), @@system_time_zone, @@time_zone, @@character_set_database, @@collation_database" ) ) {
                // next is not checked, because a SELECT of plain expressions yields exactly one
                // row.
                rs.next();
                server.put( "serverdbtime", rs.getString( 1 ) + " (" + rs.getString( 2 ) + ", " + rs.getString( 3 ) + ")" );
                server.put( "serverdbcharset", rs.getString( 4 ) + " (" + rs.getString( 5 ) + ")" );
            }
            server.put( "serverlocale", Locale.getDefault().toString() );
            server.put( "servercharset", Charset.defaultCharset().toString() );
            RuntimeMXBean runtime = ManagementFactory.getRuntimeMXBean();
            // Uptime comes in milliseconds and is cut to whole seconds, then split into days and a
            // time of day. For example, 90061 s gives 1 д. 01:01:01.
            long up = runtime.getUptime() / 1000;
            server.put( "uptimestatus", String.format( "с %s, %d д. %02d:%02d:%02d",
                new SimpleDateFormat( "dd.MM.yyyy HH:mm:ss" ).format( new Date( runtime.getStartTime() ) ),
                up / 86400, up / 3600 % 24, up / 60 % 60, up % 60 ) );

            JSONArray modules = new JSONArray();
            for( BGModule module : ModuleCache.getInstance().getModulesList() ) {
                // JSONObject.put returns the same object, which lets the name and version be
                // chained into one element.
                modules.put( new JSONObject().put( "name", module.getName() ).put( "versionstring", module.getVersion() ) );
            }

            return new JSONObject()
                .put( "client", new JSONObject().put( "versionstring", version ) )
                .put( "server", server )
                .put( "modules", modules )
                .toString();
        } );
    }
}
