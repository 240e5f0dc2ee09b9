/*
 * Shows one tab per translation document, with a parallel list of the panels used for enumeration
 * and close checks. addAllDocumentPanels builds the documents of an order, adds a tab for each and
 * collects the union of their target languages. While there are no tabs, paint draws a centred
 * logo with credit text instead of the children. In that state a click on the panel or on the
 * empty tab pane opens online help.
 */
package org.selmetor.mullerwwl;

import com.zenbetia.swing.ImageLoader;
import com.zenbetia.swing.OnlineHelpView;
import com.zenbetia.swing.Utilities;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class TransPanel extends JPanel
{
	/**
	 * Mirrors the tabs in insertion order; addDocumentPanel and removeDocumentPanel change both
	 * together so they stay in step.
	 */
	private LinkedList<DocumentPanel> panels;
	private JTabbedPane tabs = new JTabbedPane(JTabbedPane.TOP, JTabbedPane.WRAP_TAB_LAYOUT);
	private ImageIcon background;
	
	public TransPanel()
	{
		super();
		panels = new LinkedList<DocumentPanel>();
		setLayout(new GridLayout(1,1));
		// The listener needs the panel to find its window, and inside the adapter "this" would
		// mean the adapter.
		final Component owner = this;
		MouseListener helpl = new MouseAdapter()
		{
			public void mouseClicked(MouseEvent me)
			{
				// Help opens only while no tab exists, that is when the logo screen is shown.
				if(tabs.getComponentCount() == 0)
				{
					new OnlineHelpView(Utilities.getFirstWindowParent(owner), "http://www.sample-studio.example", "/index.php/progetti/");
				}
			}
		};
		addMouseListener(helpl);
		add(tabs);
		// The tab pane fills the whole grid cell and takes most clicks itself, so it gets the same
		// listener as the panel.
		tabs.addMouseListener(helpl);
	}
	
	/**
	 * Each document gets a DocumentPanel built with the preferred languages. The result lists each
	 * target language once, in first-seen order: documents with [de, fr] and [fr, es] give [de,
	 * fr, es].
	 */
	public List<Language> addAllDocumentPanels(TranslationOrder to, List<Language> preferredLanguages)
	{
		List<TranslationDocument> docs = to.createDocuments();
		LinkedList<Language> langs = new LinkedList<Language>();
		for(TranslationDocument td : docs)
		{
			DocumentToTranslate dtt = td.createDocument(to.getOrderId());
			List<Language> dlangs = dtt.getTranslationLanguages();
			DocumentPanel dp = new DocumentPanel(dtt, preferredLanguages);
			addDocumentPanel(dp);
			for(Language lang : dlangs)
			{
				if(!langs.contains(lang)) 
				{
					langs.add(lang);
				}
			}
		}
		validate();
		tabs.validate();
		return langs;
	}
	
	public void addDocumentPanel(DocumentPanel dp)
	{
		panels.add(dp);
		// The tab title is the document id.
		tabs.add(dp.getDocumentToTranslate().getDocId(), dp);
	}
	
	public void removeDocumentPanel(DocumentPanel dp)
	{
		panels.remove(dp);
		tabs.remove(dp);
	}
	
	/**
	 * Returns a copy, so callers such as removeAllDocumentPanels can remove panels while
	 * iterating.
	 */
	public List<DocumentPanel> getDocumentPanels()
	{
		ArrayList<DocumentPanel> result = new ArrayList<DocumentPanel>();
		result.addAll(panels);
		return result;
	}
	
	public void removeAllDocumentPanels()
	{
		List<DocumentPanel> alldocs = getDocumentPanels();
		for(DocumentPanel d : alldocs)
		{
			removeDocumentPanel(d);
		}
	}
	
	/**
	 * Once one panel answers false, the remaining panels are not asked; with no panels the result
	 * is true.
	 */
	public boolean canClose()
	{
		List<DocumentPanel> ldp = getDocumentPanels();
		boolean result = true;
		for(DocumentPanel dp : ldp)
		{
			if(result)
			{
				result = dp.canClose();
			}
		}
		return result;
	}
	
	public void paint(Graphics g)
	{
		// With no tabs, the children are not painted and only the logo screen is drawn.
		if(tabs.getTabCount() > 0)
		{
			super.paint(g);
		}
		else
		{
			logo(g);
		}
	}
	
	private void logo(Graphics g)
	{
		// The image is loaded on the first paint of the empty screen and then reused.
		if(background == null)
		{
			Image image = ImageLoader.getImage("/logovb.png");
			background = new ImageIcon(image);
		}
		Dimension psize = getSize();
		int iw = background.getIconWidth();
		int ih = background.getIconHeight();
		// Centre horizontally, then halve the vertical offset to move the image up: a 600-high
		// panel and a 200-high image give y = (300 - 100) / 2 = 100.
		int x = (psize.width >> 1)-(iw >> 1);
		int y = (psize.height >> 1)-(ih >> 1);
		y >>= 1;
		g.drawImage(background.getImage(), x, y, this);
		String text;
		text = "Sample Studio";
		// Each text line starts where the previous one ends, because hCenterText returns the
		// height it drew.
		y += ih;
		y += hCenterText(g, y, text, new Font("Serif", Font.BOLD, 16));
		text = "http://www.sample-studio.example - info@sample-studio.example";
		y += hCenterText(g, y, text);
		// Adds an extra gap of one eighth of the image height after the contact line.
		y += ih >> 3;
		text = "TransPanel version 1.0.4";
		y += hCenterText(g, y, text);
		text = "Copyright © 2007 - 2015 Sample Studio, 1 Example Street, 00000 Sampletown. P.IVA 00000000000 . C.F. XXXXXXXXXXXXXXXX";
		y += hCenterText(g, y, text);
		text = "TransPanel comes with ABSOLUTELY NO WARRANTY to the extent permitted by applicable law.";
		y += hCenterText(g, y, text);
		text = "TransPanel is free software; you can redistribute it and/or modify it under the terms of the General Public License";
		y += hCenterText(g, y, text);
		text = "as published by the Free Software Foundation; either version 2 of the Lincese or (at you option) any later version.";
		y += hCenterText(g, y, text);
		text = "You can request the source code free of charge writing to the author by email.";
		y += hCenterText(g, y, text);
		text = "See http://www.fsf.org/licensing/licenses/gpl.html for more details.";
		y += hCenterText(g, y, text);
		// A single space adds one blank line's height before the help prompt.
		text = " ";
		y += hCenterText(g, y, text);
		text = "Click here for online help";
		y += hCenterText(g, y, text);
	}
	
	private int hCenterText(Graphics g, int yTop, String text)
	{
		return hCenterText(g, yTop, text, null);
	}
	
	private int hCenterText(Graphics g, int yTop, String text, Font f)
	{
		// The caller's font is restored only when a font was passed in.
		Font saved = null;
		if(f != null)
		{
			saved = g.getFont();
			g.setFont(f);
		}
		FontMetrics fm = g.getFontMetrics();
		Rectangle2D rect = fm.getStringBounds(text, g);
		int tHeight = (int)Math.round(rect.getHeight());
		int tWidth = (int)Math.round(rect.getWidth());
		// drawString expects a baseline, so the ascent is added to turn the top edge yTop into
		// one.
		int ascent = Math.round(fm.getLineMetrics(text, g).getAscent());
		int y = yTop+ascent;
		int x = (getSize().width>>1)-(tWidth>>1);
		g.drawString(text, x, y);
		if(saved != null)
		{
			g.setFont(saved);
		}
		// The rounded height of the string bounds serves the caller as the line advance.
		return tHeight;
	}
}
