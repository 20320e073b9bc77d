/*
 * Hosts the app's single navigation screen: it pads the main area and the bottom bar container for
 * edge-to-edge system bars, wires the bottom bar to the navigation controller and logs each
 * destination change as a screen view. Drawer items are logged, then passed to runAction, which
 * reads the shared cachedInfo field filled by preloadAppInfo at startup or fetched again on
 * demand, and handleActionWithData turns the action into a dialog, link, email or share intent. At
 * start it also asks the server for an update config and prompts when the server names a newer
 * version code. Back presses close an open drawer before default handling.
 */
package com.beltalor.sportzo;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.GravityCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.navigation.NavController;
import androidx.navigation.NavDestination;
import androidx.navigation.fragment.NavHostFragment;
import androidx.navigation.ui.NavigationUI;

import com.beltalor.sportzo.analytics.AnalyticsTracker;
import com.beltalor.sportzo.data.local.UpdateHelper;
import com.beltalor.sportzo.data.model.AppInfoResponse;
import com.beltalor.sportzo.data.model.UpdateConfig;
import com.beltalor.sportzo.data.remote.ApiClient;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainActivity extends AppCompatActivity {

    /**
     * Set only after the nav host is found in onCreate; it stays null if onCreate returns early.
     */
    private NavController navController;
    /**
     * May be null if the layout has no view with this id, so every use checks for null first.
     */
    private DrawerLayout drawer;
    /**
     * Fetched in onCreate before the destination and drawer listeners that use it are registered.
     */
    private AnalyticsTracker analyticsTracker;

    // ✅ Drawer데이터 캐시(처음 한 번만 조금 로딩되면 즉시 반응)
    private AppInfoResponse cachedInfo = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Content now draws behind the status and navigation bars, which is why the two insets
        // listeners below add the bar sizes back as padding.
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_main);

        // Analytics initialization
        analyticsTracker = AnalyticsTracker.getInstance(this);

        // Drawer
        drawer = findViewById(R.id.drawer);

        // =========================
        //  ✅ EdgeToEdge: padding 적용
        // =========================
        // main: 좌/우/상 적용
        View main = findViewById(R.id.main);
        // 컨테이너: 좌/우/bottom 적용(top은 BottomNav가 차지)
        View bottomContainer = findViewById(R.id.bottom_nav_container);

        // 원본 padding 저장
        final int mainPadLeft = main.getPaddingLeft();
        // Base padding is captured once, so each insets pass adds bar sizes to these values rather
        // than to padding an earlier pass already enlarged. Example: base left 16 with a 24px bar
        // gives 40 on every pass, not 40 then 64.
        final int mainPadTop = main.getPaddingTop();
        final int mainPadRight = main.getPaddingRight();
        final int mainPadBottom = main.getPaddingBottom();

        final int bottomPadLeft = bottomContainer.getPaddingLeft();
        final int bottomPadTop = bottomContainer.getPaddingTop();
        final int bottomPadRight = bottomContainer.getPaddingRight();
        final int bottomPadBottom = bottomContainer.getPaddingBottom();

        // main padding 적용 (status/nav bottom은 안 넣음)
        ViewCompat.setOnApplyWindowInsetsListener(main, (v, insets) -> {
            // Example: a 24px status bar with base top 0 gives top padding 24; bottom keeps its
            // base value because the bottom bar container takes the navigation bar.
            Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(
                    mainPadLeft + bars.left,
                    mainPadTop + bars.top,
                    mainPadRight + bars.right,
                    mainPadBottom
            );
            // The insets are returned as given, not consumed.
            return insets;
        });

        // 하단 바 컨테이너 padding 적용 (좌/우/bottom 포함 + top은 원래값 유지)
        ViewCompat.setOnApplyWindowInsetsListener(bottomContainer, (v, insets) -> {
            Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            // Example: a 48px navigation bar with base bottom 8 gives bottom padding 56, lifting
            // the bar's content above the system bar.
            v.setPadding(
                    bottomPadLeft + bars.left,
                    bottomPadTop, // top은 원래값 그대로 둔다
                    bottomPadRight + bars.right,
                    bottomPadBottom + bars.bottom
            );
            return insets;
        });

        // Bottom navigation
        BottomNavigationView bottom = findViewById(R.id.bottom_nav);

        // Without the nav host a toast is shown and the early return skips the bottom bar wiring,
        // drawer listener, back callback, app info preload and update check.
        NavHostFragment navHost = (NavHostFragment) getSupportFragmentManager().findFragmentById(R.id.nav_host);
        if (navHost == null) {
            Toast.makeText(this, "NavHost not found", Toast.LENGTH_SHORT).show();
            return;
        }
        navController = navHost.getNavController();

        // Bottom bar taps navigate through navController, and the bar's selection follows
        // navigation changes.
        NavigationUI.setupWithNavController(bottom, navController);
        navController.addOnDestinationChangedListener((controller, destination, arguments) -> {
            // One screen view is logged per destination change, named by resolveScreenName and
            // tagged "NavDestination".
            analyticsTracker.logScreen(resolveScreenName(destination), "NavDestination");
        });

        // Drawer menu
        NavigationView navView = findViewById(R.id.nav_view);
        if (navView != null) {
            // Returning true marks the item handled; handleDrawerItem unchecks it itself.
            navView.setNavigationItemSelectedListener(item -> {
                handleDrawerItem(item);
                return true;
            });
        }

        // Tied to this activity's lifecycle, so the dispatcher uses the callback only while the
        // activity is at least started.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // Close drawer first.
                if (drawer != null && drawer.isDrawerOpen(GravityCompat.START)) {
                    // Closing the drawer uses up this back press, so no navigation happens.
                    drawer.closeDrawer(GravityCompat.START);
                    return;
                }

                // Keep default back behavior outside drawer.
                setEnabled(false);
                // Disabled before calling super so the dispatcher does not route this same back
                // press into this callback again. Enabled again afterwards, so later back presses
                // still close an open drawer first.
                MainActivity.super.onBackPressed();
                setEnabled(true);
            }
        });

        // ✅ 앱 켤 때 appinfo를 한 번 가져와서 캐시에 보관 → Drawer는 즉시 반응
        preloadAppInfo();
        // Both requests run asynchronously and independently; neither waits for the other.
        checkForUpdate();
    }

    /**
     * Shows the update prompt when the server's active config names a newer version code than
     * this app's. Failures are ignored, like the app info preload.
     */
    private void checkForUpdate() {
        // On Android, Retrofit delivers enqueue callbacks on the main thread, which lets the
        // dialog be shown directly from onResponse.
        ApiClient.api().getUpdateConfig().enqueue(new Callback<UpdateConfig>() {
            @Override
            public void onResponse(Call<UpdateConfig> call, Response<UpdateConfig> res) {
                UpdateConfig cfg = res.body();
                // All guards must pass: HTTP success, a parsed body, ok and active both true, and
                // the activity not finishing, so no dialog is attached to a closing activity.
                if (!res.isSuccessful() || cfg == null || !cfg.ok || !cfg.active || isFinishing()) return;
                try {
                    PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
                    // Example: server code 12 against installed 10 shows the dialog; a server code
                    // of 10 or lower shows nothing.
                    if (cfg.latest_version_code > info.versionCode) {
                        UpdateHelper.showUpdateDialog(MainActivity.this, cfg, info.versionCode, info.versionName);
                    }
                } catch (Exception ignored) {
                    // Without its own package info the app can't compare versions.
                }
            }

            @Override
            public void onFailure(Call<UpdateConfig> call, Throwable t) {
            }
        });
    }

    private void preloadAppInfo() {
        ApiClient.api().getAppInfo().enqueue(new Callback<AppInfoResponse>() {
            @Override
            public void onResponse(Call<AppInfoResponse> call, Response<AppInfoResponse> res) {
                // A failed or not-ok response leaves cachedInfo unchanged, so the first drawer
                // action fetches again.
                if (!res.isSuccessful() || res.body() == null || !res.body().ok) return;
                cachedInfo = res.body();
            }

            @Override
            public void onFailure(Call<AppInfoResponse> call, Throwable t) {
                // 여기서는 조용히 무시 (메인 진입은 계속 가능)
            }
        });
    }

    private void handleDrawerItem(MenuItem item) {
        int id = item.getItemId();

        // 클릭 후 선택표시가 남지 않도록 해제
        item.setChecked(false);

        // 어떤 메뉴든 누르면 일단 닫기
        closeDrawer();

        // ✅ 여기서 "매번 서버 호출"하지 말고 캐시를 우선 사용
        // 캐시가 아직 없으면, "잠깐 로딩 → 가져오면 즉시 다이얼로그" 로 처리
        if (id == R.id.nav_notice) {
            // Each branch logs and then runs the action; the same string is both the analytics tag
            // and the key handleActionWithData switches on.
            analyticsTracker.logDrawerAction("notice");
            runAction("notice");
            return;
        }
        if (id == R.id.nav_join) {
            analyticsTracker.logDrawerAction("join");
            runAction("join");
            return;
        }
        if (id == R.id.nav_copyright) {
            analyticsTracker.logDrawerAction("copyright");
            runAction("copyright");
            return;
        }
        if (id == R.id.nav_share) {
            analyticsTracker.logDrawerAction("share");
            runAction("share");
            return;
        }
        if (id == R.id.nav_email) {
            analyticsTracker.logDrawerAction("email");
            runAction("email");
            return;
        }
        if (id == R.id.nav_update) {
            analyticsTracker.logDrawerAction("update");
            runAction("update");
            return;
        }
        // Exit needs no server data, so it finishes the activity without going through runAction.
        if (id == R.id.nav_exit) {
            analyticsTracker.logDrawerAction("exit");
            finish();
        }
    }

    private String resolveScreenName(NavDestination destination) {
        // The name falls back from a non-empty label to the destination id's resource entry name,
        // and to "unknown_screen" when that lookup throws, as it does for an id with no resource.
        CharSequence label = destination.getLabel();
        if (label != null && label.length() > 0) {
            return label.toString();
        }
        try {
            return getResources().getResourceEntryName(destination.getId());
        } catch (Exception e) {
            return "unknown_screen";
        }
    }

    private void runAction(String action) {
        // 이미 캐시 있으면 즉시 처리
        if (cachedInfo != null && cachedInfo.ok) {
            handleActionWithData(action, cachedInfo);
            return;
        }

        // 캐시가 없으면(초기 로딩 실패 등) 다시 요청
        Toast.makeText(this, "Loading...", Toast.LENGTH_SHORT).show();

        // Each tap while the cache is empty starts its own request; the first success fills the
        // cache so later taps run at once.
        ApiClient.api().getAppInfo().enqueue(new Callback<AppInfoResponse>() {
            @Override
            public void onResponse(Call<AppInfoResponse> call, Response<AppInfoResponse> res) {
                if (!res.isSuccessful() || res.body() == null || !res.body().ok) {
                    Toast.makeText(MainActivity.this, "Load failed", Toast.LENGTH_SHORT).show();
                    return;
                }
                cachedInfo = res.body();
                // The callback captured action, so the tapped action runs once the data arrives.
                handleActionWithData(action, cachedInfo);
            }

            @Override
            public void onFailure(Call<AppInfoResponse> call, Throwable t) {
                Toast.makeText(MainActivity.this, "Network error", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void handleActionWithData(String action, AppInfoResponse d) {
        // An action with no case here does nothing.
        switch (action) {
            case "notice":
                showTextDialog("Notice", d.notice);
                break;

            case "copyright":
                showTextDialog("Copyright", d.copyright);
                break;

            case "join":
                openUrl(d.join);
                break;

            case "update":
                openUrl(d.update);
                break;

            case "email":
                openEmail(d.email);
                break;

            case "share":
                String shareMsg = safe(d.share);
                // A null, empty or whitespace-only share text becomes "Check this app!".
                if (shareMsg.isEmpty()) shareMsg = "Check this app!";
                shareText(shareMsg);
                break;
        }
    }

    // =========================
    //  Actions
    // =========================
    private void showTextDialog(String title, String body) {
        // safe turns a null title or body into an empty string before they reach the dialog.
        new AlertDialog.Builder(this)
                .setTitle(safe(title))
                .setMessage(safe(body))
                .setPositiveButton("OK", (d, w) -> d.dismiss())
                .show();
    }

    private void openUrl(String url) {
        String u = safe(url);
        if (u.isEmpty()) {
            Toast.makeText(this, "Link not set", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!u.startsWith("http://") && !u.startsWith("https://")) {
            u = "https://" + u;
        }
        try {
            // Any exception, including no app able to open the link, ends in the toast.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(u)));
        } catch (Exception e) {
            Toast.makeText(this, "Cannot open link", Toast.LENGTH_SHORT).show();
        }
    }

    private void openEmail(String email) {
        String e = safe(email);
        if (e.isEmpty()) {
            Toast.makeText(this, "Email not set", Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            Intent i = new Intent(Intent.ACTION_SENDTO);
            // ACTION_SENDTO with a mailto URI limits the handlers to email apps, and the trimmed
            // address becomes the recipient.
            i.setData(Uri.parse("mailto:" + e));
            startActivity(i);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(this, "No email app found", Toast.LENGTH_SHORT).show();
        }
    }

    private void shareText(String text) {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, safe(text));
        // The chooser shows the system share sheet each time instead of sending straight to a
        // default app.
        startActivity(Intent.createChooser(sendIntent, "Share"));
    }

    private String safe(String s) {
        // Trimming as well as replacing null makes whitespace-only values count as empty in the
        // isEmpty checks.
        return (s == null) ? "" : s.trim();
    }

    // =========================
    //  Drawer helpers
    // =========================
    public void openDrawer() {
        // Gravity.START is the same side as GravityCompat.START used in the back callback.
        if (drawer != null) drawer.openDrawer(Gravity.START);
    }

    public void closeDrawer() {
        if (drawer != null) drawer.closeDrawer(Gravity.START);
    }

    @Override
    public boolean onSupportNavigateUp() {
        NavHostFragment navHost = (NavHostFragment) getSupportFragmentManager().findFragmentById(R.id.nav_host);
        if (navHost == null) return super.onSupportNavigateUp();
        // navigateUp returns false when there is nothing to go up to, and then the superclass
        // handles the up press.
        return navHost.getNavController().navigateUp() || super.onSupportNavigateUp();
    }
}
