/*
 * Base for events about one contract, holding the acting user id and the contract id. Both are
 * final and set once by each subclass constructor through super.
 */
package ru.seltevo.bgbilling.kernel.event.events;

import ru.seltevo.bgbilling.kernel.event.Event;

/**
 * Событие договора: кто (пользователь) и с каким договором.
 */
public abstract class ContractEvent
    extends Event
{
    private final int userId;
    private final int contractId;

    protected ContractEvent( int userId, int contractId )
    {
        this.userId = userId;
        this.contractId = contractId;
    }

    public int getUserId()
    {
        return userId;
    }

    public int getContractId()
    {
        return contractId;
    }
}
