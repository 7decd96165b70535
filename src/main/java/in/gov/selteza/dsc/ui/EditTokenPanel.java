/*
 * A bordered panel with absolute bounds for choosing a stored token from a combo box and entering
 * a token name. Tokens come from FileOperation.readTokens(true) and are also stored in the public
 * static tokenList, so each new panel replaces the array other classes see. The panel is itself
 * the listener for the Save button's hover colours and clicks and for combo selection changes.
 */
package in.gov.selteza.dsc.ui;

import in.gov.selteza.dsc.util.FileOperation;
import in.gov.selteza.dsc.util.TokenProp;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class EditTokenPanel extends JPanel implements ActionListener,MouseListener,ItemListener {

	private static final long serialVersionUID = 1L;

	private static final Logger logger = LogManager.getLogger(EditTokenPanel.class);
	
	private FileOperation fileOperation = FileOperation.getInstance();

	private JLabel comboLabel;
	private JLabel tokenNameLabel;

	private JTextField tokenName;
	private JComboBox<TokenProp> tokenCombo;

	private JButton saveBtn; 

	/**
	 * This is public and static, and it is reassigned each time a panel initialises its
	 * components.
	 */
	public static TokenProp[] tokenList = null;
	
	public EditTokenPanel() {
		initComponents();
	}

	public void initComponents(){

		tokenCombo = new JComboBox<TokenProp>();

		// One array backs both the combo model and the static field, so both reflect the same
		// read.
		tokenList = fileOperation.readTokens(true);

		tokenCombo = new JComboBox<TokenProp>(new CustomComboBoxModel(tokenList));
		tokenCombo.addItemListener(this);

		comboLabel = new JLabel();
		tokenNameLabel = new JLabel("Token Name");

		tokenName = new JTextField();
		tokenName.setVisible(true);
		saveBtn = new JButton();

		/** Configure all textfields */
		tokenName.setFont(UIConstants.TEXT_FONT_2);
		tokenName.setToolTipText("Token name should include the actual token name.");

		comboLabel.setText("Choose Token");
		comboLabel.setFont(UIConstants.TEXT_FONT_1);
		
		tokenNameLabel.setFont(UIConstants.TEXT_FONT_1);

		saveBtn.setText("Save");
		saveBtn.setBackground(UIConstants.BUTTON_1);
		saveBtn.setFont(UIConstants.BUTTON_FONT_1);
		saveBtn.setForeground(Color.BLACK);
		saveBtn.setContentAreaFilled(false);
		saveBtn.setCursor(new Cursor(Cursor.HAND_CURSOR));
		saveBtn.setOpaque(true);
		saveBtn.setVisible(true);

		saveBtn.addMouseListener(this);
		saveBtn.addActionListener(this);

		// Labels sit at x 20 and inputs start at x 120. The name field spans to x 450, inside the
		// 460-wide area the main window gives its content panels.
		comboLabel.setBounds(20, 10, 110, 25);
		tokenCombo.setBounds(120, 10, 200, 25);
		
		tokenNameLabel.setBounds(20, 40, 110, 25);
		tokenName.setBounds(120, 40, 330, 25);

		saveBtn.setBounds(110, 90, 120, 30);

		add(comboLabel);
		add(tokenName);
		add(tokenCombo);
		add(tokenNameLabel);
		add(saveBtn);

		setBackground(Color.WHITE);
		setBorder(BorderFactory.createLineBorder(Color.DARK_GRAY, 1));
		// Children are added before the layout is set to null. Because each child has explicit
		// bounds, the null layout keeps them at those positions.
		setLayout(null);
		setVisible(true);
	}

	@Override
	public void mouseClicked(MouseEvent e) {}

	@Override
	public void mousePressed(MouseEvent e) {}

	@Override
	public void mouseReleased(MouseEvent e) {}

	@Override
	public void mouseEntered(MouseEvent e) {
		// The source check is needed because this panel is a shared listener. Text stays black on
		// hover and exit, and only the background colour changes.
		if(e.getSource().equals(saveBtn)){
			saveBtn.setBackground(UIConstants.BUTTON_1_HOVER);
			saveBtn.setForeground(Color.BLACK);
		}
	}

	@Override
	public void mouseExited(MouseEvent e) {
		if(e.getSource().equals(saveBtn)){
			saveBtn.setBackground(UIConstants.BUTTON_1);
			saveBtn.setForeground(Color.BLACK);
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if(e.getSource().equals(saveBtn)){
			
		}
	}

	@Override
	public void itemStateChanged(ItemEvent e) {}
}
