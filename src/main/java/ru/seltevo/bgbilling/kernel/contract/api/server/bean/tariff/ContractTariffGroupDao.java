/*
 * Reads and writes a contract's tariff group, keyed by contract id, over a connection owned by the
 * caller. get returns null when no row exists, and update inserts or overwrites in one statement.
 */
package ru.seltevo.bgbilling.kernel.contract.api.server.bean.tariff;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractTariffGroup;

/**
 * Тарифная группа договора (таблица contract_tariff_group, одна строка на договор).
 */
public class ContractTariffGroupDao
{
    private final Connection con;

    public ContractTariffGroupDao( Connection con )
    {
        this.con = con;
    }

    /**
     * Группа договора; null, если она не задана.
     */
    public ContractTariffGroup get( int contractId )
        throws SQLException
    {
        try( PreparedStatement ps = con.prepareStatement( "SELECT tariff_group_id FROM contract_tariff_group WHERE contract_id=?" ) ) {
            ps.setInt( 1, contractId );
            try( ResultSet rs = ps.executeQuery() ) {
                // Builds the bean from the given contractId instead of reading it from the row;
                // null means no group is stored.
                return rs.next() ? ContractTariffGroup.builder().setContractId( contractId ).setTariffGroupId( rs.getInt( 1 ) ).build() : null;
            }
        }
    }

    public void update( ContractTariffGroup group )
        throws SQLException
    {
        // MySQL upsert: when the insert hits an existing unique key, only tariff_group_id is
        // replaced, so calling it twice with different groups leaves the second one.
        try( PreparedStatement ps = con.prepareStatement( "INSERT INTO contract_tariff_group (contract_id, tariff_group_id) VALUES (?,?) ON DUPLICATE KEY UPDATE tariff_group_id=VALUES(tariff_group_id)" ) ) {
            ps.setInt( 1, group.getContractId() );
            ps.setInt( 2, group.getTariffGroupId() );
            ps.executeUpdate();
        }
    }
}
