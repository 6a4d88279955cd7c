/*
 * Implements an immutable sorted map over a left-leaning red-black tree of TreeNode values ordered
 * by one comparator. Reads walk the tree down from the root. Writes ask the root for a rebuilt
 * tree, recolor its new root black and wrap it in a new map. The nested TreeBuilder builds a
 * balanced tree from a key list in one pass: it sorts the keys, then splits them into runs whose
 * sizes come from the binary digits of the count. Each run becomes a complete subtree hung off a
 * chain of left links.
 */
package app.treemap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Every put or remove returns a new map over a new root. The receiver keeps its own root and
 * stays usable.
 */
public class PersistentTreeMap<K, V> extends SortedMapBase<K, V> {
    /**
     * Never null: an empty map holds EmptyTree.instance(), so findNode, isEmpty and size can call
     * it directly.
     */
    private TreeNode<K, V> root;
    private Comparator<K> comparator;

    private PersistentTreeMap(TreeNode<K, V> root, Comparator<K> comparator) {
        this.root = root;
        this.comparator = comparator;
    }

    /**
     * The keys are sorted in place with comparator, so the caller's list is reordered. Each value
     * is looked up in map under keyMapper's mapping of its key.
     */
    public static <A, B, C> PersistentTreeMap<A, C> fromList(List<A> keys, Map<B, C> map,
                                                             SortedMapKeys.KeyMapper<A, B> keyMapper, Comparator<A> comparator) {
        return TreeBuilder.build(keys, map, keyMapper, comparator);
    }

    public static <A, B> PersistentTreeMap<A, B> fromMap(Map<A, B> map, Comparator<A> comparator) {
        // A fresh list of the map's keys is passed, so the sort leaves the given map untouched.
        return fromList(new ArrayList<>(map.keySet()), map,
                SortedMapKeys.identityMapper(), comparator);
    }

    @Override
    public boolean containsKey(K key) {
        return findNode(key) != null;
    }

    @Override
    public V get(K key) {
        TreeNode<K, V> node = findNode(key);
        return node != null ? node.getValue() : null;
    }

    /**
     * Returns a new map with the key/value set and the previous map instance
     * is left unchanged.
     *
     * @param key   the key to set
     * @param value a value to associate with the key in the new map
     * @return a new map with the key/value set
     */
    @Override
    public SortedMapBase<K, V> put(K key, V value) {
        // Recoloring the new root black keeps the root-is-black rule. The null arguments keep the
        // root's key, value and children.
        TreeNode<K, V> newRoot = root.insert(key, value, comparator)
                .copyColored(null, null, TreeNode.NodeColor.BLACK, null, null);
        return new PersistentTreeMap<>(newRoot, comparator);
    }

    /**
     * Returns a new map with the key removed and the previous map instance
     * is left unchanged.
     *
     * @param key a key to be removed from the map
     */
    @Override
    public SortedMapBase<K, V> remove(K key) {
        // An absent key returns this same instance, so RedBlackNode.remove runs only for keys that
        // are in the tree.
        if (!containsKey(key)) {
            return this;
        }
        TreeNode<K, V> newRoot = root.remove(key, comparator)
                .copyColored(null, null, TreeNode.NodeColor.BLACK, null, null);
        return new PersistentTreeMap<>(newRoot, comparator);
    }

    @Override
    public boolean isEmpty() {
        return root.isEmpty();
    }

    @Override
    public Iterator<Map.Entry<K, V>> iterator() {
        return new EntryIterator<>(root, null, comparator, false);
    }

    @Override
    public Comparator<K> getComparator() {
        return comparator;
    }

    @Override
    public K lastKey() {
        return root.max().getKey();
    }

    @Override
    public int size() {
        return root.size();
    }

    @Override
    public K firstKey() {
        return root.min().getKey();
    }

    @Override
    public Iterator<Map.Entry<K, V>> iteratorFrom(K key) {
        return new EntryIterator<>(root, key, comparator, false);
    }

    /**
     * Plain binary search from the root. A smaller key goes left and a larger one right, and
     * reaching an empty node means the key is absent, which gives null.
     */
    private TreeNode<K, V> findNode(K key) {
        TreeNode<K, V> node = root;
        while (!node.isEmpty()) {
            int cmp = comparator.compare(key, node.getKey());
            if (cmp < 0) {
                node = node.getLeft();
            } else if (cmp == 0) {
                return node;
            } else {
                node = node.getRight();
            }
        }
        return null;
    }

    /**
     * Builds the first tree for fromList. root and tail track the chain of run tops, which are
     * linked through their left children.
     */
    private static class TreeBuilder<A, B, C> {
        private final List<A> keys;
        private final Map<B, C> values;
        private final SortedMapKeys.KeyMapper<A, B> keyMapper;
        private RedBlackNode<A, C> root;
        private RedBlackNode<A, C> tail;

