/*
 * Shows a locally generated six-character captcha and, when the typed text matches it exactly,
 * reports the solve to the backend, refreshes the toolbar and then re-creates itself so a fresh
 * captcha appears. A solve counts down the user's Scratches and posts a signed request through the
 * shared Volley queue. The reply adds the three slot values to Diamonds, while a failed request
 * gives the Scratches back. ShowCoins waits two seconds to refresh the toolbar and run the
 * full-screen ad check, and 600 ms later detaches and reattaches the fragment. The static
 * ScratchAmount counter decides whether that check loads or shows an interstitial.
 */
package de.fenlanor.captchasolver.ui.home;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAdSize;
import com.adcolony.sdk.AdColonyAdView;
import com.adcolony.sdk.AdColonyAdViewListener;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyZone;
import com.airbnb.lottie.LottieAnimationView;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.ads.Ad;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.startapp.sdk.adsbase.StartAppAd;

import de.fenlanor.captchasolver.MainActivity;
import de.fenlanor.captchasolver.R;
import de.fenlanor.captchasolver.RandomString;
import de.fenlanor.captchasolver.UserService;
import de.fenlanor.captchasolver.ui.Consts;
import de.fenlanor.captchasolver.ui.CustomToast;
import de.fenlanor.captchasolver.ui.FragmentHelper;
import de.fenlanor.captchasolver.ui.HashHelper;
import de.fenlanor.captchasolver.ui.User;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends Fragment
{
    /**
     * Captcha text currently on screen. setNewCap replaces it after a wrong answer and on every
     * re-creation of the view, because onCreateView calls setNewCap.
     */
    private String CurrentCap;
    private TextView capText;
    private Boolean getbackenddatascratch;
    /**
     * Static, so the solve count survives the detach/attach reload and is shared by all instances.
     * GetBackendScratchdata increments it once per correct solve, and CheckForFullScreenAd reads
     * it.
     */
    private static int ScratchAmount = 0;
    /**
     * Lets the nested timer callbacks hand this instance to the fragment transaction in
     * ReloadHomeFragment.
     */
    private HomeFragment _homeFragment;

    /**
     * Static and filled asynchronously by the AdColony fallback after a Facebook interstitial
     * error. It is cleared after one show, so each AdColony ad is shown once.
     */
    private static AdColonyInterstitial interstitialAdColony;
    private com.facebook.ads.InterstitialAd interstitialAdFB;

    private double _hp;
    private double _hpmax;
    private LottieAnimationView _bigHeart;
    private com.facebook.ads.AdView adView;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Marks this screen as id 1. ReloadHomeFragment only reloads while this id is still
        // current, so a reload scheduled before the user switched screens does nothing.
        FragmentHelper.SetCurrentFragment(1);
        _homeFragment = this;
        getbackenddatascratch = false;
        View root = inflater.inflate(R.layout.fragment_home, container, false);

        // nextInt(1) can only return 0, so both values are always 30.
        _hpmax = _hp = new Random().nextInt(1) + 30;

        root.findViewById(R.id.facebooksite).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent i = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://social.example/example-developer/"));
                startActivity(i);
            }
        });

        root.findViewById(R.id.youzubesite).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent i = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://video.example/channel/example-channel"));
                startActivity(i);
            }
        });

        // The first captcha must exist before the check button is wired, because its listener
        // compares against CurrentCap.
        setNewCap(root);

        Button captchacheck = root.findViewById(R.id.Checkbutton);
        EditText captchaInput = root.findViewById(R.id.capure);

        captchacheck.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Exact, case-sensitive match. For example, input "ab12cd" does not match
                // "AB12CD".
                if (CurrentCap.equals(captchaInput.getText().toString()))
                {
                    // Order matters here: GetBackendScratchdata increments ScratchAmount before
                    // ShowCoins schedules the ad check that reads it.
                    GetBackendScratchdata();
                    ShowCoins();
                    captchaInput.setText("");
                }
                else
                {
                    CustomToast.ShowToast(getActivity(), false, "Captcha was wrong!");
                    // A wrong answer gets a new captcha at once without reloading the fragment. No
                    // backend call is made and no Scratches are spent.
                    setNewCap(root);
                    captchaInput.setText("");
                }
            }
        });

        return root;
    }


    /**
     * Asks RandomString for a new string using length 6, a SecureRandom source and the given
     * alphabet, then stores it in CurrentCap and shows it in cap_text.
     */
    private void setNewCap(View root)
    {
        RandomString generator = new RandomString(6, new SecureRandom(), "0123456789ACEFGHJKLMNPQRUVWXYabcdefhijkprstuvwx1234578");

        capText = root.findViewById(R.id.cap_text);
        CurrentCap = generator.nextString();
        capText.setText(CurrentCap);
    }


    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        // The banner is loaded once the view exists. onDestroyView relies on adView having been
        // set here.
        LoadBanner();
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroyView()
    {
        // Releases the banner created in LoadBanner. Each detach/attach reload rebuilds the view
        // and so creates a new banner.
        adView.destroy();
        super.onDestroyView();
    }

    /**
     * Schedules two steps on Timer threads and moves each back to the main looper, because
     * toolbar, ad and fragment work must run on the UI thread. After 2000 ms the toolbar is
     * refreshed and the ad check runs; 600 ms after that the fragment is reloaded, about 2.6 s
     * after the solve.
     */
    private void ShowCoins()
    {
        try
        {
            TimerTask refreshBarTask = new TimerTask()
            {
                @Override
                public void run()
                {
                    // Bound explicitly to the main looper, so it works even though it is created
                    // on the Timer thread.
                    final Handler handler = new Handler(Looper.getMainLooper())
                    {
                        @Override
                        public void handleMessage(Message msg)
                        {
                            try
                            {
                                ((MainActivity) getActivity()).RefreshToolBar();
                                CheckForFullScreenAd();
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                        }
                    };
                    handler.sendEmptyMessage(1);


                    TimerTask reloadTask = new TimerTask()
                    {
                        @Override
                        public void run()
                        {
                            final Handler handler = new Handler(Looper.getMainLooper());
                            handler.post(new Runnable()
                            {
                                public void run()
                                {
                                    try
                                    {
                                        ReloadHomeFragment();
                                    }
                                    catch (Exception e)
                                    {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    };
                    // Scheduled from inside the first task, so the 600 ms starts once the toolbar
                    // message has been posted, not once it has been handled.
                    new Timer().schedule(reloadTask, 600);
                }
            };
            new Timer().schedule(refreshBarTask, 2000);
        }
        catch (Exception ex)
        {
            // If scheduling itself throws, the reload and refresh happen immediately instead of
            // after the delays.
            ReloadHomeFragment();
            ((MainActivity) getActivity()).RefreshToolBar();
        }
    }

    /**
     * Runs after every correct solve, with ScratchAmount already incremented. Multiples of 3 show
     * an ad, other even counts preload a Facebook interstitial, and the rest do nothing. Traced: 1
     * nothing, 2 load, 3 show, 4 load, 5 nothing, 6 show (the %3 test comes first), 8 load, 9
     * show.
     */
    private void CheckForFullScreenAd()
    {
        if ((ScratchAmount % 3) == 0)
        {
            try
            {
                // Order of preference for showing: a loaded Facebook interstitial, then a stored
                // AdColony one, otherwise the StartApp ad.
                if (interstitialAdFB != null && interstitialAdFB.isAdLoaded())
                {
                    interstitialAdFB.show();
                }
                else if (interstitialAdColony != null)
                {
                    interstitialAdColony.show();
                    // Cleared so the same AdColony interstitial is not shown twice. A new one only
                    // arrives through a later Facebook load error.
                    interstitialAdColony = null;
                }
                else
                    StartAppAd.showAd(getActivity());
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
        else if (ScratchAmount % 2 == 0)
        {
            if (interstitialAdFB == null)
                interstitialAdFB = new com.facebook.ads.InterstitialAd(getContext(), Consts.FACEBOOKSCRATCH);
            com.facebook.ads.InterstitialAd.InterstitialLoadAdConfig loadAdConfig = interstitialAdFB.buildLoadAdConfig().withAdListener(
                    new com.facebook.ads.InterstitialAdListener()
                    {
                        @Override
                        public void onInterstitialDisplayed(com.facebook.ads.Ad ad)
                        {
                            // Interstitial ad displayed callback
                        }

                        @Override
                        public void onInterstitialDismissed(com.facebook.ads.Ad ad)
                        {
                            // Interstitial dismissed callback
                        }

                        @Override
                        public void onError(com.facebook.ads.Ad ad, com.facebook.ads.AdError adError)
                        {
                            // Fall back to an AdColony interstitial for the next display
                            AdColony.requestInterstitial("YOUR_ADCOLONY_INTERSTITIAL_ZONE_ID", new AdColonyInterstitialListener()
                            {
                                @Override
                                public void onRequestFilled(AdColonyInterstitial ad)
                                {
                                    // Kept in the static field so it is still available after the
                                    // fragment is detached and reattached, ready for the next
                                    // multiple-of-3 solve.
                                    interstitialAdColony = ad;
                                }

                                @Override
                                public void onRequestNotFilled(AdColonyZone zone)
                                {
                                    super.onRequestNotFilled(zone);
                                }
                            });
                        }

                        @Override
                        public void onAdLoaded(com.facebook.ads.Ad ad)
                        {
                            // Ad loaded callback
                        }

                        @Override
                        public void onAdClicked(com.facebook.ads.Ad ad)
                        {
                            // Ad clicked callback
                        }

                        @Override
                        public void onLoggingImpression(com.facebook.ads.Ad ad)
                        {
                            // Ad impression logged callback
                        }
                    }).build();
            interstitialAdFB.loadAd(loadAdConfig);
        }
    }

    /**
     * Detaching and reattaching the same instance destroys and rebuilds its view, which re-runs
     * onCreateView. The result is a new captcha, new listeners and a new banner.
     */
    private void ReloadHomeFragment()
    {
        // Skips the reload when another screen became current during the ShowCoins delay.
        if (FragmentHelper.GetCurrentFragment() != 1)
            return;

        FragmentTransaction ft = getFragmentManager().beginTransaction();
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
        {
            // Keeps the detach and attach as separate, ordered operations instead of letting the
            // transaction reorder them.
            ft.setReorderingAllowed(false);
        }
        ft.detach(_homeFragment).attach(_homeFragment).commit();
    }

    /**
     * Sends one solve to the backend. ScratchAmount is counted up front whether or not the call
     * succeeds. Scratches is decremented right after queuing and restored by the error listener,
     * so a failed request costs nothing.
     */
    private void GetBackendScratchdata()
    {
        ScratchAmount += 1;

        final User user = UserService.GetUser();
        String url = Consts.BACKENDBASEURL + "Scratch/StartScratching";

        Map<String, Object> params = new HashMap<>();
        params.put("ID", user.ID);
        params.put("API_Key", user.API_Key);
        try
        {
            // This is an integer sum, not string concatenation, since Integer.toString takes an
            // int. With Diamonds 50 and ID 7 the hashed text is "67".
            params.put("Validation", HashHelper.md5(Integer.toString(user.Diamonds + user.ID + 10)));
            params.put("Validation2", HashHelper.md6(user.Diamonds));
        }
        catch (Exception e)
        {
            // If hashing throws, the request is still sent, only without whichever Validation
            // fields were not added.
            e.printStackTrace();
        }

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, new JSONObject(params), new Response.Listener<JSONObject>()
        {
            @Override
            public void onResponse(JSONObject response)
            {
                if (response == null)
                    return;

                try
                {
                    int addedSlot1 = response.getInt("slot1");
                    int addedSlot2 = response.getInt("slot2");
                    int addedSlot3 = response.getInt("slot3");

                    // Credits the sum locally; slots 2, 0 and 5 add 7 Diamonds. A reply missing
                    // any slot key throws before this line, so nothing is credited and no toast
                    // appears.
                    user.Diamonds += (addedSlot1 + addedSlot2 + addedSlot3);

                    CustomToast.ShowToast(getActivity(), true, "You got " + (addedSlot1 + addedSlot2 + addedSlot3) + " Coins for solving this Captcha.");

                }
                catch (JSONException ignored)
                {
                }
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                //The solve was not counted, so its energy comes back
                user.Scratches++;
                // Guarded because the fragment may no longer be attached when the error callback
                // arrives.
                if (getActivity() != null)
                {
                    ((MainActivity) getActivity()).RefreshToolBar();
                    CustomToast.ShowToast(getActivity(), false, "The request failed. Please try it again.");
                }
            }
        });

        try
        {
            // 30 s per attempt, with Volley's default retry count and backoff multiplier.
            int socketTimeout = 30000;
            RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

            request.setRetryPolicy(policy);
            MainActivity.queue.add(request);
            // Only reached if add did not throw, so a request that was never queued takes no
            // energy.
            UserService.GetUser().Scratches--;

            ((MainActivity) getActivity()).RefreshToolBar();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Adds a Facebook banner to the activity's banner_containerGetCoins and starts loading it. On
     * a load error, an AdColony banner is requested and added to the same container if it is still
     * found.
     */
    private void LoadBanner()
    {
        adView = new com.facebook.ads.AdView(getActivity(), Consts.FACEBOOKBANNER, AdSize.BANNER_HEIGHT_50);

        AdView.AdViewLoadConfig loadConfig = adView
                .buildLoadAdConfig()
                .withAdListener(new AdListener()
                {
                    @Override
                    public void onAdLoaded(Ad ad)
                    {
                        // Facebook ad loaded
                    }

                    @Override
                    public void onError(Ad ad, com.facebook.ads.AdError adError)
                    {
                        // Ad loading failed, fall back to an AdColony banner
                        AdColony.requestAdView("YOUR_ADCOLONY_BANNER_ZONE_ID", new AdColonyAdViewListener()
                        {
                            @Override
                            public void onRequestFilled(AdColonyAdView ad)
                            {
                                try
                                {
                                    // Looked up again and null-checked, because the AdColony
                                    // callback can arrive after this view was torn down or
                                    // rebuilt.
                                    LinearLayout layout = getActivity().findViewById(R.id.banner_containerGetCoins);
                                    if (layout != null)
                                        layout.addView(ad);
                                }
                                catch (Exception ex)
                                {
                                    ex.printStackTrace();
                                }
                            }

                            @Override
                            public void onRequestNotFilled(AdColonyZone zone)
                            {
                                super.onRequestNotFilled(zone);
                            }
                        }, AdColonyAdSize.BANNER);
                    }

                    @Override
                    public void onAdClicked(Ad ad)
                    {
                        // Ad clicked
                    }

                    @Override
                    public void onLoggingImpression(Ad ad)
                    {
                    }
                })
                .build();

        LinearLayout layout = getActivity().findViewById(R.id.banner_containerGetCoins);
        layout.addView(adView);

        // Request an ad
        adView.loadAd(loadConfig);

    }
}
