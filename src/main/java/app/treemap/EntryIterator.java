package app.treemap;

import java.util.AbstractMap;
import java.util.ArrayDeque;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;

/**
 * In-order walk over a tree with a stack of the nodes still to visit. With a start key it begins
 * at the first key not before it (not after it when reversed).
 */
public class EntryIterator<K, V> implements Iterator<Map.Entry<K, V>> {
  private final ArrayDeque<TreeNode<K, V>> stack = new ArrayDeque<>();
  private final boolean reverse;

  EntryIterator(TreeNode<K, V> root, K startKey, Comparator<K> comparator, boolean reverse) {
    this.reverse = reverse;
    TreeNode<K, V> node = root;
    while (!node.isEmpty()) {
      int cmp = startKey == null ? -1 : (reverse ? -1 : 1) * comparator.compare(startKey, node.getKey());
      if (cmp < 0) {
        // the start lies before this node: it is visited, after the nearer side
        stack.push(node);
        node = reverse ? node.getRight() : node.getLeft();
      } else if (cmp == 0) {
        stack.push(node);
        break;
      } else {
        node = reverse ? node.getLeft() : node.getRight();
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
    TreeNode<K, V> next = reverse ? node.getLeft() : node.getRight();
    while (!next.isEmpty()) {
      stack.push(next);
      next = reverse ? next.getRight() : next.getLeft();
    }
    return entry;
  }

  @Override
  public void remove() {
    throw new UnsupportedOperationException();
  }
}
