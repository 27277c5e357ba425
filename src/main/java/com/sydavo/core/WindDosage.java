package com.sydavo.core;

import com.ironsable.core.ArcaneMath;

import net.minecraft.world.phys.Vec3;

/**
 * Doseur du sort Vent : convertit le Δv voulu en impulsion à appliquer à la hanse.
 */
public final class WindDosage {

    private WindDosage() {
    }

    /**
     * Impulsion pour le Δv voulu : à l'horizontale, Δv × masse compensée
     * ({@code ArcaneMath.massCompensation}) ; à la verticale, Δv × masse brute.
     */
    public static Vec3 impulseFor(Vec3 deltaV, double mass) {
        // Only x and z use the compensated mass. The y component keeps the raw mass, so impulse.y
        // / mass equals deltaV.y.
        double horizontal = ArcaneMath.massCompensation(mass);
        return new Vec3(
                deltaV.x * horizontal,
                deltaV.y * mass,
                deltaV.z * horizontal);
    }

}
