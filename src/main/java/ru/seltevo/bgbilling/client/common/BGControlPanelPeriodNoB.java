/*
 * Shows a "from – to" date pair as two BGCalendarButton fields, with an optional leading "с"
 * label. Values go in and out through parallel LocalDate, Date, Calendar and text accessors, and
 * each accessor touches only one of the two fields. A field's "updateCalendar" event is re-fired
 * from the panel as "date1" or "date2", and a field's selection change is re-fired as
 * "showCalendar", so callers can listen on the panel alone. Enabling, naming and focus listeners
 * are passed on to both fields.
 */
package ru.seltevo.bgbilling.client.common;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.FocusListener;
import java.time.LocalDate;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;

import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.model.Period;

/**
 * Панель выбора периода даты.
 */
public class BGControlPanelPeriodNoB extends JPanel{
    public BGControlPanelPeriodNoB() {
        // The no-argument form shows the leading "с" label.
        this( true );

    }

    public BGControlPanelPeriodNoB(boolean showWith) {

        // gridx is incremented after each add, so that without the label the first field takes
        // column 0. For example, showWith=true uses columns 0..3, and false uses 0..2.
        int gridx = 0;

        setLayout( new GridBagLayout() );

        if( showWith )
            add( new JLabel( "с" ), new GridBagConstraints( gridx++, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 0, 0, 0, 5 ), 0, 0 ) );
        // The fields are declared at the end of the class, but instance initializers run before
        // this constructor body, so both are already non-null here.
        add( dateTextField1, new GridBagConstraints( gridx++, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 0, 0, 0, 0 ), 0, 0 ) );
        add( new JLabel( "по" ), new GridBagConstraints( gridx++, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 0, 5, 0, 0 ), 0, 0 ) );
        add( dateTextField2, new GridBagConstraints( gridx++, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 0, 5, 0, 0 ), 0, 0 ) );

        // Only "updateCalendar" events are forwarded, with their old and new values unchanged.
        // Other property changes on the field do not reach the panel's listeners.
        dateTextField1.addPropertyChangeListener( e->{
            if( e.getPropertyName().equals( "updateCalendar" ) ){
                firePropertyChange( "date1", e.getOldValue(), e.getNewValue() );
            }
        });

        // Old and new values are a boolean and its negation, so they always differ and the event
        // fires on every change notification, even if the selection did not actually flip.
        dateTextField1.addChangeListener( e ->
                firePropertyChange( "showCalendar", !dateTextField1.isSelected(), dateTextField1.isSelected() ) );

        dateTextField2.addPropertyChangeListener( e -> {
            if( e.getPropertyName().equals( "updateCalendar" ) ){
                firePropertyChange( "date2", e.getOldValue(), e.getNewValue() );
            }
        });

        dateTextField2.addChangeListener( e ->
            firePropertyChange( "showCalendar", !dateTextField2.isSelected(), dateTextField2.isSelected() ) );
    }

    public void setLocalDateFrom(LocalDate localDate) {
        dateTextField1.setLocalDate( localDate );
    }

    public void setDateFrom( Date date ) {
        dateTextField1.setLocalDate( TimeUtils.convertDateToLocalDate( date ) );
    }

	public void setDateCalendar1(Calendar dateCalendar1)
	{
        // A null Calendar clears the field.
        dateTextField1.setLocalDate( dateCalendar1 != null ? TimeUtils.convertDateToLocalDate( dateCalendar1.getTime() ) : null );
	}

    public void undoDateCalendar1() {
        dateTextField1.undoCalendar();
    }

    /**
     * Both bounds are read through the Date getters, which convert each field's Calendar.
     */
    public Period getPeriod() {
        Period period = new Period();
        period.setDateFrom( getDateFrom() );
        period.setDateTo( getDateTo() );

        return period;
    }

    public void setPeriod(Period period) {
        // A null period clears both fields, the same as reset().
        if (period != null) {
            setLocalDateFrom( period.getLocalDateFrom() );
            setLocalDateTo( period.getLocalDateTo() );
        } else {
            setLocalDateFrom( null );
            setLocalDateTo( null );
        }
    }

	public Calendar getDateCalendar1()
	{
		return dateTextField1.getCalendar();
	}

    public void setLocalDateTo( LocalDate localDate ) {
        dateTextField2.setLocalDate( localDate );
    }
    public void setDateTo( Date date ) {
        dateTextField2.setLocalDate( TimeUtils.convertDateToLocalDate( date ) );
    }

	public void setDateCalendar2(Calendar dateCalendar2)
	{
        dateTextField2.setLocalDate( dateCalendar2 != null ? TimeUtils.convertDateToLocalDate( dateCalendar2.getTime() ) : null );
	}

    public void undoDateCalendar2() {
        dateTextField2.undoCalendar();
    }

	public Calendar getDateCalendar2()
	{
		return dateTextField2.getCalendar();
	}

    public void setDateString1(String dateString1) {
        dateTextField1.setText(dateString1);
    }

    public String getDateString1() {
        // Leading and trailing spaces are dropped.
        return dateTextField1.getText().trim();
    }

    public void setDateString2(String dateString2) {
        dateTextField2.setText(dateString2);
    }

    public String getDateString2() {
        return dateTextField2.getText().trim();
    }

    @Override
    public void setBorder(Border border) {
        super.setBorder(border);
    }

    public void reset() {
		dateTextField1.setLocalDate( null );
		dateTextField2.setLocalDate( null );
	}

	@Override
	public void setEnabled(boolean enabled)
	{
		// The fields are switched before the panel's own enabled flag.
		dateTextField1.setEnabled( enabled );
		dateTextField2.setEnabled( enabled );
		super.setEnabled( enabled );
	}

	/**
	 * This changes only the first field. The panel's own enabled state is left as it is.
	 */
	public void setFromEnabled( boolean enabled )
	{
		dateTextField1.setEnabled( enabled );
	}
	
	public void setToEnabled( boolean enabled )
	{
		dateTextField2.setEnabled( enabled );
	}

	public Date getDateFrom()
	{
		return TimeUtils.convertCalendarToDate( dateTextField1.getCalendar() );
	}

	public Date getDateTo()
	{
		return TimeUtils.convertCalendarToDate( dateTextField2.getCalendar() );
	}

    public LocalDate getLocalDateFrom()
    {
        return dateTextField1.getLocalDate();
    }

	@Override
	public synchronized void addFocusListener(FocusListener l)
	{
		// The listener is not registered on the panel itself, so focus events come with one of the
		// fields as their source.
		dateTextField1.addFocusListener( l );
		dateTextField2.addFocusListener( l );
	}

    public LocalDate getLocalDateTo()
    {
        return dateTextField2.getLocalDate();
    }

	@Override
	public void setName(String name)
	{
		// Both fields get the same name as the panel.
		super.setName( name );
		dateTextField1.setName( name );
		dateTextField2.setName( name );
	}

	public void showErrorToolTipFrom( String errorMessage ) {
        // The error tooltip is anchored at the first field. showErrorToolTipTo uses the second.
        BGToolTip.showErrorMessage( dateTextField1, errorMessage );
    }

    public void showErrorToolTipTo( String errorMessage ) {
        BGToolTip.showErrorMessage( dateTextField2, errorMessage );
    }

    /**
     * The field is protected, so subclasses can reach both fields directly.
     */
    protected BGCalendarButton dateTextField1 = new BGCalendarButton();

    protected BGCalendarButton dateTextField2 = new BGCalendarButton();
}
