package ru.seltevo.bgbilling.kernel.tariff.server.tree;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

/**
 * Строит модульные деревья тарифов из строк tariff_module_tree и tariff_tree_node. Дерево читается
 * при каждом запросе, так что изменения узлов видны сразу.
 */
public class TariffTreeCache
{
    /**
     * One shared instance; it keeps no state of its own.
     */
    private static final TariffTreeCache INSTANCE = new TariffTreeCache();

    public static TariffTreeCache getInstance()
    {
        return INSTANCE;
    }

    /**
     * Дерево модуля в дереве тарифа; get() даёт null, если у дерева нет ветки модуля. Ошибка
     * базы данных выходит из get() как IllegalStateException.
     */
    public Supplier<TariffModuleTree> getModuleTree( Connection con, int treeId, int moduleId, String moduleName )
    {
        // Nothing is read until get(), and every get() queries again. The connection given here
        // must therefore still be open when get() runs.
        return () -> {
            TariffTreeNodeHolder root = new TariffTreeNodeHolder( new TariffTreeNode( 0, null, null ) );
            // The root sits under key 0, so nodes with parent_id 0 hang on it.
            Map<Long, TariffTreeNodeHolder> holders = new HashMap<>( Map.of( 0L, root ) );
            // All holders are made before any is linked, so a child with a smaller id than its
            // parent still attaches. The insertion order puts children in ascending id order.
            Map<Long, Long> parents = new LinkedHashMap<>();
            // Because of the LEFT JOIN, a module tree without nodes still gives one row with null
            // node columns. No row at all means the tree has no such module.
            try( PreparedStatement ps = con.prepareStatement( "SELECT n.id, n.parent_id, n.type, n.data FROM tariff_module_tree m"
                                                              + " LEFT JOIN tariff_tree_node n ON n.mtree_id=m.id WHERE m.tree_id=? AND m.module_id=? ORDER BY n.id" ) ) {
                ps.setInt( 1, treeId );
                ps.setInt( 2, moduleId );
                try( ResultSet rs = ps.executeQuery() ) {
                    // No rows means the tariff tree has no tree of this module, which get()
                    // reports as null.
                    if( !rs.isBeforeFirst() ) {
                        return null;
                    }
                    while( rs.next() ) {
                        long id = rs.getLong( 1 );
                        // The null id of an empty module tree reads as 0 and is skipped, leaving a
                        // tree of the root alone.
                        if( id > 0 ) {
                            holders.put( id, new TariffTreeNodeHolder( new TariffTreeNode( id, rs.getString( 3 ), rs.getString( 4 ) ) ) );
                            parents.put( id, rs.getLong( 2 ) );
                        }
                    }
                }
            }
            catch( SQLException e ) {
                // A Supplier cannot throw SQLException, so it is wrapped.
                throw new IllegalStateException( e );
            }
            // a node whose parent is not in this module tree hangs on the root
            parents.forEach( ( id, parentId ) -> holders.getOrDefault( parentId, root ).addChild( holders.get( id ) ) );
            return new TariffModuleTree( root );
        };
    }
}
