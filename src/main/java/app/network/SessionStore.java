/*
 * Keeps session state in static fields (token, username, password, current user), shared across
 * the process. Facade is a shared object whose accessors delegate to those statics. Its login
 * starts the chain: fetchUser, then FindUserCallback picks the current user, then
 * SessionClient.login, then LoginCompleteCallback stores the credentials and returns the token.
 */
package app.network;

import kotlin.jvm.functions.Function2;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import app.model.User;

public abstract class SessionStore {
    private static String token;

    /**
     * Username and password have setters but no getters in this class.
     */
    private static String username;
    private static String password;
    /**
     * Written by FindUserCallback and read back there to decide whether a user was found.
     */
    private static User currentUser;
    public final static Facade facade = new Facade(null);

    public static final String getToken() {
        return token;
    }

    public static final void setToken(String newToken) {
        token = newToken;
    }

    public static final User getCurrentUser() {
        return currentUser;
    }

    public static final void setCurrentUser(User user) {
        currentUser = user;
    }

    public static final void setUsername(String newUsername) {
        username = newUsername;
    }

    public static final void setPassword(String newPassword) {
        password = newPassword;
    }

    public static final class Facade {

        public Facade(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Returns at once; the result later arrives through the callback as a token String and
         * either null or an exception.
         */
        public final void login(String username, String md5Password, Function2 callback) {
            Intrinsics.checkNotNullParameter(username, "username");
            Intrinsics.checkNotNullParameter(md5Password, "md5Password");
            Intrinsics.checkNotNullParameter(callback, "callback");
            // The md5 password is passed through unchanged and becomes the stored password after a
            // successful login.
            SessionClient.api.fetchUser(new FindUserCallback(callback, md5Password, username));
        }

        public final String getToken() {
            return SessionStore.getToken();
        }

        public final User getCurrentUser() {
            return SessionStore.getCurrentUser();
        }

        public final void setUsername(String username) {
            SessionStore.setUsername(username);
        }

        public final void setToken(String token) {
            SessionStore.setToken(token);
        }

        public final void setCurrentUser(User user) {
            SessionStore.setCurrentUser(user);
        }

        public final void setPassword(String password) {
            SessionStore.setPassword(password);
        }


        private Facade() {
        }
    }
}
