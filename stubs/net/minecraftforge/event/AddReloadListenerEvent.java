// Stand-in for Forge, not part of the mod: posted when the server (re)loads its data packs.
package net.minecraftforge.event;

import net.minecraftforge.eventbus.api.Event;

/**
 * No addListener here, unlike Forge's event.
 */
public class AddReloadListenerEvent extends Event {
}
