/*
 * Builds the welcome text shown on the home screen: the service name with its version, the
 * configured port, and a note about stopping the service. The version and port come from
 * DSCServiceUI's static fields. Each style is chosen per platform: Windows and macOS get 14-point
 * Serif, and any other system gets 12-point plus a blank line before the greeting. The greeting is
 * set first through the input attributes, and the other runs are then appended at the end of the
 * document in order.
 */
package in.gov.selteza.dsc.ui;

import in.gov.selteza.dsc.util.OSValidator;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

/**
 * @Purpose: For showing the service information.
 *
 */
public class InfoPanel extends JScrollPane {
	private static final long serialVersionUID = 1L;
	private JTextPane pane;

	public InfoPanel() {
		pane = new JTextPane();
		SimpleAttributeSet text1 = new SimpleAttributeSet();
		// OSValidator is checked again for each style; the branches differ only in font size and,
		// for the greeting, in the leading newline.
		if (OSValidator.isWindows() || OSValidator.isMac()) {
			StyleConstants.setBold(text1, true);
			StyleConstants.setFontSize(text1, 14);
			StyleConstants.setFontFamily(text1, "Serif");
			StyleConstants.setItalic(text1, true);
			pane.setCharacterAttributes(text1, true);
			pane.setText("Welcome to ");
		} else {
			StyleConstants.setBold(text1, true);
			StyleConstants.setFontSize(text1, 12);
			StyleConstants.setFontFamily(text1, "Serif");
			StyleConstants.setItalic(text1, true);
			pane.setCharacterAttributes(text1, true);
			pane.setText("\nWelcome to ");
		}
		pane.setEditable(false);

		// Blue bold style for the line with the service name and version.
		SimpleAttributeSet text2 = new SimpleAttributeSet();
		if (OSValidator.isWindows() || OSValidator.isMac()) {
			StyleConstants.setForeground(text2, Color.BLUE);
			StyleConstants.setFontFamily(text2, "Serif");
			StyleConstants.setFontSize(text2, 14);
			StyleConstants.setBold(text2, true);
		} else {
			StyleConstants.setForeground(text2, Color.BLUE);
			StyleConstants.setFontFamily(text2, "Serif");
			StyleConstants.setFontSize(text2, 12);
			StyleConstants.setBold(text2, true);
		}

		SimpleAttributeSet textPlain = new SimpleAttributeSet();
		if (OSValidator.isWindows() || OSValidator.isMac()) {
			StyleConstants.setFontFamily(textPlain, "Serif");
			StyleConstants.setFontSize(textPlain, 14);
		} else {
			StyleConstants.setFontFamily(textPlain, "Serif");
			StyleConstants.setFontSize(textPlain, 12);
		}

		// Red bold style that marks the port number and the NOTE label.
		SimpleAttributeSet textBold = new SimpleAttributeSet();
		if (OSValidator.isWindows() || OSValidator.isMac()) {
			StyleConstants.setFontFamily(textBold, "Serif");
			StyleConstants.setFontSize(textBold, 14);
			StyleConstants.setBold(textBold, true);
			StyleConstants.setForeground(textBold, Color.RED);
		} else {
			StyleConstants.setFontFamily(textBold, "Serif");
			StyleConstants.setFontSize(textBold, 12);
			StyleConstants.setBold(textBold, true);
			StyleConstants.setForeground(textBold, Color.RED);
		}
	
		try {
			Document doc = pane.getStyledDocument();
			doc.insertString(doc.getLength(), "Digital Signer Service "+DSCServiceUI.version+"\n", text2);
			doc.insertString(doc.getLength(), "\nService is configured on port ", textPlain);
			// The port is read once, when the panel is built, so a later change to
			// DSCServiceUI.port shows only in a newly built InfoPanel.
			doc.insertString(doc.getLength(), DSCServiceUI.port, textBold);
			doc.insertString(doc.getLength(), "\n\nNOTE : ", textBold);
			doc.insertString(doc.getLength(), "If you want to stop the Digital Signer Service running on your system then click \"Stop Service\" button.",textPlain);
	
		} catch (BadLocationException e) {
			e.printStackTrace();
		}

		setViewportView(pane);
		setBackground(Color.WHITE);
		setBorder(BorderFactory.createLineBorder(Color.DARK_GRAY, 1));
		setVisible(true);
	}
}
