/*
 * End-to-end tests that start Main through Ui with a temporary home folder, work its menus, tabs,
 * editors and dialogs from the test thread, and check what shows on screen and what lands on disk.
 * Each test writes its order files with Ui.order, opens them through the menu and the file
 * chooser, and reads state back on the event thread through Ui.edt. Steps that raise a modal
 * dialog are queued with Ui.later or Ui.menu, so the test thread stays free to wait for the dialog
 * with Ui.dialog and answer it. ProgramRulesTest reuses the static helpers at the end.
 */
package org.selmetor.mullerwwl;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.beans.XMLDecoder;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;
import org.selmetor.mullerwwl.event.LanguageSelectionAdapter;
import org.selmetor.mullerwwl.event.LanguageSelectionEvent;
import org.selmetor.mullerwwl.event.LanguageSelectionModel;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * One test per job of the program, each driving the real Main as a user does.
 */
class ProgramJobsTest {

	/**
	 * JUnit gives each test a fresh folder. Ui.start sets it as user.home, so the .transpanel
	 * config and the written replies never carry over from one test to the next.
	 */
	@TempDir
	File home;

	@AfterEach
	void close() {
		// Disposing every window, dialogs included, keeps a dialog left open by a failed test from
		// being found by the next test's Ui.dialog.
		Ui.closeAll();
	}

	@Test
	void mainWindowShowsMenuZoomAndInformationPage() {
		Main m = Ui.start(home);
		assertEquals("TransPanel", m.getTitle());
		assertEquals("File", Ui.edt(() -> m.getJMenuBar().getMenu(0).getText()));
		assertTrue(Ui.menuItem(m, "Open").isEnabled());
		assertFalse(Ui.menuItem(m, "Save").isEnabled());
		assertTrue(Ui.menuItem(m, "Set working directory").isEnabled());
		assertTrue(Ui.menuItem(m, "Exit").isEnabled());
		JMenuBar bar = m.getJMenuBar();
		// Component 1 of the bar sits between the File menu and the zoom buttons. Components 2 and
		// 3 are cast to buttons, so reordering the bar breaks these lookups.
		assertTrue(Ui.edt(() -> bar.getComponent(1) instanceof JSeparator));
		assertEquals("Zoom+", Ui.edt(() -> ((AbstractButton) bar.getComponent(2)).getText()));
		assertEquals("Zoom-", Ui.edt(() -> ((AbstractButton) bar.getComponent(3)).getText()));
		// The information page: no tabs, the logo placeholder and text painted under it.
		TransPanel tp = Ui.edt(() -> Ui.find(m, TransPanel.class, x -> true));
		// Painting into an offscreen image of the panel's own size lets the test count pixels
		// without a screenshot.
		BufferedImage img = Ui.edt(() -> {
			BufferedImage bi = new BufferedImage(tp.getWidth(), tp.getHeight(), BufferedImage.TYPE_INT_RGB);
			tp.paint(bi.getGraphics());
			return bi;
		});
		int logo = 0, ink = 0;
		// The top-left pixel is taken as the background. Every other pixel that is neither this
		// colour nor the logo colour counts as ink.
		int background = img.getRGB(0, 0);
		for (int y = 0; y < img.getHeight(); y++) {
			for (int x = 0; x < img.getWidth(); x++) {
				int rgb = img.getRGB(x, y);
				// Only the low 24 bits are compared, so the alpha byte that getRGB returns does
				// not matter.
				if ((rgb & 0xFFFFFF) == 0x2A5C8C) logo++;
				else if (rgb != background) ink++;
			}
		}
		// The placeholder must give exactly 240 × 120 = 28 800 pixels of that colour. Any text
		// painted over it, or any scaling, changes the count.
		assertEquals(240 * 120, logo);
		assertTrue(ink > 2000, "the texts are painted");
	}

	@Test
	void informationPageOpensOnlineHelpInTheBrowser() throws Exception {
		// The environment variable names the file the test waits for, which should hold the
		// address that was opened. Deleting it first makes Ui.await wait for this run's write, not
		// a file left by an earlier one.
		File log = new File(System.getenv("XDG_OPEN_LOG"));
		log.delete();
		Main m = Ui.start(home);
		Ui.click(Ui.edt(() -> Ui.find(m, JTabbedPane.class, t -> true)), MouseEvent.BUTTON1);
		JDialog help = Ui.dialog(JOptionPane.class);
		// The label is found by part of its text. The launch happens outside the event thread's
		// reach, so the next step polls for the file.
		Ui.click(Ui.edt(() -> Ui.find(help, JLabel.class, l -> l.getText().contains("cliccando qui"))), MouseEvent.BUTTON1);
		Ui.await(log::exists);
		assertEquals("http://www.sample-studio.example/index.php/progetti/transpanel.html", Files.readString(log.toPath()).trim());
	}

