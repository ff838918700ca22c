/*
 * Runs the settings screen: it wires rows to dialogs and library screens, and each switch to a
 * setting in Configs or SNotification. Each switch listener stores the negation of the switch's
 * previous side and then refreshes the dependent rows, widgets or service. Changes that affect the
 * account parameters go through uploadParams, which debounces Params.current().upload() by one
 * second on a fresh SHandler. onResume registers a receiver for ACTION_UPDATE_SETTINGS and
 * rebuilds every row through update(), and a broadcast of that action repeats the rebuild.
 * onDestroy drops any pending upload and unregisters the receiver.
 */
package com.pridator.countdays;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.velsadex.slib.account.SLogin;
import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.activity.SAuthorsWorksActivity;
import com.velsadex.slib.activity.STermsOfUseActivity;
import com.velsadex.slib.android.SNotification;
import com.velsadex.slib.android.SWidgets;
import com.velsadex.slib.business.SAdController;
import com.velsadex.slib.core.SHandler;
import com.velsadex.slib.dialog.SDonateDlg;
import com.velsadex.slib.info.SAppInfo;
import com.velsadex.slib.platform.SBackupRestoreTask;
import com.velsadex.slib.platform.SFaq;
import com.velsadex.slib.utils.SNet;
import com.velsadex.slib.widget.SImageSwitcher;
import com.velsadex.slib.widget.SPwdProtSwitcher;
import com.velsadex.slib.widget.SRedDotTextView;
import com.velsadex.slib.widget.STextView;

import java.lang.ref.WeakReference;

public class SettingsActivity extends SActivityBase {
    private static final boolean DEBUG = false;
    private static final String TAG = "SettingsActivity";
    /**
     * Broadcast action that makes a live settings screen re-read its state. The receiver is
     * registered as not exported, so broadcasts from other apps do not reach it.
     */
    public static final String ACTION_UPDATE_SETTINGS = "com.pridator.countdays.action.ACTION_UPDATE_SETTINGS";

    /**
     * Non-null only while a debounced upload is pending; both the runnable and onDestroy reset it
     * to null.
     */
    private SHandler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        passwordProtectLayResId = R.id.lay_set_password_protect;
        setContentView(R.layout.activity_settings, R.id.settings_main_view);

        // Parameter strings delivered to the login callback take the same path as
        // onAccParamsUpdated, into Params.current().onUpdated.
        SLogin.init(this, ps -> Params.current().onUpdated(SettingsActivity.this, ps));

        findViewById(R.id.sib_set_back).setOnClickListener(v -> finish());

        // Gives the shared backup/restore task this app's data controller. The task's lifecycle is
        // also bound to this activity through onCreate, onBackPressed and onDestroy below.
        SBackupRestoreTask.major().setDc(DataController.major(this));
        // Red dot types: backup, FAQ, authors' works
        rdm.register(196608, R.id.rdtv_set_backup);
        rdm.register(65536, R.id.rdtv_set_faq);
        rdm.register(131072, R.id.rdtv_set_authors_works);

        ((SRedDotTextView)findViewById(R.id.rdtv_set_backup)).setText(
                getString(R.string.slib_backup_and_restore), 15, R.color.colorMajorText);
        ((SRedDotTextView)findViewById(R.id.rdtv_set_faq)).setText(
                getString(R.string.slib_faq), 15, R.color.colorMajorText);
        ((SRedDotTextView)findViewById(R.id.rdtv_set_authors_works)).setText(
                getString(R.string.slib_authors_works), 15, R.color.colorMajorText);

        findViewById(R.id.sib_set_back).setOnClickListener(v -> finish());

        findViewById(R.id.lay_set_backup).setOnClickListener(v -> openBackupDialog());
        findViewById(R.id.lay_set_sort_mode).setOnClickListener(v -> openSortTypeDialog());
        findViewById(R.id.lay_set_types).setOnClickListener(v -> openRtManageDialog());
        findViewById(R.id.lay_set_widget).setOnClickListener(v -> putDesktopWidget());
        findViewById(R.id.iv_set_widget_q).setOnClickListener(v -> desktopWidgetQuestion());
        findViewById(R.id.lay_set_share).setOnClickListener(v -> share());
        findViewById(R.id.lay_set_score).setOnClickListener(v -> score());
        findViewById(R.id.lay_set_authors_works).setOnClickListener(v -> openAuthorsWorksActivity());
        findViewById(R.id.lay_set_terms_of_use).setOnClickListener(v -> openTermsOfUseActivity());
        findViewById(R.id.lay_set_faq).setOnClickListener(v -> SFaq.startActivity(SettingsActivity.this));

