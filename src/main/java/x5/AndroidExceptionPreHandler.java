/*
 * Coroutine exception handler that, on API levels 26 and 27, forwards exceptions to the platform's
 * uncaught exception pre-handler found by reflection on Thread. The lookup runs at most once per
 * instance once it completes, and its result is cached in _preHandler.
 */
package x5;

import android.os.Build;

import kotlin.coroutines.AbstractCoroutineContextElement;
import kotlin.coroutines.CoroutineContext;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import kotlinx.coroutines.CoroutineExceptionHandler;

public final class AndroidExceptionPreHandler extends AbstractCoroutineContextElement implements CoroutineExceptionHandler {
    // Holds this until the lookup has run, afterwards the found method or null.
    private volatile Object _preHandler = this;

    public AndroidExceptionPreHandler() {
        super(CoroutineExceptionHandler.Key);
    }

    /**
     * Accepts the method only if it is both public and static; absence or any error during lookup
     * caches null.
     */
    private final Method preHandler() {
        Object current = this._preHandler;
        // Any value other than this, including null, means the lookup already ran and is returned
        // as is.
        if (current != this) {
            return (Method) current;
        }
        Method method = null;
        try {
            Method declaredMethod = Thread.class.getDeclaredMethod("getUncaughtExceptionPreHandler");
            boolean publicStatic = true;
            if (!Modifier.isPublic(declaredMethod.getModifiers()) || !Modifier.isStatic(declaredMethod.getModifiers())) {
                publicStatic = false;
            }
            if (publicStatic) {
                method = declaredMethod;
            }
        } catch (Throwable ignored) {
        }
        this._preHandler = method;
        return method;
    }

    @Override
    public void handleException(CoroutineContext context, Throwable exception) {
        // Only API levels 26 and 27 pass the exception to the platform pre-handler.
        boolean affectedVersion = false;
        if (Build.VERSION.SDK_INT >= 26 && Build.VERSION.SDK_INT < 28) {
            affectedVersion = true;
        }
        if (affectedVersion) {
            Method preHandler = preHandler();
            Object result;
            try {
                // Invoked as a static method with a null receiver; when no method was found the
                // result is null and nothing is forwarded.
                result = preHandler != null ? preHandler.invoke(null, new Object[0]) : null;
            } catch (ReflectiveOperationException e) {
                // Reflective failures while calling the found method are rethrown wrapped rather
                // than ignored.
                throw new IllegalStateException(e);
            }
            // A result that is not an UncaughtExceptionHandler, or null, is dropped.
            Thread.UncaughtExceptionHandler uncaughtExceptionHandler = result instanceof Thread.UncaughtExceptionHandler ? (Thread.UncaughtExceptionHandler) result : null;
            if (uncaughtExceptionHandler != null) {
                // The handler receives the current thread together with the coroutine's exception.
                uncaughtExceptionHandler.uncaughtException(Thread.currentThread(), exception);
            }
        }
    }
}
