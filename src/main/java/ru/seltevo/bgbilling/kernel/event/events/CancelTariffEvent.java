/*
 * Carries the contract tariff whose change is being cancelled and the one before it, on top of the
 * user and contract ids from ContractEvent. A listener answers through the error, message and
 * processed fields inherited from Event.
 */
package ru.seltevo.bgbilling.kernel.event.events;

import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractTariff;

/**
 * Запрос на отмену смены тарифа клиентом; обработчик может выполнить отмену сам (processed) или отказать (error).
 */
public class CancelTariffEvent
    extends ContractEvent
{
    private final ContractTariff contractTariff;
    private final ContractTariff contractTariffPrevious;

    public CancelTariffEvent( int userId, int contractId, ContractTariff contractTariff, ContractTariff contractTariffPrevious )
    {
        super( userId, contractId );
        this.contractTariff = contractTariff;
        this.contractTariffPrevious = contractTariffPrevious;
    }

    public ContractTariff getContractTariff()
    {
        return contractTariff;
    }

    public ContractTariff getContractTariffPrevious()
    {
        return contractTariffPrevious;
    }
}
