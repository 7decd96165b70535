/*
 * Builds and runs the service's undecorated Swing window and its system-tray icon. The constructor
 * reads the version, port and startup flags through FileOperation, sets fonts and look and feel
 * for the platform, and builds the shared header and footer. It then adds a platform-specific
 * middle panel: an InfoPanel on Windows, or a content, add or help-tab panel on Unix and Mac.
 * Panels and the help button are static fields, so the static showAddPanel and init methods can
 * rebuild the middle area from other classes; each rebuild after construction first clears
 * mainPanel and then repaints. Tray actions reopen the window, and the Stop actions end the
 * process.
 */
package in.gov.selteza.dsc.ui;

import in.gov.selteza.dsc.util.FileOperation;
import in.gov.selteza.dsc.util.OSValidator;
import in.gov.selteza.dsc.util.TokenProp;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.Rectangle;
import java.awt.SystemTray;
import java.awt.Toolkit;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.border.BevelBorder;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 *
 * This class represents DSC Service Graphical User Interface (GUI) One can use
 * the service as system tray or configure some operation
 *
 */
public class DSCServiceUI extends JFrame implements ItemListener {

	private static final long serialVersionUID = 1L;
	/*
	 * Force AWT to run with a display (non-headless mode)
	 */
	static{
		// This runs in a static initializer, so the property is set before any frame, icon or tray
		// object of this class is created.
		System.setProperty("java.awt.headless", "false");
	}

	private static final Logger logger = LogManager.getLogger(DSCServiceUI.class);
	
	/**
	 * FileOperation is obtained through getInstance, as EditTokenPanel also does. It supplies the
	 * version, port, startup and restart flags and the process type.
	 */
	private FileOperation fileOperation = FileOperation.getInstance();
	
	/**
	 * This is static so the static showAddPanel and init methods can clear and refill it. A second
	 * DSCServiceUI would overwrite these shared panels.
	 */
	private static JPanel mainPanel;
	private static JPanel contentPanel;

	/** Version details */
	static String version = null;
	/**
	 * mainVersion goes into the title and the version label. version is the full string used in
	 * the tray tooltip and in log lines.
	 */
	static String mainVersion = null;

	/**
	 * Holds the service server port
	 */
	static String port = null;

	/**
	 * The footer holds the hide and stop buttons, and on Unix and Mac also the help button.
	 */
	private static JPanel footerPanel;

	/** All labels-text related */
	private JLabel headerLabel;
	private JLabel versionLabel;

	/** All buttons related to the GUI */
	private JButton minimizeBtn;
	private JButton stopBtn;
	private JButton hideBtn;
	/**
	 * This is static because the static init methods place it in the footer. Its tool tip text
	 * also serves as the Help/Home state that its listener reads.
	 */
	private static JButton helpBtn;

	/** Panel where header logo is displayed */
	private static ImagePanel headerPanel;

	/** Panel where service information is shown in case of Windows */
	private JScrollPane infoPanel;

	/** Panel where help tabs are displayed for non windows platform */
	private static JTabbedPane tabPanel;

	/** Initial cursor position */
	private int posX;
	/**
	 * This is the mouse-press offset inside the frame. mouseDragged subtracts it so the grab point
	 * stays under the cursor.
	 */
	private int posY;

	/** Application icon */
	private ImageIcon icon = new ImageIcon(getClass().getResource("/images/dsc_tray_ico.png"));

	/** Flag tells whether to show the GUI */
	private boolean isVisible = true;

	/** JDK system tray instance */
	private SystemTray sysTray = null;
	/**
	 * It is kept so stopService can remove the icon before exiting. It stays null where the tray
	 * is unsupported or before addSystemtray runs.
	 */
	private TrayIcon trayIcon = null;

	static TokenProp[] tokenList = null;

