/*
 * Reads installed modules from the module table on every call and keeps nothing between calls.
 * Each row becomes a BGModule that carries a BGInstalledModule of type MODULE with the server
 * package. The public getters differ only in the WHERE and ORDER BY clause they add to one shared
 * SELECT. All of them go through select, which picks the connection and maps the rows.
 */
package ru.seltevo.bgbilling.kernel.module.server;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.container.managed.ServerContext;
import ru.seltevo.bgbilling.kernel.module.common.bean.BGInstalledModule;
import ru.seltevo.bgbilling.kernel.module.common.bean.BGModule;
import ru.seltevo.bgbilling.kernel.module.common.enums.ComponentType;
import ru.seltevo.bgbilling.server.Server;

/**
 * The installed modules, read from the module table through the current call's connection (a new
 * one outside a call), so a module registered a moment ago is seen.
 */
public class ModuleCache
{
    private static final ModuleCache INSTANCE = new ModuleCache();
    /**
     * Ends with a space so an appended WHERE or ORDER BY clause joins it cleanly; its column order
     * fixes the indexes that select reads.
     */
    private static final String SELECT = "SELECT id, name, title, package_server, version FROM module ";

    public static ModuleCache getInstance()
    {
        return INSTANCE;
    }

    public List<BGModule> getModulesList()
        throws BGException
    {
        return select( SELECT + "ORDER BY id", null );
    }

    /** Null when there is none. */
    public BGModule getModule( int id )
        throws BGException
    {
        return optModule( id ).orElse( null );
    }

    public Optional<BGModule> optModule( int id )
        throws BGException
    {
        // An absent id gives an empty Optional rather than an exception.
        return select( SELECT + "WHERE id=?", id ).stream().findFirst();
    }

    /** Null when there is none. */
    public BGInstalledModule getInstalledModule( String name )
        throws BGException
    {
        // If several rows share the name, the one with the lowest id is taken.
        return select( SELECT + "WHERE name=? ORDER BY id", name ).stream().findFirst().map( BGModule::getInstalledModule ).orElse( null );
    }

    private List<BGModule> select( String query, Object param )
        throws BGException
    {
        ServerContext context = ServerContext.get();
        // Inside a call the call's own connection is used and left open; this try closes only a
        // connection it opened itself.
        try( Connection own = context == null ? Server.connect() : null ) {
            PreparedStatement ps = ( own != null ? own : context.getConnection() ).prepareStatement( query );
            // A null parameter means the query has no placeholder, as with getModulesList.
            if( param != null ) {
                ps.setObject( 1, param );
            }
            List<BGModule> result = new ArrayList<>();
            try( ps; ResultSet rs = ps.executeQuery() ) {
                while( rs.next() ) {
                    BGModule module = new BGModule();
                    module.setId( rs.getInt( 1 ) );
                    module.setName( rs.getString( 2 ) );
                    module.setTitle( rs.getString( 3 ) );
                    module.setVersion( rs.getString( 5 ) );
                    BGInstalledModule installed = new BGInstalledModule();
                    installed.setName( module.getName() );
                    installed.setType( ComponentType.MODULE );
                    installed.setPackageServer( rs.getString( 4 ) );
                    module.setInstalledModule( installed );
                    result.add( module );
                }
            }
            return result;
        }
        catch( SQLException e ) {
            throw new BGException( e );
        }
    }
}
