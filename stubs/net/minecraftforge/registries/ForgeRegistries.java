// Stand-in for Forge, not part of the mod: the entity type registry, filled by the host.
package net.minecraftforge.registries;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;

public class ForgeRegistries {
    public static final Registry<EntityType<?>> ENTITY_TYPES = new Registry<>(Registries.f_256939_);
}
