/*
 * Declares an empty JPanel subclass that adds no state or behaviour.
 */
package in.gov.selteza.dsc.ui;

import javax.swing.JPanel;

public class WindowsPanel extends JPanel {
	private static final long serialVersionUID = 1L;
}
