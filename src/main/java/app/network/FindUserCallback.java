/*
 * Handles the reply to a user-list read and, on a match, starts the session-create request. It
 * scans the "payload" array for entries whose "name" equals the stored username exactly and writes
 * each match into SessionStore as the current user. It then sends that user's id with the md5
 * password, chaining LoginCompleteCallback with the same callback. A read error, a missing current
 * user or a matched id of 0 each reach the callback as an empty string plus an exception.
 */
package app.network;

import kotlin.Unit;

import kotlin.collections.IntIterator;

import java.util.Iterator;

import kotlin.jvm.functions.Function2;

import org.json.JSONArray;
import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import kotlin.ranges.RangesKt;

import app.model.User;

final class FindUserCallback extends Lambda implements Function2 {
    FindUserCallback(Function2 callback, String md5Password, String username) {
        super(2);
        this.callback = callback;
        this.md5Password = md5Password;
        this.username = username;
    }

    public final void deliver(JSONObject data, Exception e) {
        try {
            Intrinsics.checkNotNullParameter(data, "data");
            // On a read error the callback gets an empty string and the error, and the payload is
            // not searched.
            if (e != null) {
                this.callback.invoke(new String(), e);
                return;
            }

            JSONArray users = data.getJSONArray("payload");
            int count = users.length();
            Iterator iterator = RangesKt.until(0, count).iterator();

            while (iterator.hasNext()) {
                // Indices run from 0 to count - 1, so three entries visit 0, 1 and 2. The loop
                // never breaks, so if two entries share the name, the later one is left as current
                // user.
                int index = ((IntIterator) iterator).nextInt();
                JSONObject userJson = users.getJSONObject(index);
                String userName = userJson.getString("name");
                if (Intrinsics.areEqual(userName, this.username)) {
                    Intrinsics.checkNotNullExpressionValue(userJson, "user");
                    User user = User.companion.fromJson(userJson);
                    SessionStore.Facade store = SessionStore.facade;
                    store.setCurrentUser(user);
                }
            }

            SessionStore.Facade storeFacade = SessionStore.facade;
            // This check relies on the current user still being null when no entry matched.
            if (storeFacade.getCurrentUser() == null) {
                this.callback.invoke(new String(), new Exception("Could not find user with that name (be aware that the username is case sensitive)"));
                return;
            }

            // A user id of 0 counts as no user found.
            User currentUser = storeFacade.getCurrentUser();
            if (currentUser != null) {
                Integer userId = currentUser.getId();
                if (userId != null && userId == 0) {
                    this.callback.invoke(new String(), new Exception("Could not find user with that name (be aware that the username is case sensitive)"));
                    return;
                }
            }

            // If the user's id is null, it goes on as null and SessionClient sends it as JSON
            // null.
            Integer loginUserId = null;
            User loginUser = storeFacade.getCurrentUser();
            if (loginUser != null) {
                loginUserId = loginUser.getId();
            }

            SessionClient.api.login(loginUserId, this.md5Password, new LoginCompleteCallback(this.callback, this.username, this.md5Password));
        } catch (Throwable error) {
            // JSON errors, such as a missing "payload" or "name" key, are rethrown to the caller
            // of deliver rather than passed to the callback.
            throw sneakyThrow(error);
        }
    }

    final Function2 callback;
    final String md5Password;
    final String username;

    @Override
    public Object invoke(Object data, Object e) {
        this.deliver((JSONObject) data, (Exception) e);
        return Unit.INSTANCE;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable error) throws T {
        throw (T) error;
    }

}
