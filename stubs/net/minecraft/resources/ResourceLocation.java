// Stand-in for Minecraft's ResourceLocation, which no registry here serves: "namespace:path".
package net.minecraft.resources;

public record ResourceLocation(String namespace, String path) {
    /** A name without a namespace is in "minecraft". */
    public static ResourceLocation parse(String location) {
        int colon = location.indexOf(':');
        return colon < 0 ? new ResourceLocation("minecraft", location) : new ResourceLocation(location.substring(0, colon), location.substring(colon + 1));
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
