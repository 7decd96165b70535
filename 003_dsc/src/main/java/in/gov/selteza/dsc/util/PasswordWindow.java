package in.gov.selteza.dsc.util;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.Timer;

//This class shows password Window
public class PasswordWindow
{
	private JPasswordField mPINCodeTextField = new JPasswordField();
	private JLabel mEnterPINCodeLabel = new JLabel();
	private JButton mSignButton = new JButton();
	private JButton mCancelButton = new JButton();
	private JLabel mTimeMessageLable = new JLabel();

	private JFrame frame;
	
	private boolean mResult = false;
	private DSCUtil dscUtil = null;

	
	public PasswordWindow()
	{
		frame = new JFrame();
		frame.getContentPane().setLayout( null );

		frame.setSize( new Dimension( 340, 180 ) );
		frame.setBackground( SystemColor.control );
		frame.setTitle("Enter smart card PIN code");
		frame.setResizable( false );

		Toolkit toolkit = Toolkit.getDefaultToolkit();
		Dimension screenSize = toolkit.getScreenSize();
		int x = ( screenSize.width - frame.getWidth() ) / 2;
		int y = ( screenSize.height - frame.getHeight() ) / 2;
		frame.setLocation( x, y );
		

		mTimeMessageLable.setBounds( new Rectangle( 20, 5, 320, 25 ) );
		mTimeMessageLable.setFont(new Font( "Dialog", 1, 12 ) );
		
		
		mEnterPINCodeLabel.setText("Enter PIN to access your smart card:");
		mEnterPINCodeLabel.setBounds( new Rectangle( 40, 35, 240, 25 ) );
		mEnterPINCodeLabel.setFont(new Font( "Dialog", 0, 12 ) );

		mPINCodeTextField.setBounds( new Rectangle( 40, 65 , 240, 25 ) );
		mPINCodeTextField.setFont(new Font( "DialogInput", 0, 12 ) );

		mSignButton.setText("Ok");
		mSignButton.setBounds( new Rectangle( 70, 105, 85, 25 ) );
		mSignButton.addActionListener(new ActionListener() 
		{
			@Override
			public void actionPerformed(ActionEvent e) {
				signButton_actionPerformed();
			}
		});

		mCancelButton.setText("Cancel");
		mCancelButton.setBounds( new Rectangle( 160, 105, 85, 25 ) );
		mCancelButton.addActionListener(new ActionListener() 
		{
			@Override
			public void actionPerformed(ActionEvent event) {
				cancelButton_actionPerformed();
			}
		});

		frame.getContentPane().add( mEnterPINCodeLabel, null );
		frame.getContentPane().add( mPINCodeTextField, null );
		frame.getContentPane().add( mSignButton, null );
		frame.getContentPane().add( mCancelButton, null );
		frame.getContentPane().add( mTimeMessageLable, null );

		frame.getRootPane().setDefaultButton( mSignButton );
		
		frame.addWindowListener(new WindowAdapter() 
		{	
			public void windowOpened(WindowEvent windowEvent) {
				// Set focus on Password field
				mPINCodeTextField.requestFocus(true);		   
			}
		});

		frame.getContentPane().setVisible( true );
		frame.setVisible( true );
		frame.setState( Frame.NORMAL );
		frame.setAlwaysOnTop(true);
		setTimer();
	}
	public PasswordWindow(DSCUtil dscutil)
	{
		this();
		dscUtil = dscutil;
	}
	
	public void setTimer()
	{
		// Counts down from 60 seconds and closes the window when time runs out
		ActionListener customTimer = new ActionListener() 
		{
		      int time = 60; 
		     
		      public void actionPerformed(ActionEvent e) 
		      {
		        if (time == 0) 
		        {
		        	frame.dispose();
		          	Timer timer = ((Timer)e.getSource());
		          	timer.stop();
		        }
		        mTimeMessageLable.setText("Please Enter Password Within "+time+" Seconds");
		        time--;
		      }
		};
		
		final Timer timer = new Timer( 1000, customTimer);
		timer.setInitialDelay(0);
		timer.setRepeats(true);
		timer.setCoalesce(true);
		timer.start();
	}
	
	private void signButton_actionPerformed() {
		mResult = true;
		synchronized (dscUtil) 
		{
			if(mPINCodeTextField.getText()!=null && !mPINCodeTextField.getText().isEmpty())
			{	
				dscUtil.notify();
				frame.setVisible( false );
			}
			else
			{
				JOptionPane.showMessageDialog(frame,"Please Enter the Password then press OK.");
				frame.setVisible(true);
			}
		}
		frame.dispose();
	} 

	private void cancelButton_actionPerformed() {
		mResult = false;
		synchronized (dscUtil) {
		JOptionPane.showMessageDialog(frame,"Action is Cancelled by User.");
		dscUtil.notify();

	}
		  
		frame.setVisible( false );

	}

	public String getSmartCardPINCode() {
		
		String pinCode = null;		
		pinCode = mPINCodeTextField.getText();
		return pinCode;
	}

	public boolean run() {

		
		frame.setModalExclusionType(Dialog.ModalExclusionType.NO_EXCLUDE);
		frame.setVisible( true );
		return mResult;

	}

}
