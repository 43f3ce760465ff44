/*
 * Creates an SSLContext for a named protocol and initialises it with the platform defaults.
 */
package app.network;

import java.security.KeyManagementException;

import javax.net.ssl.SSLContext;

public abstract class SslContexts {

    public static SSLContext create(String protocol) {
        try {
            // An unknown protocol makes getInstance throw NoSuchAlgorithmException, which is
            // rethrown unchanged. A KeyManagementException from init is wrapped in a
            // RuntimeException instead.
            return initContext(SSLContext.getInstance(protocol));
        } catch (Throwable error) {
            throw sneakyThrow(error);
        }
    }

    // Uses the platform's default key and trust managers.
    private static SSLContext initContext(SSLContext context) {
        try {
            // A null SecureRandom also selects the default source of randomness.
            context.init(null, null, null);
            return context;
        } catch (KeyManagementException e) {
            throw new RuntimeException("Failed to initialize an SSLContext.", e);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable error) throws T {
        throw (T) error;
    }
}
