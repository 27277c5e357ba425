// Replaces the Ironsable core's ArcaneMath here: the mass that horizontal pushes act against.
package com.ironsable.core;

public final class ArcaneMath {
    private ArcaneMath() {}

    /** Grows slower than the mass, so heavier hulls get proportionally less horizontal Δv. */
    public static double massCompensation(double mass) {
        return Math.pow(mass, 0.75);
    }
}
