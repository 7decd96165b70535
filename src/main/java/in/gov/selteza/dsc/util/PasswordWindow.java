/*
 * Shows an always-on-top PIN prompt with a 60-second countdown and hands control back to another
 * thread through the monitor of the DscSignatureUtil it was given. OK with a non-empty PIN, or
 * Cancel, sets mResult, calls notify on that object and closes the window. A waiting thread then
 * reads mResult and getSmartCardPINCode. The timer starts in the constructor, so the countdown
 * runs from construction, not from run().
 */
package in.gov.selteza.dsc.util;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.Timer;

/**
 * This class 'PasswordWindow' is used for Prompting the
 * Password to the user for validating the user
 *
 */
public class PasswordWindow extends JFrame {

	private static final long serialVersionUID = 1L;

	private JPasswordField mPINCodeTextField = new JPasswordField();
	private JLabel mEnterPINCodeLabel = new JLabel();
	private JButton mSignButton = new JButton();
	private JButton mCancelButton = new JButton();
	private JLabel mTimeMessageLable = new JLabel();
	private boolean mResult = false;
	private DscSignatureUtil dscUtil = null;
	 
    /**
     * This Constructor builds the dialog and provides the
     * Prompt message to user for entering the Password
     * 
     */
	public PasswordWindow() {
		// A null layout means every component is placed by the absolute bounds set below.
		this.getContentPane().setLayout(null);
		this.setSize(new Dimension(280, 165));
		this.setBackground(SystemColor.control);
		this.setTitle("Enter smart card PIN code");
		this.setResizable(false);

		Dimension screen_size = Toolkit.getDefaultToolkit().getScreenSize();
		// Centers the window: a 280-wide frame on a 1920-wide screen gets x = (1920 - 280) / 2 =
		// 820.
		this.setLocation((screen_size.width - this.getWidth()) / 2,
				(screen_size.height - this.getHeight()) / 2);

		mTimeMessageLable.setText("Please Enter Password Within 60 Seconds");
		mTimeMessageLable.setBounds(new Rectangle(10, 15, 240, 15));
		mTimeMessageLable.setFont(new Font("Dialog", Font.BOLD, 12));

		mEnterPINCodeLabel.setText("Enter PIN to access your smart card:");
		mEnterPINCodeLabel.setBounds(new Rectangle(10, 45, 220, 15));
		mEnterPINCodeLabel.setFont(new Font("Dialog", Font.PLAIN, 12));

		mPINCodeTextField.setBounds(new Rectangle(10, 75, 220, 20));
		mPINCodeTextField.setFont(new Font("DialogInput", Font.PLAIN, 12));

		mSignButton.setText("Ok");
		mSignButton.setBounds(new Rectangle(80, 105, 75, 25));
		mSignButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				signButton_actionPerformed();
			}
		});

		mCancelButton.setText("Cancel");
		mCancelButton.setBounds(new Rectangle(160, 105, 75, 25));
		mCancelButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				cancelButton_actionPerformed();
			}
		});

		getContentPane().add(mEnterPINCodeLabel, null);
		getContentPane().add(mPINCodeTextField, null);
		getContentPane().add(mSignButton, null);
		getContentPane().add(mCancelButton, null);
		getContentPane().add(mTimeMessageLable, null);
		this.getRootPane().setDefaultButton(mSignButton);

		this.addWindowListener(new java.awt.event.WindowAdapter() {
			public void windowOpened(WindowEvent e) {
				mPINCodeTextField.requestFocus(true);
			}
		});
		// On macOS the app also asks the desktop and taskbar to bring it forward, so the prompt is
		// not left behind other windows.
		if (OSValidator.isMac()) {
			java.awt.Desktop.getDesktop().requestForeground(true);
			java.awt.Taskbar.getTaskbar().requestUserAttention(true, true);
		}
		this.setAlwaysOnTop(true);
		this.repaint();
		setTimer();
	}

	/**
	 * @param util
	 * assigning the passed argument to local variable
	 */
	public PasswordWindow(DscSignatureUtil util) {
		this();
		// Both button handlers synchronize on and notify this object. A window built with the
		// no-argument constructor has no monitor to use.
		this.dscUtil=util;
	}
	
	public void setTimer()
	{
		// Counts down from 60 seconds and closes the window when time runs out
		ActionListener customTimer = new ActionListener() 
		{
		      // The counter lives in the listener, so each window gets its own countdown.
		      int time = 60; 
		     
		      public void actionPerformed(ActionEvent e) 
		      {
		        if (time == 0) 
		        {
		        	dispose();
		          	Timer timer = ((Timer)e.getSource());
		          	timer.stop();
		        }
		        mTimeMessageLable.setText("Please Enter Password Within "+time+" Seconds");
		        time--;
		      }
		};
		
		// With an initial delay of 0 the first tick fires at once and shows 60. Later ticks come
		// once a second until the window is disposed at 0.
		final Timer timer = new Timer( 1000, customTimer);
		timer.setInitialDelay(0);
		timer.setRepeats(true);
		timer.setCoalesce(true);
		timer.start();
	}

	private void signButton_actionPerformed() {
		// notify must be called while holding the monitor of the object it is called on, or Java
		// throws IllegalMonitorStateException.
		synchronized (this.dscUtil) {
			// An empty PIN keeps the window open and shows a message. Nothing is notified in that
			// case.
			if(mPINCodeTextField.getText()!=null && !mPINCodeTextField.getText().isEmpty()){
				mResult = true;
				this.dscUtil.notify();
				setVisible(false);
				this.dispose();
			}else{
				JOptionPane.showMessageDialog(this, "Please Enter the Password then press OK.");
				setVisible(true);
			}
		}
	}

	private void cancelButton_actionPerformed() {
		// The flag is cleared before notify, so the woken thread sees false.
		mResult = false;
		synchronized (this.dscUtil) {
			JOptionPane.showMessageDialog(this, "Action is Cancelled by User.");
			this.dscUtil.notify();
		}
		this.setVisible(false);
		this.dispose();
	}

	/**
	 * @return password as String
	 */
	public String getSmartCardPINCode() {
		// The PIN comes back as a String built from the field's characters.
		return mPINCodeTextField.getText();
	}

	/**
	 * Shows the window and returns the current result flag.
	 *
	 * @return true if OK was pressed, else false
	 */
	public boolean run() {
		// A JFrame's setVisible does not block, so run returns mResult as it stands right away.
		// The final result reaches the caller only through the notify in the button handlers.
		this.setModalExclusionType(Dialog.ModalExclusionType.NO_EXCLUDE);
		this.setVisible(true);
		this.toFront();
		return mResult;
	}
}
