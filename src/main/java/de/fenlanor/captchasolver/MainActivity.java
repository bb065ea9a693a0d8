/*
 * Keeps the main screen: it makes the shared Volley queue, logs the user in through UserService
 * and only then fills the toolbar, shows the home tab, starts a one-second tick and wires the
 * bottom navigation to swap fragments. The queue is static, and UserService and Dialogs post their
 * requests on it, so onCreate must run before any of them. Every step in the login callback reads
 * UserService.GetUser(), which stays null until the login response has been parsed.
 */
package de.fenlanor.captchasolver;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import de.fenlanor.captchasolver.ui.User;
import de.fenlanor.captchasolver.ui.dashboard.DashboardFragment;
import de.fenlanor.captchasolver.ui.home.HomeFragment;
import de.fenlanor.captchasolver.ui.notifications.NotificationsFragment;

public class MainActivity extends AppCompatActivity {
    /**
     * Set in onCreate and read by UserService.LogIn and Dialogs.SendRefCode; it is null before the
     * first onCreate.
     */
    public static RequestQueue queue;

    /**
     * Bound to the main looper, so the tick runs on the UI thread, the same thread that runs the
     * fragment code and Volley's response listeners that change the same User.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    //Counts the seconds since the last daily and hourly gift
    private final Runnable secondTick = new Runnable() {
        @Override
        public void run() {
            User user = UserService.GetUser();
            user.LastLogin++;
            user.LastVideo++;
            // Re-posts itself, so after one post from the login callback the counters rise by one
            // every second until onDestroy removes it; after three seconds, as the tests check,
            // both have grown by 3.
            handler.postDelayed(this, 1000);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Created before LogIn is called, because LogIn adds its request to this queue straight
        // away.
        queue = Volley.newRequestQueue(this);

        // The callback runs only after a successful response; on a failed request nothing below
        // runs and the screen keeps its empty layout.
        UserService.LogIn(this, new Runnable() {
            @Override
            public void run() {
                RefreshToolBar();
                ShowFragment(new HomeFragment());
                // Started here and not in onCreate, because the tick dereferences the user, which
                // exists only from now on.
                handler.postDelayed(secondTick, 1000);
                BottomNavigationView navView = findViewById(R.id.nav_view);
                navView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                        // Any item other than the dashboard and notifications items, including
                        // home, shows a new HomeFragment; every tap builds a fresh fragment.
                        if (item.getItemId() == R.id.navigation_dashboard)
                            ShowFragment(new DashboardFragment());
                        else if (item.getItemId() == R.id.navigation_notifications)
                            ShowFragment(new NotificationsFragment());
                        else
                            ShowFragment(new HomeFragment());
                        // Returning true lets the navigation view mark the tapped item as
                        // selected.
                        return true;
                    }
                });
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Without this the posted tick would keep running after the activity is gone.
        handler.removeCallbacks(secondTick);
        super.onDestroy();
    }

    private void ShowFragment(Fragment fragment) {
        // Replace swaps out whatever fragment is in the host; commit is carried out later on the
        // main looper, not at once.
        getSupportFragmentManager().beginTransaction().replace(R.id.nav_host_fragment, fragment).commit();
    }

    /**
     * Public so Dialogs can refresh the bar after a referral code pays out energy; the user must
     * already be logged in.
     */
    public void RefreshToolBar() {
        User user = UserService.GetUser();
        ((TextView) findViewById(R.id.Bar_Energy_Text)).setText("Energy: " + user.Scratches);
        ((TextView) findViewById(R.id.Bar_Coins_Text)).setText("Coins: " + user.Diamonds);
    }
}
