package in.gov.selteza.dsc.ui;

import javax.swing.JDialog;
import javax.swing.JFrame;

/**
 * @Purpose: Larger view of the help on adding a token, opened by a double click on its tab.
 *
 */
public class HelpAddDialog extends JDialog {
	private static final long serialVersionUID = 1L;

	/**
	 * Shows the help panel in a dialog centred on the screen; the dialog is disposed when closed.
	 */
	public HelpAddDialog(JFrame frame) {
		// Modal and owned by the frame, so the frame accepts no input while the help is open.
		super(frame, "How to add token?", true);
		setSize(600, 400);
		getContentPane().add(new HelpAddPanel());
		// Disposing frees the window, so each double click builds a new dialog.
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		setLocationRelativeTo(null);
		// Modal, so this call returns only after the dialog has been closed.
		setVisible(true);
	}
}
