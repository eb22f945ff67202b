/*
 * Reads and writes contract tariff rows and their variable values over one connection owned by the
 * caller. All reads go through the private list, which adds a WHERE clause to COLUMNS, binds the
 * parameters in order and maps each row to a ContractTariff. update inserts or updates depending
 * on the id, and delete removes variables before the tariff. None of the methods commit or close
 * the connection.
 */
package ru.seltevo.bgbilling.kernel.contract.api.server.bean.tariff;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractTariff;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractTariffVar;
import ru.seltevo.common.model.Period;

/**
 * Тарифы договоров (таблица contract_tariff) и значения их тарифных переменных (contract_tariff_var).
 */
public class ContractTariffDao
{
    /**
     * The column names are read by name in the private list, so adding a column here also needs a
     * matching setter call there.
     */
    private static final String COLUMNS = "SELECT id, contract_id, tariff_plan_id, tariff_group_id, date1, date2, comment, position, replaced_from_id, entity_mid, entity_id FROM contract_tariff";

    private final Connection con;

    public ContractTariffDao( Connection con )
    {
        this.con = con;
    }

    /**
     * Тарифы договора, действующие на дату (null - все); модуль и объект больше 0 сужают выбор.
     */
    public List<ContractTariff> list( int contractId, LocalDate onDate, int entityModuleId, int entityId )
        throws SQLException
    {
        // Each value is bound in the order of its ?. When onDate is null, "? IS NULL" is true and
        // the date test is skipped. Otherwise a row matches when date1 is on or before the day and
        // date2 is on or after it, and a NULL end counts as open. A module or entity id of 0 or
        // less makes "?<=0" true, so that filter is off. For example, entityModuleId 3 and
        // entityId 0 keep every row of module 3.
        return list( " WHERE contract_id=? AND (? IS NULL OR ((date1 IS NULL OR date1<=?) AND (date2 IS NULL OR date2>=?)))"
                     + " AND (?<=0 OR entity_mid=?) AND (?<=0 OR entity_id=?) ORDER BY position, date1, id",
                     contractId, onDate, onDate, onDate, entityModuleId, entityModuleId, entityId, entityId );
    }

    /**
     * Тарифы договора, действующие на дату.
     */
    public List<ContractTariff> list( int contractId, LocalDate date )
        throws SQLException
    {
        // Passes 0 for both entity filters, which the query treats as no filter.
        return list( contractId, date, 0, 0 );
    }

    /**
     * Тариф договора по коду; null, если его нет.
     */
    public ContractTariff get( int id )
        throws SQLException
    {
        // id is the key, so at most one row is expected and only the first is returned.
        List<ContractTariff> list = list( " WHERE id=?", id );
        return list.isEmpty() ? null : list.get( 0 );
    }

    private List<ContractTariff> list( String where, Object... params )
        throws SQLException
    {
        List<ContractTariff> result = new ArrayList<>();
        try( PreparedStatement ps = con.prepareStatement( COLUMNS + where ) ) {
            for( int i = 0; i < params.length; i++ ) {
                // JDBC indexes start at 1. setObject lets one loop bind both the Integer and the
                // LocalDate values, and a null LocalDate binds as SQL NULL.
                ps.setObject( i + 1, params[i] );
            }
            try( ResultSet rs = ps.executeQuery() ) {
                while( rs.next() ) {
                    // getInt returns 0 for a NULL column, and getObject with LocalDate returns
                    // null, so an open period end becomes a null date in the Period.
                    result.add( new ContractTariff()
                        .setId( rs.getInt( "id" ) )
                        .setContractId( rs.getInt( "contract_id" ) )
                        .setTariffPlanId( rs.getInt( "tariff_plan_id" ) )
                        .setTariffGroupId( rs.getInt( "tariff_group_id" ) )
                        .setPeriod( new Period( rs.getObject( "date1", LocalDate.class ), rs.getObject( "date2", LocalDate.class ) ) )
                        .setComment( rs.getString( "comment" ) )
                        .setPosition( rs.getInt( "position" ) )
                        .setReplacedFromContractTariffId( rs.getInt( "replaced_from_id" ) )
                        .setEntityMid( rs.getInt( "entity_mid" ) )
                        .setEntityId( rs.getInt( "entity_id" ) ) );
                }
            }
        }
        return result;
    }

