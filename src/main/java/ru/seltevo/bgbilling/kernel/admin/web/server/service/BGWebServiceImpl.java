/*
 * Implements the web-administration service for a web menu and its surrounding catalogues. Menu
 * records, their data and their binding to contracts are read and written through a new WebMenuDao
 * built on the service connection in each call. The lists of available menu entries are gathered
 * from three sources: installed modules, the kernel's contract descriptor and plugin extensions.
 * Helper calls list icon folders under webroot/img, describe contract-search modules and their
 * parameters, and expose web-limit handlers. The class keeps no fields, so no state is carried
 * from one call to the next.
 */
package ru.seltevo.bgbilling.kernel.admin.web.server.service;

import jakarta.jws.WebService;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Element;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.model.KeyValue;
import ru.seltevo.bgbilling.kernel.admin.web.common.bean.BGWebLimitHandler;
import ru.seltevo.bgbilling.kernel.admin.web.common.bean.WebMenuItem;
import ru.seltevo.bgbilling.kernel.admin.web.common.bean.WebMenuModuleItem;
import ru.seltevo.bgbilling.kernel.admin.web.common.service.BGWebService;
import ru.seltevo.bgbilling.kernel.admin.web.server.bean.BGWebLimitDefaultHandler;
import ru.seltevo.bgbilling.kernel.admin.web.server.bean.MenuItem;
import ru.seltevo.bgbilling.kernel.admin.web.server.bean.WebContractSearchModule;
import ru.seltevo.bgbilling.kernel.admin.web.server.bean.WebMenuDao;
import ru.seltevo.bgbilling.kernel.admin.web.server.bean.WebUtils;
import ru.seltevo.bgbilling.kernel.container.service.server.AbstractService;
import ru.seltevo.bgbilling.kernel.dynamic.server.DynamicClassManager;
import ru.seltevo.bgbilling.kernel.dynamic.server.bean.DynamicCodeDao;
import ru.seltevo.bgbilling.kernel.module.common.bean.BGInstalledModule;
import ru.seltevo.bgbilling.kernel.module.common.bean.BGModule;
import ru.seltevo.bgbilling.kernel.module.common.enums.ComponentType;
import ru.seltevo.bgbilling.kernel.module.server.ModuleCache;
import ru.seltevo.bgbilling.kernel.plugin.common.BGPlugInElement;
import ru.seltevo.bgbilling.kernel.plugin.server.BGPluginManagerServer;
import ru.seltevo.bgbilling.server.WebMenu;
import ru.seltevo.bgbilling.server.WebMenuBase;
import ru.seltevo.bgbilling.server.util.ModuleSetup;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.bgbilling.server.util.Setup;
import ru.seltevo.common.Utils;
import ru.seltevo.common.XMLUtils;
import ru.seltevo.common.model.BGHandlerParameter;

/**
 * BGWebService implementation
 */
