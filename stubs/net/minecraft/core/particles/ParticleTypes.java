// Stand-in for Minecraft's ParticleTypes, which no registry here serves: a particle type by its name.
package net.minecraft.core.particles;

public class ParticleTypes {
    public static final String END_ROD = "minecraft:end_rod";
}
