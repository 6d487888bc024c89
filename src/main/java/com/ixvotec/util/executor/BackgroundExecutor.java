package com.ixvotec.util.executor;

/** The background executor under this package's name: com.ixvotec.util.async.BackgroundExecutor. */
public class BackgroundExecutor extends com.ixvotec.util.async.BackgroundExecutor {
}
