package ru.seltevo.bgbilling.kernel.tariff.server.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.common.model.Page;
import ru.seltevo.common.model.SearchResult;

/**
 * Common JDBC steps of the tariff DAOs: queries with bound parameters, SQL errors as BGException.
 * The connection belongs to the caller, so close() leaves it open.
 */
abstract class TariffBaseDao
    implements AutoCloseable
{
    /**
     * Maps the current row only; query moves the cursor itself, so a mapper must not call next.
     */
    interface RowMapper<T>
    {
        T map( ResultSet rs )
            throws SQLException;
    }

    /**
     * Owned by the caller: statements and result sets are closed here, the connection never.
     */
    protected final Connection con;

    protected TariffBaseDao( Connection con )
    {
        this.con = con;
    }

    /**
     * Values are bound by position, so params must follow the ? marks in order; no rows gives an
     * empty list, not null.
     */
    protected <T> List<T> query( String sql, RowMapper<T> mapper, Object... params )
        throws BGException
    {
        List<T> result = new ArrayList<>();
        try( PreparedStatement ps = prepare( sql, false, params ); ResultSet rs = ps.executeQuery() ) {
            while( rs.next() ) {
                result.add( mapper.map( rs ) );
            }
        }
        catch( SQLException e ) {
            throw new BGException( e );
        }
        return result;
    }

    protected <T> T queryOne( String sql, RowMapper<T> mapper, Object... params )
        throws BGException
    {
        List<T> list = query( sql, mapper, params );
        // Rows after the first are ignored.
        return list.isEmpty() ? null : list.get( 0 );
    }

    /** Runs an INSERT, UPDATE or DELETE; returns the count of rows. */
    protected int execute( String sql, Object... params )
        throws BGException
    {
        try( PreparedStatement ps = prepare( sql, false, params ) ) {
            return ps.executeUpdate();
        }
        catch( SQLException e ) {
            throw new BGException( e );
        }
    }

    /** Runs an INSERT; returns the generated id. */
    protected int insert( String sql, Object... params )
        throws BGException
    {
        try( PreparedStatement ps = prepare( sql, true, params ) ) {
            ps.executeUpdate();
            try( ResultSet rs = ps.getGeneratedKeys() ) {
                // With no generated key, getInt fails, and the SQLException becomes a BGException.
                rs.next();
                return rs.getInt( 1 );
            }
        }
        catch( SQLException e ) {
            throw new BGException( e );
        }
    }

    /** Fills the result with one page of the query "SELECT * FROM from [orderBy]" and the page with the total count. */
    protected <T> void search( SearchResult<T> result, String from, String orderBy, RowMapper<T> mapper, List<Object> params )
        throws BGException
    {
        Page page = result.getPage();
        // Count and page use the same from clause and params, so the total matches the filter;
        // from must carry any WHERE itself.
        page.setRecordCount( queryOne( "SELECT COUNT(*) FROM " + from, rs -> rs.getInt( 1 ), params.toArray() ) );
        String sql = "SELECT * FROM " + from + orderBy;
        // A page size of zero or less skips LIMIT and returns every row.
        if( page.getPageSize() > 0 ) {
            sql += " LIMIT ?,?";
            // The list is copied so the caller's params do not get the two LIMIT values.
            params = new ArrayList<>( params );
            // LIMIT offset,count: a first record number of 40 with page size 20 skips 40 rows and
            // reads the next 20.
            params.add( page.getPageFirstRecordNumber() );
            params.add( page.getPageSize() );
        }
        result.setList( query( sql, mapper, params.toArray() ) );
    }

    /** "?,?,?" for an IN clause of n values. */
    protected static String marks( int n )
    {
        // n = 3 gives "?,?,?"; n = 0 gives an empty string, so callers must pass at least one
        // value for an IN clause.
        return String.join( ",", java.util.Collections.nCopies( n, "?" ) );
    }

    /** A java.util.Date of an SQL date column, null stays null. */
    protected static Date date( ResultSet rs, String column )
        throws SQLException
    {
        java.sql.Date date = rs.getDate( column );
        return date != null ? new Date( date.getTime() ) : null;
    }

    private PreparedStatement prepare( String sql, boolean keys, Object... params )
        throws SQLException
    {
        PreparedStatement ps = keys ? con.prepareStatement( sql, Statement.RETURN_GENERATED_KEYS ) : con.prepareStatement( sql );
        for( int i = 0; i < params.length; i++ ) {
            Object param = params[i];
            // java.sql.Date is bound as it is; any other java.util.Date, Timestamp included, is
            // bound as an SQL DATE.
            if( param instanceof Date && !( param instanceof java.sql.Date ) ) {
                param = new java.sql.Date( ( (Date)param ).getTime() );
            }
            ps.setObject( i + 1, param );
        }
        return ps;
    }

    @Override
    public void close()
    {
    }
}
