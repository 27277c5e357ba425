package com.sydavo;

import com.sydavo.compat.AeropicPhysics;
import com.sydavo.compat.AlmightyPushPhysics;
import com.sydavo.compat.TornadoPhysics;
import com.sydavo.compat.WindBladePhysics;
import com.sydavo.compat.WindGuard;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Point d'entree du compagnon (mod {@code ironsable_wind}), le PONT vers
 * Wind's Spellbooks.
 *
 * <p>Chaque greffon est AUTONOME et enregistre au bus NeoForge. Etendre
 * n'exige donc que de brancher de nouveaux greffons ici.
 */
@Mod("ironsable_wind")
public class SydaVo {

    public static final String MODID = "ironsable_wind";

    /**
     * Full class names are kept as strings so WindGuard can probe them by reflection before the
     * matching handler goes onto the bus.
     */
    private static final String TORNADO_ENTITY =
            "net.raptorzizi.wind_spellbooks.entity.spells.tornado.TornadoEntity";
    private static final String WIND_BLADE_PROJECTILE =
            "net.raptorzizi.wind_spellbooks.entity.spells.wind_blade.WindBladeProjectile";

    public SydaVo(IEventBus modBus) {
        // Greffons toujours actifs, branches en dur.
        NeoForge.EVENT_BUS.register(new AlmightyPushPhysics());
        NeoForge.EVENT_BUS.register(new AeropicPhysics());

        // Les GREFFONS : enregistres SEULEMENT si WindGuard verifie que la
        // classe et les methodes cibles existent encore. En cas
        // d'incoherence, le greffon est desactive et la raison journalisee.
        WindGuard.registerIfIntact(TORNADO_ENTITY, new TornadoPhysics(),
                "Tornado → aspire, fait orbiter et tourner les vaisseaux",
                "getRadius");
        // No method names are given, so only the class itself must exist.
        WindGuard.registerIfIntact(WIND_BLADE_PROJECTILE, new WindBladePhysics(),
                "Wind Blade → entaille le bloc vise sur les coques");
    }
}
