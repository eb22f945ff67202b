package ru.seltevo.bgbilling.kernel.tariff.server.tree;

/**
 * Метаданные узла дерева тарифа: узел типа "range" - диапазон, его название - данные узла.
 */
public class TariffTreeNodeMetaData
{
    private static final String TYPE_RANGE = "range";

    private final String type;
    private final String data;

    public TariffTreeNodeMetaData( String type, String data )
    {
        this.type = type;
        this.data = data;
    }

    public boolean isRange()
    {
        // The comparison is on the constant, so a null type gives false.
        return TYPE_RANGE.equals( type );
    }

    /**
     * Название диапазона; null у узла, который не диапазон.
     */
    public String getRangeTitle()
    {
        // data may still be null for a range node whose row had no data.
        return isRange() ? data : null;
    }
}
