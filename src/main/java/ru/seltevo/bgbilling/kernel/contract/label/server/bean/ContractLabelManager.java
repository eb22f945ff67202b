/*
 * Reads the label ids linked to a contract from contract_label_link, using a connection supplied
 * by the caller that this class keeps but never closes.
 */
package ru.seltevo.bgbilling.kernel.contract.label.server.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Метки договора (таблица contract_label_link).
 */
public class ContractLabelManager
{
    private final Connection con;

    public ContractLabelManager( Connection con )
    {
        this.con = con;
    }

    public List<Integer> getContractLabelIds( int contractId )
        throws SQLException
    {
        List<Integer> result = new ArrayList<>();
        // Ids come back in ascending order, and a contract with no links yields an empty list. Any
        // SQLException reaches the caller unwrapped.
        try( PreparedStatement ps = con.prepareStatement( "SELECT label_id FROM contract_label_link WHERE contract_id=? ORDER BY label_id" ) ) {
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
