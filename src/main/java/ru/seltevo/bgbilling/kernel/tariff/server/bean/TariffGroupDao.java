/*
 * Reads and writes tariff groups through the shared helpers of TariffBaseDao on a connection the
 * caller owns. Every read goes through load, which maps the group rows and then fetches each
 * group's plan ranges with one extra query per group. update writes the group row and rewrites all
 * of its plan rows, and delete removes the plan rows before the group row.
 */
package ru.seltevo.bgbilling.kernel.tariff.server.bean;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.kernel.directory.api.common.bean.Directory;
import ru.seltevo.bgbilling.kernel.tariff.common.bean.TariffGroup;
import ru.seltevo.bgbilling.kernel.tariff.common.bean.TariffGroupTariff;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.common.Utils;

/**
 * Tariff groups (table tariff_group) with their plans and date ranges (tariff_group_tariff).
 */
public class TariffGroupDao
    extends TariffBaseDao
    implements Directory<TariffGroup>
{
    public TariffGroupDao( Connection con )
    {
        super( con );
    }

    private TariffGroup map( ResultSet rs )
        throws SQLException
    {
        TariffGroup group = new TariffGroup();
        group.setId( rs.getInt( "id" ) );
        group.setTitle( rs.getString( "title" ) );
        group.setDomainId( rs.getInt( "domain_id" ) );
        group.setPos( rs.getInt( "pos" ) );
        group.setTransferMode( rs.getInt( "transfer_mode" ) );
        group.setDaysForward( rs.getInt( "days_forward" ) );
        return group;
    }

    private List<TariffGroup> load( String sql, Object... params )
        throws BGException
    {
        List<TariffGroup> groups = query( sql, this::map, params );
        for( TariffGroup group : groups ) {
            // Plans come ordered by start date and then plan id, so a group's list is in date
            // order.
            group.getPlanList().addAll( query( "SELECT * FROM tariff_group_tariff WHERE group_id=? ORDER BY date1, plan_id",
                                               rs -> new TariffGroupTariff( rs.getInt( "plan_id" ), date( rs, "date1" ), date( rs, "date2" ) ), group.getId() ) );
        }
        return groups;
    }

    /** The group with its plans, null when there is none. */
    @Override
    public TariffGroup get( int id )
        throws BGException
    {
        List<TariffGroup> groups = load( "SELECT * FROM tariff_group WHERE id=?", id );
        return groups.isEmpty() ? null : groups.get( 0 );
    }

    @Override
    public List<TariffGroup> list()
        throws BGException
    {
        return load( "SELECT * FROM tariff_group ORDER BY title, id" );
    }

    /** Saves the group and replaces its plans; a new group (id of zero or less) gets its id. */
    @Override
    public void update( TariffGroup group )
        throws BGException
    {
        // These checks run before any write, so a missing title or a period rejected by
        // checkPeriod leaves the tables untouched.
        if( Utils.isBlankString( group.getTitle() ) ) {
            throw new BGMessageException( "Не указано название группы тарифов" );
        }
        List<TariffGroupTariff> plans = Utils.maskNull( group.getPlanList() );
        for( TariffGroupTariff plan : plans ) {
            ServerUtils.checkPeriod( plan.getDate1(), plan.getDate2() );
        }
        String set = " tariff_group SET title=?, domain_id=?, pos=?, transfer_mode=?, days_forward=?";
        // Six values with the id last: UPDATE binds all six, five for SET and one for WHERE, while
        // INSERT binds only the first five.
        Object[] params = { group.getTitle(), group.getDomainId(), group.getPos(), group.getTransferMode(), group.getDaysForward(), group.getId() };
        if( group.getId() > 0 ) {
            execute( "UPDATE" + set + " WHERE id=?", params );
            // Old plan rows are dropped and the given list is inserted anew, so the list sent
            // replaces the stored one entirely; an empty list clears it.
            execute( "DELETE FROM tariff_group_tariff WHERE group_id=?", group.getId() );
        }
        else {
            // Example: a group with id 0 is inserted, its generated id (say 12) is set on the
            // bean, and the plan rows below then use group_id 12.
            group.setId( insert( "INSERT INTO" + set, java.util.Arrays.copyOf( params, 5 ) ) );
        }
        for( TariffGroupTariff plan : plans ) {
            execute( "INSERT INTO tariff_group_tariff SET group_id=?, plan_id=?, date1=?, date2=?", group.getId(), plan.getId(), plan.getDate1(), plan.getDate2() );
        }
    }

    @Override
    public void delete( int id )
        throws BGException
    {
        // Plan rows go first so no tariff_group_tariff row is left pointing at a removed group.
        execute( "DELETE FROM tariff_group_tariff WHERE group_id=?", id );
        execute( "DELETE FROM tariff_group WHERE id=?", id );
    }
}
