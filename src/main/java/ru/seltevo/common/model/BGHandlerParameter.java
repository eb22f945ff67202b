/*
 * Holds one parameter of a pluggable handler as a JAXB bean: its key, title, kind of value and the
 * value as text. With field access, JAXB binds the four private fields directly, so the field
 * names become the XML element names and the getters and setters are not used for binding.
 */
package ru.seltevo.common.model;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlType;

/**
 * A parameter of a pluggable handler: its key, title, value type and current or default value.
 */
@XmlAccessorType( XmlAccessType.FIELD )
@XmlType( name = "bgHandlerParameter" )
public class BGHandlerParameter
{
    /**
     * The kind of value a parameter takes.
     */
    public enum Type
    {
        STRING, INT, BOOLEAN, LIST
    }

    private String key;
    private String title;
    private Type type;
    /**
     * The value stays a string for every Type, and this class never converts it.
     */
    private String value;

    /**
     * JAXB needs this no-argument constructor to create the bean when reading XML.
     */
    public BGHandlerParameter()
    {
    }

    public BGHandlerParameter( String key, String title, Type type, String value )
    {
        this.key = key;
        this.title = title;
        this.type = type;
        this.value = value;
    }

    public String getKey()
    {
        return key;
    }

    public void setKey( String key )
    {
        this.key = key;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle( String title )
    {
        this.title = title;
    }

    public Type getType()
    {
        return type;
    }

    public void setType( Type type )
    {
        this.type = type;
    }

    public String getValue()
    {
        return value;
    }

    public void setValue( String value )
    {
        this.value = value;
    }
}
