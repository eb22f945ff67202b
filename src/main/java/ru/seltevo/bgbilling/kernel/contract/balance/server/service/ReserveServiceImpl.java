/*
 * Serves the ReserveService web endpoint over the reserve_type table. Listing reads rows into
 * ReserveType beans, saving picks INSERT or UPDATE from the bean's id, and deleting removes a row
 * by id. Each method runs its JDBC work as a lambda through tryReturn or tryCall, inherited from
 * AbstractService, and each statement is opened and closed within that call.
 */
package ru.seltevo.bgbilling.kernel.contract.balance.server.service;

import jakarta.jws.WebService;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.container.service.server.AbstractService;
import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.ReserveType;
import ru.seltevo.bgbilling.kernel.contract.balance.common.service.ReserveService;

/**
 * Reserve types kept in the table reserve_type.
 */
@WebService(endpointInterface = "ru.seltevo.bgbilling.kernel.contract.balance.common.service.ReserveService")
public class ReserveServiceImpl
    extends AbstractService
    implements ReserveService
{
    @Override
    public List<ReserveType> reserveTypeList( boolean onlyUsed )
        throws BGException
    {
        return tryReturn( () -> {
            List<ReserveType> result = new ArrayList<>();
            // The only variable part of the SQL is the fixed WHERE clause chosen by the flag. With
            // onlyUsed false every row is listed, and in both cases rows come in ascending id
            // order.
            try( PreparedStatement ps = getConnection().prepareStatement( "SELECT id, title, used FROM reserve_type"
                + ( onlyUsed ? " WHERE used=1" : "" ) + " ORDER BY id" );
                 ResultSet rs = ps.executeQuery() ) {
                while( rs.next() ) {
                    ReserveType type = new ReserveType();
                    type.setId( rs.getInt( 1 ) );
                    type.setTitle( rs.getString( 2 ) );
                    type.setUsed( rs.getBoolean( 3 ) );
                    result.add( type );
                }
            }
            return result;
        } );
    }

    @Override
    public void reserveTypeUpdate( ReserveType reserveType )
        throws BGException
    {
        tryCall( () -> {
            // An id of 0 or below means a new row. Id 0 gives the two-parameter INSERT, while id 7
            // gives the UPDATE with 7 bound as its third parameter. The id the database assigns is
            // not returned to the caller.
            String sql = reserveType.getId() < 1
                ? "INSERT INTO reserve_type (title, used) VALUES (?, ?)"
                : "UPDATE reserve_type SET title=?, used=? WHERE id=?";
            try( PreparedStatement ps = getConnection().prepareStatement( sql ) ) {
                ps.setString( 1, reserveType.getTitle() );
                ps.setBoolean( 2, reserveType.isUsed() );
                if( reserveType.getId() >= 1 ) {
                    ps.setInt( 3, reserveType.getId() );
                }
                ps.executeUpdate();
            }
        } );
    }

    @Override
    public void reserveTypeDelete( int id )
        throws BGException
    {
        tryCall( () -> {
            // The affected row count is ignored, so deleting an id that has no row completes
            // without error.
            try( PreparedStatement ps = getConnection().prepareStatement( "DELETE FROM reserve_type WHERE id=?" ) ) {
                ps.setInt( 1, id );
                ps.executeUpdate();
            }
        } );
    }
}
