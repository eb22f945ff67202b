package ru.seltevo.common;

import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Calendar;
import java.util.Date;

/**
 * Conversions between the date types and comparisons of dates by day. A null converts to null.
 */
public class TimeUtils
{
    public static LocalDate convertDateToLocalDate( Date date )
    {
        if( date == null ) {
            return null;
        }
        // java.sql.Date does not support toInstant, so its day is taken directly.
        if( date instanceof java.sql.Date sqlDate ) {
            return sqlDate.toLocalDate();
        }
        return date.toInstant().atZone( ZoneId.systemDefault() ).toLocalDate();
    }

    public static Date convertLocalDateToDate( LocalDate date )
    {
        // The result is midnight of the day in the system default zone, which the reverse
        // conversion turns back into the same day.
        return date == null ? null : Date.from( date.atStartOfDay( ZoneId.systemDefault() ).toInstant() );
    }

    public static Date convertCalendarToDate( Calendar calendar )
    {
        return calendar == null ? null : calendar.getTime();
    }

    /**
     * Whether the day of the first date comes before the day of the second; false if either is null.
     */
    public static boolean dateBefore( Date date, Date other )
    {
        // Only days count: two times on the same day are not before each other.
        return date != null && other != null && convertDateToLocalDate( date ).isBefore( convertDateToLocalDate( other ) );
    }

    /**
     * Whether the day of the date lies within the days from and to, both included; a null bound is open.
     */
    public static boolean dateInRange( Date date, Date from, Date to )
    {
        LocalDate day = convertDateToLocalDate( date );
        return day != null
            && ( from == null || !day.isBefore( convertDateToLocalDate( from ) ) )
            && ( to == null || !day.isAfter( convertDateToLocalDate( to ) ) );
    }

    public static Date getPrevDay( Date date )
    {
        // The time of day is dropped, so the result is the start of the previous day.
        return date == null ? null : convertLocalDateToDate( convertDateToLocalDate( date ).minusDays( 1 ) );
    }

    public static LocalDateTime convertTimestampToLocalDateTime( Timestamp timestamp )
    {
        return timestamp == null ? null : timestamp.toLocalDateTime();
    }

    public static Timestamp convertLocalDateTimeToTimestamp( LocalDateTime dateTime )
    {
        // Timestamp.valueOf reads the date-time as the JVM's local time.
        return dateTime == null ? null : Timestamp.valueOf( dateTime );
    }

    public static java.sql.Date convertLocalDateToSqlDate( LocalDate date )
    {
        return date == null ? null : java.sql.Date.valueOf( date );
    }
}
