package com.dordafen.travel;

/**
 * Keeps a reference to its RainOverlayFragment and defines nothing else here.
 */
public final class WeatherCallbackHolder implements b3.f_2 {
    public final RainOverlayFragment owner;

    public WeatherCallbackHolder(RainOverlayFragment fragment) {
        this.owner = fragment;
    }
}
