package in.gov.selteza.dsc.ui;

import in.gov.selteza.dsc.util.FileOperation;
import in.gov.selteza.dsc.util.TokenProp;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Panel for choosing a token, showing its path and marking it as the default; the panel itself
 * listens for button, checkbox, mouse and combo events.
 */
public class ContentPanel extends JPanel implements ActionListener, MouseListener, ItemListener{
	private static final long serialVersionUID = 1L;
	
	private static final Logger   logger = LogManager.getLogger(ContentPanel.class);
	//UI fields	
	private JLabel tokenComboLabel, selectedPathLabel;
	private JComboBox<TokenProp> tokenCombo;
	private JTextField tokenPath;
	private JButton addNewBtn;
	private JCheckBox prefCheck;
	
	private PopupMenu tokenPopup=null;
	private FileOperation fileOperation = FileOperation.getInstance();
	private SystemTray sysTray = null;
	private TrayIcon trayIcon = null;
		
	/**
	 * Static, so the last token list read by any instance is shared; it is replaced each time
	 * initComponents runs.
	 */
	public static TokenProp[] tokenList = null;
	
	public ContentPanel(){
		initComponents();
	}		
	
	
	/**
	 * builds and lays out all UI elements of this panel
	 */
	public void initComponents(){
		
		//initialise the UI one at a time
		tokenComboLabel = new JLabel();
		selectedPathLabel = new JLabel();
		// This combo is discarded when the real one is built from the token model below.
		tokenCombo = new JComboBox<TokenProp>();
		tokenPath = new JTextField();
		
		// The popup must exist before it is attached to the text field below, since an AWT popup
		// can only be shown from a component it was added to.
		tokenPopup = addRightClick();
					
		addNewBtn = new JButton();
		
		//populate the token list
		tokenList =  fileOperation.readTokens(false);	
		
		// Index 0 of this list is treated throughout as "no token chosen", so the list read from
		// file is expected to start with that entry.
		tokenCombo = new JComboBox<TokenProp>(new CustomComboBoxModel(tokenList));
		tokenCombo.addItemListener(this);
		tokenCombo.getBounds();
		
		//setup tokenPath textfield properties
		tokenPath.setEditable(false);
		tokenPath.setVisible(true);
		tokenPath.setFont(UIConstants.TEXT_FONT_2);
		tokenPath.addMouseListener(this);
		tokenPath.add(tokenPopup);
		
		prefCheck = new JCheckBox("  register as default token.");
		
		//update the user default selected token		
		selectDefaultToken();
		
		//add labels
		tokenComboLabel.setText("Select Token");
		tokenComboLabel.setFont(UIConstants.TEXT_FONT_1);
		selectedPathLabel.setText("Token Path");
		selectedPathLabel.setFont(UIConstants.TEXT_FONT_1);
					
		//setup addNew button properties
		addNewBtn.setText("Add New Token");
		// Zero margins keep the button label from clipping within its fixed 120 pixel width.
		addNewBtn.setMargin(new Insets(0,0,0,0));	
		
		addNewBtn.setBackground(UIConstants.BUTTON_1);
		addNewBtn.setFont(UIConstants.BUTTON_FONT_1);
		addNewBtn.setForeground(Color.BLACK);		
		// With the content area not filled, setOpaque(true) is what keeps the background colour
		// painted, so the hover colours below stay visible.
		addNewBtn.setContentAreaFilled(false);		
		addNewBtn.setCursor(new Cursor(Cursor.HAND_CURSOR));
		addNewBtn.setOpaque(true);
		addNewBtn.addMouseListener(this);
		addNewBtn.addActionListener(this);
		
		//update prefCheck button text properties
		prefCheck.setBackground(Color.WHITE);
		prefCheck.setFont(UIConstants.TEXT_FONT_2);
		prefCheck.addActionListener(this);
		
		//set the bounds for UI elements		
		tokenComboLabel.setBounds(15,10,100,30);				
		tokenCombo.setBounds(110,10,200,30);
		tokenCombo.setPreferredSize(new Dimension(200,30));
		addNewBtn.setBounds(320,10,120,30);
		selectedPathLabel.setBounds(15,50,100,30);
		tokenPath.setBounds(110,50,330,30);		
		prefCheck.setBounds(15,90,195,30);
		
		//add ui elements to main panel
		add(tokenComboLabel);		
		add(tokenCombo);
		add(addNewBtn);
		add(selectedPathLabel);
		add(tokenPath);
		add(prefCheck);		
		
		//set settings for main panel
		setBackground(Color.WHITE);
		setBorder(BorderFactory.createLineBorder(Color.DARK_GRAY, 1));
		// A null layout means the setBounds calls above fix every position; resizing the panel
		// does not move anything.
		setLayout(null);
		setVisible(true);
	}
	
	
	//method to update default selected token, used for auto signing process
	private String selectDefaultToken(){
		// Stays empty when no default is stored or when no combo entry matches the stored name.
		String tokenPathStr = "";
		TokenProp defaultSelectedToken = fileOperation.getDefaultToken();
		
		// Assumes getDefaultToken never returns null; only the name inside it is checked for null
		// or empty.
		if((defaultSelectedToken.getTokenName()==null || 
			defaultSelectedToken.getTokenName().isEmpty())){
			// Selecting index 0 of a non-empty combo; an empty token list would make this throw.
			tokenCombo.setSelectedIndex(0);
		}else{			
			int itemCount = tokenCombo.getItemCount();
			for(int i = 0; i < itemCount; i++){
				TokenProp item = tokenCombo.getItemAt(i);
				
				// Every combo entry must have a non-null name or this comparison throws.
				if(item.getTokenName().equals(defaultSelectedToken.getTokenName())){
					tokenCombo.setSelectedIndex(i);
					
					//update the token path and set the tooltip text 
					tokenPathStr = item.getTokenPath();
					tokenPath.setText(tokenPathStr);		
					tokenPath.setVisible(true);
					tokenPath.setToolTipText(tokenPathStr);
					
					//ensure checkbox gets selected
					prefCheck.setSelected(true);
				}
			}
		}	
		return tokenPathStr;
	}
	
	
	/*
	 * Mouse event handlers
	 * (non-Javadoc)
	 * @see java.awt.event.MouseListener#mouseClicked(java.awt.event.MouseEvent)
	 */
	@Override
	public void mouseClicked(MouseEvent e) {
		
		//right click popup to copy the token path from textfield
		if(e.getSource().equals(tokenPath) && e.getButton()==MouseEvent.BUTTON3){
            //Show popup menu at x, y position specified within component
            tokenPopup.show(e.getComponent(), e.getX(), e.getY());
        }	
	}
	