	/**
	 *
	 * Constructor to initialize the GUI
	 *
	 * @param isCustomStartup
	 *            - Flag tells whether to show the GUI on startup
	 */
	public DSCServiceUI(boolean isCustomStartup) {
                
		/** Get current version information */
		version = fileOperation.getCompleteVersion();
		mainVersion = fileOperation.getMainVersion();
                
		/** Get Server port */
		port = fileOperation.getServerPort();
                
		boolean isCustomRestart = false;
		boolean isServiceStart = false;

		/** Flag tells whether to show an alert box */
		boolean showAlert = false;

		logger.debug("Inside DSCServiceUI constructor.");

		// Fonts must be set before initCommonComponents copies the UIConstants fonts into buttons
		// and labels. On Windows, initFonts leaves the UIConstants values unchanged.
		initFonts();

		/** Initialize all common components */
		initCommonComponents();

		/** Initialize the GUI based on the platforms */
		if (OSValidator.isWindows()) {
			try {
				// If the Windows look and feel fails to load, the exception is printed and the
				// startup flag is never read, so showAlert stays false.
				UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
				isServiceStart = fileOperation.getServiceStartup();
				showAlert = isServiceStart;
			} catch (UnsupportedLookAndFeelException | ReflectiveOperationException ex) {
				ex.printStackTrace();
			}
			
			// This runs even when the look and feel failed, so the window still gets its info
			// panel.
			initWindowsComponents();

		} else {
			try {
				UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
				// The restart flag is read and then cleared at once, so it triggers the alert on
				// this start only. On Unix the stop button sets it to true again.
				isCustomRestart = fileOperation.getServiceRestart();
				isServiceStart = fileOperation.getServiceStartup();
				fileOperation.setServiceRestart(false);
				// For example, a restart flag of true with a startup flag of false gives showAlert
				// true.
				showAlert = isCustomRestart || isServiceStart;

				if (OSValidator.isUnix()) {
					isCustomRestart = true;
				}

				// The cross-platform look and feel set above is the fallback, and Nimbus replaces
				// it when installed. An exception here skips every remaining step of the try
				// block.
				for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
					if ("Nimbus".equals(info.getName())) {
						UIManager.setLookAndFeel(info.getClassName());
						break;
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			// On a system that is neither Unix nor Mac, neither branch runs, and mainPanel holds
			// only the header and footer.
			if (OSValidator.isUnix()) {
				initUbuntuComponents(false,false);
			} else if (OSValidator.isMac()) {
				initMacComponents(false,false);
			}
		}

		// With isCustomStartup false, the window appears only when a startup alert is due.
		isVisible = isCustomStartup ? true : showAlert;

		/** Add all components to frame */
		addMainPanelToFrame();

		registerDragmanager();

		// This runs after addMainPanelToFrame. It disposes the frame once the tray icon is added
		// and then calls setVisible(isVisible) again, so it decides the final visibility.
		addSystemtray(this.isVisible,showAlert);

		/** Ask the user to register a token when none is configured */
		if ((OSValidator.isMac() || OSValidator.isUnix())
				&& (fileOperation.getProcessType().isEmpty() || fileOperation.getProcessType().equals("auto"))) {
			// This is shown when the process type is empty or "auto". getProcessType must return a
			// non-null string, because isEmpty is called on it first.
			JOptionPane.showMessageDialog(this, "Kindly register your token with Digital Signer Service.",
					"Warning: Register Token", JOptionPane.WARNING_MESSAGE);
		}
	}
	
	/**
	 * Only Unix and Mac override the fonts. The UIConstants fields are static, so every later
	 * component that reads them is affected, including EditTokenPanel and the panels built by the
	 * init methods.
	 */
	public void initFonts(){
		if(OSValidator.isUnix()){
			UIConstants.BUTTON_FONT_1 = new Font("Times New Roman", Font.BOLD, 10);
			UIConstants.TEXT_FONT_1 = new Font("Times New Roman", Font.BOLD, 11);
			UIConstants.TEXT_FONT_2 = new Font("Times New Roman", Font.PLAIN, 12);
			UIConstants.HEADER_FONT = new Font("Times New Roman", Font.BOLD, 18);
			UIConstants.VERSION_FONT = new Font("Times New Roman", Font.BOLD, 12);			
		}else if(OSValidator.isMac()){
			UIConstants.BUTTON_FONT_1 = new Font("Courier", Font.BOLD, 12);
			UIConstants.TEXT_FONT_1 = new Font("Times New Roman", Font.BOLD, 12);
			UIConstants.TEXT_FONT_2 = new Font("Bookman Old Style", Font.PLAIN, 13);
			UIConstants.HEADER_FONT = new Font("Bookman Old Style", Font.BOLD, 19);
			UIConstants.VERSION_FONT = new Font("Bookman Old Style", Font.BOLD, 12);			
		}		
	}

	/**
	 * Creates the shared header (logo, minimize button, title, version) and footer (hide and stop
	 * buttons) with absolute bounds. Both panels use a null layout. mainVersion must already be
	 * read for the version label.
	 */
	public void initCommonComponents(){
		/** Initialize all common components */
		mainPanel = new JPanel();
		headerPanel = new ImagePanel(new ImageIcon(getClass().getResource("/images/eoffice_logo.jpeg")).getImage());
		footerPanel = new JPanel();
		stopBtn = new JButton();
		hideBtn = new JButton();
		minimizeBtn = new JButton();
		helpBtn = new JButton();
		hideBtn = new JButton("Hide Service");
		headerLabel = new JLabel();
		versionLabel = new JLabel();

		/** Configuring minimizeBtn */
		minimizeBtn.setToolTipText("Minimize to system tray.");
		minimizeBtn.setBackground(new java.awt.Color(255, 255, 255));
		minimizeBtn.setForeground(new java.awt.Color(255, 255, 255));

		minimizeBtn.setIcon(new ImageIcon(getClass().getResource("/images/restore.png")));
		minimizeBtn.setContentAreaFilled(false);
		minimizeBtn.setCursor(new Cursor(Cursor.HAND_CURSOR));
		minimizeBtn.setFocusable(false);
		minimizeBtn.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				minimizeActionPerformed(evt);
			}
		});
		
