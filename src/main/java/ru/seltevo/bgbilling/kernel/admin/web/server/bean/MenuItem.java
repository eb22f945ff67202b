/*
 * Holds, without changes, one module menu entry: all five strings are final, set once in the
 * constructor and only read afterwards. Unlike WebMenuModuleItem, it carries no module id, name or
 * title.
 */
package ru.seltevo.bgbilling.kernel.admin.web.server.bean;

/**
 * A web menu item of a module as its descriptor and settings give it.
 */
public class MenuItem
{
    private final String action;
    private final String title;
    private final String icon;
    private final String cssClass;
    private final String description;

    public MenuItem( String action, String title, String icon, String cssClass, String description )
    {
        this.action = action;
        this.title = title;
        this.icon = icon;
        this.cssClass = cssClass;
        this.description = description;
    }

    public String getAction()
    {
        return action;
    }

    public String getTitle()
    {
        return title;
    }

    public String getIcon()
    {
        return icon;
    }

    public String getCssClass()
    {
        return cssClass;
    }

    public String getDescription()
    {
        return description;
    }
}
