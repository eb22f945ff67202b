/*
 * Describes an installed component by name, type and server package, and reads the extensions
 * declared in that package's descriptor through the context class loader. The returned map keeps
 * document order and is built anew on each call.
 */
package ru.seltevo.bgbilling.kernel.module.common.bean;

import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.module.common.enums.ComponentType;
import ru.seltevo.common.XMLUtils;

/**
 * An installed component; the descriptor {@value #DESCRIPTOR} in its server package lists its
 * server extensions ({@code <extension point="..">}).
 */
public class BGInstalledModule
{
    public static final String DESCRIPTOR = "module.xml";

    private String name;
    private ComponentType type;
    private String packageServer;

    public String getName()
    {
        return name;
    }

    public void setName( String name )
    {
        this.name = name;
    }

    public ComponentType getType()
    {
        return type;
    }

    public void setType( ComponentType type )
    {
        this.type = type;
    }

    public String getPackageServer()
    {
        return packageServer;
    }

    public void setPackageServer( String packageServer )
    {
        this.packageServer = packageServer;
    }

    /** Point name to extension element; empty without a descriptor. */
    public Map<String, Element> getServerExtensionMap()
        throws BGException
    {
        Map<String, Element> result = new LinkedHashMap<>();
        // The package becomes a resource path, so a.b.c gives a/b/c/module.xml. packageServer must
        // be set first, since a null here throws NullPointerException before the try.
        String resource = packageServer.replace( '.', '/' ) + "/" + DESCRIPTOR;
        try( InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream( resource ) ) {
            if( in != null ) {
                Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse( in ).getDocumentElement();
                for( Element extension : XMLUtils.selectElements( root, "extension" ) ) {
                    // When several extensions share a point name, the last one's element is kept,
                    // at the map position of the first.
                    result.put( extension.getAttribute( "point" ), extension );
                }
            }
        }
        catch( Exception e ) {
            // Errors from parser setup, parsing and closing the stream all land here and are
            // wrapped with the resource path. A missing resource is not an error and gives an
            // empty map.
            throw new BGException( "Ошибка чтения " + resource + ": " + e.getMessage(), e );
        }
        return result;
    }
}
