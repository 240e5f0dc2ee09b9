package com.zenbetia.binding;

import java.net.URL;

import javax.swing.ImageIcon;

/**
 * Azione di modello con nome, mnemonico, descrizione e, se presente nel classpath, l'icona
 * <code>iconsPath + name + ".png"</code>.
 */
public class ModelAction extends ActionProxy {

    public ModelAction(String name, int mnemonic, String iconsPath, String description) {
        putValue(NAME, name);
        putValue(MNEMONIC_KEY, mnemonic);
        putValue(SHORT_DESCRIPTION, description);
        URL icona = ModelAction.class.getResource(iconsPath + name + ".png");
        if (icona != null) {
            putValue(SMALL_ICON, new ImageIcon(icona));
        }
    }
}
