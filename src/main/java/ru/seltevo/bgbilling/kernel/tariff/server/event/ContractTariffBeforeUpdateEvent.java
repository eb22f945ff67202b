/*
 * An event raised for a contract with the contract tariff about to be written and the user making
 * the change. The contract and user ids go to ContractEvent, and listeners read the tariff through
 * getContractTariff.
 */
package ru.seltevo.bgbilling.kernel.tariff.server.event;

import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractTariff;
import ru.seltevo.bgbilling.kernel.event.events.ContractEvent;

/**
 * Перед записью тарифа договора; ошибка (error) от обработчика запрещает запись.
 */
public class ContractTariffBeforeUpdateEvent
    extends ContractEvent
{
    private final ContractTariff contractTariff;

    public ContractTariffBeforeUpdateEvent( int contractId, int userId, ContractTariff contractTariff )
    {
        // The ids go to super in the order userId, contractId, the reverse of this constructor's
        // parameter order.
        super( userId, contractId );
        this.contractTariff = contractTariff;
    }

    public ContractTariff getContractTariff()
    {
        return contractTariff;
    }
}
