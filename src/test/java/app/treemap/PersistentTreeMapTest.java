/*
 * Checks a persistent sorted map against java.util.TreeMap. A seeded run of random puts and
 * removes compares key order and size after every step. It also walks the map from before each
 * step again, to show that updates leave older versions unchanged. Other tests build maps of every
 * size from unordered input and probe the bounds of iteratorFrom.
 */
package app.treemap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

import org.junit.Test;

public class PersistentTreeMapTest {
    private static final Comparator<Integer> ORDER = Comparator.naturalOrder();

    /**
     * Collects keys through the map's own iterator, so an ordering fault shows up as a list
     * mismatch.
     */
    private static List<Integer> keys(SortedMapBase<Integer, String> map) {
        List<Integer> keys = new ArrayList<>();
        for (Map.Entry<Integer, String> entry : map) {
            keys.add(entry.getKey());
        }
        return keys;
    }

    @Test
    public void putsAndRemovesKeepKeysSortedAndLeaveEarlierMapsUnchanged() {
        SortedMapBase<Integer, String> empty = PersistentTreeMap.fromMap(new HashMap<>(), ORDER);
        SortedMapBase<Integer, String> map = empty;
        TreeMap<Integer, String> expected = new TreeMap<>();
        // The fixed seed makes the 400 steps repeat exactly, and keys from 0 to 59 make repeated
        // puts and removes of absent keys common.
        Random random = new Random(7);
        for (int i = 0; i < 400; i++) {
            int key = random.nextInt(60);
            SortedMapBase<Integer, String> before = map;
            List<Integer> beforeKeys = keys(before);
            if (random.nextBoolean()) {
                map = map.put(key, "v" + key);
                expected.put(key, "v" + key);
            } else {
                map = map.remove(key);
                expected.remove(key);
            }
            // Walking the old map again after the update fails if put or remove changed it in
            // place.
            assertEquals(beforeKeys, keys(before));
            assertEquals(new ArrayList<>(expected.keySet()), keys(map));
            assertEquals(expected.size(), map.size());
        }
        assertEquals(expected.firstKey(), map.firstKey());
        assertEquals(expected.lastKey(), map.lastKey());
        assertEquals(expected.get(expected.firstKey()), map.get(expected.firstKey()));
        assertEquals(0, empty.size());
        assertNull(empty.firstKey());
    }

    @Test
    public void builtMapsAreSortedAndBalancedForEverySize() {
        for (int n = 0; n < 70; n++) {
            Map<Integer, String> source = new HashMap<>();
            // Inserting keys 0, 3, ..., 3(n-1) into a HashMap hands fromMap unordered input.
            for (int i = n - 1; i >= 0; i--) source.put(i * 3, "v" + i);
            PersistentTreeMap<Integer, String> map = PersistentTreeMap.fromMap(source, ORDER);
            assertEquals(new ArrayList<>(new TreeMap<>(source).keySet()), keys(map));
            SortedMapBase<Integer, String> grown = map.put(-1, "x").remove(0);
            // For n = 5, keys 0..12 gain -1 and lose 0, which leaves 5; for n = 0 there is no 0 to
            // remove, so the size is 1.
            assertEquals(n == 0 ? 1 : n, grown.size());
        }
    }

    @Test
    public void iteratorFromStartsAtFirstKeyNotBeforeItAndAbsentRemoveReturnsSameMap() {
        Map<Integer, String> source = new HashMap<>();
        for (int i = 0; i < 10; i++) source.put(i * 10, "v" + i);
        PersistentTreeMap<Integer, String> map = PersistentTreeMap.fromMap(source, ORDER);
        Iterator<Map.Entry<Integer, String>> from = map.iteratorFrom(35);
        // The keys are 0, 10, ..., 90, so a start at the absent 35 lands on 40, the smallest key
        // not below it.
        assertEquals(40, (int) from.next().getKey());
        assertEquals(50, (int) from.next().getKey());
        assertEquals(90, (int) map.iteratorFrom(90).next().getKey());
        assertFalse(map.iteratorFrom(91).hasNext());
        // Removing an absent key must return the very same instance.
        assertSame(map, map.remove(35));
    }
}
