/*
 * Shows a grid of accented letters and inverted punctuation marks as buttons. Clicking one stores
 * its text and closes the dialog, and getSelectedSymbol then returns it.
 */
package org.selmetor.mullerwwl;

import java.awt.Container;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;

public class SymbolsDlg extends JDialog
{
	/**
	 * Thirty-nine entries exactly fill the 3 by 13 grid set up in init, and the buttons are laid
	 * out row by row in this array order.
	 */
	private static final String symbols[] = 
	{
		"à", "á", "â", "ä", "æ", "ç", "è", "é", "ë", "ê", "í", "ï", "î",
		"ñ", "ó", "ö", "ô", "œ", "ú", "ü", "û", "Á", "Ä", "Ç", "É", "Ë", 
		"Í", "Ï", "Ñ", "Ó", "Ö", "Ú", "Ü", "Æ", "Ç", "Œ", "ß", "¿", "¡"
	};
	
	private String selected;
	
	public SymbolsDlg(Frame parent, Language lang)
	{
		super(parent, "Symbols");
		Container cpane = getContentPane();
		init(cpane);
	}
	
	private void init(Container cont)
	{
		cont.setLayout(new GridLayout(3, 13));
		Font dlgfont = getFont();
		// Button font is bold at 1.5 times the dialog font size, truncated to int, so a 13-point
		// dialog font gives 19-point buttons.
		Font btnfont = new Font(dlgfont.getName(), Font.BOLD, (int)(dlgfont.getSize()*1.5));
		
		for(int s=0; s<symbols.length; s++)
		{
			JButton btn = new JButton(symbols[s]);
			btn.setFont(btnfont);
			btn.addActionListener(
				new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						selectSymbol(btn.getText());
					}
				}
			);
			cont.add(btn);
		}
	}
	
	private void selectSymbol(String sym)
	{
		selected = sym;
		dispose();
	}
	
	/**
	 * Returns null if the dialog was closed without clicking any button.
	 */
	public String getSelectedSymbol()
	{
		return selected;
	}
	
}
