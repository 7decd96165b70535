/*
 * Builds a read-only, scrollable page of numbered instructions for adding a plugged-in token,
 * using three character styles that all share 14-point Serif. The constructor puts the first step
 * label into the text pane, then appends each later run of text at the end of the document, so the
 * runs show in call order. Step labels are blue italic, body text is plain, and quoted button
 * names are bold.
 */
package in.gov.selteza.dsc.ui;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

/**
 * @Purpose: Help panel for plugged-in token.
 *
 */
public class HelpAddPanel extends JScrollPane {
	private static final long serialVersionUID = 1L;
	/**
	 * The text pane that holds the styled instructions. It is created and filled only in the
	 * constructor and then becomes the viewport view.
	 */
	private JTextPane pane;

	public HelpAddPanel() {
		pane = new JTextPane();
		SimpleAttributeSet step = new SimpleAttributeSet();
		StyleConstants.setFontSize(step, 14);
		StyleConstants.setFontFamily(step, "Serif");
		StyleConstants.setItalic(step, true);
		StyleConstants.setForeground(step, Color.BLUE);
		// With replace set to true on an empty pane, this sets the input attributes, so the "Step
		// 1: " text set next takes the blue italic step style.
		pane.setCharacterAttributes(step, true);
		pane.setText("Step 1: ");
		// This turns off editing for the user only; the insertString calls below still change the
		// document.
		pane.setEditable(false);

		SimpleAttributeSet text = new SimpleAttributeSet();
		StyleConstants.setFontFamily(text, "Serif");
		StyleConstants.setFontSize(text, 14);
		
		SimpleAttributeSet textBold = new SimpleAttributeSet();
		StyleConstants.setFontFamily(textBold, "Serif");
		StyleConstants.setFontSize(textBold, 14);
		StyleConstants.setBold(textBold, true);
	
		try {
			// Each insert uses doc.getLength() as its offset, so it appends at the current end.
			// This keeps the runs in order and makes the offset valid for each call.
			Document doc = pane.getStyledDocument();
			doc.insertString(doc.getLength(), "Install device/token driver.\n", text);
			doc.insertString(doc.getLength(), "Step 2: ", step);
			doc.insertString(doc.getLength(), "Plug-in token.\n", text);
			doc.insertString(doc.getLength(), "Step 3: ", step);
			doc.insertString(doc.getLength(), "Click ", text);
			doc.insertString(doc.getLength(), "\"Add New Token\"", textBold);
			doc.insertString(doc.getLength(), " button.\n", text);
			doc.insertString(doc.getLength(), "Step 4: ", step);
			doc.insertString(doc.getLength(), "Enter the valid token name (must contain vendor name) & path. Click", text);
			doc.insertString(doc.getLength(), "\"Save\"", textBold);
			doc.insertString(doc.getLength(), " button.\n", text);
			doc.insertString(doc.getLength(), "Step 5: ", step);
			doc.insertString(doc.getLength(), "Password window will be prompted, enter the valid password & click ", text);
			doc.insertString(doc.getLength(), "\"Save\"", textBold);
			doc.insertString(doc.getLength(), " button.\n", text);
			doc.insertString(doc.getLength(), "Step 6: ", step);
			doc.insertString(doc.getLength(), "A pop-up window containing plugged-in token(s) list will appear .\n", text);
			doc.insertString(doc.getLength(), "Step 7: ", step);
			doc.insertString(doc.getLength(), "If intended token is being displayed, click ", text);
			doc.insertString(doc.getLength(), "\"Confirm\"", textBold);
			doc.insertString(doc.getLength(), " button to continue.\n", text);
			doc.insertString(doc.getLength(), "Step 8: ", step);
			doc.insertString(doc.getLength(), "A confirmation message will appear. ", text);
			doc.insertString(doc.getLength(), "\"Token added successfully.\"", textBold);
			doc.insertString(doc.getLength(), " Click ", text);
			doc.insertString(doc.getLength(), "\"Ok\"", textBold);
			doc.insertString(doc.getLength(), " button to continue.\n", text);
			doc.insertString(doc.getLength(), "Step 9: ", step);
			doc.insertString(doc.getLength(), "To register this token as default token, click ", text);
			doc.insertString(doc.getLength(), "\"Yes\"", textBold);
			doc.insertString(doc.getLength(), " button otherwise click ", text);
			doc.insertString(doc.getLength(), "\"No\"", textBold);
			doc.insertString(doc.getLength(), " button.\n", text);
		} catch (BadLocationException e) {
			e.printStackTrace();
		}

		// The pane becomes the scroll pane's view, so text longer than the visible area scrolls
		// instead of being cut off.
		setViewportView(pane);
		setBackground(Color.WHITE);
		setBorder(BorderFactory.createLineBorder(Color.DARK_GRAY, 1));
		setVisible(true);
	}
}
