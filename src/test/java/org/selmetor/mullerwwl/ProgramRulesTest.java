/*
 * Checks the rules the jobs rest on: how translations are stored and refused per requested
 * language, when a line counts as HTML, how the ticked languages persist across a restart, and
 * which DOCs a reply keeps. Most tests drive Main through Ui and reuse the static helpers of
 * ProgramJobsTest. The last one calls TranslationOrder.saveTo directly on an order built in place.
 */
package org.selmetor.mullerwwl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;
import org.w3c.dom.Document;

/**
 * The rules the program's jobs rest on, through the real Main.
 */
class ProgramRulesTest {

	/**
	 * A fresh home per test keeps each run's .transpanel from reaching another test.
	 */
	@TempDir
	File home;

	@AfterEach
	void close() {
		Ui.closeAll();
	}

	@Test
	void translationsAreKeptPerRequestedLanguage() throws Exception {
		Main m = Ui.start(home);
		Ui.open(m, Ui.order(home, "order.xml", false));
		FieldPanel plain = Ui.field(m, 0, 0);
		ProgramJobsTest.type(plain, "Good morning");
		ProgramJobsTest.select(m, 0, "de");
		ProgramJobsTest.select(m, 0, "en");
		// An editor left blank does not wipe the stored text of its language.
		ProgramJobsTest.type(plain, "  ");
		ProgramJobsTest.select(m, 0, "de");
		ProgramJobsTest.select(m, 0, "en");
		assertEquals("Good morning", Ui.edt(() -> plain.getTranslationPanel().getText()));
		// A language the document does not request is refused.
		Language fr = new Language();
		fr.setLangCode("fr");
		fr.setLangId("40");
		assertThrows(IllegalArgumentException.class, () -> plain.getFieldToTranslate().setTranslatedText(fr, "Bonjour"));
		// Same code, other id: another language.
		Language en = new Language();
		en.setLangCode("en");
		en.setLangId("21");
		assertThrows(IllegalArgumentException.class, () -> plain.getFieldToTranslate().setTranslatedText(en, "Hi"));
	}

	@Test
	void aLineIsHtmlOnlyWhenATagOpensBeforeItCloses() throws Exception {
		Main m = Ui.start(home);
		// The extra lines become fields 2 and 3. "a > b < c" closes before it opens, and "x < y"
		// never closes after its '<', so neither counts as HTML.
		Ui.open(m, Ui.order(home, "order.xml", false, "a > b < c", "x < y"));
		assertNotNull(Ui.edt(() -> Ui.button(Ui.field(m, 0, 1), "->> Copy HTML text")));
		assertNull(Ui.edt(() -> Ui.button(Ui.field(m, 0, 2), "->> Copy HTML text")));
		assertNull(Ui.edt(() -> Ui.button(Ui.field(m, 0, 3), "->> Copy HTML text")));
		// A line not taken as HTML shows its text unchanged, angle brackets included.
		assertEquals("a > b < c", Ui.edt(() -> Ui.field(m, 0, 2).getSourcePanel().getText()));
	}

	@Test
	void theLanguageChoiceIsRememberedAcrossARestart() throws Exception {
		File order = Ui.order(home, "order.xml", false);
		Main m = Ui.start(home);
		Ui.open(m, order);
		Ui.menu(m, "Save");
		ProgramJobsTest.saveOnly(m, "de");
		// Disposing every window ends the first run, while the config written by Save stays in
		// home.
		Ui.closeAll();

		Main again = Ui.start(home);
		Ui.open(again, order);
		List<DocumentPanel> docs = Ui.edt(() -> Ui.findAll(again, DocumentPanel.class));
		// DOC 1 reopens on the remembered de. DOC 2 does not request de, so it stays on en.
		assertEquals("de", Ui.edt(() -> Ui.find(docs.get(0), JComboBox.class, x -> true).getSelectedItem().toString()));
		assertEquals("en", Ui.edt(() -> Ui.find(docs.get(1), JComboBox.class, x -> true).getSelectedItem().toString()));
		Ui.menu(again, "Save");
		JDialog d = Ui.dialog(LanguageChoice.class);
		// The save dialog lists en before de, with only de ticked from the remembered choice.
		assertEquals(List.of("en:false", "de:true"), Ui.edt(() -> Ui.findAll(d, JCheckBox.class).stream().map(c -> c.getText() + ":" + c.isSelected()).toList()));
		Ui.answer(d, "Cancel");
	}

	@ParameterizedTest(name = "root: {0}")
	@ValueSource(strings = {"ns2:TRANSLATION_ORDER", "inv:TRANSLATION_INVOICE"})
	void savingDropsEveryDocThatDoesNotRequestTheLanguage(String root) throws Exception {
		// On one line: DOC 1 requests en and de, the four after it only en.
		String prefix = root.substring(0, root.indexOf(':'));
		StringBuilder ids = new StringBuilder(), docs = new StringBuilder();
		for (int i = 1; i <= 5; i++) {
			ids.append("<DOCID DocId=\"" + i + "\"/>");
			docs.append("<DOC DocId=\"" + i + "\" LangCode=\"it\" LangId=\"10\" TranslatedType=\"false\"><LANGUAGELIST><LANGUAGE LangCode=\"en\" LangId=\"20\"/>"
					+ (i == 1 ? "<LANGUAGE LangCode=\"de\" LangId=\"30\"/>" : "") + "</LANGUAGELIST><LINE LineId=\"1\"><![CDATA[Riga]]></LINE></DOC>");
		}
		File order = new File(home, "order.xml");
		// The same five DOCs are written under either root, with the root's prefix bound to a
		// namespace, so the rule is checked for both kinds of root.
		Files.writeString(order.toPath(), "<" + root + " xmlns:" + prefix + "=\"x\" OrderNum=\"77\" NumDocuments=\"5\" Version=\"2.1\"><" + prefix + ":DOCIDLIST>"
				+ ids + "</" + prefix + ":DOCIDLIST>" + docs + "</" + root + ">");
		Language de = new Language();
		de.setLangCode("de");
		de.setLangId("30");
		File reply = new File(home, "order_de.xml");
		// Saving for de keeps only DOC 1, both as a DOC element and in the DOCID list. DOCs 2 to 5
		// are dropped.
		new TranslationOrder(order).saveTo(reply, de);
		Document saved = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(reply);
		assertEquals(List.of("1"), ProgramJobsTest.attributes(saved, "DOC", "DocId"));
		assertEquals(List.of("1"), ProgramJobsTest.attributes(saved, "DOCID", "DocId"));
	}
}
