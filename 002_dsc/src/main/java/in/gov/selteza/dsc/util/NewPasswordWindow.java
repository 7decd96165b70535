package in.gov.selteza.dsc.util;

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

/**
 * A modal PIN prompt. The caller uses run() to show it and then reads the PIN when the result is
 * true.
 */
public class NewPasswordWindow extends JDialog
{
	private static final long serialVersionUID = 1L;

	private JPasswordField mPINCodeTextField = new JPasswordField();
	private JLabel mEnterPINCodeLabel = new JLabel();
	private JButton mSignButton = new JButton();
	private JButton mCancelButton = new JButton();

	/**
	 * Stays true only after Ok. Cancel, or closing the window, leaves it false.
	 */
	public boolean mResult = false;

	public NewPasswordWindow()
	{
		// The null layout means every component is placed by absolute bounds inside the fixed
		// 300x150 size. That is why resizing is disabled.
		getContentPane().setLayout(null);
		setSize(new Dimension(300, 150));
		setBackground(SystemColor.control);
		setTitle("Enter smart card PIN code");
		setResizable(false);

		Dimension vScreenSize = Toolkit.getDefaultToolkit().getScreenSize();
		setLocation((vScreenSize.width - getWidth()) / 2,
				(vScreenSize.height - getHeight()) / 2);

		// PIN Code Label
		mEnterPINCodeLabel.setText("Enter PIN to access your smart card:");
		mEnterPINCodeLabel.setBounds(new Rectangle(25, 10, 240, 25));
		mEnterPINCodeLabel.setFont(new Font("Dialog", Font.PLAIN, 12));

		// PIN Code TextField
		mPINCodeTextField.setBounds(new Rectangle(25, 40, 240, 25));
		mPINCodeTextField.setFont(new Font("DialogInput", Font.PLAIN, 12));
		mPINCodeTextField.addKeyListener(new KeyListener()
		{
			public void keyPressed(KeyEvent pKeyEvent)
			{
			}

			public void keyTyped(KeyEvent pKeyEvent)
			{
			}

			public void keyReleased(KeyEvent pKeyEvent)
			{
				// Enable button when password field length > 0.
				if (new String(mPINCodeTextField.getPassword()).trim().length() > 0)
				{
					// A value has been entered.
					mSignButton.setEnabled(true);
				}
				else
				{
					// No value entered.
					mSignButton.setEnabled(false);
				}
			}
		});

		// SignButton Button
		mSignButton.setText("Ok");
		mSignButton.setBounds(new Rectangle(55, 75, 85, 25));
		// Ok stays disabled until the field holds a character other than whitespace. The key
		// listener updates this on every key release.
		mSignButton.setEnabled(false);
		mSignButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent pActionEvent)
			{
				signButton_actionPerformed();
			}
		});

		// Cancel Button
		mCancelButton.setText("Cancel");
		mCancelButton.setBounds(new Rectangle(150, 75, 85, 25));
		mCancelButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent pActionEvent)
			{
				cancelButton_actionPerformed();
			}
		});

		// Add and initialize UI components.
		getContentPane().add(mEnterPINCodeLabel, null);
		getContentPane().add(mPINCodeTextField, null);
		getContentPane().add(mSignButton, null);
		getContentPane().add(mCancelButton, null);
		// Enter also triggers Ok, but a disabled default button ignores it, so an empty PIN cannot
		// be submitted.
		getRootPane().setDefaultButton(mSignButton);

		// Focus the password text field.
		this.addWindowListener(new WindowAdapter()
		{
			public void windowOpened(WindowEvent pWindowEvent)
			{
				mPINCodeTextField.requestFocus(true);
			}
		});

		// Bring to front and repaint.
		toFront();
		repaint();
	}

	private void signButton_actionPerformed()
	{
		mResult = true;
		setVisible(false);
	}

	private void cancelButton_actionPerformed()
	{
		mResult = false;
		setVisible(false);
	}

	/**
	 * Uses the deprecated getText, which returns the PIN as a String rather than a char array.
	 */
	public String getSmartCardPINCode()
	{
		return mPINCodeTextField.getText();
	}

	/**
	 * setModal must come before setVisible. A modal setVisible(true) blocks until the dialog
	 * hides, so mResult is read only after Ok or Cancel.
	 */
	public boolean run()
	{
		setModal(true);
		setVisible(true);
		return mResult;
	}
}
