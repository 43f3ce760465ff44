package x5;

import android.os.Looper;

import app.dispatch.MainDispatcherFactory;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

import w5.MainCoroutineDispatcher;

public final class a_2 implements MainDispatcherFactory {
    @Override
    public int a() {
        // Integer.MAX_VALUE / 2 gives 1073741823.
        return Integer.MAX_VALUE / 2;
    }

    @Override
    public String b() {
        return "For tests Dispatchers.setMain from kotlinx-coroutines-test module can be used";
    }

    @Override
    public MainCoroutineDispatcher c(List list) throws IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        Looper mainLooper = Looper.getMainLooper();
        // Looper.getMainLooper() is null when no main looper has been prepared, and then this
        // throws instead of building a dispatcher.
        if (mainLooper != null) {
            return new c_2(e_2.a(mainLooper, true), null, 2, null);
        }
        throw new IllegalStateException("The main looper is not available");
    }
}
