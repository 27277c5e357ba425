// Stand-in for Wind's Spellbooks' wind blade: a plain projectile entity.
package net.raptorzizi.wind_spellbooks.entity.spells.wind_blade;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class WindBladeProjectile extends Entity {
    public WindBladeProjectile(Level level) { super(level); }
}
