/*
 * The same "с … по" period panel, built on BGCalendarButtonNoDay fields and using Calendar and
 * Date values instead of LocalDate. The constructor builds the layout in jbInit, which runs
 * through TryCall. Each field's "updateCalendar" event is re-fired from the panel as "date1" or
 * "date2". getPeriod, the Date getters and the Optional getters all read each field's getDate().
 */
package ru.seltevo.bgbilling.client.common;

import seltevo.billing.module.common.BGCalendarButtonNoDay;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Calendar;
import java.util.Date;
import java.util.Optional;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;

import ru.seltevo.common.function.TryCall;
import ru.seltevo.common.model.Period;

/**
 * Панель выбора периода даты.
 */
public class BGControlPanelPeriodNoDay extends JPanel{

	private BGCalendarButtonNoDay dateTextField1 = new BGCalendarButtonNoDay();

	private BGCalendarButtonNoDay dateTextField2 = new BGCalendarButtonNoDay();

	public BGControlPanelPeriodNoDay()
	{
		// jbInit declares a checked exception, so it is run through TryCall instead of being
		// called directly.
		TryCall.call(this::jbInit);
	}

	private void jbInit()
		throws Exception
	{

		setLayout(new GridBagLayout());

		// The layout uses fixed columns 0..3. Only the last field also gets a right inset of 5.
		add(new JLabel("с"),	new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0 ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 0, 0), 0, 0));
		add(dateTextField1,	new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0 ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 0, 0), 0, 0));
		add(new JLabel("по"),	new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0 ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 0, 0), 0, 0));
		add(dateTextField2,	new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0 ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 0, 5), 0, 0));

		dateTextField1.addPropertyChangeListener( e->{
			if( e.getPropertyName().equals( "updateCalendar" ) ){
				firePropertyChange( "date1", e.getOldValue(), e.getNewValue() );
			}
		});
		
		dateTextField2.addPropertyChangeListener( e -> {
			if( e.getPropertyName().equals( "updateCalendar" ) ){
				firePropertyChange( "date2", e.getOldValue(), e.getNewValue() );
			}
		});
	}

	public void setDateCalendar1(Calendar dateCalendar1)
	{
		dateTextField1.setCalendar( dateCalendar1 );
	}

    public void undoDateCalendar1() {
        dateTextField1.undoCalendar();
    }

	public Date getDateFrom()
	{
		return dateTextField1.getDate();
	}

	public Optional<Date> optDateFrom()
	{
		// The Optional is empty when the field holds no date.
		return Optional.ofNullable(dateTextField1.getDate());
	}
	
	public void setDateCalendar2(Calendar dateCalendar2)
	{
		dateTextField2.setCalendar( dateCalendar2 );
	}

    public void undoDateCalendar2() {
        dateTextField2.undoCalendar();
    }

	public Date getDateTo()
	{
		return dateTextField2.getDate();
	}

	public Optional<Date> optDateTo()
	{
		return Optional.ofNullable(dateTextField2.getDate());
	}
	
	public void setDateString1(String dateString1) {
		dateTextField1.setText(dateString1);
	}

	public String getDateString1( ) {
		return dateTextField1.getText().trim();
	}

	public void setDateString2(String dateString2) {
		dateTextField2.setText(dateString2);
	}

	public String getDateString2( ) {
		return dateTextField2.getText().trim();
	}

	public Period getPeriod()
	{
		// Either bound of the period can be null when its field holds no date.
		return new Period( dateTextField1.getDate(), dateTextField2.getDate() );
	}

    @Override
    public void setBorder(Border border) {
        super.setBorder(border);
    }

    public void reset() {
		// Setting a null Calendar clears the field.
		dateTextField1.setCalendar(null);
		dateTextField2.setCalendar(null);
	}

	@Override
	public void setEnabled(boolean enabled)
	{
		dateTextField1.setEnabled( enabled );
		// The fields are switched before the panel's own enabled flag.
		dateTextField2.setEnabled( enabled );

		super.setEnabled(enabled);
	}
	
}
