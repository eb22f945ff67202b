/*
 * Restricts a text field to an optional minus sign and up to ten digits, with a value not above
 * maxValue. The document filter sends every insert and remove through its replace. That method
 * builds the text as it would look after the edit and applies the edit only if accepts approves
 * it. Refused edits are dropped silently.
 */
package ru.seltevo.bgbilling.client.common.field;

import javax.swing.JTextField;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 * Text field that takes an integer only, not above the value given by setMaxValue; any other
 * input is refused.
 */
public class BGIntTextField
	extends JTextField
{
	private int maxValue = Integer.MAX_VALUE;

	public BGIntTextField( int value )
	{
		( (AbstractDocument)getDocument() ).setDocumentFilter( new DocumentFilter()
		{
			@Override
			public void insertString( FilterBypass fb, int offset, String string, AttributeSet attr )
				throws BadLocationException
			{
				replace( fb, offset, 0, string, attr );
			}

			@Override
			public void remove( FilterBypass fb, int offset, int length )
				throws BadLocationException
			{
				replace( fb, offset, length, "", null );
			}

			@Override
			public void replace( FilterBypass fb, int offset, int length, String text, AttributeSet attrs )
				throws BadLocationException
			{
				StringBuilder sb = new StringBuilder( fb.getDocument().getText( 0, fb.getDocument().getLength() ) );
				sb.replace( offset, offset + length, text == null ? "" : text );
				if( accepts( sb.toString() ) )
				{
					fb.replace( offset, length, text, attrs );
				}
			}
		} );
		setValue( value );
	}

	private boolean accepts( String text )
	{
		// The text is parsed as a long so that ten digits cannot overflow: "9999999999" matches
		// the pattern and is refused by the comparison. An empty text or a lone "-" is accepted,
		// so the field can be cleared or a negative number started.
		return text.matches( "-?\\d{0,10}" ) && ( text.replace( "-", "" ).isEmpty() || Long.parseLong( text ) <= maxValue );
	}

	/**
	 * The new limit applies only to later edits; the current text is not checked again.
	 */
	public void setMaxValue( int maxValue )
	{
		this.maxValue = maxValue;
	}

	public void setValue( int value )
	{
		setText( String.valueOf( value ) );
	}
}
