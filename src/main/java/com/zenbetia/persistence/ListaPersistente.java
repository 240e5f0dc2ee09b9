package com.zenbetia.persistence;

import com.zenbetia.binding.GenericListener;
import com.zenbetia.binding.GenericListenersList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Objects;

/**
 * Classe implementante {@link List} dietro alla quale vi è una relazione uno/molti o molti/molti con il
 * database. Gli elementi della lista vengono 
 * salvati ed eliminati contestualmente all'aggiunta/rimozione nella lista.
 *
 * @param <T> Il tipo degli oggetti della lista
 */
public abstract class ListaPersistente<T> implements MetodiListaPersistente<T> {

    /**
     * This is null until first access. Methods that read or change the contents call lazyload
     * first. For a sublist it is a view onto the backend's list.
     */
    private List<T> lista;
    private PersistenceProvider persistence;
    private PersistenceFilter<T> filter;
    private Comparator<T> sorter;
    private Class<T> objectsClass;
    /**
     * This is set only by the sublist constructor; the public constructors leave it null.
     */
    private ListaPersistente<T> backend;
    private GenericListenersList<EventoListaPersistente<T>, GenericListener<EventoListaPersistente<T>>> listenersList;

    /**
     * La classe degli eventi associati alla lista.
     */
    public static class EventoListaPersistente<T> {

        private MetodiListaPersistente<T> lista;
        /**
         * Il valore col quale viene indicato un evento di "contenuti cambiati"
         */
        public static final int CONTENUTI_CAMBIATI = 0;
        /**
         * Il valore col quale viene indicato un evento di "intervallo aggiunto"
         */
        public static final int INTERVALLO_AGGIUNTO = 1;
        /**
         * Il valrore col quale viene indicato un evento di "intervallo rimosso"
         */
        public static final int INTERVALLO_RIMOSSO = 2;
        private int tipo;
        private int indice0, indice1;

        /**
         * Costruttore
         * 
         * @param lista la lista che ha innescato l'evento
         * @param tipo il tipo di evento. Usare una delle costanti:
         * <ul>
         *  <li>{@link EventoListaPersistente#CONTENUTI_CAMBIATI}</li>
         *  <li>{@link EventoListaPersistente#INTERVALLO_AGGIUNTO}</li>
         *  <li>{@link EventoListaPersistente#INTERVALLO_RIMOSSO}</li>
         * </ul>
         * @param indice0 l'indice di inizio dell'intervallo influenzato (in caso di eventi {@link EventoListaPersistente#INTERVALLO_AGGIUNTO} o {@link EventoListaPersistente#INTERVALLO_RIMOSSO}).
         * Può anche essere maggiore di indice1 e quindi l'intervallo viene swappato
         * @param indice1 l'indice di fine dell'intervallo influenzato (in caso di eventi {@link EventoListaPersistente#INTERVALLO_AGGIUNTO} o {@link EventoListaPersistente#INTERVALLO_RIMOSSO})
         */
        public EventoListaPersistente(MetodiListaPersistente<T> lista, int tipo, int indice0, int indice1) {
            this.lista = lista;
            this.tipo = tipo;
            // Indices are stored in ascending order: (5, 2) is kept as indice0 = 2, indice1 = 5.
            if (indice0 > indice1) {
                int temp = indice0;
                indice0 = indice1;
                indice1 = temp;
            }
            this.indice0 = indice0;
            this.indice1 = indice1;
        }

        /**
         * Ritorna la lista interessata all'evento.
         * @return la lista
         */
        public MetodiListaPersistente<T> getLista() {
            return lista;
        }

        /**
         * Ritorna l'indice iniziale dell'intervallo influenzato da una operazione (p.es.: aggiunta o rimozione)
         * 
         * @return come indicato
         */
        public int getIndice0() {
            return indice0;
        }

        /**
         * Ritorna l'indice finale dell'intervallo influenzato da un'operazione (p.es.: aggiunta o rimozione)
         * 
         * @return come indicato
         */
        public int getIndice1() {
            return indice1;
        }

