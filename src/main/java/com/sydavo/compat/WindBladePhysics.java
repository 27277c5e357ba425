package com.sydavo.compat;

import com.ironsable.core.HullBlocks;
import com.ironsable.core.PhysicsMagic;
import com.sydavo.core.Calibration;
import com.sydavo.core.HullWear;

import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.raptorzizi.wind_spellbooks.entity.spells.wind_blade.WindBladeProjectile;

/**
 * Entites Wind Blade → Sable → le vaisseau ENTAILLE.
 * <ul>
 *   <li><b>Sondage continu</b> — a chaque tick, un {@code raycastBodies} du
 *       point ou le projectile ETAIT au point ou il EST ({@code xo/yo/zo ->
 *       position}), plus un peu devant : le trajet entier est interroge.</li>
 *   <li><b>Un projectile, une entaille par coque</b> — un ensemble garde les
 *       corps deja entailles, sans quoi le rayon entaillerait une coque a
 *       chaque tick de la traversee.</li>
 * </ul>
 *
 * <p>Chaque entaille use le premier bloc solide le long du rayon
 * ({@link HullWear#hit}) ; le bloc ne casse, via
 * {@link HullBlocks#destroyIfLoaded}, que quand son usure est epuisee.
 */
public class WindBladePhysics {

    /**
     * Added only to the block probe inside cut(), not to the body raycast, so it reaches into a
     * hull the ray only grazes.
     */
    private static final double BITE_DEPTH = 4.0; // profondeur sondee au-dela du trajet
    private static final double LOOKAHEAD = 1.5;  // un rien de plus devant soi

    private static final class Blade {
        private final WindBladeProjectile projectile;
        /** Les corps deja entailles — UNE COUPE PAR COQUE, par projectile. */
        private final Set<UUID> alreadyCut = new HashSet<>();

        private Blade(WindBladeProjectile projectile) {
            this.projectile = projectile;
        }
    }

    private static final List<Blade> LIVE = new ArrayList<>();

    @SubscribeEvent
    public void onBladeSpawn(EntityJoinLevelEvent event) {
        if (event.getLevel().isClientSide()) return;
        if (event.getEntity() instanceof WindBladeProjectile projectile) {
            LIVE.add(new Blade(projectile));
        }
    }

    @SubscribeEvent
    public void onServerStopped(ServerStoppedEvent event) {
        // Rien ne survit a l'arret du serveur.
        LIVE.clear();
        // L'usure d'un bloc ne survit pas au serveur qui le connaissait.
        HullWear.forgetEverything();
    }

    @SubscribeEvent
    public void onServerTick(ServerTickEvent.Post event) {
        if (LIVE.isEmpty()) return;
        Iterator<Blade> iterator = LIVE.iterator();
        while (iterator.hasNext()) {
            Blade blade = iterator.next();
            // A projectile outside a ServerLevel is dropped without a probe.
            if (!(blade.projectile.level() instanceof ServerLevel level)) {
                iterator.remove();
                continue;
            }
            // Un dernier sondage meme au tick du retrait (l'impact).
            slice(level, blade);
            // Removal is checked only after slice, so the tick of impact still cuts.
            if (blade.projectile.isRemoved()) {
                iterator.remove();
            }
        }
    }

    private static void slice(ServerLevel level, Blade blade) {
        Vec3 end = blade.projectile.position();
        // xo/yo/zo is the previous tick's position, so start to end is this tick's path.
        Vec3 start = new Vec3(blade.projectile.xo, blade.projectile.yo, blade.projectile.zo);
        Vec3 span = end.subtract(start);
        double travelled = span.length();

        Vec3 direction;
        double distance;
        // With no movement this tick, the velocity gives the direction. If velocity is also zero
        // there is nothing to probe.
        if (travelled < 0.001) {
            // Immobile CE tick-ci (lancer) : on regarde droit devant soi.
            Vec3 velocity = blade.projectile.getDeltaMovement();
            double speed = velocity.length();
            if (speed < 0.001) return;
            direction = velocity.scale(1.0 / speed);
            distance = LOOKAHEAD;
        } else {
            direction = span.scale(1.0 / travelled);
            // Le trajet decrit depuis le tick precedent, plus un rien devant.
            distance = travelled + LOOKAHEAD;
        }

        for (PhysicsMagic.RayHit hit : PhysicsMagic.raycastBodies(level, start, direction, distance)) {
            ServerSubLevel body = hit.body();
            // Keyed by body UUID. A body is marked only when cut() returns true, so a ray that
            // hits no solid block lets a later tick try again.
            if (blade.alreadyCut.contains(body.getUniqueId())) continue;
            // On frappe le BLOC VISE, pas la boite : le plus proche bloc
            // solide le long du rayon, sonde un peu plus profond.
            if (cut(level, body, start, direction, distance + BITE_DEPTH)) {
                // UN SEUL ENTAILLEMENT par coque et par projectile.
                blade.alreadyCut.add(body.getUniqueId());
            }
        }
    }

    /**
     * Entaille le PLUS PROCHE BLOC SOLIDE du rayon dans ce corps. {@code
     * false} si le rayon ne touche aucun bloc solide — le corps n'est alors
     * pas marque entaille.
     */
    private static boolean cut(ServerLevel level, ServerSubLevel body, Vec3 origin,
                               Vec3 direction, double distance) {
        BlockPos pos = HullBlocks.firstSolidBlockAlongRay(body, origin, direction, distance);
        if (pos == null) return false;
        BlockState state = HullBlocks.stateAt(body, pos);
        if (state == null || state.isAir()) return false;
        // Un coup d'usure ; le bloc ne casse que quand son usure est epuisee.
        int needed = HullWear.hitsToBreak(state);
        // The block is destroyed only when hit() reports its wear used up.
        if (HullWear.hit(body, pos, state, level.getGameTime())) {
            HullBlocks.destroyIfLoaded(level, body, pos, true);
        }
        // Rapport d'usure : l'etat touche et le nombre de coups requis.
        Calibration.wear("wind_blade", body, state, needed);
        // True as soon as a solid block took wear, whether or not it broke.
        return true;
    }

}
