// Stand-in for Forge 47's MutableHashedLinkedMap (host): an insertion-ordered map with a custom key hash.
package net.minecraftforge.common.util;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Unlike Forge's map, this stub has no putFirst, putBefore or putAfter, so new keys can only be
 * appended at the end.
 */
public class MutableHashedLinkedMap<K, V> implements Iterable<Map.Entry<K, V>> {
    public interface Strategy<T> {
        int hashCode(T o);

        boolean equals(T a, T b);
    }

    private final Strategy<? super K> strategy;
    private final LinkedHashMap<Key, Map.Entry<K, V>> entries = new LinkedHashMap<>();

    public MutableHashedLinkedMap(Strategy<? super K> strategy) {
        this.strategy = strategy;
    }

    private final class Key {
        final K key;

        Key(K key) {
            this.key = key;
        }

        @Override
        public int hashCode() {
            return strategy.hashCode(key);
        }

        @Override
        @SuppressWarnings("unchecked")
        public boolean equals(Object o) {
            return o instanceof MutableHashedLinkedMap<?, ?>.Key k && strategy.equals(key, (K) k.key);
        }
    }

    public V put(K key, V value) {
        Map.Entry<K, V> old = entries.put(new Key(key), new AbstractMap.SimpleImmutableEntry<>(key, value));
        return old == null ? null : old.getValue();
    }

    public boolean contains(K key) {
        return entries.containsKey(new Key(key));
    }

    public V get(K key) {
        Map.Entry<K, V> e = entries.get(new Key(key));
        return e == null ? null : e.getValue();
    }

    public V remove(K key) {
        Map.Entry<K, V> e = entries.remove(new Key(key));
        return e == null ? null : e.getValue();
    }

    public boolean isEmpty() {
        return entries.isEmpty();
    }

    public int size() {
        return entries.size();
    }

    @Override
    public Iterator<Map.Entry<K, V>> iterator() {
        // Iterates over a snapshot, so entries put during iteration are not visited; Forge's
        // iterator follows the live entry links.
        List<Map.Entry<K, V>> copy = new ArrayList<>(entries.values());
        Iterator<Map.Entry<K, V>> it = copy.iterator();
        return new Iterator<>() {
            private Map.Entry<K, V> last;

            @Override
            public boolean hasNext() {
                return it.hasNext();
            }

            @Override
            public Map.Entry<K, V> next() {
                last = it.next();
                return last;
            }

            @Override
            public void remove() {
                Objects.requireNonNull(last);
                MutableHashedLinkedMap.this.remove(last.getKey());
                last = null;
            }
        };
    }
}