        /**
         * Ritorna il tipo di evento.
         * 
         * @return uno tra
         * <ul>
         * <li>{@link EventoListaPersistente#CONTENUTI_CAMBIATI}</li>
         * <li>{@link EventoListaPersistente#INTERVALLO_AGGIUNTO}</li>
         * <li>{@link EventoListaPersistente#INTERVALLO_RIMOSSO}</li>
         * </ul>
         */
        public int getTipo() {
            return tipo;
        }
    }

    public ListaPersistente(PersistenceProvider pe, Class<T> objclass) {
        // The cast picks the filter overload; a bare null would match both three-argument
        // constructors.
        this(pe, objclass, (PersistenceFilter<T>) null);
    }

    public ListaPersistente(PersistenceProvider pe, Class<T> objclass, Comparator<T> sorter) {
        this(pe, objclass, (PersistenceFilter<T>) null, sorter);
    }

    private ListaPersistente(ListaPersistente<T> backend, int lowIndex, int highIndex) {
        this.backend = backend;
        this.persistence = backend.persistence;
        this.objectsClass = backend.objectsClass;
        this.filter = backend.filter;
        // La vista condivide gli ascoltatori della lista principale.
        this.listenersList = backend.listenersList;
        // Writes through this view reach the backend's list. subList loads the backend before this
        // call, so backend.lista is not null here.
        lista = backend.lista.subList(lowIndex, highIndex);
    }

    /**
     * Crea una lista in base al filtro.
     * 
     * @param pe il persistence provider
     * @param objclass La classe degli oggetti della lista, come pubblicizzati dal provider.
     * @param filter L'opzionale filtro di ricerca (può essere <code>== null</code>
     */
    public ListaPersistente(PersistenceProvider pe, Class<T> objclass, PersistenceFilter<T> filter) {
        this(pe, objclass, filter, null);
    }

    /**
     * Crea una lista ordinata in base al filtro e al sorter.
     * 
     * @param pe il persistence provider
     * @param objclass La classe degli oggetti della lista, come pubblicizzati dal provider.
     * @param filter L'opzionale filtro di ricerca (può essere <code>== null</code>)
     * @param sorter L'opzionale sorter per stabilire l'ordinamento (può essere <code>== null</code>)
     */
    public ListaPersistente(PersistenceProvider pe, Class<T> objclass, PersistenceFilter<T> filter, Comparator<T> sorter) {
        this.filter = filter;
        this.sorter = sorter;
        this.objectsClass = objclass;
        this.persistence = pe;
        listenersList = new GenericListenersList<EventoListaPersistente<T>, GenericListener<EventoListaPersistente<T>>>();
    }

    /**
     * Ritorna il numero di elementi nella lista.
     * 
     * @return il numero di elementi nella lista
     */
    @Override
    public int getListSize() {
        lazyload();
        return lista.size();
    }

    /**
     * Ritorna l'elemento all'indice indicato.
     * 
     * @param index l'indice richiesto
     * @return l'elemento all'indice indicato
     */
    @Override
    public T get(int index) {
        lazyload();
        return lista.get(index);
    }

    /**
     * Aggiunge l'elemento alla lista.
     * 
     * @param obj l'elemento da aggiungere alla lista
     * @return true
     */
    @Override
    public boolean add(T obj) {
        // getListSize loads the list first, so the element is appended at the current end.
        add(getListSize(), obj);
        return true;
    }

    /**
     * Rimuove l'elemento dalla lista e lo elimina dal database.
     * 
     * @param obj L'elemento da eliminare
     */
    @Override
    public void delete(T obj) {
        lazyload();
        // The index is taken before removal so the event reports the position the element held. An
        // absent obj gives -1 for both indices.
        int objIndex = lista.indexOf(obj);
        // The element is removed in memory, then listeners are notified (as Swing's are, after the
        // change), and finally it is deleted through the provider.
        lista.remove(obj);
        listenersList.fireEvent(new EventoListaPersistente(this, EventoListaPersistente.INTERVALLO_RIMOSSO, objIndex, objIndex));
        // PersistenceException must be unchecked, since no throws clause is declared here. If
        // deletion fails, the element is already gone from memory.
        persistence.delete(obj);
    }

    /**
     * Carica, se necessario, la lista.
     */
    private void lazyload() {
        if (lista == null) {
            reload();
        }
    }

