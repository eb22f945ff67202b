/*
 * Reads the tariff label tree and the links between plans and labels through the query, execute
 * and insert helpers of TariffBaseDao, all on the connection given to the constructor. Labels form
 * a tree by parent_id. Plans and labels meet only through tariff_plan_label rows. Removing a label
 * first loads the whole tree with getTariffLabelItemList, gathers the label's descendants in
 * memory, then deletes their plan links before the labels themselves.
 */
package ru.seltevo.bgbilling.kernel.tariff.server.bean;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.kernel.tariff.common.bean.TariffLabelItem;
import ru.seltevo.common.Utils;

/**
 * The tree of tariff labels (table tariff_label) and the labels of the plans (tariff_plan_label).
 */
public class TariffLabelManager
    extends TariffBaseDao
{
    public TariffLabelManager( Connection con )
    {
        super( con );
    }

    /**
     * Reads columns by name, so it fits only queries that select id, parent_id and title, as the
     * SELECT * on tariff_label does.
     */
    private static TariffLabelItem map( ResultSet rs )
        throws SQLException
    {
        TariffLabelItem item = new TariffLabelItem();
        item.setId( rs.getInt( "id" ) );
        item.setParentId( rs.getInt( "parent_id" ) );
        item.setTitle( rs.getString( "title" ) );
        return item;
    }

    /** All items of the tree, none selected. */
    public List<TariffLabelItem> getTariffLabelItemList()
        throws BGException
    {
        return query( "SELECT * FROM tariff_label ORDER BY title, id", TariffLabelManager::map );
    }

    public Set<Integer> getTariffLabelIds( int tariffPlanId )
        throws BGException
    {
        // The LinkedHashSet keeps the ascending label_id order of the query and drops any
        // duplicate rows.
        return new LinkedHashSet<>( query( "SELECT label_id FROM tariff_plan_label WHERE plan_id=? ORDER BY label_id", rs -> rs.getInt( 1 ), tariffPlanId ) );
    }

    /** Replaces the plan's labels. */
    public void setTariffLabelIds( int tariffPlanId, Set<Integer> labelIds )
        throws BGException
    {
        // Because all links are deleted first, an empty set leaves the plan with no labels. The
        // Set type keeps any label from being inserted twice. A null set throws
        // NullPointerException in the loop, after the delete has already run.
        execute( "DELETE FROM tariff_plan_label WHERE plan_id=?", tariffPlanId );
        for( Integer labelId : labelIds ) {
            execute( "INSERT INTO tariff_plan_label SET plan_id=?, label_id=?", tariffPlanId, labelId );
        }
    }

    /** Adds the item (id of zero or less; the new id is set into it) or renames and moves it; null does nothing. */
    public void updateTariffLabelTreeItem( TariffLabelItem item )
        throws BGException
    {
        if( item == null ) {
            return;
        }
        if( Utils.isBlankString( item.getTitle() ) ) {
            throw new BGMessageException( "Не указано название метки" );
        }
        // A positive id always takes the UPDATE path; if no row has that id, nothing changes and
        // no error is raised.
        if( item.getId() > 0 ) {
            execute( "UPDATE tariff_label SET parent_id=?, title=? WHERE id=?", item.getParentId(), item.getTitle(), item.getId() );
        }
        else {
            // The id that insert returns is written back into the item, so the caller holds the
            // stored id.
            item.setId( insert( "INSERT INTO tariff_label SET parent_id=?, title=?", item.getParentId(), item.getTitle() ) );
        }
    }

    /** Removes the item with the items below it, and takes them off the plans. */
    public void removeTariffLabelItem( int id )
        throws BGException
    {
        List<TariffLabelItem> items = getTariffLabelItemList();
        // The list grows while the outer loop walks it, which gives a breadth-first walk: with 7
        // under 5 and 9 under 7, removing 5 gives [5], then [5,7] at i=0, then [5,7,9] at i=1. The
        // contains check stops a cycle of parent links from adding ids without end.
        List<Integer> ids = new ArrayList<>( List.of( id ) );
        for( int i = 0; i < ids.size(); i++ ) {
            for( TariffLabelItem item : items ) {
                // getParentId() is an int, so the Integer from the list is unboxed and the ids are
                // compared by value.
                if( item.getParentId() == ids.get( i ) && !ids.contains( item.getId() ) ) {
                    ids.add( item.getId() );
                }
            }
        }
        // The IN list is sized by ids.size(), matching the id array passed as parameters; plan
        // links go before the labels.
        execute( "DELETE FROM tariff_plan_label WHERE label_id IN (" + marks( ids.size() ) + ")", ids.toArray() );
        execute( "DELETE FROM tariff_label WHERE id IN (" + marks( ids.size() ) + ")", ids.toArray() );
    }

    public Set<Integer> getTariffIdsByLabelId( int labelId )
        throws BGException
    {
        return new LinkedHashSet<>( query( "SELECT plan_id FROM tariff_plan_label WHERE label_id=? ORDER BY plan_id", rs -> rs.getInt( 1 ), labelId ) );
    }
}
