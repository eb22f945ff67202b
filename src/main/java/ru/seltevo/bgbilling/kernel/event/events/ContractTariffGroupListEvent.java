/*
 * Carries a contract's tariff group list, the one field here that a listener may change.
 * setTariffGroups replaces the list object itself, so the caller must read it back from the event
 * after publishing.
 */
package ru.seltevo.bgbilling.kernel.event.events;

import java.util.List;

import ru.seltevo.bgbilling.kernel.tariff.common.bean.TariffGroup;

/**
 * Список тарифных групп договора; обработчик может заменить его.
 */
public class ContractTariffGroupListEvent
    extends ContractEvent
{
    private List<TariffGroup> tariffGroups;

    public ContractTariffGroupListEvent( int userId, int contractId, List<TariffGroup> tariffGroups )
    {
        super( userId, contractId );
        this.tariffGroups = tariffGroups;
    }

    public List<TariffGroup> getTariffGroups()
    {
        return tariffGroups;
    }

    public void setTariffGroups( List<TariffGroup> tariffGroups )
    {
        this.tariffGroups = tariffGroups;
    }
}
