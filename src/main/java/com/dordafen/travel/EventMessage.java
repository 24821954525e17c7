package com.dordafen.travel;

/**
 * Immutable event holding just a name string, posted through EventBus by other classes here.
 */
public final class EventMessage {
    public final String name;

    public EventMessage(String name) {
        this.name = name;
    }
}
