// Stand-in for Minecraft's Registry, which no registry here serves: only names the type of a registry key.
package net.minecraft.core;

public interface Registry<T> {
}
