/*
 * Carries the inputs for finding the dates a tariff change may start from: the tariff group, a
 * reference date, and the ids of the plans moved from and to. The input fields are final, and only
 * dateList is writable, so it holds the listener's answer.
 */
package ru.seltevo.bgbilling.kernel.event.events;

import java.util.Date;
import java.util.List;

import ru.seltevo.bgbilling.kernel.tariff.common.bean.TariffGroup;

/**
 * Запрос дат, с которых возможна смена тарифа; список от обработчика (не null) заменяет вычисленный.
 */
public class GetChangeTariffDatesEvent
    extends ContractEvent
{
    private final TariffGroup tariffGroup;
    private final Date date;
    private final int fromTariffPlanId;
    private final int toTariffPlanId;
    /**
     * Stays null until a listener calls setDateList, so null means no listener supplied dates.
     */
    private List<Date> dateList;

    public GetChangeTariffDatesEvent( int userId, int contractId, TariffGroup tariffGroup, Date date, int fromTariffPlanId, int toTariffPlanId )
    {
        super( userId, contractId );
        this.tariffGroup = tariffGroup;
        this.date = date;
        this.fromTariffPlanId = fromTariffPlanId;
        this.toTariffPlanId = toTariffPlanId;
    }

    public TariffGroup getTariffGroup()
    {
        return tariffGroup;
    }

    public Date getDate()
    {
        return date;
    }

    public int getFromTariffPlanId()
    {
        return fromTariffPlanId;
    }

    public int getToTariffPlanId()
    {
        return toTariffPlanId;
    }

    public List<Date> getDateList()
    {
        return dateList;
    }

    public void setDateList( List<Date> dateList )
    {
        this.dateList = dateList;
    }
}
