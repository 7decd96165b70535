/*
 * Shows a fixed-layout Swing window that asks for a smart card PIN and blocks a calling thread
 * until the user answers or a 60-second countdown closes the window. The caller waits on the
 * shared `lock` monitor in `showAndWait`, while the Ok and Cancel handlers on the event thread set
 * the result flag and notify that monitor. `showAndWait` returns the flag, and `getPin` reads the
 * typed text afterwards.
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

public class PinDialog
{
    private JPasswordField pinField = new JPasswordField();
    private JLabel promptLabel = new JLabel();
    private JButton okButton = new JButton();
    private JButton cancelButton = new JButton();
    private JLabel timerLabel = new JLabel();
    private JFrame frame;
    /**
     * Result read by `showAndWait`. Only `submit` sets it to true, and only for non-empty input,
     * so a timeout or Cancel leaves it false.
     */
    private boolean confim = false;
    /**
     * Monitor shared by the waiting thread and the button handlers. It stays null unless the
     * second constructor is used.
     */
    private DscTokenManager lock = null;

    public PinDialog()
    {
        frame = new JFrame();
        frame.getContentPane().setLayout(null);
        frame.setSize(new Dimension(340, 180));
        frame.setBackground(SystemColor.control);
        frame.setTitle("Enter smart card PIN code");
        frame.setResizable(false);
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // Centers the window, for example a 1920-pixel-wide screen gives x = (1920 - 340) / 2 =
        // 790.
        int x = (screenSize.width - frame.getWidth()) / 2;
        int y = (screenSize.height - frame.getHeight()) / 2;
        frame.setLocation(x, y);
        timerLabel.setBounds(new Rectangle(20, 5, 320, 25));
        timerLabel.setFont(new Font("Dialog", Font.BOLD, 12));
        promptLabel.setText("Enter PIN to access your smart card:");
        promptLabel.setBounds(new Rectangle(40, 35, 240, 25));
        promptLabel.setFont(new Font("Dialog", Font.PLAIN, 12));
        pinField.setBounds(new Rectangle(40, 65, 240, 25));
        pinField.setFont(new Font("DialogInput", Font.PLAIN, 12));
        okButton.setText("Ok");
        okButton.setBounds(new Rectangle(70, 105, 85, 25));
        okButton.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e)
            {
                submit();
            }
        });
        cancelButton.setText("Cancel");
        cancelButton.setBounds(new Rectangle(160, 105, 85, 25));
        cancelButton.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e)
            {
                cancel();
            }
        });
        frame.getContentPane().add(promptLabel, null);
        frame.getContentPane().add(pinField, null);
        frame.getContentPane().add(okButton, null);
        frame.getContentPane().add(cancelButton, null);
        frame.getContentPane().add(timerLabel, null);
        // Pressing Enter in the PIN field triggers Ok.
        frame.getRootPane().setDefaultButton(okButton);
        frame.addWindowListener(new java.awt.event.WindowAdapter() {

            @Override
            public void windowOpened(WindowEvent e)
            {
                pinField.requestFocus(true);
            }
        });
        frame.getContentPane().setVisible(true);
        // The window is shown and the countdown started here, so the 60 seconds run from
        // construction, not from the call to `showAndWait`.
        frame.setVisible(true);
        frame.setState(JFrame.NORMAL);
        frame.setAlwaysOnTop(true);
        startCountdown();
    }

    public PinDialog(DscTokenManager lock)
    {
        this();
        this.lock = lock;
    }

    public void startCountdown()
    {
        // closes the frame once the countdown reaches zero
        ActionListener updateClockAction = new ActionListener() {
            // Each timer has its own counter.
            private int secondsLeft = 60;

            public void actionPerformed(ActionEvent e)
            {
                // The tick that sees 0 disposes the window, about 60 seconds after the first tick,
                // and it still writes the label and decrements once more.
                if (secondsLeft == 0) {
                    frame.dispose();
                    ((Timer) e.getSource()).stop();
                }
                timerLabel.setText("Please Enter Password Within " + secondsLeft + " Seconds");
                --secondsLeft;
            }
        };
        Timer timer = new Timer(1000, updateClockAction);
        // A zero initial delay makes "60" appear at once rather than after a second.
        timer.setInitialDelay(0);
        timer.setRepeats(true);
        timer.setCoalesce(true);
        timer.start();
    }

    private void submit()
    {
        synchronized (lock) {
            if ((pinField.getText() == null) || (pinField.getText().isEmpty())) {
                JOptionPane.showMessageDialog(frame, "Please Enter the Password then press OK.");
                // The window stays visible, so `showAndWait` keeps waiting.
                frame.setVisible(true);

            } else {
                this.confim = true;
                // The woken waiter cannot run until this block releases the monitor, by which time
                // the window is already hidden, so its loop exits.
                lock.notify();
                frame.setVisible(false);
                frame.dispose();
            }
        }

    }

    private void cancel()
    {
        this.confim = false;

        synchronized (lock) {
            JOptionPane.showMessageDialog(frame, "Action is Cancelled by User.");
            lock.notify();
        }
        // Hiding happens after the monitor is released, so the waiter may still see the window
        // visible and wait up to one more second before returning.
        frame.setVisible(false);

    }

    public String getPin()
    {
        return pinField.getText();
    }

    public boolean showAndWait()
    {
        frame.setModalExclusionType(Dialog.ModalExclusionType.NO_EXCLUDE);
        synchronized (lock) {
            frame.setVisible(true);
            // wait until Ok or Cancel hides the frame, or the countdown disposes it
            while (frame.isVisible()) {
                try {
                    // The timed wait rechecks visibility every second, which catches the
                    // countdown's dispose that never notifies.
                    lock.wait(1000);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag and returns whatever result is set so far.
                    Thread.currentThread().interrupt();
                    break;
                }
            }
        }
        return this.confim;
    }
}
