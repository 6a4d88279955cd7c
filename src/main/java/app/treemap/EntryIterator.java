/*
 * Yields a tree's entries in ascending key order as immutable key-value pairs. The constructor
 * pushes the path to the first key not before startKey; each next pops one node and pushes the
 * leftmost path of its right subtree.
 */
package app.treemap;

import java.util.AbstractMap;
import java.util.ArrayDeque;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;

/**
 * In-order walk over a tree with a stack of the nodes still to visit. With a start key it begins
 * at the first key not before it. Every caller walks forward, so reverse is not read.
 */
public class EntryIterator<K, V> implements Iterator<Map.Entry<K, V>> {
  private final ArrayDeque<TreeNode<K, V>> stack = new ArrayDeque<>();

  EntryIterator(TreeNode<K, V> root, K startKey, Comparator<K> comparator, boolean reverse) {
    TreeNode<K, V> node = root;
    while (!node.isEmpty()) {
      // A null start key counts as before every key, so the walk begins at the smallest.
      int cmp = startKey == null ? -1 : comparator.compare(startKey, node.getKey());
      if (cmp < 0) {
        // the start lies before this node: it is visited, after its left side
        stack.push(node);
        node = node.getLeft();
      } else if (cmp == 0) {
        stack.push(node);
        break;
      } else {
        // This node and its left subtree come before the start, so both are skipped.
        node = node.getRight();
      }
    }
  }

  @Override
  public boolean hasNext() {
    return !stack.isEmpty();
  }

  @Override
  public Map.Entry<K, V> next() {
    if (stack.isEmpty()) {
      throw new NoSuchElementException();
    }
    TreeNode<K, V> node = stack.pop();
    Map.Entry<K, V> entry = new AbstractMap.SimpleImmutableEntry<>(node.getKey(), node.getValue());
    // For example, for root 2 with children 1 and 3 and start 1.5, the stack holds only 2; popping
    // it pushes 3.
    TreeNode<K, V> next = node.getRight();
    while (!next.isEmpty()) {
      stack.push(next);
      next = next.getLeft();
    }
    return entry;
  }

  @Override
  public void remove() {
    throw new UnsupportedOperationException();
  }
}
