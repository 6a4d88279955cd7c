/*
 * Provides the shared node logic for the persistent left-leaning red-black tree. Insert, remove,
 * rotations and color flips build their results with copyColored and copyWith instead of changing
 * fields, and subclasses supply the color and copyWith. Insert and remove recurse down the search
 * path, rebuild each node on the way back up and finish with balance(), which restores the
 * left-leaning red rules. The left link is the one mutable field, set through setLeft while
 * TreeBuilder stitches a new tree.
 */
package app.treemap;

import java.util.Comparator;

public abstract class RedBlackNode<K, V> implements TreeNode<K, V> {
  private final K key;
  private final V value;
  private final TreeNode<K, V> right;
  /**
   * Not final so that setLeft can link run tops while TreeBuilder builds a map.
   */
  private TreeNode<K, V> left;

  /**
   * A null child is stored as EmptyTree.instance(), so children are never null. isEmpty(),
   * isRed() and min() can be called on them without checks.
   */
  RedBlackNode(K key, V value, TreeNode<K, V> left, TreeNode<K, V> right) {
    this.key = key;
    this.value = value;
    this.left = (left != null) ? left : EmptyTree.instance();
    this.right = (right != null) ? right : EmptyTree.instance();
  }

  /**
   * colorOf gives the opposite color, so this rebuilds the node and both children with every color
   * inverted.
   */
  private RedBlackNode<K, V> flipColors() {
    TreeNode<K, V> newLeft = left.copyColored(null, null, colorOf(left), null, null);
    TreeNode<K, V> newRight = right.copyColored(null, null, colorOf(right), null, null);
    return copyColored(null, null, colorOf(this), newLeft, newRight);
  }

  private RedBlackNode<K, V> balance() {
    RedBlackNode<K, V> node = this;
    // Order matters here. A right-leaning red is rotated left first, which can create two reds in
    // a row on the left. The right rotation then leaves a node with two red children, and the flip
    // moves that red up to the parent. The casts rely on a red child being a RedBlackNode.
    if (node.right.isRed() && !node.left.isRed()) {
      node = node.rotateLeft();
    }
    if (node.left.isRed() && ((RedBlackNode<K, V>) node.left).left.isRed()) {
      node = node.rotateRight();
    }
    if (node.left.isRed() && node.right.isRed()) {
      node = node.flipColors();
    }
    return node;
  }

  /**
   * Flips colors. Then, if the right child's left child is red, it rotates the right child right,
   * rotates this node left and flips again. remove uses it before heading into a left subtree
   * whose top and left grandchild are both black.
   */
  private RedBlackNode<K, V> moveRedRight() {
    RedBlackNode<K, V> node = flipColors();
    if (node.getRight().getLeft().isRed()) {
      node =
          node.copyWith(
                  null,
                  null,
                  null,
                  ((RedBlackNode<K, V>) node.getRight()).rotateRight())
              .rotateLeft()
              .flipColors();
    }
    return node;
  }

  /**
   * Flips colors, and if the left child's left child is red, rotates right and flips again. remove
   * uses it on the way into a right subtree whose top and its left child are black.
   */
  private RedBlackNode<K, V> moveRedLeft() {
    RedBlackNode<K, V> node = flipColors();
    if (node.getLeft().getLeft().isRed()) {
      node = node.rotateRight().flipColors();
    }
    return node;
  }

  private TreeNode<K, V> removeMin() {
    // A node with no left child is replaced by an empty tree, so it is dropped together with its
    // right link.
    if (left.isEmpty()) {
      return EmptyTree.instance();
    }
    // When the left child and its left child are both black, moveRedRight is applied before
    // recursing into the left subtree.
    RedBlackNode<K, V> node =
        (!left.isRed() && !left.getLeft().isRed()) ? moveRedRight() : this;
    return node.copyWith(null, null, ((RedBlackNode<K, V>) node.left).removeMin(), null).balance();
  }

  private RedBlackNode<K, V> rotateLeft() {
    // The old top becomes a red left child that keeps its left subtree and takes the right child's
    // left subtree. The right child takes the old top's color and becomes the new top.
    RedBlackNode<K, V> node =
        copyColored(null, null, TreeNode.NodeColor.RED, null, ((RedBlackNode<K, V>) right).left);
    return (RedBlackNode<K, V>)
        right.copyColored(null, null, getColor(), node, null);
  }

