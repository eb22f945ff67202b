package ru.seltevo.common;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import ru.seltevo.bgbilling.common.BGException;

/**
 * Small static helpers for strings, lists and the running Java.
 */
public class Utils
{
    /** The lowest Java feature version the billing runs on. */
    private static final int JAVA_VERSION_REQUIRED = 17;

    public static String getOsJavaVersion( boolean full )
    {
        String os = System.getProperty( "os.name" ) + " " + System.getProperty( "os.version" ) + " " + System.getProperty( "os.arch" );
        String java = System.getProperty( "java.version" );
        if( !full ) {
            return "OS: " + os + "; Java: " + java;
        }
        // The full form puts one item per line.
        return "OS: " + os + "\n"
            + "Java: " + java + " (" + System.getProperty( "java.vendor" ) + ")\n"
            + "VM: " + System.getProperty( "java.vm.name" ) + " " + System.getProperty( "java.vm.version" ) + "\n"
            + "Java home: " + System.getProperty( "java.home" );
    }

    /**
     * Memory of this JVM in megabytes: used / total / max.
     */
    public static String memoryStatusShort()
    {
        Runtime runtime = Runtime.getRuntime();
        long mb = 1024 * 1024;
        // Used is total less free. Integer division drops fractions: 512 MB total with 200.5 MB
        // free gives "311/512/max MB".
        return ( runtime.totalMemory() - runtime.freeMemory() ) / mb + "/" + runtime.totalMemory() / mb + "/" + runtime.maxMemory() / mb + " MB";
    }

    /**
     * Refuses a Java older than the billing needs.
     */
    public static void checkJava()
        throws BGException
    {
        // Only the feature number counts, so 17.0.2 gives 17.
        int version = Runtime.version().feature();
        if( version < JAVA_VERSION_REQUIRED ) {
            throw new BGException( "Версия Java " + version + " ниже требуемой " + JAVA_VERSION_REQUIRED );
        }
    }

    /**
     * The non-empty pieces of a text cut at each delimiter, as they are.
     */
    public static List<String> toList( String text, String delimiter )
    {
        List<String> result = new ArrayList<>();
        if( text != null ) {
            // The delimiter is matched literally, so "." or "|" needs no escaping. Empty pieces
            // are dropped and the rest are not trimmed: "a,, b," gives "a" and " b".
            for( String piece : text.split( Pattern.quote( delimiter ) ) ) {
                if( !piece.isEmpty() ) {
                    result.add( piece );
                }
            }
        }
        return result;
    }

    /**
     * The trimmed, non-empty items of a comma list.
     */
    public static List<String> toList( String csv )
    {
        List<String> result = new ArrayList<>();
        for( String piece : toList( csv, "," ) ) {
            if( !piece.isBlank() ) {
                // " a , ,b" gives "a" and "b".
                result.add( piece.trim() );
            }
        }
        return result;
    }

    public static boolean notEmptyString( String value )
    {
        return value != null && !value.isEmpty();
    }

    public static boolean isEmptyString( String value )
    {
        // Null counts as empty.
        return !notEmptyString( value );
    }

    public static boolean notBlankString( String value )
    {
        return value != null && !value.isBlank();
    }

    public static boolean isBlankString( String value )
    {
        // Null counts as blank.
        return !notBlankString( value );
    }

    /**
     * The number in a text, or 0 when the text holds none.
     */
    public static int parseInt( String value )
    {
        try {
            // Surrounding spaces are allowed. Null, "", "4.2" and values beyond int range all give
            // 0, the same as a written 0.
            return Integer.parseInt( value.trim() );
        }
        catch( NullPointerException | NumberFormatException e ) {
            return 0;
        }
    }

    public static <T> List<T> maskNull( List<T> list )
    {
        // The empty list returned here cannot be added to.
        return list != null ? list : Collections.emptyList();
    }

    /**
     * The numbers of a comma list; items that are not numbers are left out.
     */
    public static int[] toIntArray( String csv )
    {
        // "1, x, -2" gives 1 and -2.
        return toList( csv ).stream().filter( s -> s.matches( "-?\\d+" ) ).mapToInt( Integer::parseInt ).toArray();
    }

    /**
     * The numbers joined with commas.
     */
    public static String toString( List<Integer> values )
    {
        // [1, 2] gives "1,2", an empty list gives "", and a null item gives "null".
        return values.stream().map( String::valueOf ).collect( Collectors.joining( "," ) );
    }
}
