package ru.seltevo.bgbilling.common.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * Base DAO for a table whose rows are keyed by an auto-increment column {@code id}. The bean's id
 * is read and written through its public {@code getId()} and {@code setId(int)}; an id of zero or
 * less means a new row.
 */
public abstract class AbstractIdDao<T>
{
    protected final Connection con;
    protected final String tableName;

    public AbstractIdDao( Connection con, String tableName )
    {
        this.con = con;
        this.tableName = tableName;
    }

    /** Rows matching {@code where} (null or empty = all), sorted by {@code orderBy} (null or empty = unsorted). */
    protected List<T> list( String where, String orderBy, Object... params )
        throws SQLException
    {
        // Values go in params, bound to the "?" marks in order; where and orderBy are pasted into
        // the SQL as text.
        String query = "SELECT * FROM " + tableName +
                ( where == null || where.isEmpty() ? "" : " WHERE " + where ) +
                ( orderBy == null || orderBy.isEmpty() ? "" : " ORDER BY " + orderBy );
        List<T> result = new ArrayList<>();
        try( PreparedStatement ps = con.prepareStatement( query ) ) {
            setParams( ps, params );
            try( ResultSet rs = ps.executeQuery() ) {
                while( rs.next() ) {
                    result.add( getFromRS( rs ) );
                }
            }
        }
        return result;
    }

    /** Deletes the rows matching {@code where}; returns their count. */
    protected int delete( String where, Object... params )
        throws SQLException
    {
        // where is required here, unlike in list.
        try( PreparedStatement ps = con.prepareStatement( "DELETE FROM " + tableName + " WHERE " + where ) ) {
            setParams( ps, params );
            return ps.executeUpdate();
        }
    }

    /** Inserts the item (id of zero or less) or updates its row. */
    public void update( T item )
        throws SQLException
    {
        updateImpl( item );
    }

    /** "INSERT INTO table SET querySet" for a new item, "UPDATE table SET querySet WHERE id=?" otherwise. */
    protected PreparedStatement prepareStatement( T item, String querySet )
        throws SQLException
    {
        // A positive id means the row exists; zero or less means an insert.
        if( getId( item ) > 0 ) {
            return con.prepareStatement( "UPDATE " + tableName + " SET " + querySet + " WHERE id=?" );
        }
        // "INSERT ... SET" is MySQL syntax.
        return con.prepareStatement( "INSERT INTO " + tableName + " SET " + querySet, Statement.RETURN_GENERATED_KEYS );
    }

    /** Runs a statement of {@link #prepareStatement}: binds the id at {@code nextIndex} for an update, sets the new id into the item on insert. */
    protected void executeUpdate( T item, int nextIndex, PreparedStatement ps )
        throws SQLException
    {
        int id = getId( item );
        if( id > 0 ) {
            // The querySet placeholders take indexes 1 to n, so the id goes at n + 1. For
            // "title=?, count=?", nextIndex is 3.
            ps.setInt( nextIndex, id );
            ps.executeUpdate();
            return;
        }
        ps.executeUpdate();
        // The generated key is read only after an insert; with no key row returned, the item keeps
        // its id.
        try( ResultSet rs = ps.getGeneratedKeys() ) {
            if( rs.next() ) {
                try {
                    // setId(int) must be public, since getMethod finds only public methods; its
                    // absence or failure becomes an SQLException.
                    item.getClass().getMethod( "setId", int.class ).invoke( item, rs.getInt( 1 ) );
                }
                catch( ReflectiveOperationException e ) {
                    throw new SQLException( e );
                }
            }
        }
    }

    protected abstract T getFromRS( ResultSet rs )
        throws SQLException;

    protected abstract void updateImpl( T item )
        throws SQLException;

    private int getId( T item )
        throws SQLException
    {
        try {
            // getId must be public and return an int, which arrives boxed as an Integer.
            return (Integer)item.getClass().getMethod( "getId" ).invoke( item );
        }
        catch( ReflectiveOperationException e ) {
            throw new SQLException( e );
        }
    }

    private static void setParams( PreparedStatement ps, Object[] params )
        throws SQLException
    {
        for( int i = 0; i < params.length; i++ ) {
            // JDBC parameter indexes start at 1.
            ps.setObject( i + 1, params[i] );
        }
    }
}
