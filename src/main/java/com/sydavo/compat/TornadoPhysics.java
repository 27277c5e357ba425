package com.sydavo.compat;

import com.ironsable.core.PhysicsMagic;
import com.sydavo.core.Calibration;
import com.sydavo.core.WindDosage;

import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.raptorzizi.wind_spellbooks.entity.spells.tornado.TornadoEntity;

/**
 * Entites Tornado → Sable → les vaisseaux sont aspires, mis en orbite et en
 * rotation autour de l'axe de la tornade.
 *
 * <p><b>Modele d'aspiration</b> :
 * <ul>
 *   <li><b>Deux phases</b> : phase de capture (les premiers ticks, ou la
 *       poussee est dirigee vers l'axe) puis, l'entonnoir etabli, des forces
 *       TANGENTIELLES et un rappel radial : les corps orbitent.</li>
 *   <li><b>Distribution non uniforme</b> : <code>(1 - d/portee)^4</code> —
 *       la force est faible sur le bord et forte pres de l'axe.</li>
 *   <li><b>Levee</b> : les corps bas sont souleves, d'autant moins qu'ils
 *       sont hauts, avec un plafond.</li>
 * </ul>
 *
 * <p>La poussee est convertie en impulsion par {@link WindDosage}, selon la
 * masse du corps.
 */
public class TornadoPhysics {

    /** Une entite Tornado vivante, son drapeau de premier passage compris. */
    private static final class Tracked {
        private final TornadoEntity tornado;
        /**
         * Flipped on the first body pushed, so Calibration.report runs once per tornado, not once
         * per tick.
         */
        private boolean reported;

        private Tracked(TornadoEntity tornado) {
            this.tornado = tornado;
        }
    }

    // --- reglages -----------------------------------------------------------
    /** Facteur sur le rayon = la portee d'aspiration (lue sur L'ENTITE). */
    private static final double RANGE_FACTOR = 2.0;
    /** Hauteur, en rayons, au-dela de laquelle la levee s'annule. */
    private static final double HEIGHT_FACTOR = 2.0;
    /** Echelle de la force par corps. */
    private static final double STRENGTH_SCALE = 0.25;
    /** Phase de capture, dans la direction de l'axe. */
    private static final double ATTRACTION_GAIN = 6.0;
    /** Composante tangentielle = l'orbite. */
    private static final double TANGENTIAL_GAIN = 2.0;
    /** Rappel radial vers le rayon d'orbite. */
    private static final double RADIAL_GAIN = 2.0;
    /** Une fraction du rayon = le rayon d'orbite. */
    private static final double ORBIT_FACTOR = 0.3;
    /** Souleve les corps bas. */
    private static final double LIFT_GAIN = 1.5;
    /** Plafond de la levee. */
    private static final double MAX_LIFT = 0.15;
    /** Duree de la phase de capture, puis passage en orbite. */
    private static final int ATTRACTION_PHASE_TICKS = 60;
    /** Gain du couple de rotation axial. */
    private static final double SPIN_GAIN = 0.6;

    /** Les tornades vivantes, suivies jusqu'a leur retrait. */
    private static final List<Tracked> LIVE = new ArrayList<>();

    /** Suit chaque tornade qui apparait cote serveur. */
    @SubscribeEvent
    public void onTornadoSpawn(EntityJoinLevelEvent event) {
        // Only server-side tornadoes are tracked; the tick handler needs a ServerLevel anyway.
        if (event.getLevel().isClientSide()) return;
        if (event.getEntity() instanceof TornadoEntity tornado) {
            LIVE.add(new Tracked(tornado));
        }
    }

    @SubscribeEvent
    public void onServerStopped(ServerStoppedEvent event) {
        // Rien ne survit a l'arret du serveur.
        LIVE.clear();
    }

    // Chaque tick, chaque tornade vivante pousse les corps proches ; les
    // tornades retirees sont oubliees.
    @SubscribeEvent
    public void onServerTick(ServerTickEvent.Post event) {
        if (LIVE.isEmpty()) return;
        Iterator<Tracked> iterator = LIVE.iterator();
        while (iterator.hasNext()) {
            Tracked tracked = iterator.next();
            // Removing through the iterator is the only safe way to drop entries while walking the
            // ArrayList.
            if (tracked.tornado.isRemoved()
                    || !(tracked.tornado.level() instanceof ServerLevel level)) {
                iterator.remove();
                continue;
            }
            blow(level, tracked);
        }
    }

