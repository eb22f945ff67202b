/*
 * Carries what a requested tariff change needs: the tariff group, the contract tariff being left,
 * the plan to move to and the date the change takes effect from, besides the user and contract ids
 * from ContractEvent. All four are final and set only in the constructor. Listeners reply through
 * the error, message and processed fields inherited from Event.
 */
package ru.seltevo.bgbilling.kernel.event.events;

import java.util.Date;

import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractTariff;
import ru.seltevo.bgbilling.kernel.tariff.common.bean.TariffGroup;
import ru.seltevo.bgbilling.kernel.tariff.common.bean.TariffPlan;

/**
 * Запрос на смену тарифа клиентом; обработчик может выполнить смену сам (processed) или отказать (error).
 */
public class ChangeTariffByTaskEvent
    extends ContractEvent
{
    private final TariffGroup tariffGroup;
    private final ContractTariff fromContractTariff;
    private final TariffPlan toTariffPlan;
    private final Date fromDate;

    public ChangeTariffByTaskEvent( int userId, int contractId, TariffGroup tariffGroup, ContractTariff fromContractTariff, TariffPlan toTariffPlan, Date fromDate )
    {
        super( userId, contractId );
        this.tariffGroup = tariffGroup;
        this.fromContractTariff = fromContractTariff;
        this.toTariffPlan = toTariffPlan;
        this.fromDate = fromDate;
    }

    public TariffGroup getTariffGroup()
    {
        return tariffGroup;
    }

    public ContractTariff getFromContractTariff()
    {
        return fromContractTariff;
    }

    public TariffPlan getToTariffPlan()
    {
        return toTariffPlan;
    }

    public Date getFromDate()
    {
        return fromDate;
    }
}
