/*
 * Base for a share page. The share button starts disabled and is enabled only once the subclass's
 * update reports done, after which updateInfo fills the info line. Sharing lets the subclass hide
 * views, draws the content view into a bitmap and restores the views. It then writes the bitmap as
 * a PNG to the cache and offers it through a FileProvider uri in a chooser.
 */
package com.velsadex.slib.activity;

import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.velsadex.slib.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Share page: shows slib_activity_share, asks the subclass to fill it (update, after the
 * subclass's onCreate) and for the app line (updateInfo). The share button sends a PNG picture of
 * the page through the system share sheet.
 */
public abstract class SShareActivityBase extends SActivityBase {
    private static final String TAG = "SShareActivityBase";
    private static final boolean DEBUG = false;

    public interface UpdateCallback {
        void updateDone();
    }

    public interface UpdateInfoCallback {
        void doUpdate(String appInfo);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.slib_activity_share);
        findViewById(R.id.slib_share_btn_back).setOnClickListener(v -> finish());
        View btnShare = findViewById(R.id.slib_share_btn_share);
        // Stays off until update calls updateDone, so a tap cannot capture a half-filled page.
        btnShare.setEnabled(false);
        btnShare.setOnClickListener(v -> share());
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // If update finishes the activity without calling updateDone, the button stays disabled
        // and updateInfo is never asked.
        update(() -> {
            findViewById(R.id.slib_share_btn_share).setEnabled(true);
            updateInfo(appInfo -> ((TextView) findViewById(R.id.slib_share_tv_info)).setText(appInfo));
        });
    }

    protected abstract void hideBeforeShare();

    protected abstract void showAfterShare();

    /**
     * Fills the page, then calls callback.updateDone(); it may finish instead.
     */
    protected abstract void update(UpdateCallback callback);

    protected abstract void updateInfo(UpdateInfoCallback callback);

    public static void startActivityForResult(SActivityBase host, Intent intent) {
        if (host != null)
            host.startActivityForResult(intent, null);
    }

    private void share() {
        // hideBeforeShare and showAfterShare bracket only the drawing, so hidden views are back
        // before the file is written or any error toast appears.
        hideBeforeShare();
        View content = findViewById(R.id.slib_share_lay_content);
        // A view that has not been laid out has zero size, so the whole window is measured and
        // laid out at screen size to give the content real bounds; Math.max below still keeps the
        // bitmap at least 1x1.
        if (content.getWidth() == 0 || content.getHeight() == 0) {
            View root = content.getRootView();
            int w = getResources().getDisplayMetrics().widthPixels;
            int h = getResources().getDisplayMetrics().heightPixels;
            root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, w, h);
        }
        Bitmap bmp = Bitmap.createBitmap(Math.max(1, content.getWidth()), Math.max(1, content.getHeight()),
                Bitmap.Config.ARGB_8888);
        content.draw(new Canvas(bmp));
        showAfterShare();

        File dir = new File(getCacheDir(), "share");
        File file = new File(dir, "share.png");
        try {
            // A false from mkdirs is turned into an IOException, so folder and write failures end
            // in the same toast.
            if (!dir.isDirectory() && !dir.mkdirs())
                throw new IOException("mkdirs " + dir);
            // The file name is fixed, so each share overwrites the previous picture.
            try (FileOutputStream out = new FileOutputStream(file)) {
                bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        } catch (IOException e) {
            log("share: " + e);
            Toast.makeText(this, R.string.slib_act_share_failed, Toast.LENGTH_SHORT).show();
            return;
        } finally {
            // Recycled on success and on failure alike; after this point only the PNG on disk is
            // used.
            bmp.recycle();
        }
        log("saved " + file);

        // The authority must match a FileProvider declared with a path covering the cache share
        // folder; otherwise getUriForFile throws IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("image/png");
        send.putExtra(Intent.EXTRA_STREAM, uri);
        // The uri is also put in ClipData so the read grant flag applies to it for the receiving
        // app.
        send.setClipData(ClipData.newRawUri("", uri));
        send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(send, getString(R.string.slib_act_share)));
    }

    private static void log(String msg) {
        if (DEBUG) {
            Log.d(TAG, msg);
        }
    }
}
