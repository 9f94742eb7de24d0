/*
 * Declares a callback pair for being displayed and being removed.
 */
package in.solralio.diagnose.notification;

public interface LifecycleCallback {
    void onDisplayed();

    void onRemoved();
}
