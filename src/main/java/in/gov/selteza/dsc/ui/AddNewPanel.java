/*
 * Builds a panel where the user types a token name and a token path, then registers them as a
 * custom token after the certificates on that path have been read and confirmed. initComponents
 * places the fields and buttons at fixed coordinates and routes their mouse and action events back
 * to this panel. On Save, actionPerformed first checks that neither field is empty. It then checks
 * the name against a character pattern and the path through FileOperation, and rejects a name or
 * path that is already stored. Next it fetches the certificate list through DscService and opens a
 * modal CertListDialog. The token is saved, and optionally made the default, only when the user
 * confirms in that dialog.
 */
package in.gov.selteza.dsc.ui;

import in.gov.selteza.dsc.exception.CryptoDeviceException;
import in.gov.selteza.dsc.exception.DSCAppException;
import in.gov.selteza.dsc.exception.InvalidPasswordException;
import in.gov.selteza.dsc.exception.LibraryConfigurationException;
import in.gov.selteza.dsc.exception.SigningInterruptedException;
import in.gov.selteza.dsc.service.DscService;
import in.gov.selteza.dsc.service.impl.DscServiceImpl;
import in.gov.selteza.dsc.util.FileOperation;
import in.gov.selteza.dsc.util.Localizer;
import in.gov.selteza.dsc.xml.response.CertListResponse;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.security.ProviderException;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class AddNewPanel extends JPanel implements ActionListener, MouseListener {
	
	private static final long serialVersionUID = 1L;
	/**
	 * Reads the certificate list from the device at the entered path; each Save click calls it at
	 * most once.
	 */
	DscService dscService = new DscServiceImpl();
	Localizer localizer = new Localizer();
	private final static Logger logger = LogManager.getLogger(AddNewPanel.class);
	/**
	 * Holds the stored tokens: validation, the duplicate checks, saving and the default choice all
	 * go through this one instance.
	 */
	private FileOperation fileOperation = FileOperation.getInstance();
	/**
	 * Set back to null before every lookup, so a dialog left over from an earlier Save can never
	 * decide the current one.
	 */
	CertListDialog certListDialog = null;
	
	private JLabel newTokenPathLabel, newTokenLabel;
	private JTextField newToken;
	private JTextField newTokenPath;
	private JButton backBtn;
	private JButton saveBtn;
	private PopupMenu tokenPopup;
	
	/**
	 * Components are built immediately, so the panel is complete as soon as it is constructed.
	 */
	public AddNewPanel(){ 
		this.initComponents(); 
	}

	@SuppressWarnings("serial")
	public void initComponents(){ 
        
        newTokenPathLabel = new JLabel();
        newTokenLabel = new JLabel();
        newToken = new JTextField();
        newTokenPath = new JTextField();
        newTokenPath.setVisible(true);
        backBtn = new JButton();
        saveBtn = new JButton();
        
        newToken.setFont(UIConstants.TEXT_FONT_2);
        newTokenPath.setFont(UIConstants.TEXT_FONT_2);
        
        newToken.setToolTipText("Token name should include the actual token name.");
        // Tab order runs name field, then path field, then Save; Back is kept out of it by
        // setFocusable(false) below.
        newToken.setNextFocusableComponent(newTokenPath);
        newTokenPath.setNextFocusableComponent(saveBtn);
        
        // The popup is attached to the path field so that show() can place it relative to that
        // field; the name field gets no popup.
        tokenPopup = addRightClick(false);
        newTokenPath.add(tokenPopup);
        newTokenPath.addMouseListener(this);
        
        newTokenPathLabel.setText("Token Path");
        newTokenPathLabel.setFont(UIConstants.TEXT_FONT_1);
        
        newTokenLabel.setText("Token Name");
        newTokenLabel.setFont(UIConstants.TEXT_FONT_1);
        
        backBtn.setText("Back");
        backBtn.setBackground(new Color(211,211,211));
        backBtn.setFocusable(false);
        backBtn.setFont(UIConstants.BUTTON_FONT_1);
        backBtn.setForeground(Color.BLACK);
        backBtn.setContentAreaFilled(false);
        backBtn.setCursor(new Cursor(Cursor.HAND_CURSOR));
        backBtn.setOpaque(true);
        backBtn.addMouseListener(this);
        backBtn.addActionListener(this);
        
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
        // Mirrors the hover colours on keyboard focus, so tabbing onto Save looks the same as
        // pointing at it.
        saveBtn.addFocusListener(new FocusAdapter() {
        	public void focusGained(FocusEvent e){
        		saveBtn.setBackground(UIConstants.BUTTON_1_HOVER);
        		saveBtn.setForeground(Color.BLACK);
        	}
        	public void focusLost(FocusEvent e){
        		saveBtn.setBackground(UIConstants.BUTTON_1);
        		saveBtn.setForeground(Color.BLACK);
        	}
        });
        
        // Absolute positions only take effect because the layout is set to null further down; with
        // a layout manager these bounds would be overridden.
        newTokenLabel.setBounds(20, 10, 100, 30);
        newToken.setBounds(110, 10, 200, 30);
        backBtn.setBounds(320, 10, 120, 30);
        newTokenPathLabel.setBounds(20, 50, 100, 30);
        newTokenPath.setBounds(110, 50, 330, 30);
        saveBtn.setBounds(110, 90, 120, 30);
                
        this.add(newTokenLabel);
        this.add(newToken);
        this.add(backBtn);
        this.add(newTokenPathLabel);
        this.add(newTokenPath);
        this.add(saveBtn);
        
        this.setBackground(Color.WHITE);
		this.setBorder(BorderFactory.createLineBorder(Color.DARK_GRAY,1));
		this.setLayout(null);
		this.setVisible(true);
		
		//to set focus on token name field ..on loading of application
		SwingUtilities.invokeLater( new Runnable() {
		    public void run() {
		      newToken.requestFocus();
		    }
		  }
		);
		
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		// Only a button-3 click on the path field opens the popup, at the click point inside that
		// field.
		if(e.getSource().equals(newTokenPath) && e.getButton() == MouseEvent.BUTTON3 ) {
        	tokenPopup.show(e.getComponent(), e.getX(), e.getY());
        }
		
	}

	@Override
	public void mousePressed(MouseEvent e) {
		
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		
	}

	@Override
	public void mouseEntered(MouseEvent e) {
		// Hover colours; mouseExited restores exactly the defaults set in initComponents, so the
		// two methods must be kept in step.
		if(e.getSource().equals(backBtn)){
			backBtn.setBackground(new Color(140,140,140));
			backBtn.setForeground(Color.WHITE);		
		}
		
		if(e.getSource().equals(saveBtn)){
			saveBtn.setBackground(UIConstants.BUTTON_1_HOVER);
			saveBtn.setForeground(Color.BLACK);		
		}
	}

	@Override
	public void mouseExited(MouseEvent e) {
		if(e.getSource().equals(backBtn)){
			backBtn.setBackground(new Color(211,211,211));
			backBtn.setForeground(Color.BLACK);
		}
		
		if(e.getSource().equals(saveBtn)){
			saveBtn.setBackground(UIConstants.BUTTON_1);
			saveBtn.setForeground(Color.BLACK);
		}
		
	}

	// ActionListener Overriden method
	@Override
	public void actionPerformed(ActionEvent e) {
		
		// Back only hides the panel; whatever was typed in the fields is left in place.
		if( e.getSource().equals(backBtn) ) {
			DSCServiceUI.showAddPanel(false);
		}
		
		if( e.getSource().equals(saveBtn) ) {
			
			// Both values are trimmed first, so a field holding only spaces counts as empty.
			String tokenName = newToken.getText().trim();
			String tokenPath = newTokenPath.getText().trim();
			
			logger.debug("Inside save new token action.");
						
			// Both fields are marked green before the deeper checks; a later path failure turns
			// only the path border red.
			if( !tokenName.isEmpty() && !tokenPath.isEmpty() ) {

				newToken.setBorder(BorderFactory.createLineBorder(new Color(0,102,0)));
				newTokenPath.setBorder(BorderFactory.createLineBorder(new Color(0,102,0)));
				
				if(validTokenName(tokenName)) {
					// Backslashes become forward slashes for validation, the duplicate checks, the
					// cert lookup, addCustomToken and setDefaultToken, so a path typed with
					// backslashes is compared and stored in the same form as the stored paths.
					if(fileOperation.validateTokenPath(tokenPath.replace("\\", "/"))) {
						
						String msg = "";
						// The name is checked first; the path is checked only when the name is
						// new, so at most one message is shown and an empty msg means both are
						// new.
						if(!fileOperation.isNewTokenName(tokenName)) {
							msg = "Token already exists with this name. Kindly choose a different name.";
						} else if (!fileOperation.isNewTokenPath(tokenPath.replace("\\", "/"))) {
							msg = "This path is already associated with " + fileOperation.getTokenNameByPath(tokenPath.replace("\\", "/"))
							+ " token.\nKindly choose the " + fileOperation.getTokenNameByPath(tokenPath.replace("\\", "/")) + " from existing tokens.";
						}
						
						if(msg.length()==0) {
							// The enclosing frame becomes the owner of the modal certificate
							// dialog.
							JFrame topFrame = (JFrame) SwingUtilities.getWindowAncestor(this);
							try {
								// Can throw the device and configuration exceptions handled below;
								// nothing has been stored at that point.
								List<CertListResponse.CertificateDetails> certList = dscService.getDscContentList(tokenName, tokenPath.replace("\\", "/"));
								certListDialog = null;
								// A null or empty list leaves certListDialog null, which leads to
								// the "No certificate(s)" message instead of a dialog.
								if(certList!=null && !certList.isEmpty()) {
									certListDialog = new CertListDialog(topFrame, certList);
								}
								// The dialog constructor shows itself modally and returns only
								// once it is closed, so CONFIRM_ADD already holds the user's
								// choice here; closing by the title bar leaves it false and falls
								// to the declined branch.
								if(certListDialog!=null && certListDialog.CONFIRM_ADD) {
									
									fileOperation.addCustomToken(tokenName, tokenPath.replace("\\", "/"));	
									fileOperation.setProcessType("custom");
									
									System.out.println("Token added successfully");
									logger.info("New token added successfully.");
									logger.debug("New token name : " + tokenName);
									logger.debug("New token path : " + tokenPath);
									
									JOptionPane.showMessageDialog(this, "Token added successfully.", "Info: New Token", JOptionPane.INFORMATION_MESSAGE);
									
									// Yes stores the default and leaves the panel; No keeps the
									// panel open. In both cases the new token is already saved.
									int isDefault = JOptionPane.showConfirmDialog(this, 
											"Do you want to register " + tokenName + " as default token?", 
											"Confirm: Default Token", JOptionPane.YES_NO_OPTION);
									
									if(isDefault==JOptionPane.YES_OPTION) {
										fileOperation.setDefaultToken(tokenName, tokenPath.replace("\\", "/"));
										logger.info("Default Selected token : " + tokenName);
										logger.info("Default Selected token path : " + tokenPath);
										DSCServiceUI.showAddPanel(false);
									}
																	
									//If file process is complete, then reset the components.
									newToken.setText("");
									newTokenPath.setText("");
																		
								} else if (certListDialog==null) {
									JOptionPane.showMessageDialog(this, "No certificate(s) found for this path.", "Info: Add New Token", JOptionPane.INFORMATION_MESSAGE);
								} else {
									System.out.println("Token not added");
									logger.info("Add New token declined.");
								}
								
							} catch(ProviderException ex) {
								logger.debug(ex.getMessage(), ex);	
								JOptionPane.showMessageDialog(this, localizer.getMessage("dsc.dscu-22.msg"), "Error: Adding new token", JOptionPane.ERROR_MESSAGE);
							} catch(InvalidPasswordException | CryptoDeviceException | SigningInterruptedException | LibraryConfigurationException ex) {
								logger.debug(ex.getMessage(), ex);
								// The error code is the message text before the first colon,
								// lower-cased; for example "DSCU-05: device not found" gives
								// "dscu-05" and the key "dsc.dscu-05.msg". A message without a
								// colon is used whole.
								String errorCode = ex.getMessage().split(":")[0].trim().toLowerCase();
								String errorMsg = localizer.getMessage("dsc." + errorCode + ".msg");
								JOptionPane.showMessageDialog(this, errorMsg, "Error: Adding new token", JOptionPane.ERROR_MESSAGE);
							} catch(DSCAppException ex) {
								logger.debug(ex.getMessage(), ex);
								String errorMsg = localizer.getMessage("dsc.dscu-01.msg");
								JOptionPane.showMessageDialog(this, errorMsg, "Error: Adding new token", JOptionPane.ERROR_MESSAGE);
							} catch(Exception ex) {
								logger.debug(ex.getMessage(), ex);
								String errorMsg = localizer.getMessage("dsc.dscu-01.msg");
								JOptionPane.showMessageDialog(this, errorMsg, "Error: Adding new token", JOptionPane.ERROR_MESSAGE);
							}
						} else {
							JOptionPane.showMessageDialog(this, msg, "Error", JOptionPane.ERROR_MESSAGE);
						}
						
					} else {
						logger.debug(" Invalid Path. Kindly provide a valid path.");
						newTokenPath.setBorder(BorderFactory.createLineBorder(Color.RED));
						JOptionPane.showMessageDialog(this, "Kindly provide a valid path.", "Error: Invalid Path", JOptionPane.ERROR_MESSAGE);
					}
				}else {
					JOptionPane.showMessageDialog(this, "Invalid special character(s)/White space(s) are found.\n(Allowed special characters are _ and -)",
								"Error: Invalid Token Name",JOptionPane.ERROR_MESSAGE);
				}
				
			} else {
				
				// Each empty field is marked red and each filled one green, so the user sees
				// exactly which one is missing.
				boolean flag = false;
				
				if(tokenName.isEmpty()) {
					newToken.setBorder(BorderFactory.createLineBorder(Color.RED));
					flag=true;
				} else {
					newToken.setBorder(BorderFactory.createLineBorder(new Color(0,102,0)));
				}
				
				if(tokenPath.isEmpty()) {
					newTokenPath.setBorder(BorderFactory.createLineBorder(Color.RED));
					flag=true;
				} else {
					newTokenPath.setBorder(BorderFactory.createLineBorder(new Color(0,102,0)));
				}
				
				if(flag) {
					JOptionPane.showMessageDialog(this, "You can't leave this empty.", "WARNING", JOptionPane.WARNING_MESSAGE);
				}
			}
		}	
	}
	
	//Adds right-click option
	private PopupMenu addRightClick(boolean onlyCopy) {
    	PopupMenu menu = new PopupMenu();
    	MenuItem selectAll = new MenuItem("Select All");
    	MenuItem copy = new MenuItem("Copy");
    	MenuItem cut = new MenuItem("Cut");
    	MenuItem paste = new MenuItem("Paste");
    	menu.add(copy);
    	menu.addSeparator();
    	menu.add(cut);
    	menu.addSeparator();
    	menu.add(paste);
    	menu.addSeparator();
    	menu.add(selectAll);
    	
    	menu.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				String command =e.getActionCommand(); 
				if(command.equalsIgnoreCase("Paste")){
					newTokenPath.paste();
				}else if(command.equalsIgnoreCase("Copy")){
					newTokenPath.copy();
				}else if(command.equalsIgnoreCase("Cut")){
					newTokenPath.cut();
				}else{
					newTokenPath.selectAll();
				}
			}
		});
		return menu;
    }

	/**
	 * matches() must cover the whole string, so only letters, digits, "_" and "-" are allowed:
	 * "my_token-1" passes, while "my token" or "a.b" fails. The "*" accepts an empty string, but
	 * the caller has already rejected empty names.
	 */
	private boolean validTokenName(String tokenName) {
		Pattern regex = Pattern.compile("[a-zA-Z0-9_-]*"); 
        Matcher matcher = regex.matcher(tokenName);
		return matcher.matches();
	}
}
