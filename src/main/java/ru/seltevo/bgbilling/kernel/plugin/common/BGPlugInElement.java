/*
 * Finds every plugin.xml visible to the current thread's context class loader and parses each one
 * with DOM. From each it keeps the extension elements whose point attribute equals the requested
 * one, each paired with a Plugin built from the root's id and name. Nothing is cached: each load
 * call re-reads and re-parses all descriptors, so the result reflects the class path at call time.
 */
package ru.seltevo.bgbilling.kernel.plugin.common;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

import ru.seltevo.common.XMLUtils;

/**
 * A plugin's {@code <extension point="..">} element from a descriptor {@value #DESCRIPTOR} on the
 * class path (root {@code <plugin id name>}); both plugin managers read them through load.
 */
public class BGPlugInElement
{
    public static final String DESCRIPTOR = "plugin.xml";

    public static class Plugin
    {
        private final String id;
        private final String name;

        private Plugin( String id, String name )
        {
            this.id = id;
            this.name = name;
        }

        public String getId()
        {
            return id;
        }

        public String getName()
        {
            return name;
        }
    }

    private final Plugin plugin;
    private final Element element;

    private BGPlugInElement( Plugin plugin, Element element )
    {
        this.plugin = plugin;
        this.element = element;
    }

    public Plugin getPlugin()
    {
        return plugin;
    }

    public Element getElement()
    {
        return element;
    }

    /** The point's extensions of every descriptor, in class path order. */
    public static List<BGPlugInElement> load( String point )
    {
        List<BGPlugInElement> result = new ArrayList<>();
        // The context class loader, not this class's loader, decides which descriptors are seen,
        // so the result depends on the calling thread.
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        try {
            for( URL url : Collections.list( loader.getResources( DESCRIPTOR ) ) ) {
                try( InputStream in = url.openStream() ) {
                    Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse( in ).getDocumentElement();
                    // One Plugin object is shared by all extensions of the same descriptor.
                    Plugin plugin = new Plugin( root.getAttribute( "id" ), root.getAttribute( "name" ) );
                    for( Element extension : XMLUtils.selectElements( root, "extension" ) ) {
                        if( point.equals( extension.getAttribute( "point" ) ) ) {
                            result.add( new BGPlugInElement( plugin, extension ) );
                        }
                    }
                }
            }
        }
        catch( Exception e ) {
            // Any failure in reading or parsing a single descriptor aborts the whole load, and no
            // partial list is returned.
            throw new IllegalStateException( "Ошибка чтения описаний плагинов: " + e.getMessage(), e );
        }
        return result;
    }
}
