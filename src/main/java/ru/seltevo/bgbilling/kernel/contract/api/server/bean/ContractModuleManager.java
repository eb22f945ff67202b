/*
 * Lists the module ids attached to a contract by querying one table over a connection owned by the
 * caller. SQLException is passed on as it is, not wrapped.
 */
package ru.seltevo.bgbilling.kernel.contract.api.server.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Set;
import java.util.TreeSet;

/**
 * Модули, подключённые к договору (таблица contract_module).
 */
public class ContractModuleManager
{
    private final Connection con;

    public ContractModuleManager( Connection con )
    {
        this.con = con;
    }

    public Set<Integer> getContractModuleSet( int contractId )
        throws SQLException
    {
        // TreeSet returns the ids in ascending order and merges duplicates; a contract with no
        // modules gives an empty set, never null.
        Set<Integer> result = new TreeSet<>();
        try( PreparedStatement ps = con.prepareStatement( "SELECT module_id FROM contract_module WHERE contract_id=?" ) ) {
            ps.setInt( 1, contractId );
            try( ResultSet rs = ps.executeQuery() ) {
                while( rs.next() ) {
                    result.add( rs.getInt( 1 ) );
                }
            }
        }
        return result;
    }
}
