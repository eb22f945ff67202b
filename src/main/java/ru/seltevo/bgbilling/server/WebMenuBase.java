package ru.seltevo.bgbilling.server;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.admin.web.server.bean.MenuItem;
import ru.seltevo.bgbilling.kernel.module.common.bean.BGInstalledModule;
import ru.seltevo.bgbilling.server.util.ModuleSetup;
import ru.seltevo.bgbilling.server.util.Setup;
import ru.seltevo.common.Utils;
import ru.seltevo.common.XMLUtils;

/**
 * The base of a module's <code>&lt;packageServer&gt;.Module</code> class: the module's web menu items, read from the
 * WebMenu extension of the descriptor of its installed module, whose server package is this class's package.
 */
public abstract class WebMenuBase
{
    /**
     * The module's web menu items. With <code>visibleOnly</code> the module setting <code>web.menuItem&lt;id&gt;</code>
     * applies: "none" leaves the item out, another value is its title; with no setting an item with
     * <code>defaultVisible="0"</code> is left out.
     */
    public List<MenuItem> getWebMenuItems( Connection con, String moduleName, int moduleId, boolean visibleOnly )
        throws BGException
    {
        List<MenuItem> result = new ArrayList<>();
        BGInstalledModule installedModule = new BGInstalledModule();
        installedModule.setName( moduleName );
        // This is the package of the runtime class, so a subclass finds its module's descriptor
        // only while it stays in the module's server package.
        installedModule.setPackageServer( getClass().getPackageName() );
        Element extension = installedModule.getServerExtensionMap().get( WebMenu.class.getName() );
        if( extension == null ) {
            return result;
        }
        ModuleSetup moduleSetup = Setup.getSetup().getModuleSetup( moduleId );
        for( Element item : XMLUtils.selectElements( extension, "item" ) ) {
            // A missing or non-numeric id reads as 0, so all such items share the setting
            // web.menuItem0.
            int id = Utils.parseInt( item.getAttribute( "id" ) );
            String title = item.getAttribute( "titleDefault" );
            if( visibleOnly ) {
                // Each lookup queries the setup table, so there is one query per item.
                String setting = moduleSetup.get( "web.menuItem" + id, null );
                if( "none".equals( setting ) || ( setting == null && "0".equals( item.getAttribute( "defaultVisible" ) ) ) ) {
                    continue;
                }
                // A setting that is present but empty gives an empty title, not the default one.
                title = setting != null ? setting : title;
            }
            // DOM returns a missing attribute as an empty string, not null.
            result.add( new MenuItem( item.getAttribute( "action" ), title, item.getAttribute( "icon" ), item.getAttribute( "cssClass" ),
                item.getAttribute( "description" ) ) );
        }
        return result;
    }
}
