package ru.seltevo.bgbilling.client.common;

import java.awt.event.ItemEvent;
import java.text.ParseException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.format.ResolverStyle;
import java.time.YearMonth;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Objects;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSpinner;
import javax.swing.JToggleButton;
import javax.swing.SpinnerDateModel;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import ru.seltevo.common.TimeUtils;

/**
 * Кнопка с датой (dd.MM.yyyy). Нажатая, открывает окошко выбора даты. О смене даты сообщает свойством
 * "updateCalendar" (старое и новое значения: Calendar или null). Пустой текст очищает дату, текст,
 * который не разбирается, оставляет её прежней.
 */
public class BGCalendarButton extends JToggleButton
{
	private final DateTimeFormatter format;
	private final boolean monthOnly;
	private final SpinnerDateModel model = new SpinnerDateModel();
	private final JPopupMenu popup = new JPopupMenu();
	private LocalDate date;
	private LocalDate previous;

	public BGCalendarButton()
	{
		this( "dd.MM.uuuu", false );
	}

	/**
	 * monthOnly: the date is always the first day of its month and the picker steps by month.
	 */
	protected BGCalendarButton( String pattern, boolean monthOnly )
	{
		// STRICT resolving with "yyyy" would need an era to resolve a date, so the default pattern
		// uses "uuuu".
		this.format = DateTimeFormatter.ofPattern( pattern ).withResolverStyle( ResolverStyle.STRICT );
		this.monthOnly = monthOnly;
		// The width of a full date is kept while the button is empty.
		super.setText( format.format( LocalDate.of( 2000, 12, 28 ) ) );
		// Fixing the preferred size before clearing the text keeps the button from shrinking while
		// it is empty.
		setPreferredSize( getPreferredSize() );
		super.setText( "" );

		// In month mode the spinner arrows step by month.
		model.setCalendarField( monthOnly ? Calendar.MONTH : Calendar.DAY_OF_MONTH );
		JSpinner spinner = new JSpinner( model );
		// The spinner editor uses SimpleDateFormat, where 'u' is not a year letter, so it is
		// swapped for 'y'.
		spinner.setEditor( new JSpinner.DateEditor( spinner, pattern.replace( 'u', 'y' ) ) );
		JButton ok = new JButton( "OK" );
		ok.addActionListener( e -> {
			try
			{
				spinner.commitEdit();
			}
			catch( ParseException ex )
			{
				// the spinner keeps its last valid value
			}
			// setLocalDate moves the picked date to the first of its month in month mode.
			setLocalDate( TimeUtils.convertDateToLocalDate( model.getDate() ) );
			popup.setVisible( false );
		} );
		JPanel panel = new JPanel();
		panel.add( spinner );
		panel.add( ok );
		popup.add( panel );
		popup.addPopupMenuListener( new PopupMenuListener()
		{
			public void popupMenuWillBecomeVisible( PopupMenuEvent e ) {}
			// The popup can close by a click elsewhere, so the button is untoggled whenever it
			// hides.
			public void popupMenuWillBecomeInvisible( PopupMenuEvent e ) { setSelected( false ); }
			public void popupMenuCanceled( PopupMenuEvent e ) {}
		} );
		addItemListener( e -> {
			if( e.getStateChange() == ItemEvent.SELECTED && !popup.isVisible() )
			{
				// The picker opens on the current date, or on today when the button is empty.
				model.setValue( TimeUtils.convertLocalDateToDate( date != null ? date : LocalDate.now() ) );
				popup.show( this, 0, getHeight() );
			}
		} );
	}

	public void setLocalDate( LocalDate localDate )
	{
		LocalDate value = localDate != null && monthOnly ? localDate.withDayOfMonth( 1 ) : localDate;
		LocalDate old = date;
		// The text is rewritten even when the date is unchanged, so unparsable text typed into
		// setText is replaced by the current date.
		super.setText( value == null ? "" : format.format( value ) );
		// An equal value fires no event and keeps previous as it was.
		if( Objects.equals( old, value ) )
			return;
		previous = old;
		date = value;
		firePropertyChange( "updateCalendar", toCalendar( old ), toCalendar( value ) );
	}

	public LocalDate getLocalDate()
	{
		return date;
	}

	public Calendar getCalendar()
	{
		return toCalendar( date );
	}

	/**
	 * Goes back to the date before the last change; a second call changes nothing.
	 */
	public void undoCalendar()
	{
		LocalDate back = previous;
		setLocalDate( back );
		// setLocalDate has just set previous to the date being left; restoring it makes a second
		// call set the same date again, which changes nothing.
		previous = back;
	}

	@Override
	public void setText( String text )
	{
		String value = text == null ? "" : text.trim();
		try
		{
			// With the default pattern, "31.02.2023" fails under STRICT resolving and keeps the
			// old date.
			setLocalDate( value.isEmpty() ? null : monthOnly ? YearMonth.parse( value, format ).atDay( 1 ) : LocalDate.parse( value, format ) );
		}
		catch( DateTimeParseException e )
		{
			setLocalDate( date );
		}
	}

	private static Calendar toCalendar( LocalDate value )
	{
		if( value == null )
			return null;
		// Calendar months start at 0, so March (3) becomes 2.
		return new GregorianCalendar( value.getYear(), value.getMonthValue() - 1, value.getDayOfMonth() );
	}
}
