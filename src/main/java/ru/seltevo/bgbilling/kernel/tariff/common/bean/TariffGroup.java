package ru.seltevo.bgbilling.kernel.tariff.common.bean;

import java.util.ArrayList;
import java.util.List;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlType;

/**
 * A tariff group: the tariff plans a contract of the group may change to, each within its own
 * date range, and the rules for the change dates.
 */
@XmlAccessorType( XmlAccessType.FIELD )
@XmlType( name = "tariffGroup" )
public class TariffGroup
{
    /**
     * An id of zero or less marks a new group; TariffGroupDao.update then inserts it and sets this
     * id.
     */
    private int id;
    private String title;
    private int domainId;
    /** Position given to the contract tariff made on a change within the group. */
    private int pos;
    /** Change dates: 1 - every day from today, 4 - every day from tomorrow, 2 - Mondays, other - first days of months. */
    private int transferMode;
    /** How many days ahead the change dates are offered. */
    private int daysForward;
    /**
     * Starts empty, so load can add plans straight away; update replaces the stored plans with
     * this list.
     */
    private List<TariffGroupTariff> planList = new ArrayList<>();

    public int getId()
    {
        return id;
    }

    public void setId( int id )
    {
        this.id = id;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle( String title )
    {
        this.title = title;
    }

    public int getDomainId()
    {
        return domainId;
    }

    public void setDomainId( int domainId )
    {
        this.domainId = domainId;
    }

    public int getPos()
    {
        return pos;
    }

    public void setPos( int pos )
    {
        this.pos = pos;
    }

    public int getTransferMode()
    {
        return transferMode;
    }

    public void setTransferMode( int transferMode )
    {
        this.transferMode = transferMode;
    }

    public int getDaysForward()
    {
        return daysForward;
    }

    public void setDaysForward( int daysForward )
    {
        this.daysForward = daysForward;
    }

    public List<TariffGroupTariff> getPlanList()
    {
        return planList;
    }

    public void setPlanList( List<TariffGroupTariff> planList )
    {
        this.planList = planList;
    }

    @Override
    public String toString()
    {
        // pos, transferMode and daysForward are left out of this text.
        return "TariffGroup [id=" + id + ", title=" + title + ", domainId=" + domainId + ", planList=" + planList + "]";
    }
}
