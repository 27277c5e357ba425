package com.sydavo.core;

import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Mémoire de l'usure de la coque.
 *
 * <p>Chaque case touchée encaisse des coups jusqu'à égaler sa dureté (la résistance
 * de son bloc à l'explosion) ; le coup qui atteint ce total signale que le bloc cède,
 * et la case repart de zéro.</p>
 *
 * <p>La clé est la case dans sa hanse, et les coups s'oublient après
 * {@value #FORGET_AFTER_TICKS} ticks sans nouveau coup.</p>
 */
public final class HullWear {

    /** Coups requis par point de résistance à l'explosion. */
    private static final double HITS_PER_RESISTANCE = 3.0;

    /** Nombre minimal de coups pour casser un bloc. */
    private static final int MIN_HITS = 3;

    /** Après ce répit ininterrompu, les coups d'une case s'oublient. */
    private static final int FORGET_AFTER_TICKS = 10 * 60;

    /** Une case, adressée sans ambiguïté : sa hanse et sa position DANS le plot. */
    private record Scar(UUID body, BlockPos plotPos) {}

    private static final class Wear {
        private int hits;
        private long lastTick;
    }

    private static final Map<Scar, Wear> SCARS = new HashMap<>();

    private HullWear() {
    }

    /**
     * Compte un coup porté à une case de la coque. Rend {@code true} quand le coup
     * atteint le total requis : le bloc cède ici et ses coups sont oubliés.
     */
    public static boolean hit(ServerSubLevel body, BlockPos plotPos, BlockState state, long gameTime) {
        // Pruning runs before counting, so a cell idle past the grace period starts again from one
        // hit. It also keeps the map from growing.
        forgetOld(gameTime);

        int required = hitsToBreak(state);
        // The key holds the body's UUID, so the same plot position on two bodies is counted
        // separately.
        Scar scar = new Scar(body.getUniqueId(), plotPos);
        Wear wear = SCARS.computeIfAbsent(scar, ignored -> new Wear());
        wear.hits++;
        wear.lastTick = gameTime;

        if (wear.hits >= required) {
            // Removing the entry on the breaking hit means a block later placed in that cell
            // starts from zero.
            SCARS.remove(scar);
            return true;
        }
        return false;
    }

    /** Coups nécessaires pour casser ce bloc, selon sa résistance à l'explosion. */
    public static int hitsToBreak(BlockState state) {
        double resistance = state.getBlock().getExplosionResistance();
        // A non-finite or non-positive resistance falls back to MIN_HITS, before any rounding or
        // int cast.
        if (!Double.isFinite(resistance) || resistance <= 0.0D) {
            return MIN_HITS;
        }
        // Resistance 6.0 gives 18 hits. Resistance 0.5 gives round(1.5) = 2, which is raised to 3.
        return Math.max(MIN_HITS, (int) Math.round(resistance * HITS_PER_RESISTANCE));
    }

    /** Oublie les cases restées sans coup au-delà du répit. */
    private static void forgetOld(long gameTime) {
        // The test is strictly greater. A cell last hit at tick t survives through t+600 and is
        // dropped at t+601.
        SCARS.entrySet().removeIf(entry -> gameTime - entry.getValue().lastTick > FORGET_AFTER_TICKS);
    }

    public static void forgetEverything() {
        SCARS.clear();
    }
}
