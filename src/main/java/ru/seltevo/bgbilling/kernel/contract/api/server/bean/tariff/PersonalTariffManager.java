/*
 * Reads, writes and deletes personal tariff rows over a connection owned by the caller. Both
 * readers go through the private list, which binds one int parameter and turns the SQL dates into
 * Calendars. updatePersonalTariff inserts or updates by id, and after an insert with a tree above
 * 0 it also writes a link row for that tree.
 */
package ru.seltevo.bgbilling.kernel.contract.api.server.bean.tariff;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import ru.seltevo.bgbilling.kernel.contract.api.common.bean.PersonalTariff;
import ru.seltevo.common.TimeUtils;

/**
 * Персональные тарифы договоров (таблица personal_tariff); новый тариф связывает своё дерево с
 * договором (contract_tree_link).
 */
public class PersonalTariffManager
{
    /**
     * The columns are read by position in list, so their order here must match the indexes 1 to 6
     * used there.
     */
    private static final String COLUMNS = "SELECT id, contract_id, tree_id, title, date1, date2 FROM personal_tariff";

    private final Connection con;

    public PersonalTariffManager( Connection con )
    {
        this.con = con;
    }

    public PersonalTariff getPersonalTariff( int id )
        throws SQLException
    {
        // id is the key, so the first row is the only one; no row gives null.
        List<PersonalTariff> list = list( " WHERE id=?", id );
        return list.isEmpty() ? null : list.get( 0 );
    }

    public List<PersonalTariff> getPersonalTariffList( int contractId )
        throws SQLException
    {
        // Sorted by start date, then by id for rows with the same start.
        return list( " WHERE contract_id=? ORDER BY date1, id", contractId );
    }

    /**
     * Добавляет (код меньше 1, новый код записывается в тариф) или изменяет персональный тариф.
     */
    public void updatePersonalTariff( PersonalTariff tariff )
        throws SQLException
    {
        String set = " personal_tariff SET contract_id=?, tree_id=?, title=?, date1=?, date2=?";
        // An id below 1 inserts a row and then writes the generated key back with setId; otherwise
        // the row with that id is updated.
        boolean add = tariff.getId() < 1;
        try( PreparedStatement ps = con.prepareStatement( add ? "INSERT INTO" + set : "UPDATE" + set + " WHERE id=?", Statement.RETURN_GENERATED_KEYS ) ) {
            ps.setInt( 1, tariff.getContractId() );
            ps.setInt( 2, tariff.getTreeId() );
            // A null title is stored as the empty string.
            ps.setString( 3, tariff.getTitle() == null ? "" : tariff.getTitle() );
            // A null Calendar becomes a null LocalDate, which binds as SQL NULL, so an open start
            // or end is stored as NULL.
            ps.setObject( 4, toLocalDate( tariff.getDate1() ) );
            ps.setObject( 5, toLocalDate( tariff.getDate2() ) );
            if( !add ) {
                // The id is parameter 6 only for an UPDATE, after the five SET values.
                ps.setInt( 6, tariff.getId() );
            }
            ps.executeUpdate();
            if( add ) {
                try( ResultSet rs = ps.getGeneratedKeys() ) {
                    // Reads the single generated key so the caller's object holds the new id after
                    // the call.
                    rs.next();
                    tariff.setId( rs.getInt( 1 ) );
                }
            }
            // The link row is written only when a row was inserted and the tree id is positive, so
            // an update or tree id 0 adds no link. It stores only tree_id.
            if( add && tariff.getTreeId() > 0 ) {
                try( PreparedStatement link = con.prepareStatement( "INSERT INTO contract_tree_link (tree_id) VALUES (?)" ) ) {
                    link.setInt( 1, tariff.getTreeId() );
                    link.executeUpdate();
                }
            }
        }
    }

    public void deletePersonalTariff( int id )
        throws SQLException
    {
        // Removes only the personal_tariff row; the contract_tree_link row written on insert is
        // left as it is.
        try( PreparedStatement ps = con.prepareStatement( "DELETE FROM personal_tariff WHERE id=?" ) ) {
            ps.setInt( 1, id );
            ps.executeUpdate();
        }
    }

    /**
     * Every caller passes exactly one int, which is bound as the only parameter of the where
     * clause.
     */
    private List<PersonalTariff> list( String where, int param )
        throws SQLException
    {
        List<PersonalTariff> result = new ArrayList<>();
        try( PreparedStatement ps = con.prepareStatement( COLUMNS + where ) ) {
            ps.setInt( 1, param );
            try( ResultSet rs = ps.executeQuery() ) {
                while( rs.next() ) {
                    // getDate returns null for a NULL column, and toCalendar passes that null
                    // through as an open date.
                    result.add( new PersonalTariff( rs.getInt( 1 ), rs.getInt( 2 ), rs.getInt( 3 ), rs.getString( 4 ), toCalendar( rs.getDate( 5 ) ), toCalendar( rs.getDate( 6 ) ) ) );
                }
            }
        }
        return result;
    }

    private static LocalDate toLocalDate( Calendar calendar )
    {
        // Converts through Calendar.getTime and TimeUtils, so the day comes from the calendar's
        // instant.
        return calendar == null ? null : TimeUtils.convertDateToLocalDate( calendar.getTime() );
    }

    private static Calendar toCalendar( Date date )
    {
        if( date == null ) {
            return null;
        }
        // GregorianCalendar uses the default time zone and locale.
        Calendar calendar = new GregorianCalendar();
        calendar.setTime( date );
        return calendar;
    }
}
