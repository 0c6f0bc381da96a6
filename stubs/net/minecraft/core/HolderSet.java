// Stand-in for Minecraft, not part of the mod: a set of registry entries; Named is a tag's members.
package net.minecraft.core;

import java.util.Iterator;
import java.util.List;

public interface HolderSet<T> extends Iterable<Holder<T>> {

    final class Named<T> implements HolderSet<T> {

        private final List<Holder<T>> members;

        public Named(List<Holder<T>> members) {
            this.members = members;
        }

        @Override
        public Iterator<Holder<T>> iterator() {
            return members.iterator();
        }
    }
}
