package com.zenbetia.persistence;

import java.util.ArrayList;

/**
 * Implementazione di un filtro base per le relazioni molti-a-molti.
 * 
 * @param <UNOSX> Il tipo dell'oggetto out della relazione 
 * @param <RELAZIONE> Il tipo della relazione molti-a-molti tra UNOSX e UNODX
 * @param <UNODX> Il tipo dell'oggetto the è riferito (in) nella relazione
 */
public class FiltraMoltiAMolti<UNOSX, RELAZIONE extends RelazioneMoltiAMolti<UNOSX, UNODX>, UNODX> implements PersistenceFilter<UNODX> {
    
    private ArrayList<RELAZIONE> relazioni;
    private UNOSX uno;

    /**
     * Costruttore predefinito
     * 
     * @param pe Il persistence provider
     * @param rif L'oggetto relativo a cui limitare la ricerca. RELAZIONE deve implementare {@link RelazioneMoltiAMolti}
     */
    public FiltraMoltiAMolti(PersistenceProvider pe, UNOSX rif) {
        uno = rif;
        FiltraUnoAMolti<UNOSX, RELAZIONE> filtroRif = new FiltraUnoAMolti<>(pe, rif);
        // The relations are fetched once, here. match checks this snapshot, so relations stored
        // for rif afterwards are not seen.
        relazioni = filtroRif.getMolti();
    }

    /**
     * Ritorna il valore dell'uno a cui è limitata l'entità
     * @return Il valore dell'uno
     */
    public UNOSX getUno() {
        return uno;
    }

    @Override
    public boolean match(UNODX obj) {
        for (RELAZIONE r : relazioni) {
            // This is an identity check, not equals(): obj must be the very instance held as the
            // right side of a relation.
            if (r.getElementoDx() == obj) {
                return true;
            }
        }
        return false;
    }

}
