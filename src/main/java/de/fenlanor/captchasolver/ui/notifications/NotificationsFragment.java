/*
 * Shows the user's coin balance and its money value, offers payout buttons, and runs a Facebook
 * interstitial and banner alongside them. The balance is read from UserService when the view is
 * created and again for the count-up on each resume. The Amazon and Paytm payouts only open a
 * coming-soon dialog, while PayPal first asks for an address if none is stored in preferences.
 * Each payout tap shows the interstitial if it has loaded. onDestroyView destroys both ads created
 * during view setup.
 */
package de.fenlanor.captchasolver.ui.notifications;

import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAdSize;
import com.adcolony.sdk.AdColonyAdView;
import com.adcolony.sdk.AdColonyAdViewListener;
import com.adcolony.sdk.AdColonyZone;
import com.facebook.ads.Ad;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;

import de.fenlanor.captchasolver.MainActivity;
import de.fenlanor.captchasolver.R;
import de.fenlanor.captchasolver.UserService;
import de.fenlanor.captchasolver.ui.Consts;
import de.fenlanor.captchasolver.ui.Dialogs;
import de.fenlanor.captchasolver.ui.FragmentHelper;

public class NotificationsFragment extends Fragment {

    private InterstitialAd interstitialAd;
    private com.facebook.ads.AdView adView;


    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Marks this screen as id 3, which makes a pending HomeFragment reload do nothing.
        FragmentHelper.SetCurrentFragment(3);

        // Starts loading when the view is created so the ad can be ready by the first payout tap.
        // If it has not loaded, the tap just opens the dialog.
        interstitialAd = new InterstitialAd(getContext(), Consts.FACEBOOKSCRATCH);
        interstitialAd.loadAd();

        final int userCoins = UserService.GetUser().Diamonds;

        View root = inflater.inflate(R.layout.fragment_notifications, container, false);
        TextView coinsText = root.findViewById(R.id.Label_Coins_Edit);
        TextView moneyText = root.findViewById(R.id.Label_Money_Edit);

        coinsText.setText(Integer.toString(userCoins));
        // Coins divided by 100000; for example, 250000 coins shows 2.50. The format uses the
        // default locale, so the decimal separator may differ.
        moneyText.setText(String.format("%.2f", (userCoins / 1000d / 100d)));

        root.findViewById(R.id.Payout_Amazon_Button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (interstitialAd.isAdLoaded())
                    interstitialAd.show();

                Dialogs.ShowComingSoonDialog(getActivity());
            }
        });

        root.findViewById(R.id.Payout_Paytm_Button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (interstitialAd.isAdLoaded())
                    interstitialAd.show();
                Dialogs.ShowComingSoonDialog(getActivity());
            }
        });

        ((MainActivity) getActivity()).RefreshToolBar();


        return root;
    }


    /**
     * Same banner and AdColony fallback as on the home screen, but aimed at
     * banner_containerGetCoins2.
     */
    private void LoadBanner() {
        adView = new com.facebook.ads.AdView(getActivity(), Consts.FACEBOOKBANNER, AdSize.BANNER_HEIGHT_50);

        AdView.AdViewLoadConfig loadConfig = adView
                .buildLoadAdConfig()
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded(Ad ad) {
                        // Facebook ad loaded
                    }

                    @Override
                    public void onError(Ad ad, com.facebook.ads.AdError adError) {
                        // Ad loading failed, fall back to an AdColony banner
                        AdColony.requestAdView("YOUR_ADCOLONY_BANNER_ZONE_ID", new AdColonyAdViewListener() {
                            @Override
                            public void onRequestFilled(AdColonyAdView ad) {
                                try {
                                    LinearLayout layout = getActivity().findViewById(R.id.banner_containerGetCoins2);
                                    if (layout != null) {
                                        layout.addView(ad);
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }

                            @Override
                            public void onRequestNotFilled(AdColonyZone zone) {
                                super.onRequestNotFilled(zone);
                            }
                        }, AdColonyAdSize.BANNER);
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                        // Ad clicked
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                    }
                })
                .build();


        LinearLayout layout = getActivity().findViewById(R.id.banner_containerGetCoins2);
        layout.addView(adView);

        // Request an ad
        adView.loadAd(loadConfig);

    }

    @Override
    public void onResume() {
        // On first display this runs after onViewCreated has already started the count-up, so it
        // starts twice. Later resumes restart it with the current Diamonds.
        StartCountUpAnimation();
        super.onResume();
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        LoadBanner();
        StartCountUpAnimation();
        v.findViewById(R.id.Payout_PayPal_Button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (interstitialAd.isAdLoaded())
                    interstitialAd.show();

                SharedPreferences sharedPref = getActivity().getSharedPreferences(
                        Consts.PREFERENCES, Context.MODE_PRIVATE);
                // An empty string means no PayPal address has been saved yet.
                String result = sharedPref.getString(Consts.PAYPALMAIL, "");

                if (result.equals(""))
                    Dialogs.ShowEnterPaypalMailDialog(getActivity());
                else
                    Dialogs.ShowWithdrawPaypalDialog(getActivity());
            }
        });


        super.onViewCreated(v, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // Both ads belong to this view, created in onCreateView and LoadBanner, so they are
        // released together with it.
        interstitialAd.destroy();
        adView.destroy();
        super.onDestroyView();
    }

    /**
     * Counts from 0 to the balance over one second. The second animator counts from 0 to
     * coins/1000 using integer division; for example, 2500 coins gives 2.
     */
    private void StartCountUpAnimation()
    {
        int userCoins = UserService.GetUser().Diamonds;
        ValueAnimator animator = new ValueAnimator();
        animator.setObjectValues(0, userCoins);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
            }
        });
        animator.setEvaluator(new TypeEvaluator<Integer>() {
            public Integer evaluate(float fraction, Integer startValue, Integer endValue) {
                // Linear interpolation rounded to an int: from 0 to 500 at fraction 0.5 this
                // yields 250.
                return Math.round((startValue + (endValue - startValue) * fraction));
            }
        });
        animator.setDuration(1000);
        animator.start();

        ValueAnimator animator2 = new ValueAnimator();
        animator2.setObjectValues(0, userCoins / 1000);
        animator2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Double value = Double.valueOf(String.valueOf(animation.getAnimatedValue()));
                // Scales the counted value by 1/100, matching the coins/1000/100 money formula
                // used in onCreateView.
                value = value / 100;


            }
        });
        animator2.setEvaluator(new TypeEvaluator<Integer>() {
            public Integer evaluate(float fraction, Integer startValue, Integer endValue) {
                return Math.round((startValue + (endValue - startValue) * fraction));
            }
        });
        animator2.setDuration(1000);
        animator2.start();
    }
}
