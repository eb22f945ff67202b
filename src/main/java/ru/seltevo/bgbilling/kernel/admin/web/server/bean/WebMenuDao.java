/*
 * Reads and writes the web menu tables over a connection owned by the caller. It never commits or
 * closes the connection, so every change joins the caller's transaction and a rollback undoes it.
 * Writes that refer to a menu id first run checkMenu, which uses get, so an unknown id raises a
 * user message instead of touching zero rows. Contract-to-menu links and menu data are both
 * written as MySQL upserts, which update an existing row only when a unique key collides.
 */
package ru.seltevo.bgbilling.kernel.admin.web.server.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.kernel.admin.web.common.bean.WebMenuItem;

/**
 * Web menus (table web_menu), their data (web_menu_data) and the menus chosen for contracts (contract_web_menu);
 * a contract without a row uses the default menu, id -1.
 */
public class WebMenuDao
{
    /**
     * Shared by every method, and this class never closes it. Under ServiceInvoker it is the
     * call's connection, which ServerContext.close closes.
     */
    private final Connection con;

    public WebMenuDao( Connection con )
    {
        this.con = con;
    }

    /**
     * Menu id -> number of contracts using it; menus no contract uses are absent.
     */
    public Map<Integer, Integer> getContractCount()
        throws SQLException
    {
        // Contracts on the default menu have no row, so the count of menu -1 never appears here.
        Map<Integer, Integer> result = new HashMap<>();
        try( PreparedStatement ps = con.prepareStatement( "SELECT web_menu_id, COUNT(*) FROM contract_web_menu GROUP BY web_menu_id" );
             ResultSet rs = ps.executeQuery() ) {
            while( rs.next() ) {
                result.put( rs.getInt( 1 ), rs.getInt( 2 ) );
            }
        }
        return result;
    }

    public List<WebMenuItem> list()
        throws SQLException
    {
        List<WebMenuItem> result = new ArrayList<>();
        // Sorting by id after title keeps menus with equal titles in a fixed order.
        try( PreparedStatement ps = con.prepareStatement( "SELECT id, title FROM web_menu ORDER BY title, id" );
             ResultSet rs = ps.executeQuery() ) {
            while( rs.next() ) {
                result.add( WebMenuItem.builder().setId( rs.getInt( 1 ) ).setTitle( rs.getString( 2 ) ).build() );
            }
        }
        return result;
    }

    /**
     * The menu, null when there is none with this id.
     */
    public WebMenuItem get( int id )
        throws SQLException
    {
        try( PreparedStatement ps = con.prepareStatement( "SELECT title FROM web_menu WHERE id=?" ) ) {
            ps.setInt( 1, id );
            try( ResultSet rs = ps.executeQuery() ) {
                return rs.next() ? WebMenuItem.builder().setId( id ).setTitle( rs.getString( 1 ) ).build() : null;
            }
        }
    }

    /**
     * Creates the menu (id 0 or less, the new id is set) or renames it.
     */
    public WebMenuItem updateInfo( WebMenuItem item )
        throws SQLException, BGException
    {
        // Any id of 0 or less means a new menu. The generated key is written back into the same
        // item object, which is then returned.
        if( item.getId() <= 0 ) {
            try( PreparedStatement ps = con.prepareStatement( "INSERT INTO web_menu (title) VALUES (?)", Statement.RETURN_GENERATED_KEYS ) ) {
                ps.setString( 1, item.getTitle() );
                ps.executeUpdate();
                try( ResultSet rs = ps.getGeneratedKeys() ) {
                    rs.next();
                    item.setId( rs.getInt( 1 ) );
                }
            }
        } else {
            // Checking first makes renaming an unknown id fail with a message rather than update
            // nothing.
            checkMenu( item.getId() );
            try( PreparedStatement ps = con.prepareStatement( "UPDATE web_menu SET title=? WHERE id=?" ) ) {
                ps.setString( 1, item.getTitle() );
                ps.setInt( 2, item.getId() );
                ps.executeUpdate();
            }
        }
        return item;
    }

    /**
     * The contract's menu id, -1 (the default menu) when none is chosen.
     */
    public int getWebMenuIdForContract( int contractId )
        throws SQLException
    {
        try( PreparedStatement ps = con.prepareStatement( "SELECT web_menu_id FROM contract_web_menu WHERE contract_id=?" ) ) {
            ps.setInt( 1, contractId );
            try( ResultSet rs = ps.executeQuery() ) {
                // With no row the contract is on the default menu, reported as -1.
                return rs.next() ? rs.getInt( 1 ) : -1;
            }
        }
    }

    /**
     * Gives the contract the menu; -1 returns it to the default menu.
     */
    public void setWebMenuIdForContract( int webMenuItemId, int contractId )
        throws SQLException, BGException
    {
        // The value -1 removes the contract's row, after which getWebMenuIdForContract reports -1
        // again. This branch returns before checkMenu, so -1 is never looked up in web_menu.
        if( webMenuItemId == -1 ) {
            try( PreparedStatement ps = con.prepareStatement( "DELETE FROM contract_web_menu WHERE contract_id=?" ) ) {
                ps.setInt( 1, contractId );
                ps.executeUpdate();
            }
            return;
        }
        checkMenu( webMenuItemId );
        // Upsert: if contract 7 already has menu 2 and a unique key covers contract_id, setting
        // menu 5 replaces the value in the same row instead of adding a second one.
        try( PreparedStatement ps = con.prepareStatement( "INSERT INTO contract_web_menu (contract_id, web_menu_id) VALUES (?, ?) ON DUPLICATE KEY UPDATE web_menu_id=VALUES(web_menu_id)" ) ) {
            ps.setInt( 1, contractId );
            ps.setInt( 2, webMenuItemId );
            ps.executeUpdate();
        }
    }

    public void updateData( int webMenuItemId, String data )
        throws SQLException, BGException
    {
        // Refuses data for a menu that does not exist. The upsert that follows overwrites any
        // earlier data of the menu.
        checkMenu( webMenuItemId );
        try( PreparedStatement ps = con.prepareStatement( "INSERT INTO web_menu_data (web_menu_id, data) VALUES (?, ?) ON DUPLICATE KEY UPDATE data=VALUES(data)" ) ) {
            ps.setInt( 1, webMenuItemId );
            ps.setString( 2, data );
            ps.executeUpdate();
        }
    }

    /**
     * The menu's data, null when it has none.
     */
    public String getData( int webMenuItemId )
        throws SQLException
    {
        try( PreparedStatement ps = con.prepareStatement( "SELECT data FROM web_menu_data WHERE web_menu_id=?" ) ) {
            ps.setInt( 1, webMenuItemId );
            try( ResultSet rs = ps.executeQuery() ) {
                // Also null when the stored column value is NULL.
                return rs.next() ? rs.getString( 1 ) : null;
            }
        }
    }

    /**
     * There is no menu check here, so deleting data of an unknown menu, or of a menu with no data,
     * changes nothing and does not fail.
     */
    public void deleteData( int webMenuItemId )
        throws SQLException
    {
        try( PreparedStatement ps = con.prepareStatement( "DELETE FROM web_menu_data WHERE web_menu_id=?" ) ) {
            ps.setInt( 1, webMenuItemId );
            ps.executeUpdate();
        }
    }

    /**
     * Costs one extra SELECT through get. The message carries the id, for example "Меню 12 не
     * найдено".
     */
    private void checkMenu( int id )
        throws SQLException, BGException
    {
        if( get( id ) == null ) {
            throw new BGMessageException( "Меню " + id + " не найдено" );
        }
    }
}
