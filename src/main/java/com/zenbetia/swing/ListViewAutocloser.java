package com.zenbetia.swing;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

// questa classe è stata progettata come una classe che si occupa
// di gestire l'autochiusura delle finestre,
// reagendo all'evento di chiusura windowClosing della finestra
public abstract class ListViewAutocloser<T> extends WindowAdapter {
    // intercetta l'evento di chiusura, invoca l'hook di autochiusura
    // e stacca questo listener dalla finestra
    @Override
    public void windowClosing(WindowEvent e) {
        super.windowClosing(e);
        autocloseHook();
        // Detaching after the hook means a single registration runs the hook at most once.
        e.getWindow().removeWindowListener(this);
    }

    protected abstract void autocloseHook();
}
