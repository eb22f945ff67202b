/*
 * A transfer bean for a web menu, bound by field as the XML type webMenuItem. It can be filled
 * through its setters or through the Builder, which changes one instance and hands it out from
 * build.
 */
package ru.seltevo.bgbilling.kernel.admin.web.common.bean;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlType;

/**
 * A web menu: its id and title, with the number of contracts that use it and whether it is a contract's menu.
 */
@XmlAccessorType( XmlAccessType.FIELD )
@XmlType( name = "webMenuItem" )
public class WebMenuItem
{
    private int id;
    private String title;
    /**
     * The Builder has no step for count, so it stays 0 unless setCount is called.
     */
    private int count;
    private boolean selected;

    public static Builder builder()
    {
        return new Builder();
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

    public int getCount()
    {
        return count;
    }

    public void setCount( int count )
    {
        this.count = count;
    }

    public boolean isSelected()
    {
        return selected;
    }

    public void setSelected( boolean selected )
    {
        this.selected = selected;
    }

    /**
     * Builds a menu item step by step.
     */
    public static class Builder
    {
        /**
         * build returns this same instance, not a copy. Builder calls made after build still
         * change the returned item, and a second build gives the same object.
         */
        private final WebMenuItem item = new WebMenuItem();

        public Builder setId( int id )
        {
            item.setId( id );
            return this;
        }

        public Builder setTitle( String title )
        {
            item.setTitle( title );
            return this;
        }

        public Builder setSelected( boolean selected )
        {
            item.setSelected( selected );
            return this;
        }

        public WebMenuItem build()
        {
            return item;
        }
    }
}
