/*
 * Requests a PayPal payout for the current user. The saved PayPal address is read from private
 * preferences and sent with the user's ID, API key and amount as a JSON POST to Payout/PayPal on
 * MainActivity's shared Volley queue. On success the server's additonalText shows in green and the
 * amount is taken off the in-memory Diamonds. A refusal shows that text in orange, and a network
 * error shows a fixed retry message.
 */
package de.fenlanor.captchasolver.ui;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.fragment.app.FragmentActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import de.fenlanor.captchasolver.MainActivity;
import de.fenlanor.captchasolver.UserService;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PayoutService {

    public static void PayoutPayPal(final FragmentActivity currentActivity,final int Amount) {
        SharedPreferences sharedPref = currentActivity.getSharedPreferences(Consts.PREFERENCES, Context.MODE_PRIVATE);
        // An address that was never saved is sent as an empty string, and nothing here checks it.
        String emailData = sharedPref.getString(Consts.PAYPALMAIL, "");

        // Held final so the response listener lowers Diamonds on this same User object.
        final User currentUser = UserService.GetUser();
        Map<String, Object> userDataPayload = new HashMap<String, Object>();
        userDataPayload.put("ID", currentUser.ID);
        userDataPayload.put("API_Key", currentUser.API_Key);
        userDataPayload.put("Amount", Amount);
        userDataPayload.put("EMail", emailData);


        final JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.POST, Consts.BACKENDBASEURL + "Payout/PayPal", new JSONObject(userDataPayload), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {
                    // A body without success or additonalText throws JSONException, which is only
                    // printed: there is no toast and no deduction.
                    if(response.getBoolean("success")) {
                        String text = response.getString("additonalText");
                        CustomToast.ShowToast(currentActivity, true, text);
                        // Only the local balance changes, and nothing here reloads it from the
                        // server.
                        currentUser.Diamonds -= Amount;
                    }
                    else
                    {
                        String text = response.getString("additonalText");
                        CustomToast.ShowToast(currentActivity, false ,text);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                CustomToast.ShowToast(currentActivity, false, "The request failed. Please try it again.");
            }
        });


        // 30-second timeout per attempt, with Volley's default retry count and backoff multiplier.
        objectRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // MainActivity.queue must exist before this runs; Volley delivers the listeners on the
        // main thread, where showing a toast is allowed.
        MainActivity.queue.add(objectRequest);
    }
}
