/*
 * A JAXB bean holding a string key and value, bound by field under the XML type name keyValue. Its
 * natural order compares keys and uses values only to break ties. Null sorts before any string in
 * both places, so (null,"b") precedes ("a",null), which precedes ("a","b").
 */
package ru.seltevo.bgbilling.common.model;

import java.util.Comparator;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlType;

/**
 * A key with its value; lists of them sort by key, then by value.
 */
@XmlAccessorType( XmlAccessType.FIELD )
@XmlType( name = "keyValue" )
public class KeyValue
    implements Comparable<KeyValue>
{
    /**
     * nullsFirst keeps compareTo from throwing on beans made with the no-argument constructor,
     * whose fields start as null.
     */
    private static final Comparator<KeyValue> ORDER = Comparator.comparing( KeyValue::getKey, Comparator.nullsFirst( Comparator.naturalOrder() ) )
        .thenComparing( KeyValue::getValue, Comparator.nullsFirst( Comparator.naturalOrder() ) );

    private String key;
    private String value;

    public KeyValue()
    {
    }

    public KeyValue( String key, String value )
    {
        this.key = key;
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

    public String getValue()
    {
        return value;
    }

    public void setValue( String value )
    {
        this.value = value;
    }

    @Override
    public int compareTo( KeyValue o )
    {
        return ORDER.compare( this, o );
    }

    @Override
    public String toString()
    {
        return key + "=" + value;
    }
}
