package com.dordafen.travel;

/**
 * Adds no members, so all behavior is inherited unchanged.
 */
public class GenericFileProvider extends b0.c_2 {
}
