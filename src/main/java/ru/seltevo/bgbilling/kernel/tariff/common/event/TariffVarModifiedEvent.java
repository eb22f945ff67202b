package ru.seltevo.bgbilling.kernel.tariff.common.event;

import ru.seltevo.bgbilling.kernel.event.Event;

/**
 * Published when a tariff variable or one of its values is changed or deleted.
 */
public class TariffVarModifiedEvent
    extends Event
{
    /**
     * Only the id travels with the event; after a delete, no variable with this id may exist any
     * more.
     */
    private final int tariffVarId;

    public TariffVarModifiedEvent( int tariffVarId )
    {
        this.tariffVarId = tariffVarId;
    }

    public int getTariffVarId()
    {
        return tariffVarId;
    }

    @Override
    public String toString()
    {
        return "TariffVarModifiedEvent [tariffVarId=" + tariffVarId + "]";
    }
}
