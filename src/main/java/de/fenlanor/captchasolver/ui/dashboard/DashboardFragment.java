/*
 * Runs the earning dashboard: it shows the user's referral code, counts down to the daily and
 * hourly gifts, and turns a watched ad into a backend reward request. onCreateView must fetch the
 * shared User before CheckRef and SetupCardClick read it. onViewCreated then starts a one-second
 * timer whose ticks redraw the countdowns on the UI thread. Each gift plays a Facebook rewarded
 * video, with an AdColony interstitial requested only after that video fails to load. Claiming
 * zeroes LastLogin or LastVideo and calls GetVideoCoins, which adds the returned amount to
 * Scratches, or makes the gift claimable again if the request fails.
 */
package de.fenlanor.captchasolver.ui.dashboard;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyZone;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;

import de.fenlanor.captchasolver.MainActivity;
import de.fenlanor.captchasolver.OfferwallActivity;
import de.fenlanor.captchasolver.R;
import de.fenlanor.captchasolver.UserService;
import de.fenlanor.captchasolver.ui.Consts;
import de.fenlanor.captchasolver.ui.CustomToast;
import de.fenlanor.captchasolver.ui.Dialogs;
import de.fenlanor.captchasolver.ui.HashHelper;
import de.fenlanor.captchasolver.ui.Kiwi;
import de.fenlanor.captchasolver.ui.User;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class DashboardFragment extends Fragment {
    private static final String TAG = "DashboardFragment";

    private AdView adView;
    /**
     * Full-screen Facebook ad using the scratch placement. It is loaded once in onCreateView and
     * shown, if ready, whenever the user shares the referral code.
     */
    private InterstitialAd _rewardedVideo;

    private RewardedVideoAd rewardedVideoAdDaily;
    /**
     * Daily AdColony fallback. It is non-null only between a filled request and the ad closing, so
     * the daily click handler checks it before the Facebook video.
     */
    private AdColonyInterstitial interstitialDailyAdColony;

    private AdColonyInterstitial interstitialHourlyAdColony;
    /**
     * Hourly counterpart of the daily pair, except that the hourly click handler tries the
     * Facebook video first and this AdColony ad second.
     */
    private RewardedVideoAd rewardedVideoAdHourly;


    private User _currentUser;
    private View root;
    /**
     * Ticks once per second. StartTimer replaces it and onDestroy cancels it.
     */
    private Timer myTimer;
    @Nullable

    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // Loaded before the view exists so it has time to be ready by the first share click;
        // isAdLoaded is checked before it is shown.
        _rewardedVideo = new InterstitialAd(getContext(), Consts.FACEBOOKSCRATCH);
        _rewardedVideo.loadAd();


        // Must be set before LoadVideos, CheckRef and SetupCardClick, whose callbacks read and
        // change this same User object in place.
        _currentUser = UserService.GetUser();

        LoadVideos();


        root = inflater.inflate(R.layout.fragment_dashboard, container, false);
        CheckRef();
        SetupCardClick();



        return root;
    }


    public void CheckRef() {

        TextView txt_code_link = root.findViewById(R.id.Earn_Share_Code_Text);
        // The ID is shown in base 16, so ID 255 gives CODE: ff; the share message uses the
        // uppercase form of the same number.
        txt_code_link.setText("CODE: " + Integer.toString(_currentUser.ID, 16));

        //Update UI
        if (_currentUser.HasRef) {
            // INVISIBLE keeps the button's space in the layout; a user who already has a referral
            // gets no way to open the entry dialog.
            root.findViewById(R.id.Earn_Enter_Ref_Code).setVisibility(View.INVISIBLE);
        } else {
            root.findViewById(R.id.Earn_Enter_Ref_Code).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Dialogs.ShowEnterRefDialog(getActivity());
                }
            });
        }
    }


    /**
     * LastLogin and LastVideo count seconds already waited, so the remaining time is the period
     * minus that value: LastLogin 82800 leaves 86400 - 82800 = 3600. The casts drop any fraction
     * of a second. Neither this runnable nor the timer changes those fields, so the text moves
     * only when they are updated elsewhere.
     */
    private Runnable Timer_Tick = new Runnable() {
        public void run() {
            int LoginSeconds = Consts.LAST_LOGIN - (int) _currentUser.LastLogin;
            try {
                int VideoSeconds = Consts.LAST_VIDEO - (int) _currentUser.LastVideo;
                //Write the seconds into the TVs
                TextView t1 = getActivity().findViewById(R.id.Earn_Daily_Time);
                TextView t2 = getActivity().findViewById(R.id.Earn_Hourly_Time);
                if (t1 != null) {
                    // Only a negative result shows Get now; exactly 0 shows 00:00:00, although the
                    // card click already accepts it. 3661 seconds formats as 01:01:01: hours by
                    // /3600, minutes by %3600/60 and seconds by %60.
                    if (LoginSeconds < 0) {
                        t1.setText("Get now");
                    } else
                        t1.setText(String.format("%02d:%02d:%02d", LoginSeconds / 3600, LoginSeconds % 3600 / 60, LoginSeconds % 60));
                }
                if (t2 != null) {
                    if (VideoSeconds < 0) {
                        t2.setText("Get now");
                    } else
                        t2.setText(String.format("%02d:%02d:%02d", VideoSeconds / 3600, VideoSeconds % 3600 / 60, VideoSeconds % 60));
                }

            } catch (Exception ex) {
                // A failed tick, such as one with no attached activity, is printed, and the next
                // tick runs as usual.
                ex.printStackTrace();
            }
        }
    };

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        // The timer starts only once the view exists, because each tick looks up views through the
        // activity.
        StartTimer();
    }

    @Override
    public void onDestroy() {
        // Cancelled first so no further tick posts Timer_Tick after the fragment is gone.
        myTimer.cancel();
        if (adView != null) {
            adView.destroy();

        }
        // This ad is always created in onCreateView, so it is destroyed without a null check,
        // unlike the two gift videos, whose creation may have failed inside LoadVideos.
        _rewardedVideo.destroy();
        if (rewardedVideoAdDaily != null)
            rewardedVideoAdDaily.destroy();
        if (rewardedVideoAdHourly != null)
            rewardedVideoAdHourly.destroy();
        // Call the super method.
        super.onDestroy();
    }


    private void StartTimer() {
        // Cancelling an earlier timer leaves a single ticking source when the view is rebuilt but
        // the fragment instance survives.
        if (myTimer != null)
            myTimer.cancel();
        myTimer = new Timer();
        try {
            // Code that starts your repeated task.
            myTimer.schedule(new TimerTask() {
                public void run() {
                    TimerMethod();
                }

            }, 0, 1000);
        } catch (Exception e) {
        }
    }

    private void TimerMethod() {
        // This method is called directly by the timer
        // and runs in the same thread as the timer.

        // We call the method that will work with the UI
        // through the runOnUiThread method.
        this.getActivity().runOnUiThread(Timer_Tick);
    }

    /**
     * Sets up the daily and hourly gift ads separately. An exception while creating either one is
     * swallowed and leaves that field null or unloaded, which the click handlers report as not
     * ready.
     */
    private void LoadVideos() {


        try {
            rewardedVideoAdDaily = new RewardedVideoAd(getActivity(), Consts.FACEBOOKDAILY);
            rewardedVideoAdDaily.loadAd(
                    rewardedVideoAdDaily.buildLoadAdConfig()
                            .withAdListener(new RewardedVideoAdListener() {
                                @Override
                                public void onError(Ad ad, AdError adError) {
                                    // Only a failed Facebook load requests the daily AdColony
                                    // interstitial, and a fill is stored for the click handler.
                                    AdColony.requestInterstitial("YOUR_ADCOLONY_DAILY_ZONE_ID", new AdColonyInterstitialListener() {
                                        @Override
                                        public void onRequestFilled(AdColonyInterstitial ad) {
                                            interstitialDailyAdColony = ad;
                                        }

                                        @Override
                                        public void onOpened(AdColonyInterstitial ad) {
                                            try {

                                                // The AdColony path grants the reward when the ad
                                                // opens, not when it has played to the end.
                                                // LastLogin 0 restarts the full 86400-second
                                                // countdown before the server has answered.
                                                _currentUser.LastLogin = 0.0;
                                                GetVideoCoins("Video/DailyLoginVideo");
                                                TextView t1 = getActivity().findViewById(R.id.Earn_Daily_Time);
                                                Animation stopScaleAnimation =
                                                        AnimationUtils.loadAnimation(getActivity(), R.anim.stopscale);
                                                t1.startAnimation(stopScaleAnimation);
                                                CustomToast.ShowToast(getActivity(),true, "Your Energy was added!");
                                            } catch (Exception ex) {
                                                ex.printStackTrace();
                                            }
                                        }

                                        @Override
                                        public void onClosed(AdColonyInterstitial ad) {
                                            interstitialDailyAdColony = null;
                                            // Passing this reuses the same listener, so the next
                                            // fill is stored in the same field again and the next
                                            // open grants the daily reward again.
                                            AdColony.requestInterstitial("YOUR_ADCOLONY_DAILY_ZONE_ID", this);
                                            MainActivity activity = (MainActivity) getActivity();
                                            // RefreshToolBar is called only while the fragment is
                                            // attached, and the cast expects the host to be
                                            // MainActivity.
                                            if (activity != null)
                                                activity.RefreshToolBar();
                                        }
                                    });
                                }

                                @Override
                                public void onAdLoaded(Ad ad) {
                                    Log.d(TAG, "Rewarded video ad is loaded and ready to be displayed!");
                                }

                                @Override
                                public void onAdClicked(Ad ad) {
                                    Log.d(TAG, "Rewarded video ad clicked!");
                                }

                                @Override
                                public void onLoggingImpression(Ad ad) {
                                    Log.d(TAG, "Rewarded video ad impression logged!");
                                }

                                @Override
                                public void onRewardedVideoCompleted() {
                                    try {

                                        // Grants the reward the same way as the AdColony path: the
                                        // countdown resets locally first, then the server is
                                        // asked. Because the request is queued before the view
                                        // lookup and toast, an exception in those, which this
                                        // empty catch hides, still lets the reward arrive.
                                        _currentUser.LastLogin = 0.0;
                                        //Send Request to Server to augment our rewards
                                        GetVideoCoins("Video/DailyLoginVideo");
                                        TextView t1 = getActivity().findViewById(R.id.Earn_Daily_Time);

                                        Animation stopScaleAnimation =
                                                AnimationUtils.loadAnimation(getActivity(), R.anim.stopscale);
                                        t1.startAnimation(stopScaleAnimation);
                                        CustomToast.ShowToast(getActivity(),true, "Your Energy was added!");
                                    }
                                    catch (Exception ex){

                                    }

                                }

                                @Override
                                public void onRewardedVideoClosed() {
                                    // Reloads with the same listener so the next daily video is
                                    // ready and reports back to these callbacks.
                                    rewardedVideoAdDaily.loadAd(rewardedVideoAdDaily.buildLoadAdConfig().withAdListener(this).build());
                                }


                            })
                            .build());
        } catch (Exception ignored) {

        }

        try {
            rewardedVideoAdHourly = new RewardedVideoAd(getActivity(), Consts.FacebookHourly);
            rewardedVideoAdHourly.loadAd(
                    rewardedVideoAdHourly.buildLoadAdConfig()
                            .withAdListener(new RewardedVideoAdListener() {
                                @Override
                                public void onError(Ad ad, AdError adError) {

                                    // Same fallback as the daily gift, but for the hourly zone; an
                                    // unfilled request is ignored, which leaves the Facebook video
                                    // as the only source.
                                    AdColony.requestInterstitial("YOUR_ADCOLONY_HOURLY_ZONE_ID", new AdColonyInterstitialListener() {
                                        @Override
                                        public void onRequestFilled(AdColonyInterstitial ad) {
                                            interstitialHourlyAdColony = ad;
                                        }

                                        @Override
                                        public void onOpened(AdColonyInterstitial ad) {
                                            try {
                                                Log.d(TAG, "Rewarded video completed!");

                                                // LastVideo 0 restarts the 3600-second countdown; as
                                                // with the daily ad, the reward is requested when
                                                // the ad opens.
                                                _currentUser.LastVideo = 0.0;
                                                GetVideoCoins("Video/HourlyVideo");
                                                TextView t1 = getActivity().findViewById(R.id.Earn_Hourly_Time);

                                                Animation stopScaleAnimation =
                                                        AnimationUtils.loadAnimation(getActivity(), R.anim.stopscale);
                                                t1.startAnimation(stopScaleAnimation);
                                                CustomToast.ShowToast(getActivity(),true, "Your Energy was added!");
                                            } catch (Exception ex) {
                                                ex.printStackTrace();
                                            }
                                        }

                                        @Override
                                        public void onClosed(AdColonyInterstitial ad) {
                                            interstitialHourlyAdColony = null;
                                            AdColony.requestInterstitial("YOUR_ADCOLONY_HOURLY_ZONE_ID", this);
                                            MainActivity activity = (MainActivity) getActivity();
                                            if (activity != null)
                                                activity.RefreshToolBar();
                                        }

                                        @Override
                                        public void onRequestNotFilled(AdColonyZone zone) {

                                        }
                                    });
                                }

                                @Override
                                public void onAdLoaded(Ad ad) {
                                    Log.d(TAG, "Rewarded video ad is loaded and ready to be displayed!");
                                }

                                @Override
                                public void onAdClicked(Ad ad) {
                                    Log.d(TAG, "Rewarded video ad clicked!");
                                }

                                @Override
                                public void onLoggingImpression(Ad ad) {
                                    Log.d(TAG, "Rewarded video ad impression logged!");
                                }

                                @Override
                                public void onRewardedVideoCompleted() {
                                    try {
                                        Log.d(TAG, "Rewarded video completed!");
                                        _currentUser.LastVideo = 0.0;
                                        // GetVideoCoins compares this exact string with the daily
                                        // endpoint to choose which timer to restore on failure;
                                        // any other string restores LastVideo.
                                        GetVideoCoins("Video/HourlyVideo");
                                        TextView t1 = getActivity().findViewById(R.id.Earn_Hourly_Time);

                                        Animation stopScaleAnimation =
                                                AnimationUtils.loadAnimation(getActivity(), R.anim.stopscale);
                                        t1.startAnimation(stopScaleAnimation);
                                        CustomToast.ShowToast(getActivity(),true, "Your Energy was added!");
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }

                                @Override
                                public void onRewardedVideoClosed() {
                                    rewardedVideoAdHourly.loadAd(rewardedVideoAdHourly.buildLoadAdConfig().withAdListener(this).build());
                                }
                            })
                            .build());
        } catch (Exception ignored) {

        }
    }

    //Setup the onClicks of all our buttons
    private void SetupCardClick() {

        // A click counts only when the remaining time is zero or less: with LastLogin 86000, 86400
        // - 86000 = 400 > 0, so the click does nothing.
        root.findViewById(R.id.Earn_Daily_Card).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                double LoginSeconds = Consts.LAST_LOGIN - _currentUser.LastLogin;
                if (LoginSeconds > 0.0)
                    return;
                // The AdColony ad, when present, wins over the Facebook video here; it can only
                // exist after the Facebook video failed to load.
                if (interstitialDailyAdColony != null) {
                    interstitialDailyAdColony.show();
                } else if (rewardedVideoAdDaily == null || !rewardedVideoAdDaily.isAdLoaded()) {
                    CustomToast.ShowToast(getActivity(),false, "Daily Gift | Video is not ready please try it in 10 Seconds again.");
                } else {
                    rewardedVideoAdDaily.show();
                }
            }

        });
        root.findViewById(R.id.Earn_Hourly_Card).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                double VideoSeconds = Consts.LAST_VIDEO - _currentUser.LastVideo;
                if (VideoSeconds > 0.0)
                    return;
                // The hourly order is reversed: a loaded Facebook video is shown first and the
                // AdColony ad only otherwise, and the toast appears only when neither is
                // available.
                if ((rewardedVideoAdHourly == null || !rewardedVideoAdHourly.isAdLoaded()) && interstitialHourlyAdColony == null) {
                    CustomToast.ShowToast(getActivity(),false, "Hourly Gift | Video is not ready please try it in 10 Seconds again.");
                } else {
                    if (rewardedVideoAdHourly != null && rewardedVideoAdHourly.isAdLoaded())
                        rewardedVideoAdHourly.show();
                    else if (interstitialHourlyAdColony != null) {
                        interstitialHourlyAdColony.show();
                    }
                }
            }

        });
        root.findViewById(R.id.Earn_Share_Ref_Code).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The interstitial is shown if ready, but the share sheet starts either way.
                if (_rewardedVideo.isAdLoaded()) {
                    _rewardedVideo.show();
                }


                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                // Shares the app label, the ID in uppercase hex (ID 255 gives FF) and a store link
                // built from the package name.
                intent.putExtra(Intent.EXTRA_TEXT, "Enter my code in " + root.getContext().getApplicationInfo().loadLabel(root.getContext().getPackageManager()).toString() + " and get free Energy. My Code is: " + Integer.toString(_currentUser.ID, 16).toUpperCase() + " . Download Now for free and get real cash! https://play.google.com/store/apps/details?id=" + root.getContext().getPackageName());
                intent.setType("text/plain");
                startActivity(intent);
            }
        });
        root.findViewById(R.id.Offerwall_Ayet).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both offer walls are separate activities; Kiwi takes the user ID from
                // UserService by itself.
                Intent intent = new Intent(getActivity(), OfferwallActivity.class);
                startActivity(intent);
            }
        });
        root.findViewById(R.id.Offerwall_Kiwi).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), Kiwi.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Reports a watched gift video to urlBase under Consts.BACKENDBASEURL and applies the reward.
     * Callers have already zeroed the matching timer, which this method restores only if the
     * request fails.
     */
    public void GetVideoCoins(String urlBase) {
        Map<String, Object> userDataPayload = new HashMap<String, Object>();
        userDataPayload.put("ID", _currentUser.ID);
        userDataPayload.put("API_Key", _currentUser.API_Key);
        try {
            User currentUser = UserService.GetUser();
            // Validation is the MD5 hex of the decimal text of Diamonds + ID + 5 for UserService's
            // current user, so Diamonds 10 and ID 100 hash the string 115. If this throws, the
            // exception is printed and the request goes out without the field.
            userDataPayload.put("Validation", HashHelper.md5(Integer.toString(currentUser.Diamonds + currentUser.ID + 5)));
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        final JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.POST, Consts.BACKENDBASEURL + urlBase, new JSONObject(userDataPayload), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                // A null body ends handling with no reward and no timer restore.
                if (response == null)
                    return;

                try {
                    // The amount goes to Scratches, not Diamonds. A body without an int amount
                    // throws JSONException, which is ignored, so the timer stays reset with no
                    // reward.
                    int amount = response.getInt("amount");
                    _currentUser.Scratches += amount;
                    MainActivity activity = (MainActivity) getActivity();
                    if (activity != null)
                        activity.RefreshToolBar();

                } catch (JSONException e) {

                }

            }
        }, new Response.ErrorListener() {
            // Setting the field to the full period makes the remaining time exactly 0, which the
            // click handlers accept and the countdown shows as 00:00:00.
            @Override
            public void onErrorResponse(VolleyError error) {
                //The gift stays due, so it can be taken again
                if (urlBase.equals("Video/DailyLoginVideo"))
                    _currentUser.LastLogin = Consts.LAST_LOGIN;
                else
                    _currentUser.LastVideo = Consts.LAST_VIDEO;
                if (getActivity() != null)
                    CustomToast.ShowToast(getActivity(), false, "The request failed. Please try it again.");
            }
        });
        // 30-second timeout per attempt, with Volley's default retry count and backoff, the same
        // as PayoutService.
        objectRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // MainActivity.queue must exist before any gift is claimed; Volley delivers the listeners
        // on the main thread, so they can touch views.
        MainActivity.queue.add(objectRequest);
    }
}
