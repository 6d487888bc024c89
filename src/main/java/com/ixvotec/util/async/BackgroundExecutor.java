package com.ixvotec.util.async;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Runs short tasks one after another on a background thread. */
public class BackgroundExecutor {
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static void execute(Runnable task) {
        executor.execute(task);
    }
}
