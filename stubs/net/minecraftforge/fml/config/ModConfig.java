// Stand-in for Forge, not part of the mod: the kinds of mod config.
package net.minecraftforge.fml.config;

public class ModConfig {
    public enum Type {
        COMMON, CLIENT, SERVER
    }
}
