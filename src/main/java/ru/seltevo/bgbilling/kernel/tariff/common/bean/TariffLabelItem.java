/*
 * Carries one node of the tariff label tree between client and server as a JAXB bean bound field
 * by field, with no logic of its own.
 */
package ru.seltevo.bgbilling.kernel.tariff.common.bean;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlType;

/**
 * An item of the tariff label tree (parentId 0 - a root item); selected marks the labels of a plan.
 */
@XmlAccessorType( XmlAccessType.FIELD )
@XmlType( name = "tariffLabelItem" )
public class TariffLabelItem
{
    private int id;
    /**
     * Links the item to its parent's id, so a tree can be rebuilt from a flat list by these ids.
     */
    private int parentId;
    private String title;
    private boolean selected;

    public int getId()
    {
        return id;
    }

    public void setId( int id )
    {
        this.id = id;
    }

    public int getParentId()
    {
        return parentId;
    }

    public void setParentId( int parentId )
    {
        this.parentId = parentId;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle( String title )
    {
        this.title = title;
    }

    public boolean isSelected()
    {
        return selected;
    }

    public void setSelected( boolean selected )
    {
        this.selected = selected;
    }
}
