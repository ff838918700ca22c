/*
 * Offers the three widget types for a record. Only the picture widget gets an image URI, taken
 * from the first entry of the base class's image list.
 */
package com.pridator.countdays;

import android.util.Log;

import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.dialog.SWidgetPickerDlgBase;

public class WidgetPickerDlg extends SWidgetPickerDlgBase {
    private static final String TAG = "WidgetPickerDlg";
    private static final boolean DEBUG = false;

    @Override
    protected void loadWidgetInfoList() {
        // Each provider's ID is its widget index. Only the picture widget receives an image.
        appendWidgetInfo(ItemBarWidgetProvider.ID, R.string.widget_name_item_bar, R.drawable.img_wgt_demo_item_bar, null);
        appendWidgetInfo(ItemBlkWidgetProvider.ID, R.string.widget_name_item_blk, R.drawable.img_wgt_demo_item_blk, null);
        String[] imageUris = getImageUris();
        // Falls back to null when the list is null or empty.
        String imageUri = imageUris != null && imageUris.length > 0 ? imageUris[0] : null;
        appendWidgetInfo(ItemPicWidgetProvider.ID, R.string.widget_name_item_pic, R.drawable.img_wgt_demo_item_pic, imageUri);
    }

    /**
     * Wraps the single image URI, which may be null, in a one-element array that
     * loadWidgetInfoList reads back as element 0.
     */
    public static void showDialog(SActivityBase host, int itemId, String imageUri) {
        showDialog(WidgetPickerDlg.class, host, itemId, new String[] {imageUri});
    }

    private static void log(String msg) {
        if (DEBUG) {
            Log.d(TAG, msg);
        }
    }
}
