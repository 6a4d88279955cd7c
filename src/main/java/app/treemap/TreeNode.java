/*
 * Declares what every tree node answers, so EmptyTree and the coloured nodes share one type.
 * Updates return a TreeNode instead of changing the node, and copyColored rebuilds a node with a
 * chosen colour and children.
 */
package app.treemap;

import java.util.Comparator;

/**
 * A node of the persistent red-black tree. Every update returns a new subtree; EmptyTree stands
 * for a missing child.
 */
public interface TreeNode<K, V> {

  enum NodeColor {
    RED,
    BLACK
  }

  TreeNode<K, V> insert(K key, V value, Comparator<K> comparator);

  TreeNode<K, V> remove(K key, Comparator<K> comparator);

  TreeNode<K, V> copyColored(
      K key, V value, NodeColor color, TreeNode<K, V> left, TreeNode<K, V> right);

  TreeNode<K, V> min();

  TreeNode<K, V> max();

  TreeNode<K, V> getLeft();

  TreeNode<K, V> getRight();

  K getKey();

  V getValue();

  boolean isEmpty();

  boolean isRed();

  int size();
}
