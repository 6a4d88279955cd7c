/*
 * Declares a single accessor reporting an object's version number.
 */
package json;

public interface Versioned {

    int getVersion();

}
