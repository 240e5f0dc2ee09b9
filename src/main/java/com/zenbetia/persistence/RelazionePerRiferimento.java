package com.zenbetia.persistence;

/**
 * Interfaccia di base per definire un elemento che implementa una relazione con un'altra entità.
 * 
 * @param <T> Il tipo dell'entità riferita
 */
public interface RelazionePerRiferimento<T> {

    /**
     * FiltroPerRiferimento compares this result with its target by identity, not equals().
     */
    public T getElementoRiferito();
    
}
