/*
 * Declares a single accessor that returns a component object of type T.
 */
package util;

public interface ComponentProvider<T> {
    T getComponent();
}
