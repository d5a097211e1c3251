package com.peltera.watchface.meshreveal;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The start: runs the phone's part under Robolectric (PreviewRun) and exits.
 */
public class Launcher {

    public static void main(String[] args) {
        // Each failure's trace goes to stderr. The exit status is 0 only when every test passed.
        Result result = JUnitCore.runClasses(PreviewRun.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // Robolectric leaves a non-daemon thread behind, so the run ends here.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
