package com.zenbetia.swing;

import java.awt.Desktop;
import java.net.URI;

import javax.swing.JOptionPane;

/**
 * Apre un URL nel browser del desktop: tramite {@link Desktop} se puo' navigare, altrimenti con il
 * comando <code>xdg-open</code>; se nessuno dei due funziona, l'URL viene mostrato in un messaggio.
 */
public class BareBonesBrowserLaunch {

    public static void openURL(String url) {
        try {
            if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
                Desktop.getDesktop().browse(new URI(url));
            } else if (new ProcessBuilder("xdg-open", url).inheritIO().start().waitFor() != 0) {
                throw new IllegalStateException("xdg-open non riuscito");
            }
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(null, "Impossibile aprire il browser: " + url);
        }
    }
}
