/*
 * Reports a contract tariff that was saved, with add true for a new one and false for a change to
 * an existing one. Both are final, as are the user and contract ids from ContractEvent.
 */
package ru.seltevo.bgbilling.kernel.event.events;

import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractTariff;

/**
 * Тариф договора добавлен (add) или изменён.
 */
public class ContractTariffUpdateEvent
    extends ContractEvent
{
    private final ContractTariff contractTariff;
    private final boolean add;

    public ContractTariffUpdateEvent( int userId, int contractId, ContractTariff contractTariff, boolean add )
    {
        super( userId, contractId );
        this.contractTariff = contractTariff;
        this.add = add;
    }

    public ContractTariff getContractTariff()
    {
        return contractTariff;
    }

    public boolean isAdd()
    {
        return add;
    }
}
