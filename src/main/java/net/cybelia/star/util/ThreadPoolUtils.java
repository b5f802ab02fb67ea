package net.cybelia.star.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * A fixed pool for the background work of AbstractAsyncTask.
 */
public class ThreadPoolUtils {

    private static final int POOL_SIZE = 5;

    /**
     * Daemon threads, so an idle pool never keeps the process alive.
     */
    private static final ExecutorService mExecutor = Executors.newFixedThreadPool(POOL_SIZE, new ThreadFactory() {

        @Override
        public Thread newThread(Runnable r) {

            Thread thread = new Thread(r, "ThreadPoolUtils");

            thread.setDaemon(true);

            return thread;
        }
    });

    public static void execute(Runnable runnable) {

        mExecutor.execute(runnable);
    }
}