	@Test
	void openShowsATabPerDocWithItsLinesAndExistingTranslations() throws Exception {
		// A well-formed XML file that is not an order must be refused with an error dialog and
		// must leave Save disabled.
		File bad = new File(home, "notes.xml");
		Files.writeString(bad.toPath(), "<notes><note>not an order</note></notes>");
		File order = Ui.order(home, "order.xml", true);
		// The reply for German, named order_de.xml next to the order, is read back as existing
		// translations when the order opens.
		Files.writeString(new File(home, "order_de.xml").toPath(), "<inv:TRANSLATION_INVOICE xmlns:inv=\"invoice.trans.reply.it\" OrderNum=\"77\">"
				+ "<DOC DocId=\"1\" LangCode=\"de\" LangId=\"30\"><LINE LineId=\"1\"><![CDATA[Guten Morgen]]></LINE></DOC></inv:TRANSLATION_INVOICE>");
		Main m = Ui.start(home);
		Ui.menu(m, "Open");
		Ui.choose(bad);
		JDialog error = Ui.dialog(JOptionPane.class);
		assertEquals("Cannot read selected file", Ui.message(error));
		Ui.answer(error, "OK");
		assertFalse(Ui.menuItem(m, "Save").isEnabled());

		JTabbedPane tabs = Ui.open(m, order);
		// Tab titles are the DocId values, in file order.
		assertEquals(List.of("1", "2"), Ui.edt(() -> List.of(tabs.getTitleAt(0), tabs.getTitleAt(1))));
		List<DocumentPanel> docs = Ui.edt(() -> Ui.findAll(m, DocumentPanel.class));
		JComboBox<?> langs = Ui.edt(() -> Ui.find(docs.get(0), JComboBox.class, x -> true));
		// DOC 1 requests en and de in that order. DOC 2 requests only en, so its box holds one
		// item.
		assertEquals("[en, de]", Ui.edt(() -> List.of(langs.getItemAt(0), langs.getItemAt(1)).toString()));
		assertEquals(1, Ui.edt(() -> Ui.find(docs.get(1), JComboBox.class, x -> true).getItemCount()));
		assertEquals("Document ID: 1", Ui.edt(() -> docs.get(0).getDocumentId().getText()));
		assertTrue(Ui.edt(() -> Ui.find(docs.get(0), JLabel.class, l -> "Order ID: 77".equals(l.getText())) != null));
		FieldPanel plain = Ui.field(m, 0, 0);
		FieldPanel html = Ui.field(m, 0, 1);
		assertEquals("Buongiorno", Ui.edt(() -> plain.getSourcePanel().getText()));
		assertTrue(Ui.edt(() -> html.getSourcePanel().getText().contains("<b>Ciao</b> mondo")));
		// Only the HTML line gets the copy button. For the plain line Ui.button finds nothing and
		// gives null.
		assertTrue(Ui.edt(() -> Ui.button(html, "->> Copy HTML text").isVisible()));
		assertNull(Ui.edt(() -> Ui.button(plain, "->> Copy HTML text")));
		assertEquals("Arrivederci", Ui.edt(() -> Ui.field(m, 1, 0).getSourcePanel().getText()));
		// The existing order_de.xml fills the German editors.
		Ui.edt(() -> {
			// Index 1 is de. Selecting it fills the translation editor from the German reply.
			langs.setSelectedIndex(1);
			return null;
		});
		assertEquals("Guten Morgen", Ui.edt(() -> plain.getTranslationPanel().getText()));
	}

