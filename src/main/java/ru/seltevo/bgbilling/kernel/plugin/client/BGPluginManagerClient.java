package ru.seltevo.bgbilling.kernel.plugin.client;

import java.util.List;

import ru.seltevo.bgbilling.kernel.plugin.common.BGPlugInElement;

/**
 * Менеджер плагинов клиента: расширения из описаний plugin.xml на class path, те же, что читает сервер.
 */
public class BGPluginManagerClient
{
	/**
	 * One shared manager; it keeps no state of its own.
	 */
	private static final BGPluginManagerClient MANAGER = new BGPluginManagerClient();

	public static BGPluginManagerClient getManager()
	{
		return MANAGER;
	}

	/**
	 * The extensions registered under the point, in class path order.
	 */
	public List<BGPlugInElement> getExtensions( String point, boolean all )
	{
		// Each call reads the descriptors again through the thread's context class loader.
		return BGPlugInElement.load( point );
	}
}
