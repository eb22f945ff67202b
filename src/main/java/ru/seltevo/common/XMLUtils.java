package ru.seltevo.common;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Helpers for DOM elements.
 */
public class XMLUtils
{
    /**
     * The child elements of a parent that have the tag, in document order.
     */
    public static List<Element> selectElements( Element parent, String tag )
    {
        List<Element> result = new ArrayList<>();
        // Only direct children are looked at, not deeper descendants. The tag is compared with the
        // full tag name as written, prefix included.
        for( Node node = parent.getFirstChild(); node != null; node = node.getNextSibling() ) {
            if( node instanceof Element element && tag.equals( element.getTagName() ) ) {
                result.add( element );
            }
        }
        return result;
    }
}