        private TreeBuilder(List<A> keys, Map<B, C> values, SortedMapKeys.KeyMapper<A, B> keyMapper) {
            this.keys = keys;
            this.values = values;
            this.keyMapper = keyMapper;
        }

        /**
         * Builds a complete subtree of all-black nodes from keys[start .. start + length - 1],
         * taking the middle key as its top. Both halves get offset = length / 2 keys, which covers
         * every key when length is 2^k - 1, the sizes addRun passes. For example, length 3 from
         * start 4 puts keys[5] on top, keys[4] on the left and keys[6] on the right.
         */
        private TreeNode<A, C> buildSubtree(int start, int length) {
            if (length == 0) {
                return EmptyTree.instance();
            }
            if (length == 1) {
                A key = keys.get(start);
                return new BlackNode<>(key, valueFor(key), null, null);
            }

            int offset = length / 2;
            int mid = start + offset;
            TreeNode<A, C> left = buildSubtree(start, offset);
            TreeNode<A, C> right = buildSubtree(mid + 1, offset);
            A key = keys.get(mid);
            return new BlackNode<>(key, valueFor(key), left, right);
        }

        public static <A, B, C> PersistentTreeMap<A, C> build(List<A> keys, Map<B, C> values,
                                                              SortedMapKeys.KeyMapper<A, B> keyMapper, Comparator<A> comparator) {
            TreeBuilder<A, B, C> builder = new TreeBuilder<>(keys, values, keyMapper);

            // Sorting must come before any run is built, because each run takes a consecutive
            // slice of the sorted list.
            Collections.sort(keys, comparator);

            int remaining = keys.size();
            // remaining counts down from keys.size(), so each run takes the next lower slice and
            // the largest keys end at the root. For 4 keys the runs are (black, 2) then (red, 1).
            // The first adds keys[2] as root with keys[3] to its right, and the second adds black
            // keys[1] under it and red keys[0] under that.
            for (LevelRun run : new LevelIterable(keys.size())) {
                remaining -= run.size;
                if (run.black) {
                    builder.addRun(TreeNode.NodeColor.BLACK, run.size, remaining);
                    continue;
                }
                // A run flagged red adds two runs of that size: a black one, then a red one taken
                // from the keys just below it.
                builder.addRun(TreeNode.NodeColor.BLACK, run.size, remaining);
                remaining -= run.size;
                builder.addRun(TreeNode.NodeColor.RED, run.size, remaining);
            }
            TreeNode<A, C> tree = (builder.root == null) ?
                    EmptyTree.instance() : builder.root;
            return new PersistentTreeMap<>(tree, comparator);
        }

        /**
         * The run's top is its lowest key, keys[start], with the size - 1 keys above it as a
         * complete right subtree. The top is linked as the left child of the previous run's top.
         */
        private void addRun(TreeNode.NodeColor color, int size, int start) {
            // the first node is always the tip
            TreeNode<A, C> subtree = buildSubtree(start + 1, size - 1);
            A key = keys.get(start);
            RedBlackNode<A, C> top;
            if (color == TreeNode.NodeColor.RED) {
                top = new RedNode<>(key, valueFor(key), null, subtree);
            } else {
                top = new BlackNode<>(key, valueFor(key), null, subtree);
            }
            // stitch it to the rest of the list
            if (root == null) {
                root = top;
                tail = top;
            } else {
                tail.setLeft(top);
                tail = top;
            }
        }

        private C valueFor(A key) {
            // Looks the value up through keyMapper, so the list keys and the map keys can be of
            // different types.
            return values.get(keyMapper.toMapKey(key));
        }

        static class LevelRun {
            public int size;
            public boolean black;
        }

        static class LevelIterable implements Iterable<LevelRun> {
            private final int levels;
            private long bits;

            public LevelIterable(int size) {
                // levels is the bit length of size + 1 minus one, and bits keeps the low levels
                // bits of size + 1. For example, size 4 gives size + 1 = 5 (binary 101), so levels
                // is 2 and bits is 1.
                levels = (int) Math.floor(Math.log(size + 1) / Math.log(2));
                bits = ((long) Math.pow(2, levels) - 1L) & (size + 1);
            }

            @Override
            public Iterator<LevelRun> iterator() {
                return new Iterator<LevelRun>() {
                    // Runs go from the largest size, 2^(levels - 1), down to 1. A clear bit at a
                    // level gives one black run of 2^level keys, and a set bit marks the doubled
                    // run in build. The sizes add up to size: for 4 keys, 2 + 2 * 1 = 4.
                    private int level = levels - 1;

                    @Override
                    public LevelRun next() {
                        long one = bits & (1 << level);
                        LevelRun option = new LevelRun();
                        option.black = one == 0;
                        option.size = (int) Math.pow(2, level);
                        level--;
                        return option;
                    }

                    @Override
                    public void remove() {
                    }

                    @Override
                    public boolean hasNext() {
                        return level >= 0;
                    }
                };
            }
        }
    }
}
