package ru.seltevo.bgbilling.kernel.tariff.common.bean;

import java.util.Date;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlType;

/**
 * A tariff plan in a tariff group with the dates it is in the group (null - open end).
 */
@XmlAccessorType( XmlAccessType.FIELD )
@XmlType( name = "tariffGroupTariff" )
public class TariffGroupTariff
{
    /** The tariff plan id. */
    private int id;
    /**
     * Start of the plan's time in the group; update checks date1 and date2 as a period before
     * anything is saved.
     */
    private Date date1;
    private Date date2;

    /**
     * The no-argument constructor is for XML binding, which fills the fields directly; code sets
     * them through the other one.
     */
    public TariffGroupTariff()
    {
    }

    public TariffGroupTariff( int id, Date date1, Date date2 )
    {
        this.id = id;
        this.date1 = date1;
        this.date2 = date2;
    }

    public int getId()
    {
        return id;
    }

    public Date getDate1()
    {
        return date1;
    }

    public Date getDate2()
    {
        return date2;
    }

    @Override
    public String toString()
    {
        return id + " [" + date1 + " - " + date2 + "]";
    }
}
