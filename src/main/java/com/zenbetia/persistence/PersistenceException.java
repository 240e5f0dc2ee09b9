package com.zenbetia.persistence;

/**
 * Errore di un {@link PersistenceProvider}. Non controllata: {@link ListaPersistente} la lascia
 * passare ai chiamanti.
 */
public class PersistenceException extends RuntimeException {

    public PersistenceException(String message) {
        super(message);
    }
}
