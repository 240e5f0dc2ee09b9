/*
 * Holds entities in an ArrayList in store order and answers every PersistenceProvider call from
 * it. It counts each retrieval so the tests can see when a ListaPersistente reads. lista builds
 * the persistent list of Voce the tests share. Voce links an entry to its parent, and
 * Etichettatura links an entry to a tag for many-to-many filters.
 */
package com.zenbetia;

import com.zenbetia.persistence.ListaPersistente;
import com.zenbetia.persistence.PersistenceException;
import com.zenbetia.persistence.PersistenceFilter;
import com.zenbetia.persistence.PersistenceProvider;
import com.zenbetia.persistence.RelazioneMoltiAMolti;
import com.zenbetia.persistence.RelazionePerRiferimento;

import java.util.ArrayList;
import java.util.Comparator;

/**
 * The caller's part for the library tests: an in-memory provider of one kind of entity, counting
 * the retrievals it serves, and the entities.
 */
class MemoryProvider implements PersistenceProvider {

    /**
     * Package-visible so tests can compare it with the list; the constructor seeds it without
     * counting a retrieval.
     */
    final ArrayList<Object> stored = new ArrayList<>();
    /**
     * Incremented once per retrieveAll or retrieveByFilter call; the sorted variants delegate to
     * these, so they also count once.
     */
    int retrievals;

    MemoryProvider(Object... entities) {
        for (Object o : entities) stored.add(o);
    }

    /** A persistent list of Voce over this provider. */
    ListaPersistente<Voce> lista() {
        return new ListaPersistente<Voce>(this, Voce.class) {
            @Override
            public Voce create() {
                // Every created entry is a root named nuova.
                Voce v = new Voce("nuova", null);
                add(v);
                return v;
            }
        };
    }

    @Override
    public void store(Object entity) {
        stored.add(entity);
    }

    @Override
    public void update(Object entity) {
        // Objects are kept by reference, so update has nothing to write and only rejects an entity
        // that was never stored.
        if (!stored.contains(entity)) throw new PersistenceException("non memorizzato: " + entity);
    }

    @Override
    public <T> ArrayList<T> retrieveAll(Class<T> entityClass) {
        retrievals++;
        ArrayList<T> result = new ArrayList<>();
        for (Object o : stored) if (entityClass.isInstance(o)) result.add(entityClass.cast(o));
        return result;
    }

    @Override
    public <T> ArrayList<T> retrieveAll(Class<T> entityClass, Comparator<T> sorter) {
        ArrayList<T> result = retrieveAll(entityClass);
        result.sort(sorter);
        return result;
    }

    @Override
    public <T> ArrayList<T> retrieveByValue(T entity) {
        throw new PersistenceException("non usato dai test");
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> ArrayList<T> retrieveByFilter(PersistenceFilter<T> filter) {
        retrievals++;
        ArrayList<T> result = new ArrayList<>();
        // Every stored object is passed to the filter, since the erased cast checks nothing; each
        // filtered provider in the tests holds objects of one type.
        for (Object o : stored) if (filter.match((T) o)) result.add((T) o);
        return result;
    }

    @Override
    public <T> ArrayList<T> retrieveByFilter(PersistenceFilter<T> filter, Comparator<T> sorter) {
        ArrayList<T> result = retrieveByFilter(filter);
        result.sort(sorter);
        return result;
    }

    @Override
    public void delete(Object entity) {
        // Voce and Etichettatura keep identity equality while strings compare by value, so a tag
        // is removed by any equal string.
        stored.remove(entity);
    }

    @Override
    public void commit() {
    }

    @Override
    public void rollback() {
    }

    /** An entry under a parent of its own type (null for a root). */
    static class Voce implements RelazionePerRiferimento<Voce> {
        final String nome;
        final Voce padre;

        Voce(String nome, Voce padre) {
            this.nome = nome;
            this.padre = padre;
        }

        @Override
        public Voce getElementoRiferito() {
            // The parent is the reference that FiltroPerRiferimento and the tree model follow;
            // null marks a root.
            return padre;
        }

        @Override
        public String toString() {
            return nome;
        }
    }

    /** Links an entry (left) to a tag (right). */
    static class Etichettatura implements RelazioneMoltiAMolti<Voce, String> {
        final Voce voce;
        final String etichetta;

        Etichettatura(Voce voce, String etichetta) {
            this.voce = voce;
            this.etichetta = etichetta;
        }

        @Override
        public Voce getElementoRiferito() {
            // The reference and the left element are both the entry; the tag is the right element.
            return voce;
        }

        @Override
        public Voce getElementoSx() {
            return voce;
        }

        @Override
        public String getElementoDx() {
            return etichetta;
        }
    }
}
