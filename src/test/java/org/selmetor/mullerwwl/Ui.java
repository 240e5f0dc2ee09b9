package org.selmetor.mullerwwl;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

/**
 * Drives the real Swing windows of TransPanel from a test thread: starts Main, finds windows and
 * components, and answers dialogs the way a user would.
 */
public final class Ui {

	/** Counts the exits the program asks for on the event thread, and refuses them; other threads may exit. */
	static final AtomicInteger exits = new AtomicInteger();

	static {
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission p) {
			}

			@Override
			public void checkExit(int status) {
				if (SwingUtilities.isEventDispatchThread()) {
					exits.incrementAndGet();
					throw new SecurityException("exit trapped by the test");
				}
			}
		});
	}

	private Ui() {
	}

	/**
	 * Writes an order of two DOCs (the first requests en and de, the second only en): a plain line,
	 * an HTML line and the given extra lines in the first. Indented: each element on its own line.
	 */
	static File order(File dir, String name, boolean indented, String... extraLines) throws IOException {
		String nl = indented ? "\n    " : "";
		StringBuilder extra = new StringBuilder();
		for (int i = 0; i < extraLines.length; i++) {
			extra.append(nl).append("<LINE LineId=\"").append(3 + i).append("\"><![CDATA[").append(extraLines[i]).append("]]></LINE>");
		}
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<ns2:TRANSLATION_ORDER xmlns:ns2=\"order.trans.it\" OrderNum=\"77\" NumDocuments=\"2\" Version=\"2.1\">"
				+ nl + "<ns2:DOCIDLIST>" + nl + "<DOCID DocId=\"1\"/>" + nl + "<DOCID DocId=\"2\"/>" + nl + "</ns2:DOCIDLIST>"
				+ nl + "<DOC DocId=\"1\" LangCode=\"it\" LangId=\"10\" TranslatedType=\"false\">"
				+ nl + "<LANGUAGELIST>" + nl + "<LANGUAGE LangCode=\"en\" LangId=\"20\"/>" + nl + "<LANGUAGE LangCode=\"de\" LangId=\"30\"/>"
				+ nl + "</LANGUAGELIST>" + nl + "<NOTELIST><NOTE>urgent</NOTE></NOTELIST>"
				+ nl + "<LINE LineId=\"1\" Tipo=\"T\"><![CDATA[Buongiorno]]></LINE>"
				+ nl + "<LINE LineId=\"2\"><![CDATA[<b>Ciao</b> mondo]]></LINE>" + extra + nl + "</DOC>"
				+ nl + "<DOC DocId=\"2\" LangCode=\"it\" LangId=\"10\" TranslatedType=\"false\">"
				+ nl + "<LANGUAGELIST>" + nl + "<LANGUAGE LangCode=\"en\" LangId=\"20\"/>" + nl + "</LANGUAGELIST>"
				+ nl + "<LINE LineId=\"1\"><![CDATA[Arrivederci]]></LINE>" + nl + "</DOC>" + "\n</ns2:TRANSLATION_ORDER>\n";
		File f = new File(dir, name);
		Files.writeString(f.toPath(), xml);
		return f;
	}

	/** File > Open and pick the order; waits for its tabs. */
	static JTabbedPane open(Main m, File f) {
		menu(m, "Open");
		choose(f);
		return await(() -> {
			JTabbedPane tabs = find(m, JTabbedPane.class, t -> true);
			return tabs.getTabCount() > 0 ? tabs : null;
		});
	}

	/** The line-th field of the doc-th tab. */
	static FieldPanel field(Main m, int doc, int line) {
		return edt(() -> findAll(findAll(m, DocumentPanel.class).get(doc), FieldPanel.class).get(line));
	}

	/** Presses, releases and clicks the given mouse button on a component. */
	public static void click(Component c, int button) {
		later(() -> {
			for (int id : new int[] {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED}) {
				c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), 0, 5, 5, 1, false, button));
			}
		});
	}

	/** Waits for a message or confirm dialog and gives its message. */
	static String message(JDialog d) {
		return edt(() -> String.valueOf(find(d, JOptionPane.class, x -> true).getMessage()));
	}

	/** Runs on the event thread and waits for the result. */
	public static <T> T edt(Callable<T> c) {
		if (SwingUtilities.isEventDispatchThread()) {
			try {
				return c.call();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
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
	public static void later(Runnable r) {
		SwingUtilities.invokeLater(r);
	}

	/** Polls on the event thread until the answer is non-null and not false (10 s at most). */
	public static <T> T await(Callable<T> c) {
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

	public static <T extends Component> List<T> findAll(Component root, Class<T> type) {
		List<T> result = new ArrayList<>();
		if (type.isInstance(root)) result.add(type.cast(root));
		if (root instanceof Container) {
			for (Component c : ((Container) root).getComponents()) result.addAll(findAll(c, type));
		}
		return result;
	}

	public static <T extends Component> T find(Component root, Class<T> type, Predicate<T> p) {
		for (T t : findAll(root, type)) {
			if (p.test(t)) return t;
		}
		return null;
	}

	public static AbstractButton button(Component root, String text) {
		return find(root, AbstractButton.class, b -> text.equals(b.getText()));
	}

	/** Waits for a showing dialog that holds a component of the given type. */
	public static JDialog dialog(Class<? extends Component> holding) {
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
