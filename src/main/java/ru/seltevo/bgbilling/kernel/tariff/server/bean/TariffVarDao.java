/*
 * Stores tariff variables, keeping each variable's type as its code string and turning it back
 * into a TariffVarType when a row is read. list builds its WHERE clause from optional filters.
 * updateTariffVar picks UPDATE or INSERT by the sign of the id.
 */
package ru.seltevo.bgbilling.kernel.tariff.server.bean;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.kernel.tariff.common.bean.TariffVar;
import ru.seltevo.bgbilling.kernel.tariff.common.bean.TariffVarType;
import ru.seltevo.common.Utils;

/**
 * Tariff variables (table tariff_var); the type is kept by its code.
 */
public class TariffVarDao
    extends TariffBaseDao
{
    public TariffVarDao( Connection con )
    {
        super( con );
    }

    /**
     * The type column holds the code that updateTariffVar writes; TariffVarType.ofCode turns it
     * back into the enum value.
     */
    private TariffVar map( ResultSet rs )
        throws SQLException
    {
        TariffVar var = new TariffVar();
        var.setId( rs.getInt( "id" ) );
        var.setTariffPlanId( rs.getInt( "plan_id" ) );
        var.setModuleId( rs.getInt( "module_id" ) );
        var.setType( TariffVarType.ofCode( rs.getString( "type" ) ) );
        var.setCode( rs.getString( "code" ) );
        var.setTitle( rs.getString( "title" ) );
        return var;
    }

    /** The variables of the type (null - any) in the plans (null or empty - any plan). */
    public List<TariffVar> list( TariffVarType type, List<Integer> tariffPlanIds )
        throws BGException
    {
        // The constant 1=1 lets each optional filter below be appended with AND, whichever filters
        // are present.
        String sql = "SELECT * FROM tariff_var WHERE 1=1";
        List<Object> params = new ArrayList<>();
        if( type != null ) {
            sql += " AND type=?";
            params.add( type.getCode() );
        }
        if( tariffPlanIds != null && !tariffPlanIds.isEmpty() ) {
            // One placeholder per plan id, added after the type code so params follow the order of
            // the SQL: type T with plans [3, 8] gives [T's code, 3, 8].
            sql += " AND plan_id IN (" + marks( tariffPlanIds.size() ) + ")";
            params.addAll( tariffPlanIds );
        }
        return query( sql + " ORDER BY plan_id, title, id", this::map, params.toArray() );
    }

    public TariffVar get( int id )
        throws BGException
    {
        return queryOne( "SELECT * FROM tariff_var WHERE id=?", this::map, id );
    }

    /** Saves the variable; returns its id (a new one, for an id of zero or less, is also set into it). */
    public int updateTariffVar( TariffVar var )
        throws BGException
    {
        // Checked before any write, so a variable without a code or type never reaches the table.
        if( Utils.isBlankString( var.getCode() ) || var.getType() == null ) {
            throw new BGMessageException( "Не указан код или тип переменной" );
        }
        String set = " tariff_var SET plan_id=?, module_id=?, type=?, code=?, title=?";
        // The trailing id is used only by the UPDATE's WHERE. A title that Utils.notEmptyString
        // rejects is stored as an empty string rather than null.
        Object[] params = { var.getTariffPlanId(), var.getModuleId(), var.getType().getCode(), var.getCode(), Utils.notEmptyString( var.getTitle() ) ? var.getTitle() : "", var.getId() };
        if( var.getId() > 0 ) {
            execute( "UPDATE" + set + " WHERE id=?", params );
        }
        else {
            // The INSERT has five placeholders, so copyOf drops the trailing id from params.
            var.setId( insert( "INSERT INTO" + set, java.util.Arrays.copyOf( params, 5 ) ) );
        }
        return var.getId();
    }

    /** Returns the count of rows deleted. */
    public int delete( int id )
        throws BGException
    {
        // Zero when no variable has this id.
        return execute( "DELETE FROM tariff_var WHERE id=?", id );
    }
}
