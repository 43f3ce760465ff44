package app.network;

import o5.p_2;

import p5.g_2;
import p5.k_2;

import app.model.User;

public abstract class SessionStore {
    /**
     * Session state lives in static fields, so every Facade call reads and writes the same values.
     */
    private static String token;

    private static String username;
    private static String password;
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

        /**
         * The marker is ignored; construction always goes through the private constructor.
         */
        public Facade(g_2 marker) {
            this();
        }

        /**
         * Login runs as a chain: read users, match the name, then create the session. Username and
         * password are stored only after the session request succeeds.
         */
        public final void login(String username, String md5Password, p_2 callback) {
            k_2.f(username, "username");
            k_2.f(md5Password, "md5Password");
            k_2.f(callback, "callback");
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
