package com.ibm.tpcrm.install;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;
import javax.swing.AbstractButton;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Presses the buttons of the boxes and dialogs that the run opens, as a user would: Next and OK
 * always, and the given answers, in order, on each Yes/No box (Yes when none is left). Keeps the
 * text of every message box it closed.
 */
public final class Clicker implements AutoCloseable {
	private final Deque<String> answers;
	private final List<String> messages = new ArrayList<>();
	private volatile boolean closed;
	private final Thread thread = new Thread(this::loop, "clicker");

	public Clicker(String... answers) {
		this.answers = new ArrayDeque<>(Arrays.asList(answers));
		thread.setDaemon(true);
		thread.start();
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

	private synchronized void pressOne() {
		for (Window w : Window.getWindows()) {
			if (!(w instanceof Dialog) || !w.isShowing()) {
				continue;
			}
			JOptionPane pane = find(w, JOptionPane.class, null);
			String label = find(w, AbstractButton.class, "Yes") != null
					? (answers.isEmpty() ? "Yes" : answers.pop()) : null;
			for (String text : label != null ? new String[] {label} : new String[] {"Next", "OK"}) {
				AbstractButton button = find(w, AbstractButton.class, text);
				if (button != null) {
					if (pane != null) {
						messages.add(String.valueOf(pane.getMessage()));
					}
					button.doClick();
					return;
				}
			}
		}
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

	public void close() {
		closed = true;
	}
}
