package ru.seltevo.common.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * A map that a web service can return: JAXB binds no Map of lists, so the map travels as entries,
 * each with its key and its value or, for a list value, the list's items.
 */
@XmlAccessorType( XmlAccessType.FIELD )
@XmlType( name = "mapHolder" )
public class MapHolder<K, V>
{
    @XmlAccessorType( XmlAccessType.FIELD )
    @XmlType( name = "mapHolderEntry" )
    public static class Entry
    {
        private Object key;
        /**
         * This marks a Collection value, so a list of one item stays distinct from a plain value.
         */
        private boolean list;
        @XmlElement( name = "value" )
        private List<Object> values = new ArrayList<>();
    }

    @XmlElement( name = "entry" )
    private List<Entry> entries = new ArrayList<>();

    public MapHolder()
    {
    }

    public MapHolder( Map<K, V> map )
    {
        map.forEach( ( key, value ) -> {
            Entry entry = new Entry();
            entry.key = key;
            entry.list = value instanceof Collection;
            if( entry.list ) {
                // Any Collection, a Set included, comes back from getMap as an ArrayList.
                entry.values.addAll( (Collection<?>)value );
            }
            else {
                // A null value is stored as a single null item.
                entry.values.add( value );
            }
            entries.add( entry );
        } );
    }

    @SuppressWarnings( "unchecked" )
    public Map<K, V> getMap()
    {
        Map<K, V> map = new LinkedHashMap<>();
        for( Entry entry : entries ) {
            // A plain entry with no items reads back as null. The LinkedHashMap keeps the entries
            // in their stored order.
            Object value = entry.list ? new ArrayList<>( entry.values ) : ( entry.values.isEmpty() ? null : entry.values.get( 0 ) );
            // The casts are unchecked, so a key or value of the wrong type fails only where the
            // map is used.
            map.put( (K)entry.key, (V)value );
        }
        return map;
    }
}
