package ru.seltevo.bgbilling.server.util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Date;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.common.TimeUtils;

/**
 * Server helpers: writing a kernel setting and checking a period.
 */
public class ServerUtils
{
    /** Sets the kernel's (module 0) setting. */
    public static void setSetupValue( Connection con, String key, String value )
        throws BGException
    {
        // An insert that hits a duplicate key updates the value instead. The value is bound twice
        // because the update clause has its own placeholder. Nothing is committed here: the
        // transaction belongs to the caller's connection.
        try( PreparedStatement ps = con.prepareStatement( "INSERT INTO setup (module_id, name, value) VALUES (0, ?, ?) ON DUPLICATE KEY UPDATE value=?" ) ) {
            ps.setString( 1, key );
            ps.setString( 2, value );
            ps.setString( 3, value );
            ps.executeUpdate();
        }
        catch( SQLException e ) {
            throw new BGException( e );
        }
    }

    /** Refuses an end before the start (a null end is open). */
    public static void checkPeriod( Date from, Date to )
        throws BGMessageException
    {
        // Ends are compared by day, so the same day for both ends passes; a null start also
        // passes.
        if( TimeUtils.dateBefore( to, from ) ) {
            throw new BGMessageException( "Дата окончания периода раньше даты начала." );
        }
    }
}
