package com.zenbetia.swing;

import com.zenbetia.binding.GenericListener;
import com.zenbetia.persistence.ListaPersistente;
import com.zenbetia.persistence.MetodiListaPersistente;
import com.zenbetia.persistence.RelazionePerRiferimento;

import java.util.WeakHashMap;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * Presents a flat persistent list as a tree. An element's parent is its getElementoRiferito(), and
 * siblings are ordered by their position in the list.
 */
public class AdattatoreListaPersistenteTreeModel<T extends RelazionePerRiferimento<T>> implements TreeModel {

    
    private MetodiListaPersistente<T> mlp;
    private final WeakHashMap<TreeModelListener, GenericListener<ListaPersistente.EventoListaPersistente<T>>> ascoltatori;

    public AdattatoreListaPersistenteTreeModel(MetodiListaPersistente<T> mlp) {
        this.mlp = mlp;
        ascoltatori = new WeakHashMap<TreeModelListener, GenericListener<ListaPersistente.EventoListaPersistente<T>>>();
    }

    @Override
    public Object getRoot() {
        // la root e' il primo elemento senza elemento riferito
        Object result = null;
        // Only the first element with no referenced element becomes the root. This returns null on
        // an empty list or when every element has a parent.
        for (RelazionePerRiferimento<T> elem : mlp) {
            if (elem.getElementoRiferito() == null) {
                result = elem;
                break;
            }
        }
        return result;
    }

    @Override
    public Object getChild(Object o, int i) {
        // Returns the i-th element, in list order, whose referenced element equals o, or null if o
        // has i or fewer children. Example: children at list positions 2, 5 and 7 with i=1 give
        // the one at position 5.
        int pos = i;
        for (RelazionePerRiferimento<T> elem : mlp) {
            if (elem.getElementoRiferito() != null && elem.getElementoRiferito().equals(o)) {
                pos--;
                if (pos < 0) // abbiamo trovato l'elemento i-esimo
                {
                    return elem;
                }
            }
        }
        return null; // elemento non trovato
    }

    @Override
    public int getChildCount(Object o) {
        // Scans the whole list on every call. getIndexOfChild repeats a full scan for each
        // candidate index.
        int count = 0;
        for (RelazionePerRiferimento<T> elem : mlp) {
            if (elem.getElementoRiferito() != null && elem.getElementoRiferito().equals(o)) {
                count++;
            }
        }
        return count;
    }

    @Override
    public boolean isLeaf(Object o) {
        return getChildCount(o) == 0;
    }

    /**
     * Ignores the path and the value, and fires a CONTENUTI_CAMBIATI event over the whole list,
     * from 0 to size-1. On an empty list the upper index is -1.
     */
    @Override
    public void valueForPathChanged(TreePath tp, Object o) {
        mlp.getListenersList().fireEvent(new ListaPersistente.EventoListaPersistente<T>(mlp,
                ListaPersistente.EventoListaPersistente.CONTENUTI_CAMBIATI, 0, mlp.getListSize() - 1));
    }

    @Override
    public int getIndexOfChild(Object parent, Object child) {
        // Gives -1 when either argument is null or when child is not among parent's children.
        int result = -1;
        if (parent != null && child != null) {
            int count = getChildCount(parent);
            for (int i = 0; i < count; i++) {
                if (getChild(parent, i).equals(child)) {
                    result = i;
                    break;
                }
            }
        }
        return result;
    }

    @Override
    public void addTreeModelListener(final TreeModelListener tl) {
        // preleva un riferimento a "this" per questo modello
        final AdattatoreListaPersistenteTreeModel<T> modello = this;
        // crea una nuova callback
        GenericListener<ListaPersistente.EventoListaPersistente<T>> stub = new GenericListener<ListaPersistente.EventoListaPersistente<T>>() {
            @Override
            public void onEventFired(ListaPersistente.EventoListaPersistente<T> event) {
                // determina la root
                // conversione dell'Object result in array per il costruttore
                // di tme
                Object[] path = new Object[1];
                // Every event is reported against a path holding only the root, whatever changed.
                // If there is no root, the path is null, which a JTree takes as a changed root.
                path[0] = getRoot();
                if (path[0] == null) path = null;
                TreeModelEvent tme = new TreeModelEvent(modello, path);
                // filtra l'evento ricevuto
                switch (event.getTipo()) {
                    case ListaPersistente.EventoListaPersistente.CONTENUTI_CAMBIATI:
                        // modifica del contenuto
                        tl.treeNodesChanged(tme);
                        break;
                    // Additions and removals are reported as structure changes under the root, so
                    // the listener reloads the whole tree.
                    case ListaPersistente.EventoListaPersistente.INTERVALLO_AGGIUNTO:
                        // aggiunta di un oggetto
                        tl.treeStructureChanged(tme);
                        break;
                    case ListaPersistente.EventoListaPersistente.INTERVALLO_RIMOSSO:
                        // rimozione di un oggetto
                        tl.treeStructureChanged(tme);
                        break;
                }
            }
        };
        // Same weak-key bookkeeping as the list adapter: adding a listener again replaces its
        // entry.
        synchronized (ascoltatori) {
            ascoltatori.put(tl, stub);
        }
        // attacca il listener
        mlp.addListChangeListener(stub);
    }

    @Override
    public void removeTreeModelListener(TreeModelListener tl) {
        GenericListener<ListaPersistente.EventoListaPersistente<T>> listener = ascoltatori.get(tl);
        if (listener != null) // rimuove il listener
        {
            mlp.removeListChangeListener(listener);
        }
        // elimina il riferimento debole
        synchronized (ascoltatori) {
            ascoltatori.remove(tl);
        }
    }
}
