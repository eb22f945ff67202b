package ru.seltevo.bgbilling.client.common.field;

import javax.swing.JTextField;

/**
 * Text field of the client forms.
 */
public class BGTextField
	extends JTextField
{
	public BGTextField()
	{
	}

	public BGTextField( int columns )
	{
		// columns sets only the preferred width, not a limit on text length.
		super( columns );
	}
}
