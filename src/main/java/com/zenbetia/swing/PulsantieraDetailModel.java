/*
 * Creates four actions, for save, apply, cancel and help, once at construction, all sharing the
 * icon path given. Each getter returns the same instance every time it is called.
 */
package com.zenbetia.swing;

import com.zenbetia.binding.ActionProxy;
import com.zenbetia.binding.ModelAction;

import java.awt.event.KeyEvent;

public class PulsantieraDetailModel {
    
    
    private ActionProxy salva;
    private ActionProxy applica;
    private ActionProxy annulla;
    private ActionProxy aiuto;

    public PulsantieraDetailModel(String iconspath) {
        init(iconspath);
    }   

    private void init(String ipath) {
        // Each action gets a label, a KeyEvent key code, the shared icon path and a descriptive
        // text, always in that argument order.
        salva = new ModelAction("Salva", KeyEvent.VK_S, ipath, "Salva ed applica le impostazioni correnti");
        applica = new ModelAction("Applica", KeyEvent.VK_A, ipath, "Applica le impostazioni correnti");
        annulla = new ModelAction("Annulla", KeyEvent.VK_C, ipath, "Annulla le modifiche");
        aiuto = new ModelAction("Aiuto", KeyEvent.VK_H, ipath, "Mostra l'aiuto");
        
    }

    public ActionProxy getSalva() {
        return salva;
    }

    public ActionProxy getApplica() {
        return applica;
    }

    public ActionProxy getAnnulla() {
        return annulla;
    }

    public ActionProxy getAiuto() {
        return aiuto;
    }
}
