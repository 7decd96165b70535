package in.gov.selteza.dsc;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Test helper that finds the windows the program opens and works their real components as a user
 * would: clicks go through the buttons' own listeners on the event thread.
 */
public final class Screens {

	private Screens() {
	}

	/** Waits up to 30 seconds for a showing window with that title. */
	public static Window window(String title) throws InterruptedException {
		// 300 polls of 100 ms give the 30 seconds.
		for (int i = 0; i < 300; i++) {
			for (Window window : Window.getWindows()) {
				// isShowing skips windows that getWindows still lists after they were hidden or
				// disposed.
				if (window.isShowing() && title.equals(title(window))) {
					return window;
				}
			}
			Thread.sleep(100);
		}
		throw new IllegalStateException("no window " + title);
	}

	private static String title(Window window) {
		// Only frames and dialogs have titles; any other window gives null and never matches.
		return window instanceof Frame ? ((Frame) window).getTitle()
				: window instanceof Dialog ? ((Dialog) window).getTitle() : null;
	}

	/** The message of the option pane in that dialog. */
	public static String message(Window dialog) {
		// The dialog must contain a JOptionPane; otherwise find returns null and getMessage
		// throws.
		return String.valueOf(find(dialog, JOptionPane.class).getMessage());
	}

	/** Waits for the dialog, answers it with that button and returns its message. */
	public static String answer(String title, String button) throws Exception {
		Window dialog = window(title);
		String message = message(dialog);
		click(dialog, button);
		// Waits up to 10 seconds for the dialog to close, then returns either way.
		for (int i = 0; i < 100 && dialog.isShowing(); i++) {
			Thread.sleep(100);
		}
		return message;
	}

	/** Clicks the button with that text; later, so that a modal dialog it opens does not block. */
	public static void click(Container container, String text) throws InterruptedException {
		AbstractButton button = button(container, text);
		// Retries for up to 10 seconds, since the button may be added after the window shows.
		for (int i = 0; i < 100 && button == null; i++) {
			Thread.sleep(100);
			button = button(container, text);
		}
		if (button == null) {
			throw new IllegalStateException("no button " + text);
		}
		SwingUtilities.invokeLater(button::doClick);
	}

	public static AbstractButton button(Container container, String text) {
		for (AbstractButton button : all(container, AbstractButton.class)) {
			// The tooltip also matches, so a button without text can still be found.
			if (text.equals(button.getText()) || text.equals(button.getToolTipText())) {
				return button;
			}
		}
		return null;
	}

	public static <T> T find(Container container, Class<T> type) {
		List<T> found = all(container, type);
		return found.isEmpty() ? null : found.get(0);
	}

	public static <T> List<T> all(Container container, Class<T> type) {
		List<T> found = new ArrayList<T>();
		// Depth-first in component order, so find returns the first match in that order.
		for (Component component : container.getComponents()) {
			if (type.isInstance(component)) {
				found.add(type.cast(component));
			}
			if (component instanceof Container) {
				found.addAll(all((Container) component, type));
			}
		}
		return found;
	}

	/** Runs the action on the event thread and waits for it. */
	public static void onScreen(Runnable action) throws Exception {
		SwingUtilities.invokeAndWait(action);
	}
}