    /**
     * Ricarica la lista. Provoca un evento che invalida il contenuto della lista (es.: <code>JScrollPane</code> che contiene una presentazione di questa lista).
     * Il precedente contenuto della lista verrà cancellato.
     */
    @Override
    public final void reload() {
        if (lista != null) {
            // The removal event covers the old range 0..size-1 and fires once the old contents
            // are gone. As for the addition below, none is fired for an empty list.
            int oldsize = getListSize();
            lista.clear();
            if (oldsize > 0)
                listenersList.fireEvent(new EventoListaPersistente<T>(this, EventoListaPersistente.INTERVALLO_RIMOSSO, 0, oldsize - 1));
        }
        // There are four retrieval paths: with or without a filter, and with or without a sorter.
        if (filter == null) {
            if (sorter == null) {
                lista = persistence.retrieveAll(objectsClass);
            } else {
                lista = persistence.retrieveAll(objectsClass, sorter);
            }
        } else {
            if (sorter == null) {
                lista = persistence.retrieveByFilter(filter);
            } else {
                lista = persistence.retrieveByFilter(filter, sorter);
            }
        }
        // lista was just assigned, so this getListSize does not reload again.
        int listsize = getListSize();
        // No addition event is fired when the result is empty.
        if (listsize > 0) {
            listenersList.fireEvent(new EventoListaPersistente<T>(this, EventoListaPersistente.INTERVALLO_AGGIUNTO, 0, listsize - 1));
        }
    }

    /**
     * Aggiunge un ascoltatore per gli eventi innescati sulla lista.
     * 
     * @param lstn il listener da aggiungere tra gli ascoltatori
     */
    @Override
    public void addListChangeListener(GenericListener<EventoListaPersistente<T>> lstn) {
        listenersList.addListener(lstn);
    }

    /**
     * Rimuove un ascoltatore tra quelli per gli eventi innescati sulla lista.
     *
     * @param lstn il listener da rimuovere dagli ascoltatori
     */
    @Override
    public void removeListChangeListener(GenericListener<EventoListaPersistente<T>> lstn) {
        listenersList.removeListener(lstn);
    }

    /**
     * Ritorna il filtro attualmente usato.
     * 
     * @return il filtro attualmente usato (può essere <code>== null</code>)
     */
    @Override
    public PersistenceFilter<T> getFilter() {
        return filter;
    }

    /**
     * Imposta un nuovo filtro da usare per la query al database.
     * Se il filtro indicato è effettivamente cambiato (rispetto al precedente) la lista viene ricaricata con {@link #reload()},
     * che innesca gli eventi {@link EventoListaPersistente#INTERVALLO_RIMOSSO} e {@link EventoListaPersistente#INTERVALLO_AGGIUNTO}.
     * Se il filtro indicato è uguale al precedente, non succede nulla.
     * 
     * @param filter il nuovo filtro di ricerca (può essere <code>== null</code>)
     */
    @Override
    public void setFilter(PersistenceFilter<T> filter) {
        // Objects.equals accepts null on both sides. A filter class without equals() is compared
        // by identity, so a new instance with the same target still causes a reload.
        if (!Objects.equals(filter, this.filter)) {
            this.filter = filter;
            reload();
        }
    }

    /**
     * Ritorna il PersistenceProvider da cui proviene la lista.
     * 
     * @return come indicato
     */
    @Override
    public PersistenceProvider getPersistence() {
        return persistence;
    }

    @Override
    public void add(int index, T element) {
        lazyload();
        // The order is: insert in memory, store through the provider, then notify. If store
        // throws, the element stays in the list and no event is fired.
        lista.add(index, element);
        persistence.store(element);
        listenersList.fireEvent(new EventoListaPersistente(this, EventoListaPersistente.INTERVALLO_AGGIUNTO, index, index));
    }

    @Override
    public boolean addAll(Collection<? extends T> c) {
        lazyload();
        return addAll(this.size(), c);
    }

    @Override
    public boolean addAll(int index, Collection<? extends T> c) {
        lazyload();
        for (T t : c) {
            // index advances so the elements keep the collection's order, and each one is stored
            // and fires its own event. The result is true even for an empty collection.
            add(index, t);
            index++;
        }
        return true;
    }

