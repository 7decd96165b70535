/*
 * Shows a fixed-size, screen-centred dialog that asks for a smart card PIN and reports whether the
 * user confirmed it. A caller builds the window and calls run(), which blocks until one of the two
 * buttons hides the dialog. If run() returned true, the caller then reads the PIN with
 * getSmartCardPINCode(). The button handlers and run() share only mResult, which run() returns
 * once setVisible(true) comes back.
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
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPasswordField;

@SuppressWarnings("serial")
public class NewPasswordWindow extends JDialog 
{

	private static final long serialVersionUID = 1L;

	private JPasswordField mPINCodeTextField = new JPasswordField();
	private JLabel mEnterPINCodeLabel = new JLabel();
	private JButton mSignButton = new JButton();
	private JButton mCancelButton = new JButton();

	public boolean mResult = false;

	public NewPasswordWindow() 
	{
		// With a null layout every component below must get explicit bounds through setBounds, or
		// it does not appear.
		getContentPane().setLayout(null);

		setSize( new Dimension( 300, 150 ) );
		setBackground( SystemColor.control );
		setTitle("Enter smart card PIN code");
		setResizable( false );

		Toolkit toolkit = Toolkit.getDefaultToolkit();
		Dimension screenSize = toolkit.getScreenSize();
		// The window is centred using the size set above, so setSize must run first; for a
		// 1920x1080 screen and a 300x150 window, x = (1920-300)/2 = 810 and y = (1080-150)/2 =
		// 465.
		int x = ( screenSize.width - this.getWidth() ) / 2;
		int y = ( screenSize.height - this.getHeight() ) / 2;
		setLocation( x, y );

		mEnterPINCodeLabel.setText("Enter PIN to access your smart card:");
		mEnterPINCodeLabel.setBounds( new Rectangle( 25, 10, 240, 25 ) );
		mEnterPINCodeLabel.setFont(new Font( "Dialog", Font.PLAIN, 12 ) );

		mPINCodeTextField.setBounds( new Rectangle( 25, 40 , 240, 25 ) );
		mPINCodeTextField.setFont(new Font( "DialogInput", Font.PLAIN, 12 ) );
		mPINCodeTextField.addKeyListener(new KeyListener() 
		{
			@Override
			public void keyTyped(KeyEvent e) { }

			@Override
			public void keyReleased(KeyEvent e) 
			{
				// This runs on key release, so the field already reflects the key just typed or
				// deleted; a PIN made only of spaces keeps OK disabled.
				String pwd = new String(mPINCodeTextField.getPassword());
				if(pwd.trim().length()>0)
					mSignButton.setEnabled(true);
				else
					mSignButton.setEnabled(false);
			}

			@Override
			public void keyPressed(KeyEvent e) { }
		});

		mSignButton.setText("Ok");
		mSignButton.setBounds( new Rectangle( 55, 75, 85, 25 ) );
		// OK starts disabled, so an empty PIN cannot be confirmed before any key has been released
		// in the field.
		mSignButton.setEnabled(false);
		mSignButton.addActionListener(new ActionListener() 
		{
			@Override
			public void actionPerformed(ActionEvent e) {
				signButton_actionPerformed();
			}
		});

		mCancelButton.setText("Cancel");
		mCancelButton.setBounds( new Rectangle( 150, 75, 85, 25 ) );
		mCancelButton.addActionListener(new ActionListener() 
		{
			@Override
			public void actionPerformed(ActionEvent event) {
				cancelButton_actionPerformed();
			}

		});

		getContentPane().add( mEnterPINCodeLabel, null );
		getContentPane().add( mPINCodeTextField, null );
		getContentPane().add( mSignButton, null );
		getContentPane().add( mCancelButton, null );

		// Enter fires OK only while OK is enabled.
		getRootPane().setDefaultButton( mSignButton );
		addWindowListener(new WindowAdapter() 
		{
			public void windowOpened(WindowEvent windowEvent) {
				// Set focus on Password field
				mPINCodeTextField.requestFocus(true);
			}
		});
		setAlwaysOnTop(true);
		repaint();

	}

	/**
	 * mResult must be set before hiding, because hiding the modal dialog is what lets
	 * setVisible(true) in run() return and read it.
	 */
	private void signButton_actionPerformed() {
		mResult = true;
		setVisible( false );
	}

	private void cancelButton_actionPerformed() {
		mResult = false;
		setVisible( false );
	}

	public String getSmartCardPINCode() {
		return mPINCodeTextField.getText();
	}

	/**
	 * Modality is set before showing, so setVisible(true) blocks until the dialog is hidden.
	 * Closing the dialog from its title bar also hides it and leaves mResult at its last value,
	 * which is false on first use.
	 */
	public boolean run() {
		setModalityType( Dialog.ModalityType.APPLICATION_MODAL );
		setVisible( true );
		toFront();
		requestFocus();
		return mResult;

	}
}
