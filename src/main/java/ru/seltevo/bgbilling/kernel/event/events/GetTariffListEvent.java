/*
 * Asks which tariff plans a contract tariff may change to within its tariff group. A listener
 * answers by setting tariffList, which stays null otherwise.
 */
package ru.seltevo.bgbilling.kernel.event.events;

import java.util.List;

import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractTariff;
import ru.seltevo.bgbilling.kernel.tariff.common.bean.TariffGroup;
import ru.seltevo.bgbilling.kernel.tariff.common.bean.TariffPlan;

/**
 * Запрос планов, на которые можно сменить тариф договора; null - обработчика нет, берутся планы группы.
 */
public class GetTariffListEvent
    extends ContractEvent
{
    private final ContractTariff contractTariff;
    private final TariffGroup tariffGroup;
    private List<TariffPlan> tariffList;

    /**
     * The parameter order differs from the other contract events: contract id comes first and user
     * id last. They are handed to ContractEvent in its own user, contract order.
     */
    public GetTariffListEvent( int contractId, ContractTariff contractTariff, TariffGroup tariffGroup, int userId )
    {
        super( userId, contractId );
        this.contractTariff = contractTariff;
        this.tariffGroup = tariffGroup;
    }

    public ContractTariff getContractTariff()
    {
        return contractTariff;
    }

    public TariffGroup getTariffGroup()
    {
        return tariffGroup;
    }

    public List<TariffPlan> getTariffList()
    {
        return tariffList;
    }

    public void setTariffList( List<TariffPlan> tariffList )
    {
        this.tariffList = tariffList;
    }

    @Override
    public String toString()
    {
        // Replaces the Event form, so the user id, tariff group and the error, message and
        // processed answers do not appear in the text.
        return "GetTariffListEvent [contractId=" + getContractId() + ", contractTariff=" + contractTariff + ", tariffList=" + tariffList + "]";
    }
}
