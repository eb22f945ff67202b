/*
 * Serves the ContractPatternService web endpoint over contract_pattern_named_number, mapping each
 * row to a ContractPatternNamedNumber bean. Listing, saving and deleting each run their JDBC work
 * as a lambda through tryReturn or tryCall from AbstractService, and each prepared statement lives
 * only for that call. Saving creates or changes a row depending on the bean's id.
 */
package ru.seltevo.bgbilling.kernel.contract.pattern.server.service;

import jakarta.jws.WebService;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.container.service.server.AbstractService;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractPatternNamedNumber;
import ru.seltevo.bgbilling.kernel.contract.pattern.common.service.ContractPatternService;

/**
 * Named number patterns kept in the table contract_pattern_named_number.
 */
@WebService(endpointInterface = "ru.seltevo.bgbilling.kernel.contract.pattern.common.service.ContractPatternService")
public class ContractPatternServiceImpl
    extends AbstractService
    implements ContractPatternService
{
    @Override
    public List<ContractPatternNamedNumber> numedNumberPatternList()
        throws BGException
    {
        return tryReturn( () -> {
            List<ContractPatternNamedNumber> result = new ArrayList<>();
            // Rows are sorted by title, with id breaking ties between equal titles. The idx column
            // feeds the bean's index and count_number feeds its count.
            try( PreparedStatement ps = getConnection().prepareStatement( "SELECT id, title, comment, idx, count_number FROM contract_pattern_named_number ORDER BY title, id" );
                 ResultSet rs = ps.executeQuery() ) {
                while( rs.next() ) {
                    ContractPatternNamedNumber item = new ContractPatternNamedNumber();
                    item.setId( rs.getInt( 1 ) );
                    item.setTitle( rs.getString( 2 ) );
                    item.setComment( rs.getString( 3 ) );
                    item.setIndex( rs.getInt( 4 ) );
                    item.setCountNumber( rs.getInt( 5 ) );
                    result.add( item );
                }
            }
            return result;
        } );
    }

    @Override
    public void updateNamedNumber( ContractPatternNamedNumber namedNumber )
        throws BGException
    {
        tryCall( () -> {
            // Both statements bind title, comment, index and count in positions 1 to 4, and only
            // the UPDATE has a fifth parameter. For id 0 the INSERT runs and the new id is not
            // reported back. For id 12 the UPDATE rewrites row 12, and an id with no row changes
            // nothing without error.
            String sql = namedNumber.getId() < 1
                ? "INSERT INTO contract_pattern_named_number (title, comment, idx, count_number) VALUES (?, ?, ?, ?)"
                : "UPDATE contract_pattern_named_number SET title=?, comment=?, idx=?, count_number=? WHERE id=?";
            try( PreparedStatement ps = getConnection().prepareStatement( sql ) ) {
                ps.setString( 1, namedNumber.getTitle() );
                ps.setString( 2, namedNumber.getComment() );
                ps.setInt( 3, namedNumber.getIndex() );
                ps.setInt( 4, namedNumber.getCountNumber() );
                if( namedNumber.getId() >= 1 ) {
                    ps.setInt( 5, namedNumber.getId() );
                }
                ps.executeUpdate();
            }
        } );
    }

    @Override
    public void deleteNamedNumber( int id )
        throws BGException
    {
        tryCall( () -> {
            // Deleting an id that has no row changes nothing and raises no error, since the row
            // count is not checked.
            try( PreparedStatement ps = getConnection().prepareStatement( "DELETE FROM contract_pattern_named_number WHERE id=?" ) ) {
                ps.setInt( 1, id );
                ps.executeUpdate();
            }
        } );
    }
}