  private RedBlackNode<K, V> rotateRight() {
    // The mirror of rotateLeft. The old top becomes a red right child holding the left child's
    // right subtree, and the left child takes the old color and becomes the top.
    RedBlackNode<K, V> node =
        copyColored(null, null, TreeNode.NodeColor.RED, ((RedBlackNode<K, V>) left).right, null);
    return (RedBlackNode<K, V>)
        left.copyColored(null, null, getColor(), null, node);
  }

  @Override
  public TreeNode<K, V> insert(K key, V value, Comparator<K> comparator) {
    // A smaller key goes into the left subtree and a larger one into the right, while an equal key
    // replaces the stored key and value. Nodes on the search path are rebuilt through copyWith and
    // balanced on the way up.
    int cmp = comparator.compare(key, this.key);
    RedBlackNode<K, V> node =
        (cmp < 0)
            ? copyWith(null, null, left.insert(key, value, comparator), null)
            : (cmp == 0)
                ? copyWith(key, value, null, null)
                : copyWith(null, null, null, right.insert(key, value, comparator));
    return node.balance();
  }

  @Override
  public TreeNode<K, V> remove(K key, Comparator<K> comparator) {
    RedBlackNode<K, V> node;
    // Going left, moveRedRight runs unless the left child is empty, is red, or has a red left
    // child.
    if (comparator.compare(key, this.key) < 0) {
      if (left.isEmpty()
          || left.isRed()
          || ((RedBlackNode<K, V>) left).left.isRed()) {
        node = this;
      } else {
        node = moveRedRight();
      }
      node = node.copyWith(null, null, node.left.remove(key, comparator), null);
    } else {
      if (left.isRed()) {
        node = rotateRight();
      } else {
        node = this;
      }
      if (!node.right.isEmpty()
          && !node.right.isRed()
          && !((RedBlackNode<K, V>) node.right).left.isRed()) {
        node = node.moveRedLeft();
      }
      // A matching node takes the smallest entry of its right subtree, which removeMin then drops
      // from that subtree. With an empty right subtree, the node itself becomes empty.
      if (comparator.compare(key, node.key) == 0) {
        if (node.right.isEmpty()) {
          return EmptyTree.instance();
        }
        TreeNode<K, V> min = node.right.min();
        node =
            node.copyWith(
                min.getKey(),
                min.getValue(),
                null,
                ((RedBlackNode<K, V>) node.right).removeMin());
      } else {
        node = node.copyWith(null, null, null, node.right.remove(key, comparator));
      }
    }
    return node.balance();
  }

  @Override
  public TreeNode<K, V> min() {
    if (left.isEmpty()) {
      return this;
    }
    return left.min();
  }

  @Override
  public TreeNode<K, V> max() {
    if (right.isEmpty()) {
      return this;
    }
    return right.max();
  }

  @Override
  public RedBlackNode<K, V> copyColored(
      K key, V value, TreeNode.NodeColor color, TreeNode<K, V> left, TreeNode<K, V> right) {
    // Null arguments keep this node's current key, value and children, so these copies cannot set
    // a field to null. RED gives a RedNode, and any other color, including null, gives a
    // BlackNode.
    K k = (key != null) ? key : this.key;
    V v = (value != null) ? value : this.value;
    TreeNode<K, V> l = (left != null) ? left : this.left;
    TreeNode<K, V> r = (right != null) ? right : this.right;
    if (color == TreeNode.NodeColor.RED) {
      return new RedNode<>(k, v, l, r);
    }
    return new BlackNode<>(k, v, l, r);
  }

  private static TreeNode.NodeColor colorOf(TreeNode<?, ?> node) {
    return node.isRed() ? TreeNode.NodeColor.BLACK : TreeNode.NodeColor.RED;
  }

  @Override
  public TreeNode<K, V> getLeft() {
    return left;
  }

  @Override
  public TreeNode<K, V> getRight() {
    return right;
  }

  @Override
  public K getKey() {
    return key;
  }

  @Override
  public V getValue() {
    return value;
  }

  @Override
  public boolean isEmpty() {
    return false;
  }

  protected abstract RedBlackNode<K, V> copyWith(K key, V value, TreeNode<K, V> left, TreeNode<K, V> right);

  protected abstract TreeNode.NodeColor getColor();

  /**
   * Used by TreeBuilder.addRun to hang the next run's top under the previous one.
   */
  void setLeft(TreeNode<K, V> left) {
    this.left = left;
  }
}