    private static void blow(ServerLevel level, Tracked tracked) {
        TornadoEntity tornado = tracked.tornado;
        double radius = tornado.getRadius();
        // Written as a negation so NaN is rejected along with zero and negative radii.
        if (!(radius > 0.0)) {
            return;
        }
        // Example: radius 4 gives a reach of 8 blocks from the axis.
        double reach = radius * RANGE_FACTOR;
        Vec3 axis = tornado.position();
        // Capture seulement les premiers ticks ; ensuite l'orbite seule.
        boolean capturing = tornado.tickCount < ATTRACTION_PHASE_TICKS;

        for (ServerSubLevel body : PhysicsMagic.bodiesNear(level, axis, reach)) {
            Vec3 centre = PhysicsMagic.worldCenterOf(body);
            double toAxisX = axis.x - centre.x;
            double toAxisZ = axis.z - centre.z;
            double horizontal = Math.sqrt(toAxisX * toAxisX + toAxisZ * toAxisZ);
            // Bodies almost on the axis are skipped, because dividing by a near-zero distance
            // would blow up the direction.
            if (horizontal > reach || horizontal < 0.001) {
                continue;
            }
            // Example: radius 4, body 4 blocks out gives factor 0.5 and strength 0.5^4 × 0.25 =
            // 0.015625.
            double factor = 1.0 - horizontal / reach;
            // Decroissance en puissance quatre vers le bord de la portee.
            double strength = factor * factor * factor * factor * STRENGTH_SCALE;
            // Strength reaches zero only at exactly the reach edge.
            if (strength <= 0.0) {
                continue;
            }
            double dirX = toAxisX / horizontal;
            double dirZ = toAxisZ / horizontal;
            double forceX;
            double forceZ;
            if (capturing) {
                // Les premiers ticks seulement : poussee vers l'axe.
                forceX = dirX * strength * ATTRACTION_GAIN;
                forceZ = dirZ * strength * ATTRACTION_GAIN;
            } else {
                // L'entonnoir etabli, les corps ORBITENT : forces
                // TANGENTIELLES + rappel radial vers le rayon d'orbite.
                double targetRadius = radius * ORBIT_FACTOR;
                // Positive outside the orbit radius, so the radial term pulls inward; negative
                // inside, so it pushes outward. Example: radius 4 gives an orbit at 1.2.
                double inward = horizontal - targetRadius;
                // (-dirZ, dirX) is the inward direction turned 90°, so the tangential term never
                // moves the body closer or farther.
                forceX = -dirZ * strength * TANGENTIAL_GAIN + dirX * strength * inward * RADIAL_GAIN;
                forceZ = dirX * strength * TANGENTIAL_GAIN + dirZ * strength * inward * RADIAL_GAIN;
            }
            // Levee : plus le corps est haut au-dessus de la base, moins on tire.
            double riseT = Mth.clamp((centre.y - axis.y) / (radius * HEIGHT_FACTOR), 0.0, 1.0);
            // Lift never exceeds MAX_LIFT, however strong the pull near the axis.
            double lift = Math.min(strength * (1.0 - riseT) * LIFT_GAIN, MAX_LIFT);
            Vec3 force = new Vec3(forceX, lift, forceZ);
            double mass = PhysicsMagic.massOf(body);
            // WindDosage convertit la poussee en impulsion selon la masse.
            Vec3 impulse = WindDosage.impulseFor(force, mass);
            PhysicsMagic.impulseOnBody(level, body, centre, impulse);
            if (!capturing) {
                // Apres la capture, le corps tourne aussi sur l'axe vertical,
                // en proportion de son inertie de rotation.
                double spin = strength * SPIN_GAIN * PhysicsMagic.spinInertiaOf(body);
                PhysicsMagic.spinBody(level, body, SPIN_AXIS, spin);
            }
            // Runs after every push, in both phases, so speed stays bounded even during capture.
            settle(level, body);

            if (!tracked.reported) {
                tracked.reported = true;
                Calibration.report("tornado", "rayon " + radius, body, impulse.length());
            }
        }
    }

    /** L'axe autour duquel on tourbillonne : le vent, vertical. */
    private static final Vec3 SPIN_AXIS = new Vec3(0, 1, 0);

    /** Vitesse lineaire au-dela de laquelle les corps aspires sont freines. */
    private static final double MAX_ORBIT_SPEED = 0.8;
    /** Amortissement angulaire applique a chaque poussee. */
    private static final double ANGULAR_DRAG = 0.02;

    /** Ramene la vitesse sous le plafond — jamais d'inversion. */
    private static void settle(ServerLevel level, ServerSubLevel body) {
        double speed = PhysicsMagic.linearSpeedOf(body);
        // The ratio is 0 at or below the cap and always below 1. Example: speed 1.0 gives 1 − 0.8
        // = 0.2. Below the cap only the angular drag applies.
        double ratio = speed > MAX_ORBIT_SPEED ? (1.0 - MAX_ORBIT_SPEED / speed) : 0.0;
        PhysicsMagic.dampBody(level, body, ratio, ANGULAR_DRAG);
    }
}
