package com.melvirex.pht.example;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The start: runs the app under Robolectric and plays the script named by -Dscript, one line at a
 * time, printing what comes back (see README). Pictures use Robolectric's native graphics.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Example extends AppSandbox {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Example.class);
        result.getFailures().forEach(failure -> System.out.println("failed: " + failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        AppHarness harness = start();
        System.out.println("started " + harness.top().getClass().getName() + " with modules " + harness.modules.keySet()
                + " and views " + harness.managers.keySet());
        for (String line : Files.readAllLines(Paths.get(System.getProperty("script")))) {
            if (!line.trim().isEmpty() && !line.trim().startsWith("#")) {
                System.out.println("> " + line);
                try {
                    harness.run(line);
                } catch (Exception e) {
                    System.out.println("error " + (e.getCause() != null ? e.getCause() : e));
                }
            }
        }
    }
}
