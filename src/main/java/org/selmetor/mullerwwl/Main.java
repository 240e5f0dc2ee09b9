/*
 * Runs the translation editor window. File > Open reads a source order XML into a TransPanel and
 * binds any sibling <name>_<lang>.xml translations, while Save and Exit go through a modal dialog
 * where the user ticks which languages to write. Dialog outcomes flow through chained
 * DialogResponseListeners: limitLanguages stores the selection, saveFile runs doSaveFile, and the
 * caller's responder decides what follows (reopen, quit or nothing). The working directory and the
 * chosen languages persist in an XML-encoded config file in the user's home, which is loaded
 * lazily and rewritten after each save. Zoom buttons drive a ZoomModel that other components reach
 * through the static getInstance().
 */
package org.selmetor.mullerwwl;

import com.zenbetia.swing.Utilities;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.filechooser.FileFilter;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.xml.sax.SAXException;

/**
 * Main panel (both the container-panel and the application's window).
 *
 * @see org.selmetor.mullerwwl.TransPanel
 */
public class Main extends JFrame {

	private enum CancelType {
		DONTSAVE, CANCEL, NONE
	};

	/**
	 * Set once a file has been opened; exit() treats a non-null value as the sign that it should
	 * offer saving.
	 */
	private TranslationOrder order;
	private TransPanel tp;
	private JMenuBar menubar;
	private HashMap<String, String> options;
	private static final String wdOptionName = "WorkingDirectory";
	/**
	 * Absolute path of the opened source XML; createDocsUI derives the translation file names from
	 * it.
	 */
	private String sourceFilename;
	/**
	 * An hashmap that associates for each language the filename.
	 */
	private HashMap<Language, String> translatedFileNames;
	/**
	 * This list contains all languages that can be saved, according to user selection.
	 */
	private List<Language> limitToLanguages;
	/**
	 * Enabled only after a successful open, so openFile also reads it as the sign that an order is
	 * loaded.
	 */
	private JMenuItem saveItem;
	private ZoomModel zoomModel;
	private static Main instance;
	private JPanel cpane;