@WebService(endpointInterface = "ru.seltevo.bgbilling.kernel.admin.web.common.service.BGWebService")
public class BGWebServiceImpl
    extends AbstractService
    implements BGWebService
{
    public BGWebServiceImpl() {
    }

	@Override
	public List<WebMenuItem> webMenuList(boolean loadCount) throws BGException {
		// Two queries are made: contract counts keyed by menu id, and the menu list itself. Each
		// item gets the count for its own id. A menu that no contract uses has no entry in the map
		// and gets 0 instead of null. For example, with counts {1=3}, item 1 gets 3 and item 2
		// gets 0.
		return tryReturn(() -> {
			WebMenuDao webMenuDao = new WebMenuDao(getConnection());
            Map<Integer, Integer> countMap = webMenuDao.getContractCount();

            List<WebMenuItem> list = webMenuDao.list();
            list.forEach(item -> item.setCount(Optional.ofNullable(countMap.get(item.getId())).orElse(0)));
			return list;
		});
	}

    @Override
    public List<WebMenuItem> webMenuContractList(int contractId) throws BGException {
        return tryReturn(() -> {
            List<WebMenuItem> list = new ArrayList<>();
            WebMenuDao webMenuDao = new WebMenuDao(getConnection());
            // Selection compares each item id with the id stored for the contract. If the stored
            // id matches no item and is not -1, nothing in the returned list is selected.
            int webMenuId = webMenuDao.getWebMenuIdForContract(contractId);
            for (WebMenuItem webMenuItem : webMenuDao.list()) {
                webMenuItem.setSelected(webMenuId == webMenuItem.getId());
                list.add(webMenuItem);
            }

            // первый пункт - "по умолчанию"
            WebMenuItem webMenuItem = WebMenuItem.builder()
                    .setId(-1)
                    .setSelected(webMenuId == -1)
                    .setTitle("По умолчанию")
                    .build();
            // The default entry is inserted at index 0 after the loop, so it always comes first.
            // Its id -1 is the value that marks a contract with no menu of its own.
            list.add(0, webMenuItem);

            return list;
        });
    }

    @Override
	public WebMenuItem webMenuInfoUpdate(WebMenuItem webMenuItem) throws BGException {
		return tryReturn(() -> {
			return new WebMenuDao(getConnection()).updateInfo(webMenuItem);
		});
	}

    @Override
    public WebMenuItem webMenuInfoGet(int webMenuItemId) throws BGException {
        return tryReturn(() -> {
            return new WebMenuDao(getConnection()).get(webMenuItemId);
        });
    }

    @Override
    public void setWebMenuIdForContract(int webMenuItemId, int contractId) throws BGException {
        tryCall(() -> {
            new WebMenuDao(getConnection()).setWebMenuIdForContract(webMenuItemId, contractId);
        });
    }

    @Override
    public boolean setWebMenuIdForContracts(int webMenuItemId, List<Integer> contractIds) throws BGException {
        // Contracts are bound one at a time with the same DAO, in list order. A duplicate id
        // simply writes the same binding twice. The result is true whenever the loop completes.
        return tryReturn(() -> {
            WebMenuDao webMenuDao = new WebMenuDao(getConnection());
            for (Integer contractId : contractIds) {
                webMenuDao.setWebMenuIdForContract(webMenuItemId, contractId);
            }
            return true;
        });
    }

    @Override
	public void webMenuDataUpdate(int webMenuItemId, String webMenuItemData) throws BGException {
		tryCall(() -> {
			new WebMenuDao(getConnection()).updateData(webMenuItemId, webMenuItemData);
		});
	}

	@Override
	public String webMenuDataGet(int webMenuItemId) throws BGException {
		return tryReturn(() -> {
			return new WebMenuDao(getConnection()).getData(webMenuItemId);
		});
	}

	@Override
	public void webMenuDataDelete(int webMenuItemId) throws BGException {
		tryCall(() -> {
			new WebMenuDao(getConnection()).deleteData(webMenuItemId);
		});
	}

	@Override
	public WebMenuModuleItem[] webMenuModuleItems() throws BGException
	{
		List<WebMenuModuleItem> list = new ArrayList<WebMenuModuleItem>();

		Connection con = getConnection();
		// Each module is asked for its menu through a class named "<server package>.Module", which
		// must extend WebMenuBase and have a no-argument constructor. Any exception for a module
		// is caught inside the loop, so that module adds no items while the other modules are
		// still listed.
		for (BGModule module : ModuleCache.getInstance().getModulesList()) {
			try {
				String packServer = module.getInstalledModule().getPackageServer();
				Class<? extends WebMenuBase> menuBaseClass = Class.forName(packServer + ".Module").asSubclass(WebMenuBase.class);
				WebMenuBase menuBase = menuBaseClass.getConstructor().newInstance();
				// The shared connection is passed to every module. The module id, name and title
				// are copied onto each item so the client can tell which module offered it.
				for (MenuItem menuItem : menuBase.getWebMenuItems(con, module.getName(), module.getId(), true)) {
					WebMenuModuleItem item = new WebMenuModuleItem()
							.setModuleId(module.getId())
							.setModuleName(module.getName())
							.setModuleTitle(module.getTitle())
							.setAction(menuItem.getAction())
							.setTitle(menuItem.getTitle())
							.setIcon(menuItem.getIcon())
							.setCssClass(menuItem.getCssClass())
							.setDescription(menuItem.getDescription());
					list.add(item);
				}
			} catch (Exception e) {
			    // ignore error
            }
		}

		return list.toArray(new WebMenuModuleItem[0]);
	}

	@Override
	public WebMenuModuleItem[] webMenuKernelItems() throws BGException
	{
		List<WebMenuModuleItem> list = new ArrayList<>();

        // A module descriptor is built by hand for the contract kernel package instead of being
        // taken from the module cache. Its WebMenu extension element supplies the kernel items,
        // and when there is no such element the result is an empty array.
        BGInstalledModule kernel = new BGInstalledModule();
        kernel.setType( ComponentType.MODULE );
        kernel.setPackageServer( ru.seltevo.bgbilling.kernel.contract.api.server.Module.class.getPackage().getName() );
        kernel.setName( "contract" );
        Element extension = kernel.getServerExtensionMap().get( WebMenu.class.getName() );
        if (extension != null)
        {
            for (Element itemElement : XMLUtils.selectElements(extension, "item"))
            {
            	String  moduleName = itemElement.getAttribute("module");
                WebMenuModuleItem item = new WebMenuModuleItem();
                item.setModuleId(0);
                // DOM getAttribute returns an empty string for a missing attribute. An item
                // without a module attribute is therefore credited to "contract". Kernel items
                // always carry module id 0.
                item.setModuleName(moduleName.isEmpty() ? "contract" : moduleName);
                item.setModuleTitle("Ядро");
                item.setAction(itemElement.getAttribute("action"));
                item.setTitle(itemElement.getAttribute("titleDefault"));
                list.add( item );
            }
        }

		return list.toArray(new WebMenuModuleItem[0]);
	}

	@Override
	public WebMenuModuleItem[] webMenuPluginItems() throws BGException
	{
		List<WebMenuModuleItem> list = new ArrayList<>();

		// Plugin items also use module id 0. The plugin's id and name take the place of the module
		// name and title, and a null extension entry is skipped.
		for (BGPlugInElement extension : BGPluginManagerServer.getManager().getExtensions(WebMenu.class.getName(), false)) {
			if (extension != null) {
				for (Element itemElement : XMLUtils.selectElements(extension.getElement(), "item")) {
					WebMenuModuleItem item = new WebMenuModuleItem()
							.setModuleId(0)
							.setModuleName(extension.getPlugin().getId())
							.setModuleTitle(extension.getPlugin().getName())
							.setAction(itemElement.getAttribute("action"))
							.setTitle(itemElement.getAttribute("titleDefault"));
					list.add(item);
				}
			}
		}

		return list.toArray(new WebMenuModuleItem[0]);
	}

	@Override
	public JSONObject webActionOperations() throws BGException
	{
		return WebUtils.getActionOperations();
	}

	@Override
	public List<KeyValue> getIconDirs() throws BGException {
		return tryReturn(() -> {
			List<KeyValue> list = new ArrayList<>();
			// The path is relative, so it resolves against the process working directory. Only
			// subdirectories are returned, each with its folder name as both key and value. A
			// missing folder gives an empty list.
			Path webrootPath = Paths.get("webroot", "img");

			if (Files.exists(webrootPath)) {
				try (Stream<Path> paths = Files.list(webrootPath)) {
					paths.forEach(path -> {
						if (Files.isDirectory(path)) {
							list.add(new KeyValue(path.getFileName().toString(), path.getFileName().toString()));
						}
					});
				}
			}
			return list;
		});
	}

	@Override
	public List<KeyValue> getIconFiles(String dirName) throws BGException {
		return tryReturn(() -> {
			List<KeyValue> list = new ArrayList<>();
			Path imgPath = Paths.get("webroot", "img");
			// After normalize(), parent steps in dirName are collapsed. For example, "../x"
			// becomes webroot/x, which fails the startsWith test, so an empty list is returned
			// instead of a listing outside webroot/img.
			Path webrootPath = Paths.get("webroot", "img", dirName).normalize();

			// only directories inside webroot/img may be listed
			if (webrootPath.startsWith(imgPath) && Files.exists(webrootPath)) {
				try (Stream<Path> paths = Files.list(webrootPath)) {
					paths.forEach(path -> {
						if (Files.isRegularFile(path)) {
							list.add(new KeyValue(path.getFileName().toString(), path.getFileName().toString()));
						}
					});
				}
			}
			// Only regular files are listed, and the list is sorted before it is returned. A
			// directory that does not exist still gives an empty, sorted list.
			Collections.sort(list);
			return list;
		});
	}

	@Override
    public JSONArray getComponentList() throws BGException
    {
		return tryReturn(() -> {
			JSONArray array = new JSONArray();

			for (BGModule bgModule : ModuleCache.getInstance().getModulesList()) {
				String packServer = bgModule.getInstalledModule().getPackageServer();
				// Unlike webMenuModuleItems, this loop has no try/catch of its own. A module whose
				// Module class cannot be loaded or cast therefore aborts the whole listing.
				Class<? extends WebMenuBase> menuBaseClass = Class.forName(packServer + ".Module").asSubclass(WebMenuBase.class);
				if (menuBaseClass != null) {
					ModuleSetup moduleSetup = Setup.getSetup().getModuleSetup(bgModule.getId());
					// The module's WebMenu extension is read from the installed-module cache.
					// Modules without this extension add no entry to the array.
					Element extension = ModuleCache.getInstance().getInstalledModule(bgModule.getName()).getServerExtensionMap().get(WebMenu.class.getName());
					if (extension != null) {
						JSONObject jsonObject = new JSONObject();
						jsonObject.put("type", "module");
						jsonObject.put("moduleName", bgModule.getName());
						jsonObject.put("moduleTitle", bgModule.getTitle());
						jsonObject.put("moduleId", bgModule.getId());

						JSONArray itemArray = new JSONArray();
						jsonObject.put("items", itemArray);

						for (Element itemElement : XMLUtils.selectElements(extension, "item")) {
							int id = Utils.parseInt(itemElement.getAttribute("id"));
							String title = itemElement.getAttribute("titleDefault");

							// A per-module setup key "web.menuItem<id>" controls each item. The
							// value "none" hides the item, and any other value replaces its title.
							// Only when the key is absent does defaultVisible="0" hide the item.
							// For example, web.menuItem5=Tariffs shows item 5 as "Tariffs" even if
							// defaultVisible is "0".
							String webMenuItemTitle = moduleSetup.get("web.menuItem" + id, null);
							if (webMenuItemTitle != null) {
								if ("none".equals(webMenuItemTitle)) {
									continue;
								}
								title = webMenuItemTitle;
							}
							else if("0".equals(itemElement.getAttribute("defaultVisible"))) {
								continue;
							}

							JSONObject itemJsonObject = new JSONObject();
							itemJsonObject.put("id", id);
							itemJsonObject.put("title", title);
							itemJsonObject.put("icon", itemElement.getAttribute("icon"));
							itemJsonObject.put("description", itemElement.getAttribute("description"));
							itemJsonObject.put("action", itemElement.getAttribute("action"));
							itemArray.put(itemJsonObject);
						}

						array.put(jsonObject);
					}
				}
			}

			return array;
		});
    }

    @Override
    public JSONArray getContractSearchModuleList() throws BGException {
        JSONArray array = new JSONArray();
        DynamicCodeDao dynamicCodeDao = new DynamicCodeDao(getConnection());
        // Each class name found for the WebContractSearchModule interface is instantiated through
        // the dynamic class manager. It is initialised with a connection before its title and
        // parameters are read.
        List<String> classesName = dynamicCodeDao.getActualClassesByInterface(WebContractSearchModule.class.getName());

        for (String className : classesName) {
            WebContractSearchModule webContractSearchModule = DynamicClassManager.getInstance().newInstance(WebContractSearchModule.class, className);
            webContractSearchModule.init(getConnection());
            JSONObject json = new JSONObject()
                    .put("className", className)
                    .put("title", webContractSearchModule.getTitle());

            JSONArray params = new JSONArray();
            // Each parameter becomes an object with key, value and the enum constant name of its
            // type. This is the key/value shape that updateContractSearchModuleParams reads back.
            webContractSearchModule.getParameters().forEach(param -> {
                JSONObject paramJson = new JSONObject()
                        .put("key", param.getKey())
                        .put("type", param.getType().name())
                        .put("value", param.getValue());
                params.put(paramJson);
            });
            json.put("params", params);
            array.put(json);
        }

        return array;
    }

    @Override
    public void updateContractSearchModuleParams(String className, JSONArray params) throws BGException {
        JSONObject jsonObject = new JSONObject();
        // The array of {key, value} objects is flattened into one object keyed by parameter key,
        // so a repeated key keeps its last value. Each element must be a JSON object whose key and
        // value are strings, or the cast or getString throws. The JSON text is stored as a setup
        // value named after the class.
        params.forEach(item -> jsonObject.put(((JSONObject) item).getString("key"), ((JSONObject) item).getString("value")));
        ServerUtils.setSetupValue(getConnection(), className, jsonObject.toString());
    }

    /////////////////////////////////////////
    ///  Web Limits  ////////////////////////
    /////////////////////////////////////////

    @Override
    public List<KeyValue> webLimitHandlers() throws BGException
    {
        // Only the built-in handler is offered. Its class name is the key that the parameter
        // methods below compare against.
        List<KeyValue> handlers = new ArrayList<>();
        handlers.add(new KeyValue( BGWebLimitDefaultHandler.class.getName(), "Обработчик по умолчанию (встроенный)" ));
        return handlers;
    }

    /**
     * options for limits
     */
    @Override
    public List<BGHandlerParameter> webLimitHandlerGeneralParameters(String className) throws BGException {
        // A blank class name yields an empty list rather than an error. A name that the dynamic
        // class manager cannot turn into a handler, giving null, is reported as a BGException.
        if (Utils.isBlankString(className)) {
            return Collections.emptyList();
        }
        BGWebLimitHandler webLimitHandler = null;
        // Any class name other than the built-in handler is resolved as a dynamic class
        // implementing BGWebLimitHandler, as in the group variant.
        if (BGWebLimitDefaultHandler.class.getName().equals(className)) {
            webLimitHandler = new BGWebLimitDefaultHandler();
        } else {
            webLimitHandler = DynamicClassManager.getInstance().newInstance(BGWebLimitHandler.class, className);
        }

        if (webLimitHandler == null) {
            throw new BGException("Обработчик " + className + " не доступен");
        }

        return webLimitHandler.getGeneralParameters();
    }

    /**
     * options for the given group
     */
    @Override
    public List<BGHandlerParameter> webLimitHandlerGroupParameters(String handlerClassName, String groupKey) throws BGException
    {
        // Handler selection matches webLimitHandlerGeneralParameters: blank gives an empty list,
        // the built-in class name gives a new default handler, any other name is loaded as a
        // dynamic class, and null raises BGException. Only the final call differs, asking for the
        // parameters of groupKey.
        if (Utils.isBlankString(handlerClassName)) {
            return Collections.emptyList();
        }
        BGWebLimitHandler webLimitHandler = null;
        if (BGWebLimitDefaultHandler.class.getName().equals(handlerClassName)) {
            webLimitHandler = new BGWebLimitDefaultHandler();
        } else {
            webLimitHandler = DynamicClassManager.getInstance().newInstance(BGWebLimitHandler.class, handlerClassName);
        }

        if (webLimitHandler == null) {
            throw new BGException("Обработчик " + handlerClassName + " не доступен");
        }

        return webLimitHandler.getGroupParameters(groupKey);
    }

    @Override
    public List<String> webAuthModeList()
    throws BGException
    {
        // A new, empty list is returned on every call, so the client sees no authentication modes.
        return new ArrayList<>();
    }
}
