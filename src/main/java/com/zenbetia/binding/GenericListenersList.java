package com.zenbetia.binding;

import java.util.ArrayList;
import java.util.List;

/**
 * Elenco di ascoltatori a cui notificare gli eventi di tipo E, nell'ordine di aggiunta.
 *
 * @param <E> Il tipo dell'evento
 * @param <L> Il tipo degli ascoltatori
 */
public class GenericListenersList<E, L extends GenericListener<E>> {

    private final List<L> ascoltatori = new ArrayList<L>();

    public void addListener(L lstn) {
        ascoltatori.add(lstn);
    }

    public void removeListener(L lstn) {
        ascoltatori.remove(lstn);
    }

    /**
     * Notifica l'evento a tutti gli ascoltatori; si scorre una copia, cosi' un ascoltatore puo'
     * rimuoversi durante la notifica.
     *
     * @param event l'evento da notificare
     */
    public void fireEvent(E event) {
        for (L lstn : new ArrayList<L>(ascoltatori)) {
            lstn.onEventFired(event);
        }
    }
}