	/**
	 * Press, release and the other mouse callbacks are required by MouseListener; only click,
	 * enter and exit do work here.
	 */
	@Override
	public void mousePressed(MouseEvent e) {
	}
	
	@Override
	public void mouseReleased(MouseEvent e) {
	}
	
	@Override
	public void mouseEntered(MouseEvent e) {
		// Swaps to the hover colour on enter and back on exit, standing in for the hover effect
		// lost by setContentAreaFilled(false).
		if(e.getSource().equals(addNewBtn)){
			addNewBtn.setBackground(UIConstants.BUTTON_1_HOVER);
			addNewBtn.setForeground(Color.BLACK);		
		}	
	}
	
	@Override
	public void mouseExited(MouseEvent e) {
		if(e.getSource().equals(addNewBtn)){
			addNewBtn.setBackground(UIConstants.BUTTON_1);
			addNewBtn.setForeground(Color.BLACK);		
		}	
	}
	
	
	/*
	 * Action handlers
	 * (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public void actionPerformed(ActionEvent e) {	
		//ask the user to check the prerequisites before adding a new token
		if(e.getSource().equals(addNewBtn)){
			Object[] options = {"Continue", "Abort"};
			int status = JOptionPane.showOptionDialog(this,
				    "Kindly ensure:\n 1. Token driver is installed.\n 2. Token is plugged-in.",
				    "Warning: Add new token", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, null, options, options[0]);
			//if user selects "continue" then show the add token dialog
			if(status==0){				
				DSCServiceUI.showAddPanel(true);
			}	
		}	
		
		// Each branch keeps the checkbox in step with the stored default: every refusal, invalid
		// path or missing choice unticks it again.
		if(e.getSource().equals(prefCheck)){
			//if prefCheck is selected by user then it means, he wants to register
			//this token as the default token
			if(prefCheck.isSelected()){
				
				//if user choose token other than the first entry then give him a choice to confirm
				if(tokenCombo.getSelectedIndex()!=0){			
					//get the token object from the token combo
					TokenProp selectedItem = (TokenProp)tokenCombo.getSelectedItem();
					
					//validate the token path
					if(fileOperation.validateTokenPath(selectedItem.getTokenPath())){					
						//ask for confirmation of the default selected token
						int isDefault = JOptionPane.showConfirmDialog(this, "Do you want to select "+selectedItem.getTokenName()+" as default token?",
						        "Confirm: Default Token", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
						// Saving a default switches the process type to "custom"; declining
						// switches it to "auto".
						if(isDefault==JOptionPane.YES_OPTION){
				            fileOperation.setDefaultToken(selectedItem.getTokenName(),selectedItem.getTokenPath());
				            fileOperation.setProcessType("custom");
				            logger.info("Default Selected token : "+selectedItem.getTokenName());
				            logger.info("Default Selected token path : "+selectedItem.getTokenPath());
				            if(sysTray!=null){
				            	// Only runs when a tray icon was installed; the icon is removed
				            	// once a default is chosen.
				            	sysTray.remove(trayIcon);
				            }
						} else {
							//user declined, so reset the checkbox here
							fileOperation.setProcessType("auto");
							prefCheck.setSelected(false);
						}
					}else{
						//reset the default check to false
						prefCheck.setSelected(false);
						
						JOptionPane.showMessageDialog(this, 
							"Path not found. Kindly install device driver first.",
							"Error: Invalid path",
						    JOptionPane.ERROR_MESSAGE);
					}//end of path validation
					
				}else{
					
					prefCheck.setSelected(false);
					
					JOptionPane.showMessageDialog(this, 
							"Kindly choose a token first.",
							"Error",
						    JOptionPane.ERROR_MESSAGE);
				}			
			}
			else { //if user deselects the checkbox, from selected checkbox
				
				//get the previously selected token and check
				TokenProp usedToken = fileOperation.getUsedToken();
				// The unload prompt appears only when a path was in use; otherwise unticking
				// changes nothing stored.
				if(!(usedToken.getTokenPath()==null || usedToken.getTokenPath().isEmpty())){
					//if user deselects then unload the default token configuration
					int restart = JOptionPane.showConfirmDialog(this, "Do you want to unload default token configuration?",
					        "Change default token", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
					// Clearing name and path to empty strings is how "no default" is stored, the
					// same empty check selectDefaultToken relies on.
					if(restart==JOptionPane.YES_OPTION){
						fileOperation.setDefaultToken("","");
						fileOperation.setProcessType("auto");
					}else{
						// Declining to unload re-ticks the box so it still matches the stored
						// default.
						prefCheck.setSelected(true);
					}
				}				
			}			
		}	
	}
	
	
	/* (non-Javadoc)
	 * @see java.awt.event.ItemListener#itemStateChanged(java.awt.event.ItemEvent)
	 */
	@Override
	public void itemStateChanged(ItemEvent e) {		
		
		// Fires for both the deselect and the select event, so this block runs twice per change
		// and reads the current selection each time.
		if(e.getSource() == tokenCombo){
			TokenProp selectedObject = (TokenProp) tokenCombo.getSelectedItem();			
			// The placeholder entry clears the path field and unticks the checkbox.
			if(tokenCombo.getSelectedIndex()==0){			
				tokenPath.setText("");
				prefCheck.setSelected(false);
				tokenPath.setToolTipText(null);
			}else{		
				tokenPath.setText(selectedObject.getTokenPath());
				tokenPath.setToolTipText(selectedObject.getTokenPath());
				tokenPath.setEditable(false);
				tokenPath.grabFocus();
				
				 //get the current default selected token name from token
	            TokenProp defaultToken =   fileOperation.getDefaultToken();	            
	            
	            //if the selected item is same as default token then select the preferred path check
	            if(selectedObject.getTokenName().equals(defaultToken.getTokenName())){
	            	prefCheck.setSelected(true);
	            }else{
	            	prefCheck.setSelected(false);
	            }	
			}						
		}
	}
	
	
	/**
	 * method to add required right click context menu
	 */
	public PopupMenu addRightClick(){
		
		PopupMenu menu = new PopupMenu();
		MenuItem selectAll = new MenuItem("Select All");	
		MenuItem copy = new MenuItem("Copy"); 
		
		menu.add(copy);
		menu.addSeparator();
		menu.add(selectAll);
		menu.addActionListener(new ActionListener() {			
			@Override
			public void actionPerformed(ActionEvent e) {
				String command = e.getActionCommand();
				// Matches the menu labels, since MenuItem uses its label as the action command
				// unless one is set.
				if (command.equalsIgnoreCase("Copy")) {
					tokenPath.copy();  
	            } else if (command.equalsIgnoreCase("Select All")) {	
	            	tokenPath.selectAll();
	            }
			}
		});		
		return menu;			
	}

}
