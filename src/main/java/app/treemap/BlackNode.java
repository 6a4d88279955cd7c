/*
 * A red-black tree node that is always black: isRed is false and copyWith keeps black, leaving the
 * building of the copy to copyColored.
 */
package app.treemap;

/** A black node; copies made with copyWith stay black. */
public class BlackNode<K, V> extends RedBlackNode<K, V> {

  BlackNode(K key, V value, TreeNode<K, V> left, TreeNode<K, V> right) {
    super(key, value, left, right);
  }

  @Override
  protected RedBlackNode<K, V> copyWith(K key, V value, TreeNode<K, V> left, TreeNode<K, V> right) {
    return copyColored(key, value, getColor(), left, right);
  }

  @Override
  protected TreeNode.NodeColor getColor() {
    return TreeNode.NodeColor.BLACK;
  }

  @Override
  public boolean isRed() {
    return false;
  }

  /**
   * Counts by walking both subtrees; an empty child counts 0.
   */
  @Override
  public int size() {
    return getLeft().size() + 1 + getRight().size();
  }
}