    /**
     * Добавляет (код меньше 1, новый код записывается в тариф) или изменяет тариф договора.
     */
    public void update( ContractTariff tariff )
        throws SQLException
    {
        // INSERT and UPDATE share this SET list, so parameters 1 to 10 are the same for both and
        // the WHERE id becomes parameter 11 only for an update.
        String set = " contract_tariff SET contract_id=?, tariff_plan_id=?, tariff_group_id=?, date1=?, date2=?, comment=?, position=?, replaced_from_id=?, entity_mid=?, entity_id=?";
        // An id of 0 or a negative id inserts a new row; any id of 1 or more updates that row.
        boolean add = tariff.getId() < 1;
        // Generated keys are requested for both statements, but they are read only after an
        // insert.
        try( PreparedStatement ps = con.prepareStatement( add ? "INSERT INTO" + set : "UPDATE" + set + " WHERE id=?", Statement.RETURN_GENERATED_KEYS ) ) {
            Period period = tariff.getPeriod();
            ps.setInt( 1, tariff.getContractId() );
            ps.setInt( 2, tariff.getTariffPlanId() );
            ps.setInt( 3, tariff.getTariffGroupId() );
            // A null period end is bound as SQL NULL, which the list queries read as an open end.
            ps.setObject( 4, period.getLocalDateFrom() );
            ps.setObject( 5, period.getLocalDateTo() );
            // A null comment is stored as an empty string, so it does not come back as NULL when
            // read.
            ps.setString( 6, tariff.getComment() == null ? "" : tariff.getComment() );
            ps.setInt( 7, tariff.getPosition() );
            ps.setInt( 8, tariff.getReplacedFromContractTariffId() );
            ps.setInt( 9, tariff.getEntityMid() );
            ps.setInt( 10, tariff.getEntityId() );
            if( !add ) {
                ps.setInt( 11, tariff.getId() );
            }
            ps.executeUpdate();
            if( add ) {
                try( ResultSet rs = ps.getGeneratedKeys() ) {
                    // Reads the single generated key and stores it in the passed tariff, so the
                    // caller gets the new id without querying again.
                    rs.next();
                    tariff.setId( rs.getInt( 1 ) );
                }
            }
        }
    }

    /**
     * Удаляет тариф договора и возвращает удалённую запись.
     */
    public ContractTariff getAndDelete( int id )
        throws SQLException, BGMessageException
    {
        // Reads the row before deleting it, so the caller gets the removed values; a missing id
        // gives a BGMessageException and deletes nothing.
        ContractTariff tariff = get( id );
        if( tariff == null ) {
            throw new BGMessageException( "Тариф договора не найден (id=" + id + ")" );
        }
        delete( id );
        return tariff;
    }

    /**
     * Удаляет тариф договора с его тарифными переменными.
     */
    public void delete( int id )
        throws SQLException
    {
        // Variables go first, then the tariff, using one statement each on the same connection.
        // Whether the two deletes commit together depends on the caller's transaction on that
        // connection.
        for( String query : new String[] { "DELETE FROM contract_tariff_var WHERE contract_tariff_id=?", "DELETE FROM contract_tariff WHERE id=?" } ) {
            try( PreparedStatement ps = con.prepareStatement( query ) ) {
                ps.setInt( 1, id );
                ps.executeUpdate();
            }
        }
    }

    public List<ContractTariffVar> getContractTariffVars( int contractTariffId )
        throws SQLException
    {
        List<ContractTariffVar> result = new ArrayList<>();
        // Sorted by variable id; a tariff with no variables gives an empty list.
        try( PreparedStatement ps = con.prepareStatement( "SELECT tariff_var_id, value FROM contract_tariff_var WHERE contract_tariff_id=? ORDER BY tariff_var_id" ) ) {
            ps.setInt( 1, contractTariffId );
            try( ResultSet rs = ps.executeQuery() ) {
                while( rs.next() ) {
                    result.add( new ContractTariffVar( contractTariffId, rs.getInt( 1 ), rs.getString( 2 ) ) );
                }
            }
        }
        return result;
    }

    /**
     * Записывает значение переменной тарифа договора (добавляет или заменяет).
     */
    public void updateContractTariffVar( ContractTariffVar var )
        throws SQLException
    {
        // A plain insert, but when it hits an existing unique key only value is overwritten; this
        // ON DUPLICATE KEY form is MySQL syntax.
        try( PreparedStatement ps = con.prepareStatement( "INSERT INTO contract_tariff_var (contract_tariff_id, tariff_var_id, value) VALUES (?,?,?) ON DUPLICATE KEY UPDATE value=VALUES(value)" ) ) {
            ps.setInt( 1, var.getContractTariffId() );
            ps.setInt( 2, var.getTariffVarId() );
            ps.setString( 3, var.getValue() );
            ps.executeUpdate();
        }
    }

    public void deleteContractTariffVar( ContractTariffVar var )
        throws SQLException
    {
        // Removes only the row of this tariff and variable pair; the value field of var is
        // ignored.
        try( PreparedStatement ps = con.prepareStatement( "DELETE FROM contract_tariff_var WHERE contract_tariff_id=? AND tariff_var_id=?" ) ) {
            ps.setInt( 1, var.getContractTariffId() );
            ps.setInt( 2, var.getTariffVarId() );
            ps.executeUpdate();
        }
    }
}
