package com.zenbetia.swing;

import com.zenbetia.binding.GenericListener;
import com.zenbetia.persistence.ListaPersistente;
import com.zenbetia.persistence.MetodiListaPersistente;

import java.util.WeakHashMap;

import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * Exposes a MetodiListaPersistente as a Swing ListModel. Size and elements are read from the list
 * on every call, and nothing is cached here.
 */
public class AdattatoreListaPersistenteListModel<T> implements ListModel {

   
    private MetodiListaPersistente<T> mlp;
    /**
     * Maps each Swing listener to the list listener made for it, so that removal can detach that
     * same object. Keys are held weakly.
     */
    private final WeakHashMap<ListDataListener, GenericListener<ListaPersistente.EventoListaPersistente<T>>> ascoltatori;

    public AdattatoreListaPersistenteListModel(MetodiListaPersistente<T> mlp) {
        this.mlp = mlp;
        ascoltatori = new WeakHashMap<ListDataListener, GenericListener<ListaPersistente.EventoListaPersistente<T>>>();
    }
    

    @Override
    public int getSize() {
        return mlp.getListSize();
    }

    @Override
    public T getElementAt(int index) {
        return mlp.get(index);
    }

    @Override
    public void addListDataListener(final ListDataListener l) {
        final AdattatoreListaPersistenteListModel<T> modello = this;
        GenericListener<ListaPersistente.EventoListaPersistente<T>> stub = new GenericListener<ListaPersistente.EventoListaPersistente<T>>() {
            @Override
            public void onEventFired(ListaPersistente.EventoListaPersistente<T> event) {
                ListDataEvent lde = null;
                // CONTENUTI_CAMBIATI becomes CONTENTS_CHANGED, INTERVALLO_AGGIUNTO becomes
                // INTERVAL_ADDED and INTERVALLO_RIMOSSO becomes INTERVAL_REMOVED. Any other type
                // fires no callback. Indices pass through unchanged.
                switch (event.getTipo()) {
                    case ListaPersistente.EventoListaPersistente.CONTENUTI_CAMBIATI:
                        lde = new ListDataEvent(modello, ListDataEvent.CONTENTS_CHANGED, event.getIndice0(), event.getIndice1());
                        // invoca la callback
                        l.contentsChanged(lde);
                        break;
                    case ListaPersistente.EventoListaPersistente.INTERVALLO_AGGIUNTO:
                        lde = new ListDataEvent(modello, ListDataEvent.INTERVAL_ADDED, event.getIndice0(), event.getIndice1());

                        // invoca la callback
                        l.intervalAdded(lde);
                        break;
                    case ListaPersistente.EventoListaPersistente.INTERVALLO_RIMOSSO:
                        lde = new ListDataEvent(modello, ListDataEvent.INTERVAL_REMOVED, event.getIndice0(), event.getIndice1());

                        // invoca la callback
                        l.intervalRemoved(lde);
                        break;
                }
            }
        };
        // viene conservato un riferimento debole, quando non serve piu' viene buttato via
        synchronized (ascoltatori) {
            // Adding the same listener again replaces this entry, so removal then detaches only
            // the latest stub.
            ascoltatori.put(l, stub);
        }
        // attacca il listener
        mlp.addListChangeListener(stub);
    }

    @Override
    public void removeListDataListener(ListDataListener l) {
        // A listener that was never added gives null here, and only the map removal runs.
        GenericListener<ListaPersistente.EventoListaPersistente<T>> listener = ascoltatori.get(l);
        if (listener != null) // rimuove il listener
        {
            mlp.removeListChangeListener(listener);
        }
        // elimina il riferimento debole
        synchronized (ascoltatori) {
            ascoltatori.remove(l);
        }
    }

    // Aggiunge un nuovo oggetto alla lista "nascosta"
    public void addItem(T item) {
        mlp.add(item);
    }

    // Rimuove un oggetto dalla lista "nascosta"
    public void removeItem(T item) {
        mlp.delete(item);

    }

    // Crea un nuovo oggetto del tipo gestito
    public T createItem() {
        return mlp.create();
    }

    // restituisce la lista persistente "nascosta"
    public MetodiListaPersistente<T> getLista() {
        return mlp;
    }
}
