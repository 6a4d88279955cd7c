/*
 * Serves as every missing child: inserting into it yields a new red leaf, removing from it changes
 * nothing, and its queries return itself, null, false or zero.
 */
package app.treemap;

import java.util.Comparator;

/** The empty subtree: a single shared, black, childless leaf. */
public class EmptyTree<K, V> implements TreeNode<K, V> {
  /**
   * Holds no key or value, so one instance serves every K and V through the unchecked cast in
   * instance().
   */
  private static final EmptyTree<?, ?> INSTANCE = new EmptyTree<>();

  @SuppressWarnings("unchecked")
  public static <K, V> EmptyTree<K, V> instance() {
    return (EmptyTree<K, V>) INSTANCE;
  }

  private EmptyTree() {}

  @Override
  public TreeNode<K, V> insert(K key, V value, Comparator<K> comparator) {
    // A new key always enters as a red node; its children are passed as null, not as this leaf.
    return new RedNode<>(key, value, null, null);
  }

  @Override
  public TreeNode<K, V> remove(K key, Comparator<K> comparator) {
    return this;
  }

  @Override
  public TreeNode<K, V> copyColored(
      K key, V value, NodeColor color, TreeNode<K, V> left, TreeNode<K, V> right) {
    return this;
  }

  @Override
  public TreeNode<K, V> min() {
    return this;
  }

  @Override
  public TreeNode<K, V> max() {
    return this;
  }

  /**
   * Returning itself lets walks stop by testing isEmpty instead of null.
   */
  @Override
  public TreeNode<K, V> getLeft() {
    return this;
  }

  @Override
  public TreeNode<K, V> getRight() {
    return this;
  }

  @Override
  public K getKey() {
    return null;
  }

  @Override
  public V getValue() {
    return null;
  }

  @Override
  public boolean isEmpty() {
    return true;
  }

  @Override
  public boolean isRed() {
    return false;
  }

  @Override
  public int size() {
    return 0;
  }
}
