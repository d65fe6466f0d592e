package com.ibm.tpcrm.install;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import javax.swing.AbstractButton;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Presses the buttons of the boxes and dialogs that the run opens, as a user would: OK on each
 * message box, the given answers in order on each Yes/No box (Yes when none is left), and Next on
 * each dialog. Keeps the text of every box it closed.
 */
public final class Clicker implements AutoCloseable {
	private final Deque<String> answers = new ArrayDeque<>();
	private final List<String> messages = new ArrayList<>();
	private final Set<Window> pressed = new HashSet<>();
	private volatile boolean closed;
	private final Thread thread = new Thread(this::loop, "clicker");

	public Clicker() {
		thread.setDaemon(true);
		thread.start();
	}

	/** The answers to the next Yes/No boxes, in order. */
	public synchronized void answers(String... labels) {
		answers.addAll(Arrays.asList(labels));
	}

	public synchronized List<String> messages() {
		return new ArrayList<>(messages);
	}

	private void loop() {
		while (!closed) {
			try {
				Thread.sleep(150);
				SwingUtilities.invokeAndWait(this::pressOne);
			} catch (Exception e) {
				return;
			}
		}
	}

	/**
	 * Presses one button: on a message or confirm box first; else Next on a wizard dialog, once;
	 * a dialog that is still there after its Next (the answers were refused) is closed.
	 */
	private synchronized void pressOne() {
		for (Window w : Window.getWindows()) {
			JOptionPane pane = w instanceof Dialog && w.isShowing() ? find(w, JOptionPane.class, null) : null;
			if (pane != null) {
				String label = find(w, AbstractButton.class, "Yes") != null
						? (answers.isEmpty() ? "Yes" : answers.pop()) : "OK";
				messages.add(String.valueOf(pane.getMessage()));
				click(find(w, AbstractButton.class, label));
				return;
			}
		}
		for (Window w : Window.getWindows()) {
			AbstractButton next = w instanceof Dialog && w.isShowing() ? find(w, AbstractButton.class, "Next") : null;
			if (next != null && pressed.add(w)) {
				click(next);
				return;
			} else if (next != null) {
				w.dispose();
				return;
			}
		}
	}

	/** Clicks later, so that a box the click opens is pressed in its turn. */
	private static void click(AbstractButton button) {
		SwingUtilities.invokeLater(button::doClick);
	}

	private static <T extends Component> T find(Container c, Class<T> type, String text) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child) && (text == null || text.equals(((AbstractButton) child).getText()))) {
				return type.cast(child);
			}
			if (child instanceof Container) {
				T found = find((Container) child, type, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Stops pressing, before the next test opens its boxes. */
	public void close() throws InterruptedException {
		closed = true;
		thread.join();
	}
}
