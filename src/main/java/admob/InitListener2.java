/*
 * Declares one no-argument, no-result callback method for implementers to supply.
 */
package admob;

public interface InitListener2 {
    void onInitialized();
}
