package com.zenbetia.persistence;

import java.util.ArrayList;
import java.util.Comparator;

/**
 * Interfaccia che i backend dovranno implementare al fine di poter
 * operare sulla base di dati
 * Un provider può essere sviluppato al fine di gestire un
 * qualunque tipo di database.
 */
public interface PersistenceProvider {

    /**
     * Salva l'oggetto nel database.
     * <p>
     * Il database si occuperà di assegnare un id univoco
     * all'oggetto e aggiornare in memoria la relativa
     * istanza dell'oggetto
     * 
     * @param entity L'istanza dell'oggetto da memorizzare
     * 
     * @throws PersistenceException Se non è possibile salvare l'oggetto nel database
     */
    public void store(Object entity) throws PersistenceException;

    /**
     * Aggiorna l'oggetto esistente all'interno del database
     * 
     * @param entity L'istanza dell'oggetto da aggiornare
     * 
     * @throws PersistenceException Se l'oggetto non esiste all'interno del database
     * oppure nel caso di altra causa di errore
     */
    public void update(Object entity) throws PersistenceException;

    /**
     * Recupera dal database tutti gli oggetti del tipo indicato
     * e memorizzati al suo interno
     * 
     * @param <T> Il tipo di cui recuperare gli oggetti
     * @param entityClass La classe di cui recuperare gli oggetti
     * 
     * @return Un array contenente tutti gli oggetti della classe richiesta
     * 
     * @throws PersistenceException Nel caso in cui sia impossibile recuperare
     * gli oggetti dal database
     */
    public <T> ArrayList<T> retrieveAll(Class<T> entityClass) throws PersistenceException;

    /**
     * Recupera dal database tutti gli oggetti del tipo indicato
     * e memorizzati al suo interno
     * Questo metodo ordina anche i risultati
     * 
     * @param <T> Il tipo di cui recuperare gli oggetti
     * @param entityClass La classe di cui recuperare gli oggetti
     * @param sorter un Comparator per l'ordinamento dei risultati
     * 
     * @return Un array contenente tutti gli oggetti della classe richiesta
     * 
     * @throws PersistenceException Nel caso in cui sia impossibile recuperare
     * gli oggetti dal database
     */
    public <T> ArrayList<T> retrieveAll(Class<T> entityClass, Comparator<T> sorter) throws PersistenceException;

    /**
     * Ottiene l'elenco degli oggetti aventi i campi non <code>null</code>
     * con i valori specificati dall'oggetto passato come riferimento.
     * 
     * @param <T> Il tipo di cui recuperare gli oggetti
     * @param entity Istanza dell'oggetto da utilizzare come riferimento per il recupero
     * 
     * @return Un array di oggetti aventi i valori specificati
     * 
     * @throws PersistenceException Se non possibile recuperare gli oggetti
     */
    public <T> ArrayList<T> retrieveByValue(T entity) throws PersistenceException;

    /**
     * Ottiene l'elenco degli oggetti che passano al filtro
     * 
     * @param <T> Il tipo di cui recuperare gli oggetti
     * @param filter Istanza di un {@link PersistenceFilter} da usare per filtrare i record del DB
     * 
     * @return Un array di oggetti aventi che passano al filtro
     * 
     * @throws PersistenceException Se non possibile recuperare gli oggetti
     */
    public <T> ArrayList<T> retrieveByFilter(PersistenceFilter<T> filter) throws PersistenceException;

    /**
     * Ottiene l'elenco degli oggetti che passano al filtro
     * Questo metodo ordina anche i risultati
     * 
     * @param <T> Il tipo di cui recuperare gli oggetti
     * @param filter Istanza di un {@link PersistenceFilter} da usare per filtrare i record del DB
     * @param sorter un Comparator per l'ordinamento dei risultati
     * 
     * @return Una nuova ArrayList di oggetti che passano al filtro
     * 
     * @throws PersistenceException Se non possibile recuperare gli oggetti
     */
    public <T> ArrayList<T> retrieveByFilter(PersistenceFilter<T> filter, Comparator<T> sorter) throws PersistenceException;

    /**
     * Elimina l'oggetto determinato dall'istanza fornita.
     * 
     * @param entity L'istanza dell'oggetto da eliminare
     * 
     * @throws PersistenceException Se l'oggetto non è previsto nella tabella specificata
     */
    public void delete(Object entity) throws PersistenceException;

    /**
     * Fa il commit delle modifiche senza chiudere il database
     * 
     * @throws PersistenceException Se non è possibile eseguire il salvataggio delle
     * modifiche
     */
    public void commit() throws PersistenceException;

    /**
     * Fa il <em>rollback</em> delle modifiche senza chiudere il database
     * 
     * @throws PersistenceException Se non è possibile eseguire il rollback
     * dei dati
     */
    public void rollback() throws PersistenceException;
}
