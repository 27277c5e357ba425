// Stand-in for Iron's Spells 'n Spellbooks' event posted when a player casts a spell.
package io.redspace.ironsspellbooks.api.events;

import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.Event;

public class SpellOnCastEvent extends Event {
    private final Player entity;
    private final String spellId;
    private final int spellLevel;

    public SpellOnCastEvent(Player entity, String spellId, int spellLevel) {
        this.entity = entity;
        this.spellId = spellId;
        this.spellLevel = spellLevel;
    }

    public Player getEntity() { return entity; }

    public String getSpellId() { return spellId; }

    public int getSpellLevel() { return spellLevel; }
}
