package com.zenbetia.persistence;

/**
 * Interfaccia di base per definire un elemento che implementa una relazione molti-a-molti tra due entità: SX e DX.
 * L'elemento riferito della relazione è SX.
 * Esempio:
 * RighFattura implementa una relazione molti-a-molti tra una Fattura (SX) e un
 * ArticoloUnitarioPreconfezionato (DX).
 * 
 * @param <T> Il tipo della parte SX della relazione.
 * @param <U> Il tipo della parte DX della relazione.
 */
public interface RelazioneMoltiAMolti <T, U> extends RelazionePerRiferimento<T>{

    /**
     * getElementoRiferito should return this same SX instance, since FiltraMoltiAMolti selects
     * relations through it.
     */
    public T getElementoSx();
    /**
     * FiltraMoltiAMolti compares this value by identity with the objects it filters.
     */
    public U getElementoDx();

}
