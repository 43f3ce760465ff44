package app.network;

import c5.t_2;

import d5.c0_2;

import java.util.Iterator;

import o5.p_2;

import org.json.JSONArray;
import org.json.JSONObject;

import p5.k_2;
import p5.l_2;

import ranges.d_2;

import app.model.User;

/**
 * Matches the requested username in the user payload, stores that user as current, then sends the
 * login request with its id.
 */
final class FindUserCallback extends l_2 implements p_2 {
    FindUserCallback(p_2 callback, String md5Password, String username) {
        super(2);
        this.callback = callback;
        this.md5Password = md5Password;
        this.username = username;
    }

    public final void deliver(JSONObject data, Exception e) {
        try {
            k_2.f(data, "data");
            if (e != null) {
                // Errors are paired with an empty string, the same type as the token passed on
                // success.
                this.callback.k(new String(), e);
                return;
            }

            // A missing or non-array payload throws JSONException, rethrown unchecked, and the
            // callback is never called.
            JSONArray users = data.getJSONArray("payload");
            int count = users.length();
            String name = this.username;
            Iterator iterator = d_2.f(0, count).iterator();

            while (iterator.hasNext()) {
                int index = ((c0_2) iterator).b();
                JSONObject userJson = users.getJSONObject(index);
                String userName = userJson.getString("name");
                // The comparison is exact, so case matters. There is no break, so if several
                // entries match, the last one becomes the current user.
                if (k_2.a(userName, name)) {
                    User.Companion userCompanion = User.companion;
                    k_2.e(userJson, "user");
                    User user = userCompanion.fromJson(userJson);
                    SessionStore.Facade store = SessionStore.facade;
                    store.setCurrentUser(user);
                }
            }

            SessionStore.Facade storeFacade = SessionStore.facade;
            // Ends with an error and no login request.
            if (storeFacade.getCurrentUser() == null) {
                this.callback.k(new String(), new Exception("Could not find user with that name (be aware that the username is case sensitive)"));
                return;
            }

            // A user id of 0 counts as no user found.
            User currentUser = storeFacade.getCurrentUser();
            if (currentUser != null) {
                Integer userId = currentUser.getId();
                if (userId != null && userId == 0) {
                    this.callback.k(new String(), new Exception("Could not find user with that name (be aware that the username is case sensitive)"));
                    return;
                }
            }

            SessionClient.Api api = SessionClient.api;
            // A user without an id is still sent; login turns the null into JSON null.
            Integer loginUserId = null;
            User loginUser = storeFacade.getCurrentUser();
            if (loginUser != null) {
                loginUserId = loginUser.getId();
            }

            String password = this.md5Password;
            // The caller's callback travels on, so the token from the final step reaches it
            // directly.
            api.login(loginUserId, password, new LoginCompleteCallback(this.callback, this.username, password));
        } catch (Throwable error) {
            throw sneakyThrow(error);
        }
    }

    final p_2 callback;
    final String md5Password;
    final String username;

    @Override
    public Object k(Object data, Object e) {
        this.deliver((JSONObject) data, (Exception) e);
        return t_2.a;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable error) throws T {
        throw (T) error;
    }

}
