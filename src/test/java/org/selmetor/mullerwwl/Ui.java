package org.selmetor.mullerwwl;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

/**
 * Drives the real Swing windows of TransPanel from a test thread: starts Main, finds windows and
 * components, and answers dialogs the way a user would.
 */
final class Ui {

	private Ui() {
	}

	/** Runs on the event thread and waits for the result. */
	static <T> T edt(Callable<T> c) {
		AtomicReference<T> result = new AtomicReference<>();
		AtomicReference<Exception> failure = new AtomicReference<>();
		try {
			SwingUtilities.invokeAndWait(() -> {
				try {
					result.set(c.call());
				} catch (Exception e) {
					failure.set(e);
				}
			});
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		if (failure.get() != null) throw new IllegalStateException(failure.get());
		return result.get();
	}

	/** Queues an action, as a click does, so that a modal dialog it opens does not block the test. */
	static void later(Runnable r) {
		SwingUtilities.invokeLater(r);
	}

	/** Polls on the event thread until the answer is non-null and not false (10 s at most). */
	static <T> T await(Callable<T> c) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			T t = edt(c);
			if (t != null && !Boolean.FALSE.equals(t)) return t;
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	static <T extends Component> List<T> findAll(Component root, Class<T> type) {
		List<T> result = new ArrayList<>();
		if (type.isInstance(root)) result.add(type.cast(root));
		if (root instanceof Container) {
			for (Component c : ((Container) root).getComponents()) result.addAll(findAll(c, type));
		}
		return result;
	}

	static <T extends Component> T find(Component root, Class<T> type, Predicate<T> p) {
		for (T t : findAll(root, type)) {
			if (p.test(t)) return t;
		}
		return null;
	}

	static AbstractButton button(Component root, String text) {
		return find(root, AbstractButton.class, b -> text.equals(b.getText()));
	}

	/** Waits for a showing dialog that holds a component of the given type. */
	static JDialog dialog(Class<? extends Component> holding) {
		return await(() -> {
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing() && !findAll(w, holding).isEmpty()) return (JDialog) w;
			}
			return null;
		});
	}

	/** Waits for the file chooser and picks the file (or folder), as Open does. */
	static void choose(File f) {
		JDialog d = dialog(JFileChooser.class);
		edt(() -> {
			JFileChooser fc = find(d, JFileChooser.class, x -> true);
			fc.setSelectedFile(f);
			fc.approveSelection();
			return null;
		});
	}

	/** Clicks a button of a dialog and waits until the dialog is gone. */
	static void answer(JDialog d, String buttonText) {
		AbstractButton b = edt(() -> button(d, buttonText));
		later(b::doClick);
		await(() -> !d.isShowing());
	}

	/** Starts TransPanel the way its start command does, with the given home folder. */
	static Main start(File home) {
		System.setProperty("user.home", home.getAbsolutePath());
		Main.main(new String[0]);
		Main m = Main.getInstance();
		await(m::isShowing);
		return m;
	}

	static JMenuItem menuItem(Main m, String text) {
		return edt(() -> {
			for (int i = 0; i < m.getJMenuBar().getMenu(0).getItemCount(); i++) {
				JMenuItem it = m.getJMenuBar().getMenu(0).getItem(i);
				if (it != null && text.equals(it.getText())) return it;
			}
			return null;
		});
	}

	/** Picks a menu item; the action runs on the event thread, as a user's click does. */
	static void menu(Main m, String text) {
		JMenuItem it = menuItem(m, text);
		later(it::doClick);
	}

	static void closeAll() {
		edt(() -> {
			for (Window w : Window.getWindows()) w.dispose();
			return null;
		});
	}
}
