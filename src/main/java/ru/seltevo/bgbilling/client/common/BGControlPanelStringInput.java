/*
 * Shows a text field above OK and "Отмена" buttons, with a stretchable strut in the first column
 * that pushes the buttons to the right. OK sends an ActionEvent with command "ok" and this panel
 * as its source to the listener given to setActionListener, then hides the panel. Cancel only
 * hides it. The listener is called with no null check, so it has to be set before OK can be
 * pressed.
 */
package ru.seltevo.bgbilling.client.common;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;

import ru.seltevo.common.function.TryCall;

public class BGControlPanelStringInput extends JPanel {
	private ActionListener actionListener;
	GridBagLayout gridBagLayout1 = new GridBagLayout();
	JTextField text = new JTextField();
	JButton okButton = new JButton();
	JButton canselButton = new JButton();
	Component buttonStrut;
	
	public BGControlPanelStringInput()
	{
		TryCall.call( this::jbInit );
	}

	public void setActionListener(ActionListener al)
	{
		actionListener = al;
	}

	private void jbInit() throws Exception {
		// The strut sits in column 0 with weightx 1, so it takes up the extra width and keeps both
		// buttons at the right edge.
		buttonStrut = Box.createHorizontalStrut(8);
		setMaximumSize(new Dimension(Short.MAX_VALUE, Short.MAX_VALUE));
		setLayout(gridBagLayout1);
		
		// Width 4 is only a floor. The text spans all three columns with horizontal fill, so the
		// layout sets its real width.
		text.setMinimumSize(new Dimension(4, 24));
		text.setPreferredSize(new Dimension(4, 24));
		text.setText("");
		
		okButton.setText("OK");
		okButton.addActionListener(e -> okButton_actionPerformed(e));
		
		canselButton.setText("Отмена");
		canselButton.addActionListener(e -> canselButton_actionPerformed(e));
		
		add(okButton, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
		add(canselButton, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
		add(buttonStrut, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		add(text, new GridBagConstraints(0, 0, 3, 1, 1.0, 0.0,
                                                 GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(
				0, 5, 5, 5), 0, 0));
	}

	public void setValue(String value)
	{
		text.setText(value);
	}

	public String getValue()
	{
		return text.getText();
	}

	void okButton_actionPerformed(ActionEvent e)
	{
		// The listener runs before the panel is hidden, so it can still read getValue().
		actionListener.actionPerformed(new ActionEvent(this, 0, "ok"));
		setVisible(false);
	}

	void canselButton_actionPerformed(ActionEvent e)
	{
		setVisible(false);
	}
}
