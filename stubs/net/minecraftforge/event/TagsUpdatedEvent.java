// Stand-in for Forge, not part of the mod: posted when the registries' tags are (re)bound.
package net.minecraftforge.event;

import net.minecraftforge.eventbus.api.Event;

public class TagsUpdatedEvent extends Event {
}
