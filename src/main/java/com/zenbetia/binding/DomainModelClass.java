package com.zenbetia.binding;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.lang.reflect.Field;
import java.util.Objects;

/**
 * Classe base dei modelli di dominio: le proprieta' impostate con {@link #reflectiveSet} sono
 * notificate ai PropertyChangeListener.
 */
public abstract class DomainModelClass {

    private final PropertyChangeSupport pcs = new PropertyChangeSupport(this);

    public void addPropertyChangeListener(PropertyChangeListener l) {
        pcs.addPropertyChangeListener(l);
    }

    public void removePropertyChangeListener(PropertyChangeListener l) {
        pcs.removePropertyChangeListener(l);
    }

    /**
     * Imposta per riflessione il campo di questo oggetto chiamato come la proprieta' e notifica
     * il cambiamento.
     *
     * @param property il nome della proprieta' (e del campo)
     * @param value il nuovo valore
     * @return <code>false</code> se il campo contiene gia' quel valore, <code>true</code> altrimenti
     */
    protected boolean reflectiveSet(String property, Object value) {
        try {
            Field campo = getField(getClass(), property);
            campo.setAccessible(true);
            Object vecchio = campo.get(this);
            if (Objects.equals(vecchio, value)) {
                return false;
            }
            campo.set(this, value);
            pcs.firePropertyChange(property, vecchio, value);
            return true;
        } catch (ReflectiveOperationException ex) {
            throw new IllegalArgumentException("Proprieta' " + property + " non impostabile", ex);
        }
    }

    // cerca il campo nella classe e nelle sue superclassi
    private static Field getField(Class<?> classe, String nome) throws NoSuchFieldException {
        try {
            return classe.getDeclaredField(nome);
        } catch (NoSuchFieldException ex) {
            if (classe.getSuperclass() == null) {
                throw ex;
            }
            return getField(classe.getSuperclass(), nome);
        }
    }
}
