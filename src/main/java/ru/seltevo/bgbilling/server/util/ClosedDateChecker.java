package ru.seltevo.bgbilling.server.util;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.Objects;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.Utils;

/**
 * The closed period: the days up to and including the date of the kernel setting
 * {@value #CLOSED_PERIOD_DATE} (yyyy-MM-dd). Records may not be changed or deleted inside it.
 */
public class ClosedDateChecker
{
    public static final String CLOSED_PERIOD_DATE = "closed.period.date";

    /**
     * The closed date, null when it is not set (nothing to check); the same for every action,
     * module and user.
     */
    public static Calendar getClosePeriodDateIfChecking( String action, int moduleId, int userId )
        throws BGException
    {
        String value = Setup.getSetup().get( CLOSED_PERIOD_DATE );
        if( Utils.isBlankString( value ) ) {
            return null;
        }
        try {
            Calendar closed = Calendar.getInstance();
            // The value is trimmed and must be in ISO form; the result is the start of that day in
            // the system time zone.
            closed.setTime( TimeUtils.convertLocalDateToDate( LocalDate.parse( value.trim() ) ) );
            return closed;
        }
        catch( DateTimeParseException e ) {
            throw new BGMessageException( "Неверная дата закрытого периода: " + value );
        }
    }

    /**
     * Refuses a change of a period when a changed date, old or new value, lies in the closed
     * period; a null date (the old dates of a new record, an open end) is none.
     */
    public static void checkDatesForUpdate( Calendar closed, Date oldFrom, Date oldTo, Date newFrom, Date newTo )
        throws BGMessageException
    {
        // Each pair holds the old and new value of one end; dates are compared by day, so changing
        // only the time is no change.
        for( Date[] change : new Date[][] { { oldFrom, newFrom }, { oldTo, newTo } } ) {
            // Both sides are checked, so moving a date into the closed period and moving one out
            // of it are both refused. An end left unchanged inside it is allowed, and so is a null
            // that stays null.
            if( !Objects.equals( TimeUtils.convertDateToLocalDate( change[0] ), TimeUtils.convertDateToLocalDate( change[1] ) )
                && ( inClosed( closed, change[0] ) || inClosed( closed, change[1] ) ) ) {
                throw refusal( "Изменение", closed );
            }
        }
    }

    /**
     * Null calendars are passed on as null dates.
     */
    public static void checkDatesForUpdate( Calendar closed, Calendar oldFrom, Calendar oldTo, Calendar newFrom, Calendar newTo )
        throws BGMessageException
    {
        checkDatesForUpdate( closed, TimeUtils.convertCalendarToDate( oldFrom ), TimeUtils.convertCalendarToDate( oldTo ),
            TimeUtils.convertCalendarToDate( newFrom ), TimeUtils.convertCalendarToDate( newTo ) );
    }

    /**
     * Refuses a change of the whole span from..to when it starts in the closed period (an open
     * start does).
     */
    public static void checkDatesForUpdate( Calendar closed, Date from, Date to )
        throws BGMessageException
    {
        if( from == null || inClosed( closed, from ) ) {
            throw refusal( "Изменение", closed );
        }
    }

    /**
     * Refuses to delete a record that starts in the closed period (an open start does).
     */
    public static void checkDatesForDelete( Calendar closed, Date from )
        throws BGMessageException
    {
        if( from == null || inClosed( closed, from ) ) {
            throw refusal( "Удаление", closed );
        }
    }

    public static void checkDatesForDelete( Calendar closed, Calendar from )
        throws BGMessageException
    {
        checkDatesForDelete( closed, TimeUtils.convertCalendarToDate( from ) );
    }

    /**
     * This is true for every day up to and including the closed day: closed on the 31st, the 31st
     * is inside and the next day is not.
     */
    private static boolean inClosed( Calendar closed, Date date )
    {
        return date != null && !TimeUtils.dateBefore( closed.getTime(), date );
    }

    private static BGMessageException refusal( String what, Calendar closed )
    {
        // The day is shown as dd.MM.yyyy.
        return new BGMessageException( what + " в закрытом периоде запрещено (период закрыт по "
            + TimeUtils.convertDateToLocalDate( closed.getTime() ).format( DateTimeFormatter.ofPattern( "dd.MM.yyyy" ) ) + ")." );
    }
}
