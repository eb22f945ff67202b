/*
 * Reports a deleted contract tariff by its id, together with the user and contract ids set through
 * ContractEvent.
 */
package ru.seltevo.bgbilling.kernel.event.events;

/**
 * Тариф договора удалён.
 */
public class ContractTariffDeleteEvent
    extends ContractEvent
{
    private final int contractTariffId;

    public ContractTariffDeleteEvent( int userId, int contractId, int contractTariffId )
    {
        super( userId, contractId );
        this.contractTariffId = contractTariffId;
    }

    public int getContractTariffId()
    {
        return contractTariffId;
    }
}