        ((SPwdProtSwitcher)findViewById(R.id.pps_set_password_protection)).setHost(this, () -> {
            updateProtectWidgets();
            DataController.updateServiceNotification(SettingsActivity.this);
            DataController.updateAllWidgets(SettingsActivity.this);
        });

        ((SImageSwitcher)findViewById(R.id.sis_set_protect_widgets)).setOnSideChangedListener(wasSideB -> {
            // Stores the inverse of wasSideB.
            Configs.setProtectWidgets(!wasSideB);
            // Refreshes the switch and row from Configs, then redraws widgets so that they reflect
            // the new protection setting.
            updateProtectWidgets();
            DataController.updateAllWidgets(SettingsActivity.this);
        });

        ((SImageSwitcher)findViewById(R.id.sis_set_notify)).setOnSideChangedListener((wasSideB) -> {
            // Throughout this screen side B means on. If the switch was on side B, notifications
            // are disabled, and updateNotify then hides the notification-window row.
            SNotification.setEnabled(SettingsActivity.this, !wasSideB);
            updateNotify();
            uploadParams();
        });

        ((SImageSwitcher)findViewById(R.id.sis_set_notification_window)).setOnSideChangedListener((wasSideB) -> {
            // MainService is started after the change, and the new value is also queued for
            // upload.
            Configs.setNotificationWindowOn(!wasSideB);
            uploadParams();
            MainService.start(SettingsActivity.this);
        });

        ((SImageSwitcher)findViewById(R.id.sis_set_from_one)).setOnSideChangedListener((wasSideB) -> {
            // Widgets and the label or icon both depend on the counting base, so both are redrawn.
            Configs.setCountFromOne(!wasSideB);
            DataController.updateAllWidgets(SettingsActivity.this);
            updateCountFromXLab();
            uploadParams();
        });

        // Paired with the onDestroy call in onDestroy().
        SBackupRestoreTask.major().onCreate(this);

        final TextView tvVer = findViewById(R.id.tv_set_ver);
        tvVer.setText(SAppInfo.getVer(this));

