/*
 * Holds one row of a contract's tariff list, either a contract tariff or, when personal is true, a
 * personal tariff. All values except canCancel come from the constructor, and canCancel changes
 * only through its setter. ContractTariffEntryDao builds these rows.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.bean;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;

import java.util.Date;

/**
 * Строка списка тарифов договора: тариф договора или персональный тариф (personal) с периодом;
 * canCancel - смену тарифа ещё можно отменить.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class ContractTariffEntry
{
    private int id;
    private boolean personal;
    private String title;
    private Date dateFrom;
    private Date dateTo;
    /**
     * For personal entries ContractTariffEntryDao always passes 0 here.
     */
    private int replacedFromContractTariffId;
    /**
     * Not set by either constructor, so it stays false until setCanCancel is called.
     */
    private boolean canCancel;

    public ContractTariffEntry()
    {
    }

    /**
     * Either date may be null, because ContractTariffEntryDao passes on open-ended periods as they
     * are.
     */
    public ContractTariffEntry(int id, boolean personal, String title, Date dateFrom, Date dateTo, int replacedFromContractTariffId)
    {
        this.id = id;
        this.personal = personal;
        this.title = title;
        this.dateFrom = dateFrom;
        this.dateTo = dateTo;
        this.replacedFromContractTariffId = replacedFromContractTariffId;
    }

    public int getId()
    {
        return id;
    }

    public boolean isPersonal()
    {
        return personal;
    }

    public String getTitle()
    {
        return title;
    }

    public Date getDateFrom()
    {
        return dateFrom;
    }

    public Date getDateTo()
    {
        return dateTo;
    }

    public int getReplacedFromContractTariffId()
    {
        return replacedFromContractTariffId;
    }

    public boolean isCanCancel()
    {
        return canCancel;
    }

    public void setCanCancel(boolean canCancel)
    {
        this.canCancel = canCancel;
    }
}