		helpBtn.setToolTipText("Help");
		helpBtn.setBorder(BorderFactory.createEmptyBorder());
		helpBtn.setIcon(new ImageIcon(getClass().getResource("/images/help.png")));
		helpBtn.setContentAreaFilled(false);
		helpBtn.setCursor(new Cursor(Cursor.HAND_CURSOR));
		helpBtn.setFocusable(false);
		helpBtn.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				// The tool tip text holds the state. "Home" means the help tabs are showing, so a
				// click returns to the content panel; any other text opens the tabs. addTabbedPane
				// swaps the text after each rebuild.
				if(helpBtn.getToolTipText().equals("Home")){
					addTabbedPane(false);
				}else{
					addTabbedPane(true);
				}

			}
		});

		/** Configuring stopBtn */
		stopBtn.setText("Stop Service");
		stopBtn.setBackground(UIConstants.BUTTON_2);
		stopBtn.setFont(UIConstants.BUTTON_FONT_1);
		stopBtn.setForeground(new java.awt.Color(255, 255, 255));
		stopBtn.setContentAreaFilled(false);
		stopBtn.setCursor(new Cursor(Cursor.HAND_CURSOR));
		stopBtn.setOpaque(true);
		stopBtn.setToolTipText("Stop Digital Signer Service.");
		stopBtn.setFocusable(false);

		stopBtn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseEntered(MouseEvent me) {
				stopBtn.setBackground(UIConstants.BUTTON_2_HOVER);
				stopBtn.setForeground(Color.BLACK);
			}

			@Override
			public void mouseExited(MouseEvent e) {
				stopBtn.setBackground(UIConstants.BUTTON_2);
				stopBtn.setForeground(Color.WHITE);
			}
		});

		stopBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				// The startup setting is written before the confirmation dialog, so it is stored
				// even if the user then answers No.
				fileOperation.setServiceStartup();
				
				if(OSValidator.isUnix()){
					// On Unix the next constructor run reads this flag, clears it and shows the
					// startup alert.
					fileOperation.setServiceRestart(true);
				}
				
				stopService(true);
			}
		});

		/** Configuring hideBtn */
		hideBtn.setToolTipText("Minimize to system tray.");
		hideBtn.setBackground(UIConstants.BUTTON_2);
		hideBtn.setFont(UIConstants.BUTTON_FONT_1);
		hideBtn.setForeground(Color.WHITE);
		hideBtn.setContentAreaFilled(false);
		hideBtn.setCursor(new Cursor(Cursor.HAND_CURSOR));
		hideBtn.setOpaque(true);
		hideBtn.setFocusable(false);
		
		if (OSValidator.isUnix()) {
			hideBtn.setToolTipText("Hide Digital Signer Service.");
			minimizeBtn.setToolTipText("Hide Digital Signer Service.");
		}

		hideBtn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseEntered(MouseEvent me) {
				hideBtn.setBackground(UIConstants.BUTTON_2_HOVER);
				hideBtn.setForeground(Color.BLACK);
			}

			@Override
			public void mouseExited(MouseEvent e) {
				hideBtn.setBackground(UIConstants.BUTTON_2);
				hideBtn.setForeground(Color.WHITE);
			}
		});

		hideBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				// The hide button and the header minimize button share one handler.
				minimizeActionPerformed(evt);
			}
		});

		/** Configuring headerLabel */
		headerLabel = new JLabel("Digital Signer Service");
		headerLabel.setForeground(Color.WHITE);
		
		if (OSValidator.isWindows()) {
			headerLabel.setFont(UIConstants.HEADER_FONT_WINDOWS);
		} else {
			headerLabel.setFont(UIConstants.HEADER_FONT);
		}

		/** Configuring versionLabel */
		versionLabel.setText("v" + mainVersion);
		versionLabel.setForeground(Color.WHITE);
		versionLabel.setFont(UIConstants.VERSION_FONT);

		/** Configure main panel */
		mainPanel.setLayout(null);
		// The main panel fills the frame. The header covers y 0 to 60 and the footer y 200 to 248,
		// leaving y 60 to 200 for the middle panel.
		mainPanel.setSize(UIConstants.MAIN_PANEL_WIDTH, UIConstants.MAIN_PANEL_HEIGHT);
		mainPanel.setBorder(BorderFactory.createBevelBorder(
				BevelBorder.LOWERED, new java.awt.Color(102, 102, 102),
				new java.awt.Color(51, 51, 51), new java.awt.Color(204,
						204, 204), new java.awt.Color(204, 204, 204)));
		mainPanel.setBackground(Color.WHITE);

		/** Configuring footer panel */
		footerPanel.setBackground(Color.WHITE);
		footerPanel.setVisible(true);
		footerPanel.setLayout(null);

		minimizeBtn.setBounds(475, 6, 20, 20);
		headerLabel.setBounds(245, 10, 226, 25);
		versionLabel.setBounds(430, 30, 40, 25);

		headerPanel.add(minimizeBtn);
		headerPanel.add(headerLabel);
		headerPanel.add(versionLabel);

		// The null layout makes the header use the setBounds values given to its children above.
		headerPanel.setBounds(2, 0, 500, 60);
		headerPanel.setVisible(true);
		headerPanel.setLayout(null);

		hideBtn.setBounds(20, 10, 120, 30);
		stopBtn.setBounds(150, 10, 120, 30);

		footerPanel.add(stopBtn);
		footerPanel.add(hideBtn);

		
		footerPanel.setBackground(Color.WHITE);
		footerPanel.setVisible(true);
		footerPanel.setLayout(null);


		headerPanel.setBounds(2, 0, 500, 60);
		// With the footer at y 200, the platform init methods can place the middle panel between
		// the header bottom (60) and the footer top (200).
		footerPanel.setBounds(2, 200, 496, 48);

		// The init methods add these two panels again. In Swing, re-adding a child to the same
		// parent just moves it to the end of the child list.
		mainPanel.add(headerPanel);
		mainPanel.add(footerPanel);
	}
	
	/**
	 * This adds a new InfoPanel every time it is called without clearing mainPanel; the tray
	 * reopen clears mainPanel first.
	 */
	public void initWindowsComponents(){
		// The 460 by 130 info area at (20, 70) ends at y 200, exactly where the footer starts.
		infoPanel = new InfoPanel();
		
		headerPanel.setBounds(2, 0, 500, 60);
		infoPanel.setBounds(20, 70, 460, 130);
		footerPanel.setBounds(2, 200, 496, 48);

		mainPanel.add(headerPanel);
		mainPanel.add(infoPanel);
		mainPanel.add(footerPanel);
	}

	/**
	 * This is static so showAddPanel can call it. Callers other than the constructor clear
	 * mainPanel first. showHelpPanel takes priority, so (true, true) builds the help tabs and
	 * ignores showAddPanel.
	 */
	public static void initUbuntuComponents(boolean showAddPanel,boolean showHelpPanel) {
				
		helpBtn.setBounds(470, 20, 20, 20);
		footerPanel.add(helpBtn);
		
		if(showHelpPanel){
			// The tabs get a taller area than the content panel: y 60 to 205, against 70 to 200.
			tabPanel = new CustomTabPanel();
			
			headerPanel.setBounds(2, 0, 500, 60);
			tabPanel.setBounds(20, 60, 460, 145);
			footerPanel.setBounds(2, 200, 496, 48);

			mainPanel.add(headerPanel);
			mainPanel.add(tabPanel);
			mainPanel.add(footerPanel);
		}else{
			// contentPanel is static and replaced on each call. The old one leaves the screen only
			// because the caller cleared mainPanel.
			contentPanel = showAddPanel ? new AddNewPanel(): new ContentPanel();
			
			headerPanel.setBounds(2, 0, 500, 60);
			contentPanel.setBounds(20, 70, 460, 130);
			footerPanel.setBounds(2, 200, 496, 48);

			contentPanel.requestFocus();
			
			mainPanel.add(headerPanel);
			mainPanel.add(contentPanel);
			mainPanel.add(footerPanel);
		}
	}
	
	/**
	 * This matches initUbuntuComponents except that it does not call requestFocus on the content
	 * panel.
	 */
	public static void initMacComponents(boolean showAddPanel,boolean showHelpPanel) {
		
		helpBtn.setBounds(470, 20, 20, 20);
		footerPanel.add(helpBtn);
		
		if(showHelpPanel){
			tabPanel = new CustomTabPanel();
			
			headerPanel.setBounds(2, 0, 500, 60);
			tabPanel.setBounds(20, 60, 460, 145);
			footerPanel.setBounds(2, 200, 496, 48);

			mainPanel.add(headerPanel);
			mainPanel.add(tabPanel);
			mainPanel.add(footerPanel);
		}else{
			contentPanel = showAddPanel ? new AddNewPanel(): new ContentPanel();
			
			headerPanel.setBounds(2, 0, 500, 60);
			contentPanel.setBounds(20, 70, 460, 130);
			footerPanel.setBounds(2, 200, 496, 48);
			
			mainPanel.add(headerPanel);
			mainPanel.add(contentPanel);
			mainPanel.add(footerPanel);
		}

	}

	/**
	 * Close the GUI
	 * 
	 * @param askUser
	 *            to confirm before existing the GUI
	 */
	private void stopService(boolean askUser) {
		// The dialog is shown even when askUser is false; the answer is then ignored and the
		// service exits anyway.
		int input = JOptionPane.showConfirmDialog(null, "Do you really want to stop Digital Signer Service?", "WARNING: Stop Service",
				JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
		
		// With askUser true, only a Yes answer exits. No, or closing the dialog (CLOSED_OPTION),
		// keeps the service running.
		if ((askUser && input == JOptionPane.YES_OPTION) || !askUser) {
			logger.info("Digital Signer Service " + version + " has been stopped.");
			if (SystemTray.isSupported()) {
				if (sysTray != null) {
					sysTray.remove(trayIcon);
				}
			}
			System.exit(0);
		}
	}

	private void minimizeActionPerformed(ActionEvent evt) {
		// The startup setting is written every time the window is hidden. The frame is only
		// hidden, so the tray actions can show it again.
		fileOperation.setServiceStartup();
		this.setVisible(false);
	}

	/** Code to drag the window */
	public void registerDragmanager() {
		addMouseListener(new MouseAdapter() {

			@Override
			public void mousePressed(MouseEvent e) {
				posX = e.getX();
				posY = e.getY();
			}
		});

		addMouseMotionListener(new MouseAdapter() {

			@Override
			public void mouseDragged(MouseEvent evt) {
				Rectangle rectangle = getBounds();
				// Example: pressed at (30, 10) inside the frame with the mouse now at screen (530,
				// 310), the frame's top-left moves to (500, 300) and its size is unchanged.
				moveContainer(evt.getXOnScreen() - posX, evt.getYOnScreen()
						- posY, rectangle.width, rectangle.height);
			}
		});
	}

	private void moveContainer(int x, int y, int width, int height) {
		setBounds(x, y, width, height);
	}

	/**
	 * setUndecorated comes before the first setVisible, because Swing rejects it once the frame is
	 * displayable. EXIT_ON_CLOSE ends the whole process if the frame is closed.
	 */
	private void addMainPanelToFrame() {
		this.setIconImage(Toolkit.getDefaultToolkit().getImage(
				getClass().getResource("/images/DSC_Logo.png")));
		this.setTitle("Digital Signer Service v" + mainVersion);
		this.setName("Digital Signer Service v" + mainVersion);
		this.add(mainPanel);
		this.setBackground(Color.WHITE);
		this.setLayout(null);
		this.setSize(UIConstants.MAIN_PANEL_WIDTH, UIConstants.MAIN_PANEL_HEIGHT);
		this.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		this.setUndecorated(true);
		this.setVisible(isVisible);
		// Centring happens after the frame becomes visible, using the size set above.
		this.setLocationRelativeTo(null);
		this.setState(JFrame.NORMAL);
	}

	/**
	 * Builds the tray icon with a popup holding Configure (labelled Open on Windows) and Stop,
	 * then adds it to the tray. The startup message box is modal, so the final setVisible waits
	 * until it is closed.
	 */
	public void addSystemtray(boolean isVisible, boolean showAlert) {

		if (SystemTray.isSupported()) {
			sysTray = SystemTray.getSystemTray();
			PopupMenu menu = new PopupMenu();

			MenuItem conf = new MenuItem("Configure");
			MenuItem stop = new MenuItem("Stop");

			menu.add(conf);

			if (OSValidator.isWindows()) {
				conf.setLabel("Open");
			}

			menu.add(stop);

			// The tooltip shows the full version string, not mainVersion.
			trayIcon = new TrayIcon(icon.getImage(), "Digital Signer Service " + version, menu);
			trayIcon.setImageAutoSize(true);

			trayIcon.addMouseListener(new MouseAdapter() {

				@Override
				public void mouseClicked(MouseEvent e) {
					if (e.getClickCount() == 2) {

						setLocationRelativeTo(null);
						// Each reopen adds newly built panels, so the old ones are removed first.
						mainPanel.removeAll();

						if (OSValidator.isWindows()) {
							initWindowsComponents();
						} else if (OSValidator.isUnix()) {
							initUbuntuComponents(false,false);
						} else if (OSValidator.isMac()) {
							initMacComponents(false,false);
						}

						mainPanel.repaint();
						setVisible(true);
					}
				}
			});

			// This performs the same rebuild as the double click: clear, re-add the platform
			// panels, repaint and show.
			conf.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					setLocationRelativeTo(null);
					mainPanel.removeAll();

					if (OSValidator.isWindows()) {
						initWindowsComponents();
					} else if (OSValidator.isUnix()) {
						initUbuntuComponents(false,false);
					} else if (OSValidator.isMac()) {
						initMacComponents(false,false);
					}

					mainPanel.repaint();
					setVisible(true);
				}
			});

			stop.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					stopService(true);
				}
			});

			trayIcon.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {}
			});

			try {
				sysTray.add(trayIcon);
				// dispose releases the frame's native resources. A later setVisible(true)
				// recreates them, which is how the tray actions and the final setVisible bring the
				// window back.
				this.dispose();
			} catch (Exception e) {
				// If adding the icon fails, the frame is not disposed, and the message is only
				// printed and logged.
				System.out.println(e.getMessage());
				logger.debug(e.getMessage());
			}
		}

		// The alert is shown whether or not the tray is supported.
		if (showAlert) {
			System.out.println("============Inside show alert====================");
			logger.debug("Inside showAlert.....");
			JOptionPane.showMessageDialog(this, "Digital Signer Service has been started successfully.",
					"Startup Message", JOptionPane.INFORMATION_MESSAGE);
		}

		this.setVisible(isVisible);
	}

	@Override
	public void itemStateChanged(ItemEvent e) {}

	/**
	 * This is a static entry point for other panels: true shows AddNewPanel and false shows
	 * ContentPanel. Mac is checked before Unix. On any other system, mainPanel is only cleared.
	 */
	public static void showAddPanel(boolean visible) {
		mainPanel.removeAll();
		
		if (OSValidator.isMac()) {
			initMacComponents(visible,false);
		} else if (OSValidator.isUnix()) {
			initUbuntuComponents(visible,false);
		}
		
		mainPanel.repaint();
	}
	
	/**
	 * The help button calls this. true shows the help tabs and gives the button the Home icon and
	 * tool tip; false restores the content panel and the Help look. The tool tip changes after the
	 * rebuild and is read on the next click.
	 */
	public void addTabbedPane(boolean visible) {
		mainPanel.removeAll();
		
		if (OSValidator.isMac()) {
			initMacComponents(false,visible);
		} else if (OSValidator.isUnix()) {
			initUbuntuComponents(false,visible);
		}
		
		if(visible){
			helpBtn.setIcon(new ImageIcon(getClass().getResource("/images/home.png")));
			helpBtn.setToolTipText("Home");
		}else{
			helpBtn.setIcon(new ImageIcon(getClass().getResource("/images/help.png")));
			helpBtn.setToolTipText("Help");
		}
		
		footerPanel.repaint();
		mainPanel.repaint();
	}
}
