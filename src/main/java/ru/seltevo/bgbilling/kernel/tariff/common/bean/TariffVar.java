package ru.seltevo.bgbilling.kernel.tariff.common.bean;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlType;

/**
 * A variable of a tariff plan (of a module's part of it): its code, title and the kind of its
 * values; the values by date are TariffVarValue rows.
 */
@XmlAccessorType( XmlAccessType.FIELD )
@XmlType( name = "tariffVar" )
public class TariffVar
{
    private int id;
    private int tariffPlanId;
    private int moduleId;
    /**
     * A type read through TariffVarType.ofCode is null when the stored code is unknown.
     */
    private TariffVarType type;
    /**
     * A text key kept apart from the numeric id; the id alone identifies the row.
     */
    private String code;
    private String title;

    public int getId()
    {
        return id;
    }

    public void setId( int id )
    {
        this.id = id;
    }

    public int getTariffPlanId()
    {
        return tariffPlanId;
    }

    public void setTariffPlanId( int tariffPlanId )
    {
        this.tariffPlanId = tariffPlanId;
    }

    public int getModuleId()
    {
        return moduleId;
    }

    public void setModuleId( int moduleId )
    {
        this.moduleId = moduleId;
    }

    public TariffVarType getType()
    {
        return type;
    }

    public void setType( TariffVarType type )
    {
        this.type = type;
    }

    public String getCode()
    {
        return code;
    }

    public void setCode( String code )
    {
        this.code = code;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle( String title )
    {
        this.title = title;
    }
}
