package ru.seltevo.bgbilling.kernel.tariff.server.tree;

/**
 * Дерево тарифа одного модуля: корень (узел без типа с кодом 0) и узлы под ним.
 */
public class TariffModuleTree
{
    private final TariffTreeNodeHolder rootNode;

    /**
     * The root is not checked here. The root built by TariffTreeCache has id 0 and no type, so its
     * getMetaData() is null.
     */
    public TariffModuleTree( TariffTreeNodeHolder rootNode )
    {
        this.rootNode = rootNode;
    }

    public TariffTreeNodeHolder getRootNode()
    {
        return rootNode;
    }
}
