/*
 * Holds shared UI sizes, fonts, button colours, message strings and process-type keys as static
 * fields that the panels read; HelpAddPanelOld, for example, uses HELP_TEXT_FONT_1.
 */
package in.gov.selteza.dsc.ui;

import java.awt.Color;
import java.awt.Font;

/**
 * @Purpose: Constant values used for UI. 
 *
 */
public class UIConstants {

	// Main panel Fonts and Color
	public static final int MAIN_PANEL_WIDTH = 500;
	public static final int MAIN_PANEL_HEIGHT = 250;
	
	/**
	 * The Font fields are public static but not final, so any class can reassign them and change
	 * the font for every later reader.
	 */
	public static Font BUTTON_FONT_1 = new Font("Courier", Font.BOLD, 12);
	public static Font TEXT_FONT_1 = new Font("Times New Roman", Font.BOLD, 14);
	public static Font TEXT_FONT_2 = new Font("Bookman Old Style", Font.PLAIN, 13);
	public static Font HEADER_FONT = new Font("Bookman Old Style", Font.BOLD, 19);
	public static Font HEADER_FONT_WINDOWS = new Font("Bookman Old Style", Font.BOLD, 19);
	public static Font VERSION_FONT = new Font("Bookman Old Style", Font.BOLD, 12);
	public static Font TABLE_FONT = new Font("Serif", Font.PLAIN, 16);
	public static Font TABLE_HEADER_FONT = new Font("Serif", Font.BOLD, 13);
	public static Font HELP_TEXT_FONT_1 = new Font("Serif", Font.PLAIN, 16);

	/**
	 * Colours come in base and _HOVER pairs, with the hover value higher in each channel; for
	 * example 0,74,149 pairs with 43,137,211.
	 */
	public static final Color BUTTON_1 = new Color(203, 127, 0);
	public static final Color BUTTON_1_HOVER = new Color(247, 162, 2);
	
	public static final Color BUTTON_2 = new Color(0, 74, 149);
	public static final Color BUTTON_2_HOVER = new Color(43, 137, 211);
	
	//Button Names
	public static final String MINIMIZE_TO_SYSTEM_TRAY = "Minimize to system tray.";
	public static final String MINIMIZE_TO_SYSTEM_TRAY_UBUNTU = "Hide Digital Signer Service.";
	public static final String HELP = "Help";
	public static final String HOME = "Home";
	public static final String STOP_MSG = "Stop Digital Signer Service.";
	public static final String DEFAULT_TOKEN_MSG = "  register as default token.";
	public static final String RESTART_MSG = "Digital Signer Service has been started successfully.";
	
	//Custom Process
	public static final String CUSTOM_PROCESS = "custom";
	//Auto Process
	public static final String AUTO_PROCESS = "auto";
	
}
