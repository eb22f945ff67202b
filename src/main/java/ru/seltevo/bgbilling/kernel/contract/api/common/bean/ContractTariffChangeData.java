/*
 * Carries one client request to change a tariff as plain data: the tariff row it starts from, the
 * group, the target plan, the start date and a comment. It has no setters, so its values come only
 * from the five-argument constructor or from JAXB filling the fields directly.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.bean;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;

import java.util.Date;

/**
 * Запрос клиента на смену тарифа: с какой записи, в какой группе, на какой план и с какой даты.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class ContractTariffChangeData
{
    private int fromContractTariffId;
    private int tariffGroupId;
    private int toTariffPlanId;
    /**
     * A mutable java.util.Date, which getFromDate returns as the same object, so a caller that
     * changes it also changes this request.
     */
    private Date fromDate;
    private String comment;

    public ContractTariffChangeData()
    {
    }

    public ContractTariffChangeData(int fromContractTariffId, int tariffGroupId, int toTariffPlanId, Date fromDate, String comment)
    {
        this.fromContractTariffId = fromContractTariffId;
        this.tariffGroupId = tariffGroupId;
        this.toTariffPlanId = toTariffPlanId;
        this.fromDate = fromDate;
        this.comment = comment;
    }

    public int getFromContractTariffId()
    {
        return fromContractTariffId;
    }

    public int getTariffGroupId()
    {
        return tariffGroupId;
    }

    public int getToTariffPlanId()
    {
        return toTariffPlanId;
    }

    public Date getFromDate()
    {
        return fromDate;
    }

    public String getComment()
    {
        return comment;
    }
}
