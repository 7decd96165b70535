/*
 * Shows a fixed nine-step help text for adding a token in a read-only, word-wrapped text area
 * inside a bordered white scroll pane, using the help font from UIConstants.
 */
package in.gov.selteza.dsc.ui;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * @Purpose: Help panel for plugged-in token.
 *
 */
public class HelpAddPanelOld extends JScrollPane {
	private static final long serialVersionUID = 1L;
	private JTextArea textAreaMessage;

	public HelpAddPanelOld() {

		this.textAreaMessage = new JTextArea();
		textAreaMessage.setFont(UIConstants.HELP_TEXT_FONT_1);
		textAreaMessage.setColumns(10);
		// Word-style wrapping breaks long steps at word boundaries to fit the viewport width; the
		// column count of 10 only sets the area's preferred width.
		textAreaMessage.setLineWrap(true);
		textAreaMessage.setWrapStyleWord(true);
		textAreaMessage
				.setText("Step 1: De-register default token. If no token is registered, continue from step 3.\n"
						+ "Step 2: Restart Digital Signer Service.\n"
						+ "Step 3: Click on \"Add New Token\" button.\n"
						+ "Step 4: Enter the valid token name & path.\n"
						+ "Step 5: Click on \"Save\" button.\n"
						+ "Step 6: Password window will be prompt, provide the valid password & click on \"Save\" button.\n"
						+ "Step 7: A pop-up window will appear with plugged-in token(s) list.\n"
						+ "Step 8: If intended token is being display, click on \"Confirm\" button.\n"
						+ "Step 9: Click on \"Ok\" button.");
		textAreaMessage.setEditable(false);
		textAreaMessage.setDisabledTextColor(Color.WHITE);

		setViewportView(textAreaMessage);
		setBackground(Color.WHITE);
		setBorder(BorderFactory.createLineBorder(Color.DARK_GRAY, 1));
		setVisible(true);
	}
}
