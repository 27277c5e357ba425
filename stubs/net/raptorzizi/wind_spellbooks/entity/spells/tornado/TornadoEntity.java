// Stand-in for Wind's Spellbooks' tornado: a plain entity with a radius.
package net.raptorzizi.wind_spellbooks.entity.spells.tornado;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class TornadoEntity extends Entity {
    private final float radius;

    public TornadoEntity(Level level, float radius) {
        super(level);
        this.radius = radius;
    }

    public float getRadius() { return radius; }
}
