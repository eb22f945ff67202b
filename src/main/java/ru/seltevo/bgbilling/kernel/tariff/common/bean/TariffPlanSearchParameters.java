package ru.seltevo.bgbilling.kernel.tariff.common.bean;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Conditions of a tariff plan search: a part of the title and the "used" flag (null - any).
 */
@XmlAccessorType( XmlAccessType.FIELD )
@XmlType( name = "tariffPlanSearchParameters" )
public class TariffPlanSearchParameters
{
    private String title;
    /**
     * Boxed so that null can skip the filter; a primitive would always filter on one value.
     */
    private Boolean used;

    public String getTitle()
    {
        return title;
    }

    public void setTitle( String title )
    {
        this.title = title;
    }

    public Boolean getUsed()
    {
        return used;
    }

    public void setUsed( Boolean used )
    {
        this.used = used;
    }
}
