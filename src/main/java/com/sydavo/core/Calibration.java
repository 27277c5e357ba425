package com.sydavo.core;

import com.ironsable.core.PhysicsMagic;

import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import net.minecraft.world.level.block.state.BlockState;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Comptes rendus de calibrage des sorts.
 *
 * <p>Pour chaque poussée, on journalise la masse de la hanse, l'impulsion
 * appliquée et le Δv qui en résulte ; pour chaque coup porté à la coque, le bloc
 * touché et le nombre de passes nécessaires. Rien n'est produit tant que le logger
 * n'est pas en mode debug.</p>
 */
public final class Calibration {

    private static final Logger LOGGER = LoggerFactory.getLogger("ironsable_wind");

    private Calibration() {
    }

    /** Rend compte d'une poussée réellement accomplie — à appeler après l'impulsion. */
    public static void report(String spell, String context, ServerSubLevel body, double impulse) {
        // Returning before any work also skips the massOf and linearSpeedOf lookups when debug
        // output is off.
        if (!LOGGER.isDebugEnabled()) {
            return; // logger hors mode debug : aucun compte rendu
        }

        // Le Δv obtenu est l'impulsion divisée par la masse de la hanse ; la vitesse
        // est relevée après coup.
        double mass = PhysicsMagic.massOf(body);
        // Δv is impulse divided by mass. A zero mass logs an infinite or NaN Δv rather than
        // throwing, because this is double division.
        LOGGER.debug("[calibrage] {} {} — masse {} blocs, impulsion {}, Δv obtenu {} b/t, vitesse apres coup {} b/t",
                spell,
                context,
                round(mass),
                round(impulse),
                round(impulse / mass),
                round(PhysicsMagic.linearSpeedOf(body)));
    }

    /** Rend compte d'un coup porté à la coque d'un bloc. */
    public static void wear(String spell, ServerSubLevel body, BlockState state, int required) {
        if (!LOGGER.isDebugEnabled()) {
            return; // logger hors mode debug : aucun compte rendu
        }

        LOGGER.debug("[calibrage] {} — bloc {} (resistance {}), {} passes necessaires, coque de {} blocs",
                spell,
                state.getBlock().getDescriptionId(),
                round(state.getBlock().getExplosionResistance()),
                required,
                round(PhysicsMagic.massOf(body)));
    }

    /** Arrondi à trois décimales, pour des comptes rendus lisibles. */
    private static double round(double value) {
        // Scales up, rounds to a long and scales back. For example, 1.23456 becomes 1234.56, then
        // 1235, then 1.235.
        return Math.round(value * 1_000.0D) / 1_000.0D;
    }
}
