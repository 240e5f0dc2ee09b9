package com.zenbetia.swing;

import javax.swing.JPanel;

// una view costruisce il pannello che la rappresenta
public interface View 
{
    /**
     * Implementations return the panel that shows this view.
     */
    public JPanel buildPanel();
}
