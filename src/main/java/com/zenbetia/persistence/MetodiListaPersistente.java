package com.zenbetia.persistence;

import com.zenbetia.binding.GenericListener;
import com.zenbetia.binding.GenericListenersList;
import com.zenbetia.persistence.ListaPersistente.EventoListaPersistente;

import java.util.List;

/**
 * Interfaccia implementante i metodi base di {@link List} e alcuni metodi specifici classe del-
 * la classe principale {@link ListaPersistente}. Serve a astrarre le specializzazioni di list e
 * si media.
 * 
 * @param <T> Il tipo degli oggetti della lista
 */
public interface MetodiListaPersistente<T> extends List<T> {

    /**
     * In ListaPersistente, adding also stores the element through the provider and fires an
     * INTERVALLO_AGGIUNTO event for its index, so a successful add leaves memory, database and
     * listeners in step. The result there is always true, including when the element was already
     * present.
     */
    @Override
    public boolean add(T obj);

    /**
     * Rimuove l'oggetto dalla lista e aggiorna il database eliminando tutte le tuple che si riferiscono all'oggetto.
     * 
     * @param obj l'oggetto da eliminare
     */
    public void delete(T obj);

    /**
     * In ListaPersistente, the first call loads the whole list from the provider; after that,
     * reads never contact the provider again, so reload is needed to pick up database changes made
     * elsewhere. Indices follow List rules: an index outside 0..size-1 throws
     * IndexOutOfBoundsException, and for an empty list every index is out of range.
     */
    @Override
    public T get(int index);

    /**
     * Ritorna il numero di elementi effettivi della lista carica.
     * 
     * @return il numero di elementi reali della lista
     */
    public int getListSize();

    /**
     * Aggiunge un listener per i cambiamenti nella lista.
     * 
     * @param lstn il listener da aggiungere
     */
    public void addListChangeListener(GenericListener<EventoListaPersistente<T>> lstn);

    /**
     * Rimuove un listener per i cambiamenti nella lista.
     * 
     * @param lstn il listener da rimuovere
     */
    public void removeListChangeListener(GenericListener<EventoListaPersistente<T>> lstn);

    /**
     * Ritorna la lista impiegata per memorizzare i listener della lista.
     * 
     * @return la lista
     */
    public GenericListenersList<EventoListaPersistente<T>, GenericListener<EventoListaPersistente<T>>> getListenersList();

    /**
     * Crea un oggetto T predefinito e lo aggiunge alla lista (e al database).
     * 
     * @return il nuovo oggetto T
     */
    public T create();

    /**
     * Ritorna il filtro in uso per la lista stessa.
     * 
     * @return il filtro in uso per la lista stessa (può essere <code>== null</code>)
     */
    public PersistenceFilter<T> getFilter();

    /**
     * Imposta il filtro da utilizzare nelle ricerche successive su database per questa lista.
     * Dopo l'impostazione del filtro viene forzata una ricerca su database mediate i metodi {@link #reload()}.
     * Se la lista sulla quale si sta operando presenta una relazione molti-a-molti (es. molti ArticoliFatture
     * corrispondono ad un'istanza di Fatture) allora il filtro fornito deve:
     * <ol>
     * <li>usare una RELAZIONE specifica (impostabile nel costruttore di ArticoliFatture) e</li>
     * <li>usare il riferimento dell'istanza di Fatture che costituisce il lato"uno" della relazione.</li>
     * </ol>
     * Serve per assicurarsi che un articolo di una specifica fattura sia solo quello che si riferisce
     * alla giusta Fattura, ossia quella inserita nell'articolo su cui si sta lavorando e non un articolo
     * di altre fatture o di nessuna fattura. Impostando correttamente il filtro per la lista
     * <ul>
     * <li>l'elemento T, una volta salvato, assumerà un valore per l'elemento uno della relazione corretto
     * e un valore esistente per l'elemento molti;</li>
     * <li>la lista molti sarà congrua con l'elemento uno, ossia solo i molti validi per l'elemento uno
     * saranno presenti.</li>
     * </ul>
     * 
     * @param filter il filtro da usare per le prossime ricerche su database (può essere <code>== null</code>).
     */
    public void setFilter(PersistenceFilter<T> filter);

    /**
     * Ricarica il contenuto della lista basandosi sul filtro. A differenza della distruzione e creazione di una nuova lista,
     * l'interfaccia grafica di Swing rappresentante una precedente si dovrebbe comportare bene (p.es. le selezioni attive cambiano).
     * Per l'implementazione è necessario innescare la modifica della lista sottostante mandando un {@link EventoListaPersistente}
     * alla {@link #getListenersList()} della lista stessa.
     */
    public void reload();

    /**
     * Ritorna il PersistenceProvider da cui proviene la lista.
     * 
     * @return come indicato
     */
    public PersistenceProvider getPersistence();
}
