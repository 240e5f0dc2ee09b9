package com.zenbetia.swing;

import java.awt.Cursor;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Apre una dialog che mostra l'URL dell'aiuto
 *
 */
public class OnlineHelpView 
{    
    /**
     * 
     * Crea una nuova finestra di aiuto
     * 
     * @param parent finestra dalla quale deriva l'aiuto
     * @param baseUrl root dell'online help
     * @param baseDoc proprietà base del documento (nomi finestre + nome progetto)
     * 
     */
    public OnlineHelpView(final Window parent, final String baseUrl, final String baseDoc)
    {
        JPanel pan = new JPanel();
        pan.setLayout(new GridLayout(2,1));
        JLabel lab = new JLabel("L'aiuto per questa finestra è consultabile online");
        // The href is empty. Clicks are handled by the mouse listener below, and the anchor markup
        // only gives the text its look.
        JLabel url = new JLabel("<html><a href=\"\">sul sito " + baseUrl + " cliccando qui</a></html>");
        url.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        pan.add(lab);
        pan.add(url);
        url.addMouseListener(new MouseAdapter() 
            {
                @Override
                public void mouseClicked(MouseEvent e) {
                    // The address is baseUrl, baseDoc and the parent's component name joined with
                    // nothing in between, so callers must include any slashes.
                    BareBonesBrowserLaunch.openURL(baseUrl+baseDoc+parent.getName());
                }
            });
        // The message dialog is modal, so the constructor returns only after it is closed.
        JOptionPane.showMessageDialog(parent, pan, "Aiuto", JOptionPane.INFORMATION_MESSAGE);        
    }
}
