/*
 * Supplies key mappers; the only one given returns keys unchanged, one shared lambda cast to any
 * type.
 */
package app.treemap;

/** Turns the keys a map is built from into the keys its values are looked up by. */
public class SortedMapKeys {

  public interface KeyMapper<A, B> {
    B toMapKey(A key);
  }

  private static final KeyMapper<Object, Object> IDENTITY = key -> key;

  @SuppressWarnings("unchecked")
  public static <A> KeyMapper<A, A> identityMapper() {
    return (KeyMapper<A, A>) (KeyMapper<?, ?>) IDENTITY;
  }
}
