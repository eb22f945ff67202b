/*
 * Carries one web menu entry offered by the kernel, a module or a plugin through the web service,
 * where JAXB reads and writes its fields directly (XmlAccessType.FIELD), so the chaining setters
 * need not follow the bean pattern. WebUtils.getActionOperations reads the action, module id,
 * module name, module title and title of each item and keys its result by action.
 */
package ru.seltevo.bgbilling.kernel.admin.web.common.bean;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlType;

/**
 * A web menu item offered by the kernel, a module or a plugin; the setters return the item itself.
 */
@XmlAccessorType( XmlAccessType.FIELD )
@XmlType( name = "webMenuModuleItem" )
public class WebMenuModuleItem
{
    /**
     * Stays 0 when never set, since it is a primitive int.
     */
    private int moduleId;
    private String moduleName;
    private String moduleTitle;
    /**
     * Key of the action map built by WebUtils.getActionOperations: an item whose action is blank
     * is left out, and a later item with the same action replaces an earlier one.
     */
    private String action;
    private String title;
    private String icon;
    private String cssClass;
    private String description;

    public int getModuleId()
    {
        return moduleId;
    }

    /**
     * Each setter returns this item, so an item can be filled in one chained expression such as
     * new WebMenuModuleItem().setModuleId( 3 ).setTitle( "x" ).
     */
    public WebMenuModuleItem setModuleId( int moduleId )
    {
        this.moduleId = moduleId;
        return this;
    }

    public String getModuleName()
    {
        return moduleName;
    }

    public WebMenuModuleItem setModuleName( String moduleName )
    {
        this.moduleName = moduleName;
        return this;
    }

    public String getModuleTitle()
    {
        return moduleTitle;
    }

    public WebMenuModuleItem setModuleTitle( String moduleTitle )
    {
        this.moduleTitle = moduleTitle;
        return this;
    }

    public String getAction()
    {
        return action;
    }

    public WebMenuModuleItem setAction( String action )
    {
        this.action = action;
        return this;
    }

    public String getTitle()
    {
        return title;
    }

    public WebMenuModuleItem setTitle( String title )
    {
        this.title = title;
        return this;
    }

    public String getIcon()
    {
        return icon;
    }

    public WebMenuModuleItem setIcon( String icon )
    {
        this.icon = icon;
        return this;
    }

    public String getCssClass()
    {
        return cssClass;
    }

    public WebMenuModuleItem setCssClass( String cssClass )
    {
        this.cssClass = cssClass;
        return this;
    }

    public String getDescription()
    {
        return description;
    }

    public WebMenuModuleItem setDescription( String description )
    {
        this.description = description;
        return this;
    }
}
