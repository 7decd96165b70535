/*
 * Shows the certificates read from a token in a table and asks the user to confirm or reject them.
 * The constructor builds the dialog, centres it on the screen and shows it modally, so the
 * constructor returns only after the user closes the dialog. The answer is left in CONFIRM_ADD,
 * which the creator reads after the constructor returns.
 */
package in.gov.selteza.dsc.ui;

import in.gov.selteza.dsc.xml.response.CertListResponse;

import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

public class CertListDialog extends JDialog {

	private static final long serialVersionUID = 1L;
	
	private JButton confirmBtn;
	private JButton rejectBtn;
	private JLabel msgLabel;
	
	/**
	 * Stays false unless Confirm is pressed, so Reject or closing the window both count as
	 * declining; it is package-visible so the creating panel can read it.
	 */
	boolean CONFIRM_ADD = false;
	
	public CertListDialog(JFrame frame, List<CertListResponse.CertificateDetails> certList) {
		// The third argument makes the dialog modal; that modality is what blocks setVisible(true)
		// at the end of the constructor.
		super(frame, "Certificate List(s)", true);
		setSize(700, 455);
		
		msgLabel = new JLabel("<html>* If intended certificate is being displayed over here, then Click \"Confirm\" button to continue otherwise"
				+ "<br/>click \"Reject\" button and try again.</html>");
		msgLabel.setForeground(Color.RED);
		
		confirmBtn = new JButton("Confirm");
        confirmBtn.setBackground(UIConstants.BUTTON_2);
        confirmBtn.setFont(UIConstants.BUTTON_FONT_1);
        confirmBtn.setForeground(new Color(255,255,255));
        confirmBtn.setContentAreaFilled(false);
        confirmBtn.setCursor(new Cursor(Cursor.HAND_CURSOR));
        confirmBtn.setOpaque(true);
        confirmBtn.addMouseListener(new MouseAdapter() {
        	public void mouseEntered(MouseEvent me){
        		confirmBtn.setBackground(UIConstants.BUTTON_2_HOVER);	
        		
			}
			public void mouseExited(MouseEvent e) {
				confirmBtn.setBackground(UIConstants.BUTTON_2);
			}
		});
        confirmBtn.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				// Set before dispose(), so the value is already in place when the blocked
				// setVisible call returns to the creator.
				CONFIRM_ADD = true;
				dispose();
			}
		});
        
        rejectBtn = new JButton("Reject");
        rejectBtn.setBackground(UIConstants.BUTTON_2);
        rejectBtn.setFont(UIConstants.BUTTON_FONT_1);
        rejectBtn.setForeground(new Color(255,255,255));
        rejectBtn.setContentAreaFilled(false);
        rejectBtn.setCursor(new Cursor(Cursor.HAND_CURSOR));
        rejectBtn.setOpaque(true);
        rejectBtn.addMouseListener(new MouseAdapter() {
        	public void mouseEntered(MouseEvent me){
        		rejectBtn.setBackground(UIConstants.BUTTON_2_HOVER);	
        		
			}
			public void mouseExited(MouseEvent e) {
				rejectBtn.setBackground(UIConstants.BUTTON_2);
			}
		});
        rejectBtn.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				CONFIRM_ADD = false;
				dispose();
			}
		});
                
        Vector<String> header = new Vector<String>();
		header.add("Serial Number");
		header.add("Expiry Date");
		header.add("Issued To");
		header.add("Issued By");
		Vector<Vector<String>> rows = new Vector<Vector<String>>();
		
		for(CertListResponse.CertificateDetails cert: certList) {
			Vector<String> row = new Vector<String>();
			// The serial number is shown in hexadecimal (radix 16); for example, 255 appears as
			// "ff".
			row.add(cert.getSerialNumber().toString(16));
			row.add(cert.getNotAfter());
			row.add(cert.getIssuedTo());
			row.add(cert.getIssuedBy());
			rows.add(row);
		}
		
		JTable table = new JTable(rows, header);
		table.getTableHeader().setFont(UIConstants.TABLE_HEADER_FONT);
		table.getTableHeader().setForeground(Color.BLACK);
		table.setBackground(Color.WHITE);
		table.getTableHeader().setBackground(new Color(0,89,179));
		// A tall fixed row height leaves room for long issuer and subject text to span several
		// lines.
		table.setRowHeight(100);
		table.setFont(UIConstants.TABLE_FONT);
		resizeColumnWidth(table);
		
		JScrollPane tableSP =new JScrollPane(table);
				
		Container c = getContentPane();
		// Absolute positions: table on top, warning text beneath it, and the two buttons side by
		// side, all within the 700x455 window.
		tableSP.setBounds(5, 0, 690, 340);
		msgLabel.setBounds(5, 340, 690, 30);
		confirmBtn.setBounds(220, 375, 120, 30);
		rejectBtn.setBounds(360, 375, 120, 30);
		
		c.setLayout(null);
		c.add(tableSP);
		c.add(msgLabel);
		c.add(confirmBtn);
		c.add(rejectBtn);
		c.setSize(300, 200);
		
		Toolkit toolkit =  Toolkit.getDefaultToolkit();
		Dimension screenSize = toolkit.getScreenSize();
		
		// Centres the dialog: on a 1920x1080 screen, x = (1920-700)/2 = 610 and y = (1080-455)/2 =
		// 312.
		int x = (screenSize.width - getWidth() ) / 2;
		int y = (screenSize.height - getHeight()) / 2;
		
		setLocation(x, y);
		setResizable(false);
		// Blocks here until Confirm or Reject disposes the dialog, so any statement after this
		// line runs only once the dialog has closed.
		setVisible(true);
		setBackground(Color.RED);
	}
	
	/**
	 * Installs a fresh WordWrapCellRenderer on every column; the column widths themselves are left
	 * unchanged.
	 */
	public void resizeColumnWidth(JTable table) {
	    for(int i=0; i< table.getColumnCount(); i++){
	        table.getColumnModel().getColumn(i).setCellRenderer(new WordWrapCellRenderer());
	    }
	}

}
