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
 * Sort Almighty Push → Sable → les vaisseaux autour du lanceur sont
 * REPOUSSES, droit depuis le lanceur.
 *
 * <p>Toujours actif : aucune classe de Wind's Spellbooks n'est chargee, le
 * sort est reconnu a son identifiant dans {@link SpellOnCastEvent}. La
 * poussee est forte pres du lanceur et s'eteint au bord de la portee ;
 * portee et force croissent avec le niveau du sort.
 */
public class AlmightyPushPhysics {

    // --- reglages -----------------------------------------------------------
    /** L'identifiant du sort. */
    private static final String SPELL_ID = "wind_spellbooks:almighty_push";
    /** Portee au niveau 0, en blocs. */
    private static final double BASE_RANGE = 6.0;
    /** Portee gagnee par niveau. */
    private static final double RANGE_PER_LEVEL = 1.0;
    /** Δv au contact du lanceur, au niveau 0. */
    private static final double BASE_PUSH = 0.4;
    /** Δv gagne par niveau. */
    private static final double PUSH_PER_LEVEL = 0.1;

    /** Repousse les corps proches quand le sort est lance cote serveur. */
    @SubscribeEvent
    public void onSpellCast(SpellOnCastEvent event) {
        if (!SPELL_ID.equals(event.getSpellId())) return;
        if (!(event.getEntity().level() instanceof ServerLevel level)) return;
        int spellLevel = event.getSpellLevel();
        double range = BASE_RANGE + RANGE_PER_LEVEL * spellLevel;
        double push = BASE_PUSH + PUSH_PER_LEVEL * spellLevel;
        Vec3 caster = event.getEntity().position();

        for (ServerSubLevel body : PhysicsMagic.bodiesNear(level, caster, range)) {
            Vec3 centre = PhysicsMagic.worldCenterOf(body);
            Vec3 away = centre.subtract(caster);
            double distance = away.length();
            // Un corps sur le lanceur n'a pas de direction ; hors portee, rien.
            if (distance > range || distance < 0.001) continue;
            // Decroissance lineaire : pleine force au contact, nulle au bord.
            Vec3 deltaV = away.scale(push * (1.0 - distance / range) / distance);
            Vec3 impulse = WindDosage.impulseFor(deltaV, PhysicsMagic.massOf(body));
            PhysicsMagic.impulseOnBody(level, body, centre, impulse);
            Calibration.report("almighty_push", "niveau " + spellLevel, body, impulse.length());
        }
    }
}
