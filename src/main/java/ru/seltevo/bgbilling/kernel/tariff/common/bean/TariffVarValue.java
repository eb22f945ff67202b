/*
 * A JAXB bean bound field by field that carries one dated value of a tariff variable.
 */
package ru.seltevo.bgbilling.kernel.tariff.common.bean;

import java.util.Date;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlType;

/**
 * The value of a tariff variable from a date on; a variable has one value per date.
 */
@XmlAccessorType( XmlAccessType.FIELD )
@XmlType( name = "tariffVarValue" )
public class TariffVarValue
{
    /**
     * Together with date, identifies the value, since a variable holds one value per date.
     */
    private int tariffVarId;
    private Date date;
    /**
     * Kept as text whatever the variable's TariffVarType is.
     */
    private String value;

    public int getTariffVarId()
    {
        return tariffVarId;
    }

    public void setTariffVarId( int tariffVarId )
    {
        this.tariffVarId = tariffVarId;
    }

    public Date getDate()
    {
        return date;
    }

    public void setDate( Date date )
    {
        this.date = date;
    }

    public String getValue()
    {
        return value;
    }

    public void setValue( String value )
    {
        this.value = value;
    }
}
