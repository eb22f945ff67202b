package ru.seltevo.bgbilling.kernel.tariff.server.bean;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.kernel.tariff.common.bean.TariffVarValue;
import ru.seltevo.common.model.SearchResult;

/**
 * Values of the tariff variables by date (table tariff_var_value, one value per variable and date).
 */
public class TariffVarValueDao
    extends TariffBaseDao
{
    public TariffVarValueDao( Connection con )
    {
        super( con );
    }

    /**
     * A value has no id of its own; a row is found by var_id and date1.
     */
    private TariffVarValue map( ResultSet rs )
        throws SQLException
    {
        TariffVarValue value = new TariffVarValue();
        value.setTariffVarId( rs.getInt( "var_id" ) );
        value.setDate( date( rs, "date1" ) );
        value.setValue( rs.getString( "value" ) );
        return value;
    }

    public void deleteTariffVarValues( int tariffVarId )
        throws BGException
    {
        execute( "DELETE FROM tariff_var_value WHERE var_id=?", tariffVarId );
    }

    /** Fills the result with a page of the variable's values, the latest date first. */
    public void searchTariffVarValue( SearchResult<TariffVarValue> result, int tariffVarId )
        throws BGException
    {
        List<Object> params = new ArrayList<>( List.of( tariffVarId ) );
        // Example: values dated the 1st and the 10th come as the 10th, then the 1st.
        search( result, "tariff_var_value WHERE var_id=?", " ORDER BY date1 DESC", this::map, params );
    }

    /** Sets the variable's value from the date on, replacing the value of that date. */
    public void update( TariffVarValue value )
        throws BGException
    {
        if( value.getDate() == null ) {
            throw new BGMessageException( "Не указана дата значения" );
        }
        // The variable is checked first, so no value is stored for an id that has no tariff_var
        // row.
        if( queryOne( "SELECT id FROM tariff_var WHERE id=?", rs -> 1, value.getTariffVarId() ) == null ) {
            throw new BGMessageException( "Переменная тарифа не найдена: " + value.getTariffVarId() );
        }
        // ON DUPLICATE KEY UPDATE relies on the one-value-per-variable-and-date key: a second save
        // for the same date overwrites the value instead of adding a row.
        execute( "INSERT INTO tariff_var_value SET var_id=?, date1=?, value=? ON DUPLICATE KEY UPDATE value=VALUES(value)",
                 value.getTariffVarId(), value.getDate(), value.getValue() );
    }

    /** Deletes the variable's value of the date; returns the count of rows deleted. */
    public int deleteTariffVarValue( TariffVarValue value )
        throws BGException
    {
        // A null date matches no row with "=", so 0 is returned.
        return execute( "DELETE FROM tariff_var_value WHERE var_id=? AND date1=?", value.getTariffVarId(), value.getDate() );
    }
}
