package ru.seltevo.bgbilling.kernel.admin.web.server.bean;

import java.util.List;

import org.json.JSONObject;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.admin.web.common.bean.WebMenuModuleItem;
import ru.seltevo.bgbilling.kernel.admin.web.common.service.BGWebService;
import ru.seltevo.bgbilling.kernel.container.managed.ServerContext;
import ru.seltevo.common.Utils;

/**
 * Helpers of the web interface settings.
 */
public class WebUtils
{
    /**
     * The actions of the web menu items of the kernel, the modules and the plugins: action -> the item's module id,
     * module name, module title and title. An action named twice keeps its last item.
     */
    public static JSONObject getActionOperations()
        throws BGException
    {
        // Works only inside a call, as ServerContext.get() is null outside one; the service is
        // made for module 0, the kernel, on the current call's connection.
        BGWebService service = ServerContext.get().getService( BGWebService.class, 0 );
        JSONObject result = new JSONObject();
        // The order matters: for an action named twice, a plugin item beats a module's, and a
        // module's beats the kernel's.
        for( WebMenuModuleItem[] items : List.of( service.webMenuKernelItems(), service.webMenuModuleItems(), service.webMenuPluginItems() ) ) {
            for( WebMenuModuleItem item : items ) {
                if( Utils.notBlankString( item.getAction() ) ) {
                    result.put( item.getAction(), new JSONObject().put( "moduleId", item.getModuleId() ).put( "moduleName", item.getModuleName() )
                        .put( "moduleTitle", item.getModuleTitle() ).put( "title", item.getTitle() ) );
                }
            }
        }
        return result;
    }
}
