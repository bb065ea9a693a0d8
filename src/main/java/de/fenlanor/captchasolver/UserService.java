/*
 * Holds the single logged-in User in a static field and fills it through LogIn. LogIn sends a
 * Register request on the first start or a Login request with the saved ID and API key. It then
 * builds the User from the JSON reply, saves the ID and key for the next start, and runs the
 * caller's callback. GetUser returns null until a reply has been parsed, and the other screens
 * read and change this same object.
 */
package de.fenlanor.captchasolver;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.fragment.app.FragmentActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import de.fenlanor.captchasolver.ui.Consts;
import de.fenlanor.captchasolver.ui.CustomToast;
import de.fenlanor.captchasolver.ui.User;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserService {
    private static User _currentUser;

    public static User GetUser() {
        return _currentUser;
    }

    //Registers a new user on the first start, else logs the saved one in; then runs onLoggedIn
    public static void LogIn(final FragmentActivity activity, final Runnable onLoggedIn) {
        final SharedPreferences sharedPref = activity.getSharedPreferences(Consts.PREFERENCES, Context.MODE_PRIVATE);
        Map<String, Object> userDataPayload = new HashMap<String, Object>();
        String route = "User/Register";
        // Whether an API key is stored picks the route; if the key exists but the ID does not, the
        // ID is sent as 0.
        if (sharedPref.contains(Consts.APIKEY)) {
            userDataPayload.put("ID", sharedPref.getInt(Consts.USERID, 0));
            userDataPayload.put("API_Key", sharedPref.getString(Consts.APIKEY, ""));
            route = "User/Login";
        }

        final JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.POST, Consts.BACKENDBASEURL + route, new JSONObject(userDataPayload), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    User user = new User();
                    user.ID = response.getInt("ID");
                    user.API_Key = response.getString("API_Key");
                    user.Scratches = response.getInt("Scratches");
                    user.HasRef = response.getBoolean("HasRef");
                    user.Diamonds = response.getInt("Diamonds");
                    user.LastLogin = response.getDouble("LastLogin");
                    user.LastVideo = response.getDouble("LastVideo");
                    // Saving the ID and key sends the next start down the Login branch; apply
                    // writes to disk in the background.
                    sharedPref.edit().putInt(Consts.USERID, user.ID).putString(Consts.APIKEY, user.API_Key).apply();
                    // Set before the callback, because the callback reads the user through
                    // GetUser().
                    _currentUser = user;
                    onLoggedIn.run();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network or HTTP failure only shows a warning toast; nothing is retried and
                // onLoggedIn is not run.
                CustomToast.ShowToast(activity, false, "The request failed. Please try it again.");
            }
        });
        // Requires MainActivity.onCreate to have made the queue.
        MainActivity.queue.add(objectRequest);
    }
}
