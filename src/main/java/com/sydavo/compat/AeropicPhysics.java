package com.sydavo.compat;

import com.ironsable.core.PhysicsMagic;
import com.sydavo.core.Calibration;
import com.sydavo.core.WindDosage;

import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import io.redspace.ironsspellbooks.api.events.SpellOnCastEvent;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;

/**
 * Sort Aeropic → Sable → les vaisseaux dans la ligne de mire du lanceur sont
 * PROPULSES le long de cette ligne.
 *
 * <p>Toujours actif : aucune classe de Wind's Spellbooks n'est chargee, le
 * sort est reconnu a son identifiant dans {@link SpellOnCastEvent}. Portee et
 * force croissent avec le niveau du sort.
 */
public class AeropicPhysics {

    // --- reglages -----------------------------------------------------------
    /** L'identifiant du sort. */
    private static final String SPELL_ID = "wind_spellbooks:aeropic";
    /** Portee du rayon au niveau 0, en blocs. */
    private static final double BASE_RANGE = 16.0;
    /** Portee gagnee par niveau. */
    private static final double RANGE_PER_LEVEL = 4.0;
    /** Δv le long de la visee, au niveau 0. */
    private static final double BASE_THRUST = 0.3;
    /** Δv gagne par niveau. */
    private static final double THRUST_PER_LEVEL = 0.1;

    /** Propulse les corps vises quand le sort est lance cote serveur. */
    @SubscribeEvent
    public void onSpellCast(SpellOnCastEvent event) {
        if (!SPELL_ID.equals(event.getSpellId())) return;
        if (!(event.getEntity().level() instanceof ServerLevel level)) return;
        int spellLevel = event.getSpellLevel();
        double range = BASE_RANGE + RANGE_PER_LEVEL * spellLevel;
        Vec3 aim = event.getEntity().getLookAngle();
        // Meme Δv pour chaque corps traverse par la ligne de mire.
        Vec3 deltaV = aim.scale(BASE_THRUST + THRUST_PER_LEVEL * spellLevel);

        for (PhysicsMagic.RayHit hit : PhysicsMagic.raycastBodies(level, event.getEntity().getEyePosition(), aim, range)) {
            ServerSubLevel body = hit.body();
            Vec3 impulse = WindDosage.impulseFor(deltaV, PhysicsMagic.massOf(body));
            PhysicsMagic.impulseOnBody(level, body, PhysicsMagic.worldCenterOf(body), impulse);
            Calibration.report("aeropic", "niveau " + spellLevel, body, impulse.length());
        }
    }
}
