/*
 * Published as a SOAP service under the address base + "/BGWebService". ServiceAddress maps the
 * interface to the class BGWebServiceImpl in the sibling server.service package. ServiceInvoker
 * runs each call in its own connection and transaction: the transaction is committed on success
 * and rolled back on failure. Each method declares only BGException, so a checked exception of any
 * other class, including a subclass such as BGMessageException, reaches the client as a plain
 * BGException. The @WebParam names are the element names in the messages, so renaming one breaks
 * existing callers.
 */
package ru.seltevo.bgbilling.kernel.admin.web.common.service;

import jakarta.jws.WebParam;
import jakarta.jws.WebService;
import jakarta.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.model.KeyValue;
import ru.seltevo.bgbilling.kernel.admin.web.common.bean.WebMenuItem;
import ru.seltevo.bgbilling.kernel.admin.web.common.bean.WebMenuModuleItem;
import ru.seltevo.common.model.BGHandlerParameter;
import ru.seltevo.common.xml.XmlAdapters;

/**
 * Web service of the web interface settings: web menus of contracts, menu items of the kernel, modules and plugins,
 * contract search modules and request limit handlers. JSON values travel as their JSON text.
 */
@WebService
public interface BGWebService
{
    /**
     * The flag arrives as the message element loadCount.
     */
    List<WebMenuItem> webMenuList( @WebParam(name = "loadCount") boolean loadCount )
        throws BGException;

    List<WebMenuItem> webMenuContractList( @WebParam(name = "contractId") int contractId )
        throws BGException;

    WebMenuItem webMenuInfoUpdate( @WebParam(name = "webMenuItem") WebMenuItem webMenuItem )
        throws BGException;

    WebMenuItem webMenuInfoGet( @WebParam(name = "webMenuItemId") int webMenuItemId )
        throws BGException;

    void setWebMenuIdForContract( @WebParam(name = "webMenuItemId") int webMenuItemId, @WebParam(name = "contractId") int contractId )
        throws BGException;

    boolean setWebMenuIdForContracts( @WebParam(name = "webMenuItemId") int webMenuItemId, @WebParam(name = "contractIds") List<Integer> contractIds )
        throws BGException;

    /**
     * The menu data travels as a plain string with no JSON adapter, unlike the JSON-typed methods
     * below.
     */
    void webMenuDataUpdate( @WebParam(name = "webMenuItemId") int webMenuItemId, @WebParam(name = "webMenuItemData") String webMenuItemData )
        throws BGException;

    String webMenuDataGet( @WebParam(name = "webMenuItemId") int webMenuItemId )
        throws BGException;

    void webMenuDataDelete( @WebParam(name = "webMenuItemId") int webMenuItemId )
        throws BGException;

    /**
     * The kernel, module and plugin item lists are also fetched in-process by
     * WebUtils.getActionOperations through ServerContext.getService with module 0.
     */
    WebMenuModuleItem[] webMenuModuleItems()
        throws BGException;

    WebMenuModuleItem[] webMenuKernelItems()
        throws BGException;

    WebMenuModuleItem[] webMenuPluginItems()
        throws BGException;

    /**
     * The adapter carries the object as its JSON text.
     */
    @XmlJavaTypeAdapter( XmlAdapters.JSONObjectAdapter.class )
    JSONObject webActionOperations()
        throws BGException;

    List<KeyValue> getIconDirs()
        throws BGException;

    List<KeyValue> getIconFiles( @WebParam(name = "dirName") String dirName )
        throws BGException;

    @XmlJavaTypeAdapter( XmlAdapters.JSONArrayAdapter.class )
    JSONArray getComponentList()
        throws BGException;

    @XmlJavaTypeAdapter( XmlAdapters.JSONArrayAdapter.class )
    JSONArray getContractSearchModuleList()
        throws BGException;

    /**
     * The adapter on the parameter makes the array arrive as JSON text, like the JSON return
     * values.
     */
    void updateContractSearchModuleParams( @WebParam(name = "className") String className,
        @XmlJavaTypeAdapter( XmlAdapters.JSONArrayAdapter.class ) @WebParam(name = "params") JSONArray params )
        throws BGException;

    List<KeyValue> webLimitHandlers()
        throws BGException;

    /**
     * For the built-in BGWebLimitDefaultHandler the general parameters are enable (BOOLEAN,
     * default "0") and period (INT, default "60").
     */
    List<BGHandlerParameter> webLimitHandlerGeneralParameters( @WebParam(name = "className") String className )
        throws BGException;

    /**
     * For the built-in handler, groupKey "api" yields one INT parameter "api.count" with default
     * "100". The element name is handlerClassName here but className in the general-parameter
     * method.
     */
    List<BGHandlerParameter> webLimitHandlerGroupParameters( @WebParam(name = "handlerClassName") String handlerClassName,
        @WebParam(name = "groupKey") String groupKey )
        throws BGException;

    List<String> webAuthModeList()
        throws BGException;
}
