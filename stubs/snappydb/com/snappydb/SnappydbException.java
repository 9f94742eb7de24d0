// Stand-in for SnappyDB's exception (the real engine is native code that does not load on this JVM).
package com.snappydb;

/**
 * Failure of the store, such as a missing key.
 */
public class SnappydbException extends Exception {

    public SnappydbException(String message) {
        super(message);
    }
}
