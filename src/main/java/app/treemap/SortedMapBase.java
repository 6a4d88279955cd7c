/*
 * Declares what every sorted map in this package offers: lookups, size and key bounds, put and
 * remove that hand back a new map, and iteration over the whole map or from a given key.
 */
package app.treemap;

import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;

/** An immutable sorted map: put and remove return a new map and leave this one as it is. */
public abstract class SortedMapBase<K, V> implements Iterable<Map.Entry<K, V>> {

  public abstract boolean containsKey(K key);

  public abstract V get(K key);

  public abstract SortedMapBase<K, V> put(K key, V value);

  public abstract SortedMapBase<K, V> remove(K key);

  public abstract boolean isEmpty();

  public abstract int size();

  public abstract Iterator<Map.Entry<K, V>> iteratorFrom(K key);

  public abstract Comparator<K> getComparator();

  public abstract K firstKey();

  public abstract K lastKey();
}