	@Test
	void eachLanguageKeepsItsOwnText() throws Exception {
		Main m = Ui.start(home);
		Ui.open(m, Ui.order(home, "order.xml", false));
		FieldPanel plain = Ui.field(m, 0, 0);
		type(plain, "Good morning");
		// Switching away and back checks that each language stores its own text: de starts empty,
		// and en still shows its text after the round trip.
		select(m, 0, "de");
		assertEquals("", Ui.edt(() -> plain.getTranslationPanel().getText()));
		type(plain, "Guten Morgen");
		select(m, 0, "en");
		assertEquals("Good morning", Ui.edt(() -> plain.getTranslationPanel().getText()));
		select(m, 0, "de");
		assertEquals("Guten Morgen", Ui.edt(() -> plain.getTranslationPanel().getText()));
		// Forced on a model with no language yet, the notification still goes out.
		LanguageSelectionModel model = new LanguageSelectionModel();
		List<LanguageSelectionEvent> heard = new ArrayList<>();
		model.addSelectionListener(new LanguageSelectionAdapter() {
			public void onEventFired(LanguageSelectionEvent e) {
				heard.add(e);
			}
		});
		model.forceFireLanguageSelectionChanged();
		assertEquals(1, heard.size());
		assertNull(heard.get(0).getLanguage());
	}

