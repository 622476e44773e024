/*
 * Meeting point for one install session. The receiver sets success and message, then counts down
 * the latch that the installing thread awaits.
 */
package app.adb;

import java.util.concurrent.CountDownLatch;

public final class InstallWaiter {
    public final CountDownLatch latch = new CountDownLatch(1);
    public boolean success;
    public String message;
}
