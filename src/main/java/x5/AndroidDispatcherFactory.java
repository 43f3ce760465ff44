/*
 * Supplies the kotlinx coroutines main dispatcher as a HandlerContext on the Android main looper,
 * failing when no main looper exists.
 */
package x5;

import android.os.Looper;

import app.dispatch.HandlerContext;
import kotlinx.coroutines.internal.MainDispatcherFactory;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

import kotlinx.coroutines.MainCoroutineDispatcher;

public final class AndroidDispatcherFactory implements MainDispatcherFactory {
    @Override
    public int getLoadPriority() {
        // The coroutines loader picks the factory with the highest priority, so this large value
        // makes it win over most alternatives.
        return Integer.MAX_VALUE / 2;
    }

    @Override
    public String hintOnError() {
        return "For tests Dispatchers.setMain from kotlinx-coroutines-test module can be used";
    }

    @Override
    public MainCoroutineDispatcher createDispatcher(List list) {
        Looper mainLooper = Looper.getMainLooper();
        if (mainLooper != null) {
            return new HandlerContext(app.dispatch.MainThreadKt.createHandler(mainLooper, true), null);
        }
        // Happens off-device, such as in plain JVM tests, which is what hintOnError points to.
        throw new IllegalStateException("The main looper is not available");
    }
}
