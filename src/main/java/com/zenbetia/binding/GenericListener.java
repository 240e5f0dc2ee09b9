package com.zenbetia.binding;

/**
 * Ascoltatore generico di eventi di tipo E.
 *
 * @param <E> Il tipo dell'evento
 */
public interface GenericListener<E> {

    /**
     * Invocato a ogni evento notificato.
     *
     * @param event l'evento
     */
    public void onEventFired(E event);
}
