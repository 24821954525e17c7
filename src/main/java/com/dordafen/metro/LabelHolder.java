/*
 * Holds one label string, fixed at construction.
 */
package com.dordafen.metro;

public final class LabelHolder {
    public final String text;

    public LabelHolder(String label){
        text = label;
    }
}
