/*
 * Sets up the app process on top of the library application base. onCreate hands the ad
 * configuration string to SAdController, runs WidgetConfigures.init, and registers a resource
 * loader that gives the library's notification code its icons and default strings. The overrides
 * supply the ad and pay SDK classes and the name and class of the notification worker. The
 * worker's doWork delegates to DataController.checkForNotification.
 */
package com.pridator.countdays;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.velsadex.slib.ad.business.SAdSdk;
import com.velsadex.slib.ad.business.SPaySdk;
import com.velsadex.slib.business.SAdController;
import com.velsadex.slib.business.SAdSdkBase;
import com.velsadex.slib.business.SPaySdkBase;
import com.velsadex.slib.core.SApplication;
import com.velsadex.slib.core.SNotifyController;

public class Application extends SApplication {
    private static final String TAG = "Application";
    private static final boolean DEBUG = false;

    private static final int APP_ID = 30003;

    @Override
    public void onCreate() {
        // The base onCreate runs before any controller here is configured.
        super.onCreate();

        SAdController.getInstance().setConfigString(AdConfigString.configString());
        WidgetConfigures.init();

        SNotifyController.setResLoader(new SNotifyController.ResLoader() {

            @Override
            public int getSmallIconId() {
                return R.drawable.ic_notification;
            }

            @Override
            public int getLargeIconId() {
                return R.mipmap.ic_launcher_round;
            }

            @Override
            public int getDefaultTitleStrId() {
                return R.string.app_name;
            }

            @Override
            public int getDefaultContentStrId(String channelId) {
                // Maps a notification channel id to its default body text. For example, channel
                // "a" gets notify_content_arch, and any unlisted id, including an empty one, falls
                // back to notify_content.
                switch (channelId) {
                    case "0":
                        return R.string.notify_content0;
                    case "1":
                        return R.string.notify_content1;
                    case "a":
                        return R.string.notify_content_arch;
                    default:
                        return R.string.notify_content;
                }
            }
        });
    }

    @Override
    public Class<? extends SAdSdkBase> adSdkClass() {
        return SAdSdk.class;
    }

    @Override
    public Class<? extends SPaySdkBase> paySdkClass() {
        return SPaySdk.class;
    }

    @Override
    public String notifyWorkName() {
        // Appending APP_ID gives the work name "notifyWork30003".
        return "notifyWork" + APP_ID;
    }

    @Override
    public Class<? extends Worker> notifyWorkerClass() {
        return NotifyWorker.class;
    }

    private static void log(String msg) {}

    /*
        Others
    */
    public static final class NotifyWorker extends Worker {
        public NotifyWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
            super(context, workerParams);
        }

        @NonNull
        @Override
        public Result doWork() {
            // Reports success once the check returns, so WorkManager does not schedule a retry for
            // this run.
            DataController.checkForNotification(getApplicationContext());
            return Result.success();
        }
    }
}
