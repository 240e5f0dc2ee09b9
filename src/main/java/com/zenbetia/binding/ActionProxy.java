package com.zenbetia.binding;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;

/**
 * Azione Swing che inoltra l'evento al bersaglio impostato con {@link #setTarget}; senza
 * bersaglio non succede nulla.
 */
public class ActionProxy extends AbstractAction {

    private ActionListener target;

    public void setTarget(ActionListener target) {
        this.target = target;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (target != null) {
            target.actionPerformed(e);
        }
    }
}
