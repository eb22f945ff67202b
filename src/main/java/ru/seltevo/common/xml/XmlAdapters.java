package ru.seltevo.common.xml;

import java.time.LocalDate;

import org.json.JSONArray;
import org.json.JSONObject;

import jakarta.xml.bind.annotation.adapters.XmlAdapter;

/**
 * JAXB adapters for values that have no binding of their own: they travel as text.
 */
public class XmlAdapters
{
    /**
     * A date as ISO text, yyyy-MM-dd.
     */
    public static class LocalDateAdapter
        extends XmlAdapter<String, LocalDate>
    {
        @Override
        public LocalDate unmarshal( String value )
        {
            // Null and blank text both read as no date, and surrounding spaces are trimmed.
            // Malformed text makes LocalDate.parse throw DateTimeParseException.
            return value == null || value.isBlank() ? null : LocalDate.parse( value.trim() );
        }

        @Override
        public String marshal( LocalDate value )
        {
            // LocalDate.toString gives yyyy-MM-dd for years 0000 to 9999, which parse reads back.
            return value == null ? null : value.toString();
        }
    }

    /**
     * A JSON object as its JSON text.
     */
    public static class JSONObjectAdapter
        extends XmlAdapter<String, JSONObject>
    {
        @Override
        public JSONObject unmarshal( String value )
        {
            // Unlike dates, empty or blank text is not read as null: the JSONObject constructor
            // throws JSONException on it.
            return value == null ? null : new JSONObject( value );
        }

        @Override
        public String marshal( JSONObject value )
        {
            return value == null ? null : value.toString();
        }
    }

    /**
     * A JSON array as its JSON text.
     */
    public static class JSONArrayAdapter
        extends XmlAdapter<String, JSONArray>
    {
        @Override
        public JSONArray unmarshal( String value )
        {
            // Empty or blank text throws JSONException here as well. Only null maps to null.
            return value == null ? null : new JSONArray( value );
        }

        @Override
        public String marshal( JSONArray value )
        {
            return value == null ? null : value.toString();
        }
    }
}