    @Override
    public void clear() {
        lazyload();
        // copia: delete() rimuove gli elementi da lista durante l'iterazione
        for (T elem : new ArrayList<>(lista)) {
            delete(elem);
        }
    }

    @Override
    public boolean contains(Object o) {
        lazyload();
        return lista.contains(o);
    }

    @Override
    public boolean containsAll(Collection<?> c) {
        lazyload();
        return lista.containsAll(c);
    }

    @Override
    public int indexOf(Object o) {
        lazyload();
        return lista.indexOf(o);
    }

    @Override
    public boolean isEmpty() {
        lazyload();
        return lista.isEmpty();
    }

    @Override
    public Iterator<T> iterator() {
        lazyload();
        // The iterator belongs to the underlying list, so removing through it touches neither the
        // provider nor the listeners. The same holds for listIterator.
        return lista.iterator();
    }

    @Override
    public int lastIndexOf(Object o) {
        lazyload();
        return lista.lastIndexOf(o);
    }

    @Override
    public ListIterator<T> listIterator() {
        lazyload();
        return lista.listIterator();
    }

    @Override
    public ListIterator<T> listIterator(int index) {
        lazyload();
        return lista.listIterator(index);
    }

    @Override
    public boolean remove(Object o) {
        lazyload();
        boolean result = false;
        try {
            // Solo un elemento presente nella lista viene eliminato; il risultato dice se c'era.
            result = contains(o);
            if (result)
                delete((T) o);
        } catch (java.lang.ClassCastException cce) {
        }
        return result;
    }

    @Override
    public T remove(int index) {
        lazyload();
        // Removal goes by element, so with equal duplicates the first occurrence is removed, and
        // it may come before index.
        T obj = get(index);
        remove(obj);
        return obj;
    }

    @Override
    public boolean removeAll(Collection<?> c) {
        lazyload();
        boolean result = false;
        for (Object object : c) {
            try {
                // Ogni occorrenza viene rimossa; il risultato è true se la lista è cambiata.
                while (remove(object))
                    result = true;
            } catch (java.lang.ClassCastException cce) {
                result = false;
            }
        }
        return result;
    }

    @Override
    public boolean retainAll(Collection<?> c) {
        lazyload();
        boolean result = false;
        // copia: remove() modifica lista durante l'iterazione
        for (T elem : new ArrayList<>(lista)) {
            if (!c.contains(elem)) {
                // remove comes before || so it is not skipped once result is already true.
                result = remove(elem) || result;
            }
        }
        return result;
    }

    @Override
    public T set(int index, T element) {
        lazyload();
        // The old element is deleted and the new one stored. Listeners see a removal, then an
        // addition at index.
        T result = remove(index);
        add(index, element);
        return result;
    }

    @Override
    public int size() {
        lazyload();
        return getListSize();
    }

    @Override
    public List<T> subList(int fromIndex, int toIndex) {
        lazyload();
        // The class is abstract, so the view needs its own create, which is delegated to the
        // enclosing list.
        return new ListaPersistente<T>(this, fromIndex, toIndex) {

            @Override
            public T create() {
                return ListaPersistente.this.create();
            }
        };

    }

    @Override
    public Object[] toArray() {
        lazyload();
        return lista.toArray();
    }

    @Override
    public <T> T[] toArray(T[] a) {
        lazyload();
        // This T is the method's own type parameter and shadows the list's T.
        return lista.toArray(a);
    }

    public void setSorter(Comparator<T> sorter) {
        lazyload();
        this.sorter = sorter;
        // Collections.sort writes back through listIterator, which belongs to the underlying list.
        // The order therefore changes in memory only, with no provider calls and no events. A null
        // sorter means natural ordering, so T must then be Comparable. The sorter is kept for
        // later reloads.
        Collections.sort(this, sorter);
    }

    @Override
    public GenericListenersList<EventoListaPersistente<T>, GenericListener<EventoListaPersistente<T>>> getListenersList() {
        return listenersList;
    }

    public Class<T> getObjectsClass() {
        return objectsClass;
    }
}
