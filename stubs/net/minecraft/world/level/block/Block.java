// Stand-in for Minecraft's Block: a name and a blast resistance.
package net.minecraft.world.level.block;

public class Block {
    private final String descriptionId;
    private final float explosionResistance;

    public Block(String descriptionId, float explosionResistance) {
        this.descriptionId = descriptionId;
        this.explosionResistance = explosionResistance;
    }

    public String getDescriptionId() { return descriptionId; }

    public float getExplosionResistance() { return explosionResistance; }
}