	/**
	 * The default constructor.
	 */
	public Main() {
		super("TransPanel");
		setName("transpanel.html");
		// From here on getInstance() returns this frame, which is how editor panes reach the zoom
		// model.
		instance = this;
		cpane = new JPanel();
		setContentPane(cpane);
		cpane.setLayout(new BorderLayout());
		tp = new TransPanel();
		cpane.add(tp, BorderLayout.CENTER);
		menubar = new JMenuBar();
		JMenu fileMenu = new JMenu("File");
		JMenuItem openItem = new JMenuItem("Open");
		openItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				openFile();
			} // End action
		});
		saveItem = new JMenuItem("Save");
		saveItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				saveFile(new DialogResponseAdapter() {});
			} // End action
		});
		saveItem.setEnabled(false);
		JMenuItem workingDirItem = new JMenuItem("Set working directory");
		workingDirItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				chooseWorkingDirectory();
			} // End action
		});
		JMenuItem exitItem = new JMenuItem("Exit");
			exitItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				exit();
			} // End action
		});
		fileMenu.add(openItem);
		fileMenu.add(saveItem);
		fileMenu.add(workingDirItem);
		fileMenu.add(new JSeparator());
		fileMenu.add(exitItem);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent we) {
				exit();
			} // End window closing
		}); // End window adapter
		// Closing must go through exit() so that the save prompt appears; without this, the
		// frame's default close operation would hide it without any prompt.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);	
		menubar.add(fileMenu);
		menubar.add(new JSeparator(SwingConstants.VERTICAL));
		// Zoom
		zoomModel = new ZoomModel();
		JButton izoom = new JButton("Zoom+");
		izoom.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					zoomModel.incZoom();
				} // End action
		});
		JButton dzoom = new JButton("Zoom-");
		dzoom.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					zoomModel.decZoom();
				} // End action
		});
		menubar.add(izoom);
		menubar.add(dzoom);
		setJMenuBar(menubar);
		// If the system look and feel cannot be set, the failure is ignored and the default look
		// stays.
		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
			SwingUtilities.updateComponentTreeUI(this);
		} catch (Exception e) {
			
		} // End try/catch
		translatedFileNames = new HashMap();
		Utilities.showCenteredFrame(this, Utilities.getRelativeSize(.85));
	}

	private void openFile() {
		// With an order already loaded, a three-button save dialog comes first. OK reopens only
		// after a successful save, Don't save discards the current panels and reopens, and Cancel
		// leaves everything as it is.
		if (saveItem.isEnabled()) {
			DialogResponseListener drl = new DialogResponseListener() {
					public void cancel() {}
					public void ok() {
						tp.removeAllDocumentPanels();
						doOpenFile();
					} // End ok
					public void ignore() {
						tp.removeAllDocumentPanels();
						doOpenFile();
					} // End ignore
			}; // End anonymous class
			saveFileWithCancelOption(drl);
		} else {
			doOpenFile();
		} // End if
	}

	private void doOpenFile() {
		JFileChooser jfc = new JFileChooser(getWorkingDir());
		jfc.setDialogType(JFileChooser.OPEN_DIALOG);
		jfc.setFileSelectionMode(JFileChooser.FILES_ONLY);
		jfc.setFileFilter(new FileFilter() {
			public boolean accept(File f) {
				// Directories are accepted so the user can browse into them; files pass only when
				// their path ends in .xml, ignoring case.
				if (f.isDirectory()) return true;
				if (!f.getAbsolutePath().toLowerCase().endsWith(".xml")) return false;	
				return true;
			} // End accept
			public String getDescription() {
				return "XML files";
			} // End getDescription
		}); // End FileFilter
		if (jfc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
			File f = jfc.getSelectedFile();
			// Save is enabled only when both parsing and panel building succeed; any exception is
			// reported as an unreadable file.
			try {
				sourceFilename = f.getAbsolutePath();
				order = new TranslationOrder(f);
				createDocsUI();
				saveItem.setEnabled(true);
			} catch (Exception e) {
				e.printStackTrace();
				JOptionPane.showMessageDialog(this, "Cannot read selected file", "TransPanel", JOptionPane.ERROR_MESSAGE);
			} // End try/catch
		} // End if
	}

	private void createDocsUI() throws Exception {
		// On the first load without a saved selection, every language returned here becomes
		// selected.
		List<Language> langs = tp.addAllDocumentPanels(order, limitToLanguages);
		if (limitToLanguages == null) {
			limitToLanguages = new ArrayList(langs.size());
			limitToLanguages.addAll(langs);
		} // End if
		// If a filename is <something>.xml, then a translation filename is <something>_<language>.xml
		translatedFileNames.clear();
		String sourceFileNameNoXML = sourceFilename.substring(0, sourceFilename.toLowerCase().lastIndexOf(".xml"));
		for (Language l : langs) {
			String inputXML = sourceFileNameNoXML + "_" + l.getLangCode() + ".xml";
			// Every language gets a file name even when no file exists yet, so a later save can
			// create that file.
			translatedFileNames.put(l, inputXML);
			File inputXMLFile = new File(inputXML);
			if (inputXMLFile.exists()) {
				// Do translated document bindings for the current language
				TranslationOrder translated = new TranslationOrder(inputXMLFile);
				List<TranslationDocument> ltd = translated.createDocuments();
				for (TranslationDocument td : ltd) {
					DocumentToTranslate transdoc = td.createDocument(translated.getOrderId());
					// Only documents from the file whose source language matches l are bound as
					// that language's translation.
					if (transdoc.getSourceLanguage().equals(l)) {
						bindTranslationToDocument(transdoc, l);
					} // End if
				} // End for
			} // End if (input xml file exists)
		} // End for
		getContentPane().validate();
		tp.validate();
		setExtendedState(MAXIMIZED_BOTH);
	}

	/**
	 * Offers the translation to every open document panel and refreshes its fields; a panel whose
	 * call throws is skipped silently and the loop continues.
	 */
	private void bindTranslationToDocument(DocumentToTranslate translation, Language l) {
		List<DocumentPanel> dpl = tp.getDocumentPanels();
		for (DocumentPanel dp : dpl) {
			DocumentToTranslate dtt = dp.getDocumentToTranslate();
			try {
				dtt.addTranslation(translation, l);
				dp.updateTranslatedFields();	
			} catch (Exception e) {
			} // End try/catch
		} // End for
	}

	private void saveFileWithCancelOption(DialogResponseListener drl) {
		saveFileWithCancelOption(null, drl);
	}

	private void saveFileWithCancelOption(Component optional, DialogResponseListener drl) {
		saveFile(true, optional, drl);
	}

	/**
	 * The shorter overloads default to two buttons and no extra component.
	 */
	private void saveFile(DialogResponseListener drl) {
		saveFile(false, drl);
	}

	private void saveFile(boolean threeButtons, DialogResponseListener drl) {
		saveFile(threeButtons, null, drl);
	}

	/**
	 * doSaveFile runs only on OK and before responder.ok(), so the responder sees files already
	 * written; a failed save ends there, without responder.ok(). The dialog lists every language
	 * with a known file name.
	 */
	private void saveFile(boolean threeButtons, Component optional, DialogResponseListener responder) {
		DialogResponseListener drl = new DialogResponseListener() {
			public void cancel() {
				responder.cancel();
			} // End cancel
			public void ok() {
				if (doSaveFile()) responder.ok();
			} // End ok
			public void ignore() {
				responder.ignore();
			} // End ignore
		}; // End anonymous class
		List<Language> allLangs = new LinkedList(translatedFileNames.keySet());
		limitLanguages(allLangs, threeButtons, optional, drl);
	}

	/**
	 * Calls bindUIToRAM on each panel before reading its document, groups the documents by
	 * translation language, and then writes one file for each language that has a file name and is
	 * ticked in limitToLanguages. A failure for one language shows an error and moves on to the
	 * others but makes the result false; the options are saved either way.
	 */
	private boolean doSaveFile() {
		// Retrieve individual translations
		HashMap<Language, List<DocumentToTranslate>> docs = new HashMap();
		List<DocumentPanel> panels = tp.getDocumentPanels();
		for (DocumentPanel dp : panels) {
			dp.bindUIToRAM();
			DocumentToTranslate doctt = dp.getDocumentToTranslate();
			List<Language> langs = doctt.getTranslationLanguages();
			for (Language lang : langs) {
				List<DocumentToTranslate> docsPerLanguage;
				if (docs.containsKey(lang)) {
					docsPerLanguage = docs.get(lang);
				} else {
					docsPerLanguage = new LinkedList();
					docs.put(lang, docsPerLanguage);
				} // End if
				docsPerLanguage.add(doctt);
			} // End for
		} // End for
		// Saving phase
		boolean saved = true;
		for (Language lang : translatedFileNames.keySet()) {
			if (limitToLanguages.contains(lang)) {
				String outputFileName = translatedFileNames.get(lang);
				try {
					List<DocumentToTranslate> doclist = docs.get(lang);
					for (DocumentToTranslate translatedDoc : doclist) {
						TranslationDocument tdoc = translatedDoc.getSourceDoc();
						// Each document's changes for this language go into the order's XML DOM
						// before the order is written out for this language.
						tdoc.saveChangesToDom(translatedDoc, lang, order.getXMLDocument());
					} // End for translated doc
					File fOut = new File(outputFileName);
					// The whole order is written first, and clearExtraLanguages then trims the
					// same file down to this language.
					order.saveTo(fOut, lang);
					clearExtraLanguages(fOut, lang);
				} catch (Exception e) {
					saved = false;
					e.printStackTrace();
					JOptionPane.showMessageDialog(this, "Error while saving \"" + lang.getLangCode() + "\" translation, file not saved.");	
				} // End try/catch
			} // End if
		} // End for
		saveOptions();
		return saved;
	}

	/**
	 * Closes the choice dialog when any of its buttons fires and records which one; the response
	 * itself is dispatched by the DialogResponseEventSwitcher on each button.
	 */
	private class LimitLangsListener implements ActionListener {

			private JButton dontsaveb, cancelb;
			private JDialog dlg;
			public boolean dontsaveClicked;
			public boolean cancelClicked;

			public LimitLangsListener(JDialog dialog, JButton dontSave, JButton cancel) {
				dlg = dialog;
				dontsaveb = dontSave;
				cancelb = cancel;
			} // End lll

			public void actionPerformed(ActionEvent e) {
				if (e.getSource() == dontsaveb) {
					dontsaveClicked = true;
				} // End if
				if (e.getSource() == cancelb) {
					cancelClicked = true;
				} // End if
				dlg.dispose();
			} // End action
	}

    	/**
    	 * Builds and shows the modal language-choice dialog, and the call blocks until a button
    	 * disposes it. Save first stores the ticked languages in limitToLanguages and then calls
    	 * responder.ok, so doSaveFile sees the new selection.
    	 */
    	private void limitLanguages(List<Language> fullLanguageList, boolean threeButtons, Component optional, DialogResponseListener responder) {
		List<Language> selected = limitToLanguages;
		// When no selection has been saved, every listed language starts ticked.
		if (selected == null) selected = fullLanguageList;
			LanguageChoice lc = new LanguageChoice(fullLanguageList, selected);
			JDialog dlg = new JDialog(this);
			dlg.setTitle(getTitle());
			Container cpane = dlg.getContentPane();
			cpane.setLayout(new BorderLayout());
			DialogResponseListener drl = new DialogResponseListener() {
				public void cancel() {
					responder.cancel();
				} // End cancel
				public void ok() {
					limitToLanguages = lc.getSelectedLanguages();
					responder.ok();
				} // End ok
				public void ignore() {
					responder.ignore();
				} // End ignore
		}; // End listener
		JPanel pulsantiera = new JPanel();
		// Uses three columns when a Cancel button is added and two otherwise; in the two-button
		// form the second button is labelled Cancel but still fires ignore.
		pulsantiera.setLayout(new GridLayout(1, threeButtons ? 3 : 2));
		JButton save = new JButton("Save");
		pulsantiera.add(save);
		new DialogResponseEventSwitcher(DialogResponseEventSwitcher.EventType.OK, save, drl);
		JButton dontsave = new JButton(threeButtons ? "Don't save" : "Cancel");
		pulsantiera.add(dontsave);
		new DialogResponseEventSwitcher(DialogResponseEventSwitcher.EventType.IGNORE, dontsave, drl);
		JButton cancel = null;
		if (threeButtons) {
			cancel = new JButton("Cancel");
			pulsantiera.add(cancel);
			new DialogResponseEventSwitcher(DialogResponseEventSwitcher.EventType.CANCEL, cancel, drl);
		} // End if
		LimitLangsListener lll = new LimitLangsListener(dlg, dontsave, cancel);
		save.addActionListener(lll);
		dontsave.addActionListener(lll);
		if (cancel!= null) cancel.addActionListener(lll);
			JPanel p_msg = new JPanel();
			p_msg.setLayout(new BorderLayout());
			JLabel msg = new JLabel("Please choose translations to save:");
			// The optional component, such as the exit warning, sits above the prompt text.
			if (optional != null) {
				p_msg.add(optional, BorderLayout.CENTER);
			} // End if
			p_msg.add(msg, BorderLayout.SOUTH);
		cpane.add(p_msg, BorderLayout.NORTH);
		cpane.add(lc, BorderLayout.CENTER);
		cpane.add(pulsantiera, BorderLayout.SOUTH);
		dlg.setModal(true);
		Utilities.showCenteredModalDlg(dlg);
	}

	/**
	 * Quits through ok, which runs only after a successful save, or through ignore (Don't save).
	 * Cancel or a failed save keeps the window open, and with no order loaded the program quits at
	 * once.
	 */
	private void exit() {
		// An order has been loaded, offer to save it
		if (order != null) {
			JLabel lab = new JLabel("Do you really want to exit? All unsaved data will be lost.");
			DialogResponseListener drl = new DialogResponseAdapter() {
				@Override
				public void ok() {
					System.exit(0);
				} // End ok
				@Override
				public void ignore() {
					System.exit(0);
				} // End ignore
			}; // End adapter
			saveFile(true, lab, drl);
		} else {
			System.exit(0);
		} // End if
	}

	private File getConfigFile() {
		// Options live in .transpanel in the user's home directory.
		String uhome = System.getProperty("user.home");
		return new File(uhome, ".transpanel");
	}

	/**
	 * Loads the options on first use. If loading fails, for instance because the config file does
	 * not exist yet, the options restart empty with the home directory as working directory and
	 * are written back at once.
	 */
	private String getWorkingDir() {
		String result;
		try {
			if (options == null) loadOptions();
			result = options.get(wdOptionName);
		} catch (Exception e) {
			e.printStackTrace();
			System.err.println("Cannot read configuration file, using defaults.");
			options = new HashMap();
			setWorkingDir(System.getProperty("user.home"));
			result = options.get(wdOptionName);
		} // End try/catch
		return result;
	}

	/**
	 * Each change is persisted immediately through saveOptions.
	 */
	private void setWorkingDir(String wd) {
		options.put(wdOptionName, wd);
		saveOptions();
	}

	/**
	 * Reads the two objects in the order saveOptions writes them: the options map first, then the
	 * language selection.
	 */
	private void loadOptions() throws Exception {
		File config = getConfigFile();
		FileInputStream fis = new FileInputStream(config);
		XMLDecoder dec = new XMLDecoder(fis);
		options = (HashMap)dec.readObject();
		limitToLanguages = (List)dec.readObject();
		fis.close();
	}

	private void saveOptions() {
		try {
			File config = getConfigFile();
			FileOutputStream fos = new FileOutputStream(config);
			XMLEncoder enc = new XMLEncoder(fos);
			enc.writeObject(options);
			enc.writeObject(limitToLanguages);
			// Closing the encoder completes and flushes the XML. A write failure only prints a
			// warning, so the in-memory settings remain until exit.
			enc.close();
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
			System.err.println("Cannot write config file, settings will be lost at exit.");
		} // End try/catch
	}

	private void chooseWorkingDirectory() {
		// Accepts directories only, and the chosen one is stored as the working directory and
		// saved immediately.
		JFileChooser jfc = new JFileChooser(getWorkingDir());
		jfc.setDialogType(JFileChooser.OPEN_DIALOG);
		jfc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		if (jfc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
			setWorkingDir(jfc.getSelectedFile().getAbsolutePath());
		} // End if
	}

	public ZoomModel getZoomModel() {
		return zoomModel;
	}

	/**
	 * Main method.
	 *
	 * @param args Command line arguments (unused).
	 */
	public static void main(String args[]) {
		new Main();
	}

	public static Main getInstance() {
		return instance;
	}

	/**
	 * Three outcomes of a save dialog: ok for Save, ignore for Don't save or the two-button
	 * Cancel, and cancel for the three-button Cancel.
	 */
	public interface DialogResponseListener {

		public void cancel();
		public void ok();
		public void ignore();

	}

	/**
	 * Empty defaults let callers override only the outcomes they handle; the menu Save overrides
	 * none of them.
	 */
	public abstract class DialogResponseAdapter implements DialogResponseListener {

		public void cancel() {}
		public void ok() {}
		public void ignore() {}

	}

	/**
	 * Routes one button's clicks to one fixed callback of a DialogResponseListener. The
	 * constructor registers it on the button, so creating an instance is enough.
	 */
	public static class DialogResponseEventSwitcher implements ActionListener {

		/**
		 * Indicates the event the listener is expected to translate.
		 */
		public static enum EventType {

			OK, CANCEL, IGNORE

		} // End EventType enum

		private final EventType evt;
		private DialogResponseListener drl;

		/**
		 * Constructor method.
		 *
		 * @param evt The event expected.
		 * @param bt The button.
		 * @param drl The listener to signal.
		 */
		public DialogResponseEventSwitcher (EventType evt, AbstractButton bt, DialogResponseListener drl) {
			bt.addActionListener(this);
			this.evt = evt;
			this.drl = drl;
		} // End constructor

		public void actionPerformed(ActionEvent ae) {
			switch (evt) {
				case OK: drl.ok();break;
				case CANCEL: drl.cancel();break;
				case IGNORE: drl.ignore();break;
			} // End switch
		} // End action

	} // End DialogResponseEventSwitcher

	/**
	 * Strips any extra languages from translated document.
	 *
	 * @param fOut The translated file, already containing main language plus extra
	 * elements.
	 * @param lang The language to preserve, the one translated.
	 */
	private void clearExtraLanguages(File fOut, Language lang) throws IOException, ParserConfigurationException, SAXException, TransformerConfigurationException, TransformerException {
		// Hands the freshly written file to ExtraLanguagesStripper and writes the DOM returned by
		// crunch() back over the same file with a default identity Transformer.
		ExtraLanguagesStripper els = new ExtraLanguagesStripper(fOut, lang);
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		Result output = new StreamResult(fOut);
		Source input = new DOMSource(els.crunch());
		transformer.transform(input, output);
	} // End clearExtraLanguages

} // End of Main

// End of Main.java
