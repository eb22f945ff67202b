package ru.seltevo.bgbilling.server.util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import ru.seltevo.bgbilling.kernel.container.managed.ServerContext;
import ru.seltevo.bgbilling.server.Server;

/**
 * A module's settings: the setup rows of its module id, read fresh through the current call's
 * connection (a new one outside a call).
 */
public class ModuleSetup
{
    private final int moduleId;

    public ModuleSetup( int moduleId )
    {
        this.moduleId = moduleId;
    }

    /** Null when not set. */
    public String get( String key )
    {
        return get( key, null );
    }

    public String get( String key, String def )
    {
        ServerContext context = ServerContext.get();
        // Outside a call, a connection is opened here and closed at the end. Inside a call the
        // resource is null, so try-with-resources skips it and the call's connection stays open.
        try( Connection own = context == null ? Server.connect() : null;
             PreparedStatement ps = ( own != null ? own : context.getConnection() ).prepareStatement( "SELECT value FROM setup WHERE module_id=? AND name=?" ) ) {
            ps.setInt( 1, moduleId );
            ps.setString( 2, key );
            try( ResultSet rs = ps.executeQuery() ) {
                // A row whose value is NULL gives null, not def; def applies only to a missing
                // row.
                return rs.next() ? rs.getString( 1 ) : def;
            }
        }
        catch( SQLException e ) {
            // SQL errors surface unchecked, so callers do not declare them.
            throw new IllegalStateException( "Ошибка чтения настройки " + key + ": " + e.getMessage(), e );
        }
    }
}
