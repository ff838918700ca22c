/*
 * Lists the widget kinds for one record and puts the tapped kind on the launcher through
 * SWidgets.putOnDesktop, with its widget index and the record id. The subclass declares the kinds
 * by calling appendWidgetInfo from loadWidgetInfoList, which setupViews calls. Each kind becomes
 * an inflated row with its name, demo drawable and an optional background image. showDialog sets
 * the record id and image URIs before the views are built, and the subclass reads the URIs back
 * through getImageUris.
 */
package com.velsadex.slib.dialog;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velsadex.slib.R;
import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.android.SWidgets;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the widget kinds (name and preview) for one record; picking one asks the launcher to add
 * that widget bound to the record.
 */
public abstract class SWidgetPickerDlgBase extends SDialogBase {
    private static final String TAG = "SWidgetPickerDlgBase";
    private static final boolean DEBUG = false;

    private int mItemId;
    private String[] mImageUris;
    /**
     * Each entry is {widget index, name string id, demo drawable id, image URI or null};
     * setupViews reads these back by position and casts them.
     */
    private final List<Object[]> mInfos = new ArrayList<>();

    /** Calls appendWidgetInfo for each widget kind offered. */
    protected abstract void loadWidgetInfoList();

    /** imageUri, when set, is shown behind the preview. */
    protected void appendWidgetInfo(int widgetIndex, int nameStrResId, int demoDrawableResId, String imageUri) {
        mInfos.add(new Object[]{widgetIndex, nameStrResId, demoDrawableResId, imageUri});
    }

    protected String[] getImageUris() {
        return mImageUris;
    }

    @Override
    protected int layoutResId() {
        return R.layout.slib_dialog_widget_picker;
    }

    @Override
    protected void setupViews(Dialog dialog) {
        // Cleared first so that a rebuilt dialog does not list each kind twice.
        mInfos.clear();
        loadWidgetInfoList();
        ViewGroup list = dialog.findViewById(R.id.wpd_lay_list);
        LayoutInflater inflater = LayoutInflater.from(dialog.getContext());
        for (Object[] info : mInfos) {
            View v = inflater.inflate(R.layout.slib_item_widget_picker, list, false);
            ((TextView) v.findViewById(R.id.wpi_tv_name)).setText((Integer) info[1]);
            ((ImageView) v.findViewById(R.id.wpi_iv_demo)).setImageResource((Integer) info[2]);
            Bitmap bg = loadImage(dialog, (String) info[3]);
            if (bg != null) {
                ImageView ivBg = v.findViewById(R.id.wpi_iv_bg);
                ivBg.setImageBitmap(bg);
                ivBg.setVisibility(View.VISIBLE);
            }
            v.setOnClickListener(view -> {
                log("pick " + info[0] + " for " + mItemId);
                SWidgets.putOnDesktop(getActivity(), (Integer) info[0], mItemId);
                dismiss();
            });
            list.addView(v);
        }
        dialog.findViewById(R.id.wpd_btn_cancel).setOnClickListener(v -> dismiss());
    }

    /** A preview-sized bitmap of the image, or null. */
    private static Bitmap loadImage(Dialog dialog, String uri) {
        if (uri == null || uri.isEmpty()) {
            return null;
        }
        // Text containing a colon is parsed as a URI; anything else is taken as a plain file path.
        Uri u = uri.contains(":") ? Uri.parse(uri) : Uri.fromFile(new java.io.File(uri));
        BitmapFactory.Options opts = new BitmapFactory.Options();
        try {
            // Pass 0 reads only the size. Pass 1 decodes with a sample size of the longer side
            // divided by 400, at least 1. For a 1600x1200 image that is 1600 / 400 = 4; below 800
            // pixels it stays 1.
            for (int pass = 0; pass < 2; pass++) {
                opts.inJustDecodeBounds = pass == 0;
                try (InputStream in = dialog.getContext().getContentResolver().openInputStream(u)) {
                    Bitmap bm = BitmapFactory.decodeStream(in, null, opts);
                    if (pass == 1) return bm;
                }
                opts.inSampleSize = Math.max(1, Math.max(opts.outWidth, opts.outHeight) / 400);
            }
        } catch (Exception e) {
            log("image: " + e.getMessage());
        }
        return null;
    }

    protected static void showDialog(Class<? extends SWidgetPickerDlgBase> cls, SActivityBase host, int itemId, String[] imageUris) {
        showDialog(host, cls, (SWidgetPickerDlgBase d) -> {
            d.mItemId = itemId;
            d.mImageUris = imageUris;
        });
    }

    private static void log(String msg) {
        if (DEBUG) {
            Log.d(TAG, msg);
        }
    }
}
