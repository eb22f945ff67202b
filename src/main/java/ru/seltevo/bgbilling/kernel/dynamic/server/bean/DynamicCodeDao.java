/*
 * Looks up the class names stored in the dynamic_code table for an interface name. It works on a
 * connection the caller owns and that this class never closes.
 */
package ru.seltevo.bgbilling.kernel.dynamic.server.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import ru.seltevo.bgbilling.common.BGException;

/**
 * The dynamic_code table: the class names registered for an interface.
 */
public class DynamicCodeDao
{
    private final Connection con;

    public DynamicCodeDao( Connection con )
    {
        this.con = con;
    }

    /**
     * The class names registered for the interface, in the order of registration.
     */
    public List<String> getActualClassesByInterface( String interfaceName )
        throws BGException
    {
        List<String> result = new ArrayList<>();
        // Names come back in ascending id order, and an unknown interface yields an empty list.
        // Any SQLException, from the query or from closing, is wrapped in BGException.
        try( PreparedStatement ps = con.prepareStatement( "SELECT class_name FROM dynamic_code WHERE interface_name=? ORDER BY id" ) ) {
            ps.setString( 1, interfaceName );
            try( ResultSet rs = ps.executeQuery() ) {
                while( rs.next() ) {
                    result.add( rs.getString( 1 ) );
                }
            }
        }
        catch( SQLException e ) {
            throw new BGException( e );
        }
        return result;
    }
}