	/**
	 * Runs on a compact order and on an indented one, so whitespace text between elements must not
	 * change the reply.
	 */
	@ParameterizedTest(name = "indented order: {0}")
	@ValueSource(booleans = {false, true})
	void saveWritesOneReplyPerTickedLanguage(boolean indented) throws Exception {
		Main m = Ui.start(home);
		Ui.open(m, Ui.order(home, "order.xml", indented));
		type(Ui.field(m, 0, 0), "Good morning");
		type(Ui.field(m, 1, 0), "Goodbye");
		select(m, 0, "de");
		type(Ui.field(m, 0, 0), "Guten Morgen");
		Ui.menu(m, "Save");
		// Only de is ticked, so only order_de.xml is written. The English texts typed earlier stay
		// unsaved.
		saveOnly(m, "de");
		File de = new File(home, "order_de.xml");
		assertFalse(new File(home, "order_en.xml").exists());
		Document reply = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(de);
		Element root = reply.getDocumentElement();
		assertEquals("inv:TRANSLATION_INVOICE", root.getTagName());
		assertEquals("77", root.getAttribute("OrderNum"));
		// DOC 2 requests only en, so the German reply keeps just DOC 1 and NumDocuments drops from
		// 2 to 1.
		assertEquals("1", root.getAttribute("NumDocuments"));
		assertEquals(List.of("1"), attributes(reply, "DOCID", "DocId"));
		assertEquals(List.of("1"), attributes(reply, "DOC", "DocId"));
		assertEquals(List.of("de"), attributes(reply, "DOC", "LangCode"));
		assertEquals(List.of("de"), attributes(reply, "LANGUAGE", "LangCode"));
		// The order's NOTELIST is not carried into the reply.
		assertEquals(0, reply.getElementsByTagName("NOTELIST").getLength());
		NodeList lines = reply.getElementsByTagName("LINE");
		// Both lines of DOC 1 are written, including the untranslated HTML line.
		assertEquals(2, lines.getLength());
		assertEquals("Guten Morgen", lines.item(0).getTextContent());
		// The choice is remembered in ~/.transpanel, after the options.
		try (XMLDecoder dec = new XMLDecoder(new FileInputStream(new File(home, ".transpanel")))) {
			// The first object in the config file is the options. The second is the set of ticked
			// languages.
			dec.readObject();
			assertEquals("[de]", dec.readObject().toString());
		}
		// Saving English too writes both DOCs.
		Ui.menu(m, "Save");
		saveOnly(m, "en");
		Document en = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(home, "order_en.xml"));
		// Every DOC requests en, so the English reply holds both DOCs. LINE item 2 is DOC 2's only
		// line, after the two lines of DOC 1.
		assertEquals("2", en.getDocumentElement().getAttribute("NumDocuments"));
		assertEquals(List.of("1", "2"), attributes(en, "DOCID", "DocId"));
		assertEquals(List.of("en", "en"), attributes(en, "DOC", "LangCode"));
		assertEquals("Goodbye", en.getElementsByTagName("LINE").item(2).getTextContent());
	}

	@Test
	void workingDirectoryIsKeptAndUsedByOpen() throws Exception {
		File work = new File(home, "work");
		work.mkdir();
		Main m = Ui.start(home);
		Ui.menu(m, "Set working directory");
		Ui.choose(work);
		// Waits for the config file, which is written once the chooser has closed on the event
		// thread.
		Ui.await(() -> new File(home, ".transpanel").exists());
		// Disposing this window lets the next Ui.start run Main.main again with the same home
		// folder.
		m.dispose();
		// A new start reads the folder back from the config file.
		Main again = Ui.start(home);
		assertEquals(work, chooserFolder(again));
		again.dispose();
		// A broken config falls back to the home folder.
		Files.writeString(new File(home, ".transpanel").toPath(), "broken");
		assertEquals(home, chooserFolder(Ui.start(home)));
	}

	@Test
	void exitAsksToSaveWhenAnOrderIsLoaded() throws Exception {
		Main m = Ui.start(home);
		// Ui's security manager counts each exit asked for on the event thread and refuses it. The
		// JVM stays up, and the count shows whether an exit went through.
		int before = Ui.exits.get();
		Ui.menu(m, "Exit");
		// With nothing loaded, Exit goes through at once, without asking.
		assertEquals(before + 1, Ui.edt(Ui.exits::get));

		Ui.open(m, Ui.order(home, "order.xml", false));
		type(Ui.field(m, 0, 0), "Good morning");
		// The close request is sent as a window event and queued, so the modal save question it
		// raises does not block the test.
		Ui.later(() -> m.dispatchEvent(new WindowEvent(m, WindowEvent.WINDOW_CLOSING)));
		// Cancel aborts the exit, so the count stays the same.
		Ui.answer(Ui.dialog(LanguageChoice.class), "Cancel");
		assertEquals(before + 1, Ui.edt(Ui.exits::get));
		Ui.menu(m, "Exit");
		Ui.answer(Ui.dialog(LanguageChoice.class), "Don't save");
		assertEquals(before + 2, Ui.edt(Ui.exits::get));
		assertFalse(new File(home, "order_en.xml").exists());
		// A save that fails shows the error and keeps the program open.
		File en = new File(home, "order_en.xml");
		// A folder with the reply's name makes the save fail. The dialog's default ticks here
		// include en, as the last step shows, so the error dialog appears and no exit is counted.
		en.mkdir();
		Ui.menu(m, "Exit");
		Ui.answer(Ui.dialog(LanguageChoice.class), "Save");
		Ui.answer(Ui.dialog(JOptionPane.class), "OK");
		assertEquals(before + 2, Ui.edt(Ui.exits::get));
		// With the folder gone, the same save succeeds and the exit goes through.
		en.delete();
		Ui.menu(m, "Exit");
		Ui.answer(Ui.dialog(LanguageChoice.class), "Save");
		assertEquals(before + 3, Ui.edt(Ui.exits::get));
		assertTrue(new File(home, "order_en.xml").exists());
	}

	@Test
	void openOverAnOpenOrderAsksToSaveFirst() throws Exception {
		File second = new File(home, "second.xml");
		// second.xml is first.xml with DOC 2 renamed to 3, so tab title 1 tells which order is
		// shown.
		Files.writeString(second.toPath(), Files.readString(Ui.order(home, "first.xml", false).toPath()).replace("<DOC DocId=\"2\"", "<DOC DocId=\"3\""));
		Main m = Ui.start(home);
		JTabbedPane tabs = Ui.open(m, new File(home, "first.xml"));
		type(Ui.field(m, 0, 0), "Good morning");
		Ui.menu(m, "Open");
		Ui.answer(Ui.dialog(LanguageChoice.class), "Cancel");
		assertEquals("Good morning", Ui.edt(() -> Ui.field(m, 0, 0).getTranslationPanel().getText()));
		Ui.menu(m, "Open");
		Ui.answer(Ui.dialog(LanguageChoice.class), "Don't save");
		Ui.choose(second);
		// The tab count is checked before reading title 1, so the wait does not fail with an index
		// error while the tabs are rebuilt.
		Ui.await(() -> "3".equals(tabs.getTabCount() == 2 ? tabs.getTitleAt(1) : null));
		type(Ui.field(m, 0, 0), "Hello");
		// Save writes the translation, then the same order opened again shows it.
		Ui.menu(m, "Open");
		// Saving writes the reply for second.xml. Reopening second.xml then loads that reply, so
		// "Hello" comes back from disk.
		Ui.answer(Ui.dialog(LanguageChoice.class), "Save");
		Ui.choose(second);
		Ui.await(() -> "Hello".equals(Ui.field(m, 0, 0).getTranslationPanel().getText()));
		assertEquals(2, Ui.edt(tabs::getTabCount));
	}

	@Test
	void zoomGrowsAndShrinksEveryEditorFont() throws Exception {
		Main m = Ui.start(home);
		Ui.open(m, Ui.order(home, "order.xml", false));
		FixedSizeEditorPane editor = Ui.field(m, 1, 0).getTranslationPanel();
		FixedSizeEditorPane html = Ui.field(m, 0, 1).getSourcePanel();
		// base is the starting font size. Every expected size below is rounded from it.
		int base = Ui.edt(() -> editor.getFont().getSize());
		// What the text needs on screen: the preferred heights of a translation and an HTML source editor.
		Callable<int[]> shown = () -> new int[] {editor.getPreferredSize().height, html.getPreferredSize().height};
		int[] heights = Ui.edt(shown);
		AbstractButton plus = Ui.edt(() -> Ui.button(m.getJMenuBar(), "Zoom+"));
		AbstractButton minus = Ui.edt(() -> Ui.button(m.getJMenuBar(), "Zoom-"));
		// Two Zoom+ clicks must give round(base × 1.2), and one Zoom- after them round(base ×
		// 1.1). With a base of 12 that is round(14.4) = 14, then round(13.2) = 13.
		Ui.edt(() -> {
			plus.doClick();
			plus.doClick();
			return null;
		});
		assertEquals(Math.round(base * 1.2), (long) Ui.edt(() -> editor.getFont().getSize()));
		// Source editors are scaled too, not only translation editors.
		assertEquals(Math.round(base * 1.2), (long) Ui.edt(() -> Ui.field(m, 0, 0).getSourcePanel().getFont().getSize()));
		int[] grown = Ui.edt(shown);
		assertTrue(grown[0] > heights[0] && grown[1] > heights[1], "the shown text grows");
		Ui.edt(() -> {
			minus.doClick();
			return null;
		});
		assertEquals(Math.round(base * 1.1), (long) Ui.edt(() -> editor.getFont().getSize()));
		Ui.edt(() -> {
			minus.doClick();
			return null;
		});
		// Back at the starting scale, both preferred heights must match the first ones exactly.
		assertArrayEquals(heights, Ui.edt(shown), "the shown text shrinks back");
	}

	@Test
	void editorMenuCountsAndInsertsASymbolAtTheCaret() throws Exception {
		Main m = Ui.start(home);
		Ui.open(m, Ui.order(home, "order.xml", false));
		FixedSizeEditorPane editor = Ui.field(m, 0, 0).getTranslationPanel();
		type(Ui.field(m, 0, 0), "Guten Tag");
		Ui.edt(() -> {
			// The caret goes after "Guten" (5 characters), which is where the symbol is inserted.
			editor.setCaretPosition(5);
			return null;
		});
		List<String> items = popup(editor, MouseEvent.BUTTON3);
		// "Guten Tag" is 9 characters, blank included. The right-click menu of a translation
		// editor ends with the edit items.
		assertEquals(List.of("Currently 9 characters including blanks", "9 total characters in this document", "Undo", "Redo", "Insert symbol"), items);
		clickPopupItem("Insert symbol");
		// The symbols dialog is found by its own window type among the showing windows, not
		// through Ui.dialog.
		SymbolsDlg symbols = (SymbolsDlg) Ui.await(() -> {
			for (Window w : Window.getWindows()) if (w instanceof SymbolsDlg && w.isShowing()) return w;
			return null;
		});
		// Ui.answer clicks the button labelled with the symbol and waits for the dialog to close.
		Ui.answer(symbols, "ß");
		Ui.await(() -> "Gutenß Tag".equals(editor.getText()));
		popup(editor, MouseEvent.BUTTON3);
		// A single Undo removes the inserted symbol.
		clickPopupItem("Undo");
		Ui.await(() -> "Guten Tag".equals(editor.getText()));
		// The source editor, middle click: counts only.
		assertEquals(List.of("Total: 10 characters including blanks", "20 total characters in this document"),
				popup(Ui.field(m, 0, 0).getSourcePanel(), MouseEvent.BUTTON2));
	}

	@Test
	void copyHtmlTextReplacesTheTranslation() throws Exception {
		Main m = Ui.start(home);
		Ui.open(m, Ui.order(home, "order.xml", false));
		FieldPanel html = Ui.field(m, 0, 1);
		// The click is queued because it raises a modal confirm dialog.
		Ui.later(Ui.edt(() -> Ui.button(html, "->> Copy HTML text"))::doClick);
		JDialog confirm = Ui.dialog(JOptionPane.class);
		assertEquals("Translated text will be overwritten. Proceed?", Ui.message(confirm));
		Ui.answer(confirm, "Yes");
		String translation = Ui.edt(() -> html.getTranslationPanel().getText());
		assertTrue(translation.contains("<b>Ciao</b> mondo"), translation);
		// The translation becomes exactly the source text, markup included.
		assertEquals(Ui.edt(() -> html.getSourcePanel().getText()), translation);
	}

	/** Types into a line's translation editor, replacing what it held. */
	static void type(FieldPanel fp, String text) {
		Ui.edt(() -> {
			// Selecting all and then replacing swaps the whole content in one step.
			fp.getTranslationPanel().selectAll();
			fp.getTranslationPanel().replaceSelection(text);
			return null;
		});
	}

	/** Picks a language in the doc-th tab's language box. */
	static void select(Main m, int doc, String code) {
		Ui.edt(() -> {
			JComboBox<?> box = Ui.find(Ui.findAll(m, DocumentPanel.class).get(doc), JComboBox.class, x -> true);
			for (int i = 0; i < box.getItemCount(); i++) {
				// Matching on toString works whatever item type the box holds. With no match, the
				// selection stays as it was.
				if (box.getItemAt(i).toString().equals(code)) box.setSelectedIndex(i);
			}
			return null;
		});
	}

	/** Answers the save dialog with only the given language ticked. */
	static void saveOnly(Main m, String code) {
		JDialog d = Ui.dialog(LanguageChoice.class);
		Ui.edt(() -> {
			// Every box is set, so a language ticked by default is cleared unless its text equals
			// code.
			for (AbstractButton b : Ui.findAll(d, javax.swing.JCheckBox.class)) b.setSelected(b.getText().equals(code));
			return null;
		});
		Ui.answer(d, "Save");
	}

	/**
	 * Gives the named attribute of every element with that tag, in document order. A missing
	 * attribute gives an empty string, as DOM's getAttribute does.
	 */
	static List<String> attributes(Document doc, String tag, String attribute) {
		List<String> result = new ArrayList<>();
		NodeList nl = doc.getElementsByTagName(tag);
		for (int i = 0; i < nl.getLength(); i++) result.add(((Element) nl.item(i)).getAttribute(attribute));
		return result;
	}

	/** File > Open, reads the folder the chooser starts in, and cancels. */
	static File chooserFolder(Main m) {
		Ui.menu(m, "Open");
		JDialog d = Ui.dialog(JFileChooser.class);
		File dir = Ui.edt(() -> Ui.find(d, JFileChooser.class, x -> true).getCurrentDirectory());
		Ui.edt(() -> {
			// Cancelling closes the chooser without loading anything.
			Ui.find(d, JFileChooser.class, x -> true).cancelSelection();
			return null;
		});
		return dir;
	}

	/** Opens an editor's menu with the given button and gives its items' texts. */
	static List<String> popup(Component editor, int button) {
		Ui.click(editor, button);
		// The menu opens on the event thread after the queued click, so the test polls for it.
		JPopupMenu pm = Ui.await(() -> showingPopup());
		return Ui.edt(() -> {
			List<String> texts = new ArrayList<>();
			for (Component c : pm.getComponents()) if (c instanceof JMenuItem) texts.add(((JMenuItem) c).getText());
			return texts;
		});
	}

	/**
	 * Gives null while no popup is showing, which keeps Ui.await polling.
	 */
	static JPopupMenu showingPopup() {
		for (Window w : Window.getWindows()) {
			JPopupMenu pm = Ui.find(w, JPopupMenu.class, Component::isShowing);
			if (pm != null) return pm;
		}
		return null;
	}

	static void clickPopupItem(String text) {
		JPopupMenu pm = Ui.edt(ProgramJobsTest::showingPopup);
		JMenuItem it = (JMenuItem) Ui.edt(() -> Ui.button(pm, text));
		// The click is queued because Insert symbol opens a dialog. Hiding the menu afterwards
		// keeps a stale popup from being found by the next call to popup.
		Ui.later(() -> {
			it.doClick();
			pm.setVisible(false);
		});
	}
}
