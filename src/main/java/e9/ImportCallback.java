/*
 * Single-method callback that receives the code string when an exchange ends.
 */
package e9;

/** Told when a share-code exchange (export or import) has finished, with its code. */
public interface ImportCallback {
    void onComplete(String code);
}
