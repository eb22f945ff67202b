/*
 * An event that carries only the id of the contract whose tariffs changed.
 */
package ru.seltevo.bgbilling.kernel.tariff.server.event;

import ru.seltevo.bgbilling.kernel.event.Event;

/**
 * Тарифы договора изменились.
 */
public class ContractTariffChangedEvent
    extends Event
{
    private final int contractId;

    public ContractTariffChangedEvent( int contractId )
    {
        this.contractId = contractId;
    }

    public int getContractId()
    {
        return contractId;
    }
}
