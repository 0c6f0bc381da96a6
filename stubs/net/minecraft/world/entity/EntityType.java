// Stand-in for Minecraft, not part of the mod: an entity type, known by its registry key.
package net.minecraft.world.entity;

public class EntityType<T> {

    private final MobCategory category;

    public EntityType(MobCategory category) {
        this.category = category;
    }

    public MobCategory m_20674_() {
        return category;
    }
}
