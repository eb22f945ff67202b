/*
 * Deletes a tariff tree and its dependent rows with three DELETE statements on the caller's
 * connection, children first: the nodes of the tree's module trees, then the module trees, then
 * the tree row itself. Each statement goes through execute, which binds the tree id as its only
 * parameter. Nothing here commits or rolls back, so the caller's transaction mode decides what a
 * failure partway through leaves behind.
 */
package seltevo.billing.server.tariff;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Работа с деревьями тарифов (tariff_tree, tariff_module_tree, tariff_tree_node).
 */
public class TariffTreeBuilder
{
    private final Connection con;

    public TariffTreeBuilder( Connection con )
    {
        this.con = con;
    }

    /**
     * Удаляет дерево тарифа с его модульными деревьями и узлами.
     * @return текст ошибки; пустая строка - дерево удалено
     */
    public String deleteTree( int treeId )
    {
        try {
            execute( "DELETE n FROM tariff_tree_node n JOIN tariff_module_tree m ON n.mtree_id=m.id WHERE m.tree_id=?", treeId );
            execute( "DELETE FROM tariff_module_tree WHERE tree_id=?", treeId );
            // Only the row count of the last statement decides "not found". A missing tree id
            // still has any node and module-tree rows carrying that id deleted before the message
            // is returned.
            if( execute( "DELETE FROM tariff_tree WHERE id=?", treeId ) == 0 ) {
                return "Дерево тарифа не найдено (id=" + treeId + ")";
            }
            return "";
        }
        catch( SQLException e ) {
            return "Ошибка удаления дерева тарифа (id=" + treeId + "): " + e.getMessage();
        }
    }

    /**
     * Returns the executeUpdate row count. The statement is closed even when the update throws.
     */
    private int execute( String query, int treeId )
        throws SQLException
    {
        try( PreparedStatement ps = con.prepareStatement( query ) ) {
            ps.setInt( 1, treeId );
            return ps.executeUpdate();
        }
    }
}
