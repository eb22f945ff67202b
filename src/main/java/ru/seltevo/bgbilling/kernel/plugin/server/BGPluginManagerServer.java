package ru.seltevo.bgbilling.kernel.plugin.server;

import java.util.List;

import ru.seltevo.bgbilling.kernel.plugin.common.BGPlugInElement;

/**
 * The server's plugin manager: the extensions of the plugin descriptors on the class path.
 */
public class BGPluginManagerServer
{
    private static final BGPluginManagerServer MANAGER = new BGPluginManagerServer();

    public static BGPluginManagerServer getManager()
    {
        return MANAGER;
    }

    /**
     * The extensions registered under the point, in class path order (every plugin is active).
     */
    public List<BGPlugInElement> getExtensions( String point, boolean all )
    {
        // Descriptors are read anew on each call through the same load as the client manager, so
        // both sides see one extension list.
        return BGPlugInElement.load( point );
    }
}
