/*
 * Holds one personal tariff row: its own tariff tree for a contract over a period.
 * PersonalTariffManager creates it from the table and saves it back. The only setter is setId,
 * which the manager uses to write back the key of a newly inserted row.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.bean;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;

import java.util.Calendar;

/**
 * Персональный тариф договора: своё дерево тарифа на период.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class PersonalTariff
{
    private int id;
    private int contractId;
    private int treeId;
    private String title;
    /**
     * May be null for an open start, because PersonalTariffManager turns a NULL date column into
     * null here; date2 follows the same rule for the end.
     */
    private Calendar date1;
    private Calendar date2;

    public PersonalTariff()
    {
    }

    public PersonalTariff(int id, int contractId, int treeId, String title, Calendar date1, Calendar date2)
    {
        this.id = id;
        this.contractId = contractId;
        this.treeId = treeId;
        this.title = title;
        this.date1 = date1;
        this.date2 = date2;
    }

    public int getId()
    {
        return id;
    }

    /**
     * PersonalTariffManager.updatePersonalTariff calls this after an insert; an id below 1 before
     * the save means insert.
     */
    public void setId(int id)
    {
        this.id = id;
    }

    public int getContractId()
    {
        return contractId;
    }

    public int getTreeId()
    {
        return treeId;
    }

    public String getTitle()
    {
        return title;
    }

    public Calendar getDate1()
    {
        return date1;
    }

    public Calendar getDate2()
    {
        return date2;
    }
}
