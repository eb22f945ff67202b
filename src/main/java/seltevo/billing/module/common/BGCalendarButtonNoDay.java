package seltevo.billing.module.common;

import java.time.LocalDate;
import java.util.Calendar;
import java.util.Date;

import ru.seltevo.bgbilling.client.common.BGCalendarButton;
import ru.seltevo.common.TimeUtils;

/**
 * Кнопка с месяцем (MM.yyyy): как BGCalendarButton, но дата всегда первое число месяца.
 */
public class BGCalendarButtonNoDay extends BGCalendarButton
{
	public BGCalendarButtonNoDay()
	{
		super( "MM.uuuu", true );
	}

	/**
	 * null clears.
	 */
	public void setCalendar( Calendar calendar )
	{
		// Calendar.MONTH counts from 0, hence +1. The day is dropped: 15 March 2024 (MONTH 2) is
		// stored as 2024-03-01.
		setLocalDate( calendar == null ? null : LocalDate.of( calendar.get( Calendar.YEAR ), calendar.get( Calendar.MONTH ) + 1, 1 ) );
	}

	/**
	 * The first day of the month, or null.
	 */
	public Date getDate()
	{
		return TimeUtils.convertLocalDateToDate( getLocalDate() );
	}
}
