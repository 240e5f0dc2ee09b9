package com.zenbetia.persistence;

/**
 * Interfaccia che descrive un filtro da usare con le operazioni di persistenza (p.es.: caricamento di una lista,
 * ricerca di un singolo elemento, ecc.)
 * 
 * @param <T> Il tipo dele'entità che viene filtrata
 */
public interface PersistenceFilter<T> {
    
    /**
     * Filtra l'entità.
     * 
     * @param obj l'entità da filtrare (recuperata dalla sorgente dati)
     * @return <code>false</code> solo se l'entità deve essere scartata, <code>true</code> in tutti gli altri casi
     */
    boolean match(T obj);
    
}
