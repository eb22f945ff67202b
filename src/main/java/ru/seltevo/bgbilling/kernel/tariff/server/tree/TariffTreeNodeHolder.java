/*
 * One node of a module tariff tree with its child holders. TariffTreeCache links nodes through
 * addChild, which only code in this package can call.
 */
package ru.seltevo.bgbilling.kernel.tariff.server.tree;

import java.util.ArrayList;
import java.util.List;

/**
 * Узел модульного дерева тарифа с его дочерними узлами (null у листа).
 */
public class TariffTreeNodeHolder
{
    public final TariffTreeNode node;
    public final long treeNodeId;
    /**
     * Stays null until the first addChild, so a leaf has a null list, not an empty one.
     */
    public List<TariffTreeNodeHolder> children;

    public TariffTreeNodeHolder( TariffTreeNode node )
    {
        this.node = node;
        // Copied from the node once, so the node must not be null.
        this.treeNodeId = node.getId();
    }

    void addChild( TariffTreeNodeHolder child )
    {
        if( children == null ) {
            children = new ArrayList<>();
        }
        children.add( child );
    }
}
