/*
 * Reads one contract by id with a single query and turns any SQLException into a BGException. The
 * caller owns the connection, and only the statement and result set are closed here.
 */
package ru.seltevo.bgbilling.kernel.contract.api.server.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.Contract;

/**
 * Чтение договоров (таблица contract).
 */
public class ContractDao
{
    /**
     * Договор по коду; null, если его нет.
     */
    public static Contract getContract( Connection con, int contractId )
        throws BGException
    {
        try( PreparedStatement ps = con.prepareStatement( "SELECT id, title, person_type, domain_id FROM contract WHERE id=?" ) ) {
            ps.setInt( 1, contractId );
            try( ResultSet rs = ps.executeQuery() ) {
                // Only the first row is used, because the lookup is by id; if there is no row the
                // method returns null instead of throwing.
                return !rs.next() ? null : new Contract( rs.getInt( 1 ), rs.getString( 2 ), rs.getInt( 3 ), rs.getInt( 4 ) );
            }
        }
        catch( SQLException e ) {
            // Keeps the SQLException as the cause, so callers only handle BGException.
            throw new BGException( e );
        }
    }
}
