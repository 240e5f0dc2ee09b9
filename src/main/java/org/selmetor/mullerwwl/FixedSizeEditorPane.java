package org.selmetor.mullerwwl;

import com.zenbetia.swing.Utilities;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JEditorPane;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.EditorKit;
import javax.swing.text.StyledEditorKit;
import javax.swing.undo.UndoManager;

import org.selmetor.mullerwwl.event.ZoomAdapter;
import org.selmetor.mullerwwl.event.ZoomEvent;

/**
 * A subclass of JEditorPane that supports inserting special symbols and undoing/redoing.
 * @see #getEditorKitForContentType
 * @see javax.swing.JEditorPane
 */
public class FixedSizeEditorPane extends JEditorPane {

	private FieldPanel parent;
	private int defaultFontSize;
	private UndoManager undoman;

	/**
	 * Full constructor method.
	 *
	 * @param mime Should be text/html or text/plain.
	 * @param text The initial text.
	 * @param parent The parent panel.
	 * @see javax.swing.JEditorPane
	 */
	public FixedSizeEditorPane(String mime, String text, FieldPanel parent) {
		// JEditorPane's constructor installs a document through setDocument, which also creates
		// undoman, so the undo menu never finds it unset.
		super(mime, text);
		this.parent = parent;
		// Styled and HTML documents are drawn with the component's font, so zoom shows.
		putClientProperty(JEditorPane.HONOR_DISPLAY_PROPERTIES, Boolean.TRUE);
		// A negative value means the base size has not been captured yet; zoom captures it on the
		// first zoom event.
		defaultFontSize = -1;

		// Mouse actions
		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// Middle and right clicks open the menu as well as the platform popup trigger.
				if (e.isPopupTrigger() || e.getButton() == MouseEvent.BUTTON2 || e.getButton() == MouseEvent.BUTTON3) {
					popupMenu(e);	
				} // End if
			} // End mouseClicked
		}); // End mouse listener

		// Zoom
		Main.getInstance().getZoomModel().addListener(new ZoomAdapter() {
			@Override
			public void onEventFired(ZoomEvent ze) {
				zoom(ze);
			} // End onEventFired
		}); // End zoom listener
	}

	@Override
	public Dimension getPreferredSize() {
		// Width comes from Utilities.getRelativeSize(.46) while height follows the content, so the
		// pane grows only vertically.
		Dimension screen = Utilities.getRelativeSize(.46);
		screen.height = super.getPreferredSize().height;
		return screen;
	}

	@Override
	public Dimension getMinimumSize() {
		// Minimum equals preferred, so layouts cannot squeeze the pane narrower than that width.
		return getPreferredSize();
	}

	/**
	 * Overridden to return a plain StyledEditorKit when text/plain is selected
	 * as ContentType.
	 * @param type The content type.
	 */
	@Override
	public EditorKit getEditorKitForContentType(String type) {
		EditorKit kit = super.getEditorKitForContentType(type);
		// Matches case-insensitively as a substring, so "text/plain; charset=..." also gets the
		// plain StyledEditorKit.
		if (type.toLowerCase().indexOf("text/plain") >= 0) {
			kit = new StyledEditorKit();
		} // End if
		return kit;
	}

	private int computeTotalTranslatedChars() {
		return computeTotalChars(true);
	}

	private int computeTotalOriginalChars() {
		return computeTotalChars(false);
	}

	/**
	 * Sums the counts of every field panel in the container, from either the translation side or
	 * the source side.
	 */
	private int computeTotalChars(boolean translated) {
		FieldPanel[] allpans = parent.getFieldsContainer().getFieldPanels();
		int result = 0;
		for (int i = 0; i < allpans.length; i++) {
			result += translated ? allpans[i].getTranslationPanel().getNChars() : allpans[i].getSourcePanel().getNChars();
		} // End for
		return result;
	}

	/**
	 * Counts characters including blanks; for HTML content, markup is removed first.
	 */
	private int getNChars() {
		String txt = super.getText();
		if (getContentType().indexOf("html") >= 0) {
			// Strip all tags
			txt = stripTags(txt);
		} // End if
		return txt.length();
	}

	/**
	 * Each tag becomes one space and the text around it is trimmed, e.g. "<p>ab</p><p>cd</p>"
	 * gives "ab cd", 5 characters. A '<' with no later '>' stops the loop and leaves the rest as
	 * is.
	 */
	private String stripTags(String txt) {
		boolean nomoretags = false;
		while (!nomoretags) {
			int idx1 = txt.indexOf('<');
			nomoretags = idx1 < 0;
			if (!nomoretags) {
				int idx2 = txt.indexOf('>', idx1);
				if (idx2 > 0) {
					txt = txt.substring(0, idx1).trim() + " " + txt.substring(idx2 + 1, txt.length()).trim();
				} else {
					nomoretags = true;
				} // End if
			} // End if
		} // End while
		return txt.trim();
	}

	private void popupMenu(MouseEvent me) {
		JPopupMenu pm = new JPopupMenu("Info & Actions");
		int nchars = getNChars();
		String str;
		int itotch;
		// Editable panes report the translated-side total, read-only panes the source-side total.
		if (isEditable()) {
			str = "Currently";
			itotch = computeTotalTranslatedChars();
		} else {
			str = "Total:";
			itotch = computeTotalOriginalChars();
		} // End if
		JMenuItem it = new JMenuItem(str + " " + nchars + " characters including blanks");
		pm.add(it);
		JMenuItem totch = new JMenuItem(itotch + " total characters in this document");
		pm.add(totch);
		if (isEditable()) {
			pm.addSeparator();
			// Undo
			JMenuItem undo = new JMenuItem("Undo");
			undo.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						undoman.undo();
					} // End action
			});
			undo.setEnabled(undoman.canUndo());
			pm.add(undo);
			// Redo
			JMenuItem redo = new JMenuItem("Redo");
			redo.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						undoman.redo();
					} // End action
			});
			redo.setEnabled(undoman.canRedo());
			pm.add(redo);
			// Symbols
			JMenuItem sym = new JMenuItem("Insert symbol");
			sym.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						symbol();
					} // End action
			});
			pm.add(sym);
		} // End if
		pm.show(this, me.getX(), me.getY());
	}

	private void symbol() {
		// The symbol set depends on the parent panel's current language. A null selection inserts
		// nothing.
		SymbolsDlg sdlg = new SymbolsDlg(JOptionPane.getFrameForComponent(this), parent.getCurrentLanguage());
		Utilities.showCenteredModalDlg(sdlg);
		String sSym = sdlg.getSelectedSymbol();
		if (sSym == null) return;
		try {
			// Inserted at the caret without attributes; a bad position is only printed.
			getDocument().insertString(getCaretPosition(), sSym, null);
		} catch (BadLocationException ble) {
			ble.printStackTrace();
		} // End try/catch
	}

	private void zoom(ZoomEvent ze) {
		// The base size is captured once, so each factor scales the original size, not the current
		// one. With base 12, factor 1.5 gives 18, and a later 1.0 returns to 12.
		if (defaultFontSize < 0) defaultFontSize = getFont().getSize();
		int newFontSize = (int)Math.round(defaultFontSize * ze.getNewZoomFactor());
		Font current = getFont();
		Font newFont = new Font(current.getName(), current.getStyle(), newFontSize);
		setFont(newFont);
		validate();
	}

	@Override
	public void setDocument(Document doc) {
		super.setDocument(doc);
		// A new manager per document keeps edits of a replaced document out of the new history. A
		// negative limit means no cap on stored edits.
		undoman = new UndoManager();
		undoman.setLimit(-1);
		getDocument().addUndoableEditListener(undoman);
	}

} // End of FixedSizeEditorPane

// End of FixedSizeEditorPane.java
