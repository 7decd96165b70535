/*
 * A Swing control window with start and stop buttons and a label that counts down once a second,
 * driven by the application's main thread. The button handlers and main's poll loop share state
 * through the public static start and stop fields: start 1 with stop 2 means a start request, and
 * start 1 with stop 1 means a stop request. The static helpers other than startMsg use the frame
 * or buttons, so they need a constructor call to have created the window first.
 */
package in.gov.selteza.dsc;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.Timer;

public class SuccessAlert implements ActionListener {

	public static int start = 0;
	public static int stop = 0;
	private static JFrame frame = null;
	private static JButton startButton;
	private static JButton stopButton;
	private JLabel label;
	/**
	 * Counts down from 10 in the already-running mode or 5 in the auto-start mode; each tick shows
	 * the current value before decrementing it.
	 */
	int second = 10;
	private Timer timer;
	/**
	 * Static, so it reflects the most recently built window.
	 */
	private static boolean isTimer = false;

	public SuccessAlert(boolean isTimer) {
		frame = new JFrame("DSC Signer Service");
		startButton = new JButton("Start DSC Signer Service");
		stopButton = new JButton("Stop DSC Signer Service");
		label = new JLabel("<html>DSC Signer Service will start<br> automatically in 5 seconds...</html>");
		SuccessAlert.isTimer = isTimer;
		if (!SuccessAlert.isTimer) {
			label.setText("<html>DSC Signer Service is already running.<br>This window will close automatically in 10 seconds");
			startButton.setEnabled(false);
		} else {
			second = 5;
		}
		label.setForeground(Color.RED);
		label.setBounds(40, 170, 230, 70);
		startButton.setBounds(40, 20, 200, 50);
		stopButton.setBounds(40, 100, 200, 50);
		// The Swing Timer calls actionPerformed on the event thread every 1000 ms.
		timer = new Timer(1000, this);
		timer.start();
		startButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Records a start request, disables both buttons so the flags cannot change again,
				// and halts the countdown.
				start = 1;
				stop = 2;
				startButton.setEnabled(false);
				stopButton.setEnabled(false);
				timer.stop();
				label.setText("Starting DSC Signer Service....");
			}
		});
		stopButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				stop = 1;
				start = 1;
				stopButton.setEnabled(false);
				startButton.setEnabled(false);
				timer.stop();
				label.setText("Stopping DSC Signer Service....");

			}
		});
		frame.add(startButton);
		frame.add(stopButton);
		frame.add(label);
		// A null layout lets the setBounds positions above take effect.
		frame.setLayout(null);
		// Closing the frame exits the whole JVM, including a service already running in it.
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.setSize(300, 300);
		frame.setResizable(false);
		frame.setVisible(true);
		frame.setLocationRelativeTo(null);
	}

	/**
	 * Shows a non-modal dialog, blocks the calling thread for two seconds, then disposes the
	 * dialog.
	 */
	public static void startMsg() {
		final JOptionPane pane = new JOptionPane("DSC Signer Service started successfully.", JOptionPane.INFORMATION_MESSAGE);
		final JDialog dialog = pane.createDialog(null, "Information");

		dialog.setModal(false);
		dialog.setVisible(true);
		try {
			Thread.sleep(2000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		dialog.dispose();
	}
	
	/**
	 * Shows a modal message over the control frame, then hides and disposes the frame.
	 */
	public static void stoptMsg() {
		JOptionPane.showMessageDialog(frame, "DSC Signer Service stopped successfully.", "Information",
				JOptionPane.INFORMATION_MESSAGE);
		frame.setVisible(false);
		frame.dispose();
	}

	public static void alreadyStartMsg() {
		JOptionPane.showMessageDialog(frame, "DSC Signer Service is already running.", "Information", JOptionPane.ERROR_MESSAGE);
		frame.setVisible(false);
		frame.dispose();
	}

	public static void alreadyStopMsg() {
		JOptionPane.showMessageDialog(frame, "DSC Signer Service is not running.", "Information", JOptionPane.ERROR_MESSAGE);
		frame.setVisible(false);
		frame.dispose();
	}

	public static void dispose() {
		frame.setVisible(false);
		frame.dispose();
	}

	public static void disableButtons() {
		startButton.setEnabled(false);
		stopButton.setEnabled(false);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (!isTimer) {
			label.setText("<html>DSC Signer Service is already running.<br>This window will close automatically in " + second + " seconds");
		} else {
			label.setText("<html>DSC Signer Service will start<br> automatically in " + second + " seconds...");
		}

		// Trace with second = 10: ticks show 10 down to 1, and the tenth tick reaches 0, stops the
		// timer and clears the label, or shows the starting text in auto-start mode.
		second--;
		if (second == 0) {
			timer.stop();
			if (isTimer) {
				label.setText("Starting DSC Signer Service....");
			} else {
				label.setText("");
			}
		}
	}
}
