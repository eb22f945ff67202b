package ru.seltevo.common.model;

import java.time.LocalDate;
import java.util.Date;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.common.TimeUtils;

/**
 * A period of days; a null end is open. The Date and LocalDate views are two views of the same
 * two dates, so a value set through one is read through the other.
 */
@XmlAccessorType( XmlAccessType.FIELD )
@XmlType( name = "period" )
public class Period
{
    /**
     * The two Date fields are the only storage. With field access JAXB binds only these fields, so
     * the LocalDate views are never written out.
     */
    private Date dateFrom;
    private Date dateTo;

    public Period()
    {
    }

    public Period( Date dateFrom, Date dateTo )
    {
        this.dateFrom = dateFrom;
        this.dateTo = dateTo;
    }

    /**
     * Goes through the LocalDate setters so the values are stored as Date, like those from the
     * other constructor.
     */
    public Period( LocalDate dateFrom, LocalDate dateTo )
    {
        setLocalDateFrom( dateFrom );
        setLocalDateTo( dateTo );
    }

    public Date getDateFrom()
    {
        return dateFrom;
    }

    public void setDateFrom( Date dateFrom )
    {
        this.dateFrom = dateFrom;
    }

    public Date getDateTo()
    {
        return dateTo;
    }

    public void setDateTo( Date dateTo )
    {
        this.dateTo = dateTo;
    }

    public LocalDate getLocalDateFrom()
    {
        return TimeUtils.convertDateToLocalDate( dateFrom );
    }

    public void setLocalDateFrom( LocalDate dateFrom )
    {
        this.dateFrom = TimeUtils.convertLocalDateToDate( dateFrom );
    }

    public LocalDate getLocalDateTo()
    {
        return TimeUtils.convertDateToLocalDate( dateTo );
    }

    public void setLocalDateTo( LocalDate dateTo )
    {
        this.dateTo = TimeUtils.convertLocalDateToDate( dateTo );
    }

    @Override
    public String toString()
    {
        // Prints the day views, not the Date values, so the time of day never shows, e.g.
        // "2024-03-05 - 2024-04-30".
        return getLocalDateFrom() + " - " + getLocalDateTo();
    }
}
