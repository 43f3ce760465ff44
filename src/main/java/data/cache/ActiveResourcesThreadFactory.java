package data.cache;

import java.util.concurrent.ThreadFactory;

/**
 * Makes ActiveResources' cleanup thread: a daemon, so that the loop waiting on the reference queue
 * never keeps the process alive.
 */
final class ActiveResourcesThreadFactory implements ThreadFactory {
    @Override
    public Thread newThread(Runnable runnable) {
        Thread thread = new Thread(runnable, "glide-active-resources");
        thread.setDaemon(true);
        return thread;
    }
}
