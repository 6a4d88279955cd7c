/*
 * A red-black tree node that is always red: isRed is true and copyWith keeps red, handing the copy
 * to copyColored. EmptyTree.insert makes every new key this kind.
 */
package app.treemap;

/** A red node; copies made with copyWith stay red. */
public class RedNode<K, V> extends RedBlackNode<K, V> {

  RedNode(K key, V value, TreeNode<K, V> left, TreeNode<K, V> right) {
    super(key, value, left, right);
  }

  @Override
  protected RedBlackNode<K, V> copyWith(K key, V value, TreeNode<K, V> left, TreeNode<K, V> right) {
    return copyColored(key, value, getColor(), left, right);
  }

  @Override
  protected TreeNode.NodeColor getColor() {
    return TreeNode.NodeColor.RED;
  }

  @Override
  public boolean isRed() {
    return true;
  }

  @Override
  public int size() {
    return getLeft().size() + 1 + getRight().size();
  }
}
