/*
 * Static entry point for running code on the GL or UI thread. It forwards every call to the
 * implementation given to setImpl, which must be set before any other method is called.
 */
package com.gallador.ogk;

public class ThreadHelper {

    public interface ThreadHelperImpl {
        void callOnGLThread(Runnable runnable);
        void callOnUIThread(Runnable runnable);
        void postDelayedOnGLThread(Runnable runnable, int delay);
    }

    static ThreadHelperImpl impl;

    public static void callOnGLThread(Runnable runnable) {
        impl.callOnGLThread(runnable);
    }

    public static void callOnUIThread(Runnable runnable) {
        impl.callOnUIThread(runnable);
    }

    /**
     * delay is passed through unchanged; the implementation decides its unit.
     */
    public static void postDelayedOnGLThread(Runnable runnable, int delay) { impl.postDelayedOnGLThread(runnable, delay); }

    public static void setImpl(ThreadHelperImpl val) {
        impl = val;
    }
}
