/*
 * Plain bean joining a module's table data (id, name, title, version) with a BGInstalledModule,
 * through which the server extensions of its package can be read. It computes nothing itself.
 */
package ru.seltevo.bgbilling.kernel.module.common.bean;

/**
 * A module registered in the module table, with the descriptor of its installation.
 */
public class BGModule
{
    private int id;
    private String name;
    private String title;
    private String version;
    /**
     * Null until setInstalledModule is called.
     */
    private BGInstalledModule installedModule;

    public int getId()
    {
        return id;
    }

    public void setId( int id )
    {
        this.id = id;
    }

    public String getName()
    {
        return name;
    }

    public void setName( String name )
    {
        this.name = name;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle( String title )
    {
        this.title = title;
    }

    public String getVersion()
    {
        return version;
    }

    public void setVersion( String version )
    {
        this.version = version;
    }

    public BGInstalledModule getInstalledModule()
    {
        return installedModule;
    }

    public void setInstalledModule( BGInstalledModule installedModule )
    {
        this.installedModule = installedModule;
    }
}