        setupIcp();
    }

    @Override
    protected void onResume() {
        registerBasicReceiver();
        super.onResume();
        SLogin.onResume(this);
        // The ad controller is given the privacy row and its divider by ID so that it can manage
        // them itself.
        SAdController.getInstance().privacySettingsUpdate(this, R.id.lay_set_privacy_settings, R.id.v_set_privacy_settings_line);
        setupThankCoffee();
        updateAuthorsWorks();
        // Rebuilding on every resume picks up changes made on other screens while this one was in
        // the background.
        update();
    }

    @Override
    protected void onDestroy() {
        SBackupRestoreTask.major().onDestroy(this);
        unregisterBasicReceiver();
        // An upload still waiting out its one-second delay is cancelled here, so a change made
        // less than a second before the screen closes is not uploaded from this screen.
        if (mHandler != null) {
            mHandler.removeCallbacks(mRunnableUploadParams);
            mHandler = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The password switcher and then the backup task get the first chance to consume Back;
        // only if both decline does the default handling run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            final SPwdProtSwitcher pwdProtSwitcher = findViewById(R.id.pps_set_password_protection);
            if (pwdProtSwitcher != null && pwdProtSwitcher.onBackPressed())
                return true;
            if (SBackupRestoreTask.major().onBackPressed())
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onAccParamsUpdated(String ps) {
        log("onAccParamsUpdated " + (ps == null ? "NULL" : ps));
        Params.current().onUpdated(SettingsActivity.this, ps);
    }

    /**
     * When SAppInfo.getAppIcp returns an empty string, the row and its divider are removed from
     * layout. Otherwise the text is underlined and a tap opens a web page in the browser.
     */
    private void setupIcp() {
        final View layIcp = findViewById(R.id.lay_set_icp);
        final View viewIcp = findViewById(R.id.lay_set_icp_line);
        final String icp = SAppInfo.getAppIcp(this);
        if (icp.isEmpty()) {
            layIcp.setVisibility(View.GONE);
            viewIcp.setVisibility(View.GONE);
        } else {
            layIcp.setVisibility(View.VISIBLE);
            viewIcp.setVisibility(View.VISIBLE);
            final TextView tv = findViewById(R.id.tv_set_icp);
            tv.setText(icp);
            STextView.setUnderline(tv, true);
            layIcp.setOnClickListener((v) -> SNet.openBrowser(SettingsActivity.this, "https://beian.miit.gov.cn"));
        }
    }

    /**
     * Rebuilds every settings row from stored state. It is called on resume, after a sort-mode
     * change and on an ACTION_UPDATE_SETTINGS broadcast.
     */
    private void update() {
        ((TextView)findViewById(R.id.tv_set_sort_mode_cont)).setText(SortType.getName(this, Configs.getSortMethod()));
        updateCountFromXLab();
        updateNotify();

        SImageSwitcher sisFromOne = findViewById(R.id.sis_set_from_one);
        if (Configs.isCountFromOne()) sisFromOne.setToSideB();
        else sisFromOne.setToSideA();

        SPwdProtSwitcher ppsPwdProt = findViewById(R.id.pps_set_password_protection);
        ppsPwdProt.update();
        updateProtectWidgets();
    }

    private void updateProtectWidgets() {
        final View lay = findViewById(R.id.lay_set_protect_widgets);
        final View layLine = findViewById(R.id.lay_set_protect_widgets_line);

        // The protect-widgets option only makes sense once a password is in use, so its row and
        // divider are hidden otherwise.
        if (Configs.needPasswordProtection()) {
            lay.setVisibility(View.VISIBLE);
            layLine.setVisibility(View.VISIBLE);
        } else {
            lay.setVisibility(View.GONE);
            layLine.setVisibility(View.GONE);
        }

        final SImageSwitcher sis = findViewById(R.id.sis_set_protect_widgets);
        if (Configs.needProtectWidgets()) sis.setToSideB();
        else sis.setToSideA();
    }

    /**
     * Every "X" in the template string is replaced with the base, so a template reading "from X"
     * becomes "from 1" when counting from one. The icon is switched to match.
     */
    private void updateCountFromXLab() {
        ImageView iv = findViewById(R.id.iv_set_from_one);
        TextView tv = findViewById(R.id.tv_set_from_one);
        String sx, s;

        if (Configs.isCountFromOne()) {
            sx = "1";
            s = getString(R.string.count_from_x);
            s = s.replace("X", sx);
            iv.setImageResource(R.drawable.img_set_from_one);
        } else {
            sx = "0";
            s = getString(R.string.count_from_x);
            s = s.replace("X", sx);
            iv.setImageResource(R.drawable.img_set_from_zero);
        }

        tv.setText(s);
    }

    private void updateNotify() {
        SImageSwitcher sis = findViewById(R.id.sis_set_notify);
        if (SNotification.isEnabled(this)) sis.setToSideB();
        else sis.setToSideA();

        final View lay = findViewById(R.id.lay_set_notification_window);
        final View layLine = findViewById(R.id.lay_set_notification_window_line);
        // The notification-window row appears only when notifications are enabled and MainService
        // is available. In every other case the row and its divider are removed from layout.
        if (SNotification.isEnabled(this) && !MainService.notAvailable()) {
            lay.setVisibility(View.VISIBLE);
            layLine.setVisibility(View.VISIBLE);
        } else {
            lay.setVisibility(View.GONE);
            layLine.setVisibility(View.GONE);
        }

        sis = findViewById(R.id.sis_set_notification_window);
        if (Configs.isNotificationWindowOn()) sis.setToSideB();
        else sis.setToSideA();
    }

    /**
     * Debounces uploads. For example, toggles at 0 s and 0.5 s cancel the first post, and a single
     * upload runs at about 1.5 s. Each call replaces the handler with a new SHandler.
     */
    private void uploadParams() {
        if (mHandler != null) {
            mHandler.removeCallbacks(mRunnableUploadParams);
            mHandler = null;
        }
        mHandler = new SHandler();
        mHandler.postDelayed(mRunnableUploadParams, 1000);
    }

    private final Runnable mRunnableUploadParams = new Runnable() {
        @Override
        public void run() {
            // Clearing the field first means later calls and onDestroy treat nothing as pending.
            mHandler = null;
            Params.current().upload();
        }
    };

    private void openBackupDialog() {
        SBackupRestoreTask.major().openBackupDialog(this, rdm, false);
    }

    private void openSortTypeDialog() {
        // The new sort method is stored, queued for upload and then shown through update().
        SortTypeDialog.showDialog(SettingsActivity.this, Configs.getSortMethod(), (type) -> {
            Configs.setSortMethod(type);
            uploadParams();
            update();
        });
    }

    private void openRtManageDialog() {
        RtManageDialog.showDialog(this);
    }

    private void putDesktopWidget() {
        SWidgets.putOnDesktop(this);
    }

    private void desktopWidgetQuestion() {
        SWidgets.showOnDesktopFaq(this);
    }

    private void share() {
        DataController.share(this);
    }

    private void updateAuthorsWorks() {
        final View lay = findViewById(R.id.lay_set_authors_works);
        final View layLine = findViewById(R.id.lay_set_authors_works_line);
        final SAdController adCtrl = SAdController.getInstance();
        // When ad control is forbidden, the authors' works row and its divider are removed from
        // layout.
        if (adCtrl.adCtrlForbidden()) {
            lay.setVisibility(View.GONE);
            layLine.setVisibility(View.GONE);
        } else {
            lay.setVisibility(View.VISIBLE);
            layLine.setVisibility(View.VISIBLE);
        }
    }

    private void setupThankCoffee() {
        final View layThanks = findViewById(R.id.lay_set_thanks);
        final View layThanksLine = findViewById(R.id.lay_set_thanks_line);

        // The listener is attached even when the row is hidden; a view set to GONE cannot be
        // tapped, so the listener only fires while donations are available.
        if (SDonateDlg.available()) {
            layThanks.setVisibility(View.VISIBLE);
            layThanksLine.setVisibility(View.VISIBLE);
        } else {
            layThanks.setVisibility(View.GONE);
            layThanksLine.setVisibility(View.GONE);
        }
        layThanks.setOnClickListener(v -> thanksCoffee());
    }

    private void thanksCoffee() {
        // The donation result is ignored.
        SDonateDlg.showDialog(this, success -> {});
    }

    private void score() {
        SNet.visitMarketDetail(this);
        // The scored flag is set as soon as the market page is opened, whether or not a rating is
        // left.
        Configs.setAlreadyScored(true);
    }

    private void openAuthorsWorksActivity() {
        SAuthorsWorksActivity.startActivity(this);
    }

    private void openTermsOfUseActivity() {
        startActivity(new Intent(SettingsActivity.this, STermsOfUseActivity.class));
    }

    private BasicReceiver mBasicReceiver;
    /**
     * Holds the activity through a WeakReference so that the registered receiver does not keep the
     * activity reachable.
     */
    public static class BasicReceiver extends BroadcastReceiver {
        private final WeakReference<SettingsActivity> mHostRef;
        public BasicReceiver(SettingsActivity host) {
            mHostRef = new WeakReference<>(host);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || intent.getAction() == null)
                return;

            final SettingsActivity host = mHostRef.get();

            // Only ACTION_UPDATE_SETTINGS is acted on; any other action is ignored.
            if (intent.getAction().equals(ACTION_UPDATE_SETTINGS))
                host.update();
        }
    }
    private void registerBasicReceiver() {
        // The receiver instance is reused once created.
        if (mBasicReceiver == null) {
            mBasicReceiver = new BasicReceiver(this);
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_UPDATE_SETTINGS);
        ContextCompat.registerReceiver(this, mBasicReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }
    /**
     * Resets the field after unregistering, so a later call does nothing until the receiver is
     * registered again.
     */
    private void unregisterBasicReceiver() {
        if (mBasicReceiver != null) {
            unregisterReceiver(mBasicReceiver);
            mBasicReceiver = null;
        }
    }

    private static void log(String msg) {
    }
}
