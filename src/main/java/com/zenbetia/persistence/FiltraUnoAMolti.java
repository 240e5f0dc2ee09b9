package com.zenbetia.persistence;

import java.util.ArrayList;

/**
 * Implementazione di un filtro base per le relazioni uno-a-molti.
 * 
 * @param <UNO> Il tipo dell'oggetto the è riferito nella relazione
 */
public class FiltraUnoAMolti<UNO, MOLTI extends RelazionePerRiferimento<UNO>> extends FiltroPerRiferimento<MOLTI, UNO>{
    
    private PersistenceProvider pp;

    /**
     * Costruttore predefinito
     * 
     * @param pe Il persistence provider
     * @param rif L'oggetto relativo a cui limitare la ricerca. MOLTI deve implementare {@link RelazionePerRiferimento}
     */
    public FiltraUnoAMolti(PersistenceProvider pe, UNO rif) {
        super(rif);
        pp = pe;
    }

    /**
     * Ritorna il valore dell'uno a cui è limitata l'entità
     * @return Il valore dell'uno
     */
    public UNO getUno() {
        return getTarget();
    }
    
    public ArrayList<MOLTI> getMolti(){
        // The provider is queried on every call, with this object as the filter. Nothing is
        // cached, so each call repeats the retrieval.
        return pp.retrieveByFilter(this);
    }
    

}
