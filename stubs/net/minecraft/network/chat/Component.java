// Stand-in for Minecraft, not part of the mod: a translatable chat message, shown through the loaded language.
package net.minecraft.network.chat;

import java.util.HashMap;
import java.util.Map;

public class Component {

    /** Translation key to its text with %s placeholders, as the host loads it from the lang files. */
    public static final Map<String, String> LANGUAGE = new HashMap<>();

    private final String key;
    private final Object[] args;

    private Component(String key, Object[] args) {
        this.key = key;
        this.args = args;
    }

    public static Component m_237115_(String key) {
        return new Component(key, new Object[0]);
    }

    public static Component m_237110_(String key, Object... args) {
        return new Component(key, args);
    }

    public String getString() {
        String pattern = LANGUAGE.get(key);
        return pattern == null ? key : String.format(pattern, args);
    }
}
