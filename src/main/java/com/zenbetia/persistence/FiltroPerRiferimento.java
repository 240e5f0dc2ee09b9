package com.zenbetia.persistence;

/**
 * Implementazione di un filtro per indicare una qualsiasi entità legata ad un'entità target.
 * L'interesse è focalizzato sulle entità che hanno qualche riferimento con l'entità target stessa.
 * Tale generica entità può implementare una relazione uno-a-molti o molti-a-molti con l'entità target.
 * 
 * @param <T> Il tipo di elemento della relazione
 * @param <Q> Il tipo dell'oggetto riferito nella relazione
 */
public class FiltroPerRiferimento<T extends RelazionePerRiferimento<? extends Q>, Q> implements PersistenceFilter<T>{

    private Q target;
    
    /**
     * The target is kept as given and is never replaced afterwards.
     */
    public FiltroPerRiferimento(Q target){
        this.target=target;
    }

    @Override
    public boolean match(T obj) {
        // This is an identity comparison. Only the exact target instance matches, and a null
        // target matches objects whose referenced element is null.
        return obj.getElementoRiferito() == target;
    }

    /**
     * Ritorna l'entità target del filtro
     * @return l'entità target del filtro
     */
    public Q getTarget() {
        return target;
    }
}
