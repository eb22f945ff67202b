/*
 * Answers serviceList by reading one module's module_service rows through the service's connection
 * and turning each row into an IdTitle.
 */
package ru.seltevo.bgbilling.kernel.module.server.service;

import jakarta.jws.WebService;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.container.service.server.AbstractService;
import ru.seltevo.bgbilling.kernel.module.common.service.ModuleService;
import ru.seltevo.common.model.IdTitle;

/**
 * Module services kept in the table module_service.
 */
@WebService(endpointInterface = "ru.seltevo.bgbilling.kernel.module.common.service.ModuleService")
public class ModuleServiceImpl
    extends AbstractService
    implements ModuleService
{
    @Override
    public List<IdTitle> serviceList( int moduleId )
        throws BGException
    {
        return tryReturn( () -> {
            List<IdTitle> result = new ArrayList<>();
            // Rows come in id order; a module with no rows, or an unknown module id, gives an
            // empty list, not an error.
            try( PreparedStatement ps = getConnection().prepareStatement( "SELECT id, title FROM module_service WHERE module_id=? ORDER BY id" ) ) {
                ps.setInt( 1, moduleId );
                try( ResultSet rs = ps.executeQuery() ) {
                    while( rs.next() ) {
                        // Only id and title are selected, so other columns of the table never
                        // reach the caller.
                        result.add( new IdTitle( rs.getInt( 1 ), rs.getString( 2 ) ) );
                    }
                }
            }
            return result;
        } );
    }
}
