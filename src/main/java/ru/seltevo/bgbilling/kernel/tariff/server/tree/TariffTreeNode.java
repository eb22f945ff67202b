package ru.seltevo.bgbilling.kernel.tariff.server.tree;

/**
 * Узел дерева тарифа (строка tariff_tree_node): тип и данные узла.
 */
public class TariffTreeNode
{
    private final long id;
    private final String type;
    private final String data;

    public TariffTreeNode( long id, String type, String data )
    {
        this.id = id;
        this.type = type;
        this.data = data;
    }

    public long getId()
    {
        return id;
    }

    /**
     * Метаданные узла по его типу и данным; null у узла без типа (корень модульного дерева).
     */
    public TariffTreeNodeMetaData getMetaData()
    {
        // A new metadata object is made on each call.
        return type == null ? null : new TariffTreeNodeMetaData( type, data );
    }
}
