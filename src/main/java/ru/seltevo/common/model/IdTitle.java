/*
 * Pairs an id with a title as a JAXB bean bound by its fields. It also builds such pairs from
 * tariff plans, tariff groups and modules by copying each one's id and title. Its toString gives
 * the title, so a display that calls toString shows the title text.
 */
package ru.seltevo.common.model;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.bgbilling.kernel.module.common.bean.BGModule;
import ru.seltevo.bgbilling.kernel.tariff.common.bean.TariffGroup;
import ru.seltevo.bgbilling.kernel.tariff.common.bean.TariffPlan;

/**
 * An id with its title: the plainest item of a list or a directory.
 */
@XmlAccessorType( XmlAccessType.FIELD )
@XmlType( name = "idTitle" )
public class IdTitle
{
    private int id;
    private String title;

    /**
     * JAXB needs this no-argument constructor to create the bean when reading XML.
     */
    public IdTitle()
    {
    }

    public IdTitle( int id, String title )
    {
        this.id = id;
        this.title = title;
    }

    /**
     * A null plan throws NullPointerException at getId, and the group and module converters below
     * behave the same way.
     */
    public static IdTitle toIdTitle( TariffPlan tariffPlan )
    {
        return new IdTitle( tariffPlan.getId(), tariffPlan.getTitle() );
    }

    public static IdTitle toIdTitle( TariffGroup tariffGroup )
    {
        return new IdTitle( tariffGroup.getId(), tariffGroup.getTitle() );
    }

    public static IdTitle toIdTitle( BGModule module )
    {
        return new IdTitle( module.getId(), module.getTitle() );
    }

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

    /**
     * This returns the title as it is, so a null title gives null rather than a string.
     */
    @Override
    public String toString()
    {
        return title;
    }
}
