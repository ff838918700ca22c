/*
 * Screen for choosing a background image. It receives the current image index and uri through
 * intent extras and lists a margin, an optional picked-image item and every built-in background,
 * previewing the choice full size. Tapping a built-in item updates mCurImageId and the preview;
 * tapping the uri item or the picture button opens the image picker, whose result rebuilds or
 * patches the list. OK returns result code 1 with the index and, only for a negative index, the
 * uri. The result set at the end of onCreate is 3, and cancel or back leave it in place.
 */
package com.pridator.countdays;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.activity.SImagePickerActivity;
import com.velsadex.slib.activity.SResultCallback;
import com.velsadex.slib.list.SListView;
import com.velsadex.slib.utils.SScreen;

import java.util.ArrayList;
import java.util.List;

public class BgSelActivity extends SActivityBase {
    private static final String TAG = "BgSelActivity";
    private static final boolean DEBUG = false;

    private static final int ITEM_0_WIDTH_DP = 12;
    private static final int ITEM_UNIT_WIDTH_DP = 94;
    private static final int SCROLL_BACK_DP = 20;

    public static final String EXTRA_RESULT_IMAGE_ID = "EXTRA_RESULT_IMAGE_ID";
    public static final String EXTRA_RESULT_IMAGE_URI = "EXTRA_RESULT_IMAGE_URI";

    private static final String EXTRA_IMAGE_ID = "EXTRA_IMAGE_ID";
    private static final String EXTRA_IMAGE_URI = "EXTRA_IMAGE_URI";

    /**
     * Index of the chosen built-in image, or -1 while a picked uri is in use.
     */
    private int mCurImageId = 0;
    /**
     * Uri of a picked image, empty when there is none.
     */
    private String mCurImageUri = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        passwordProtectLayResId = R.id.lay_bgs_password_protect;
        overrideOpenTransition(R.anim.anim_activity_zoom_enter, R.anim.anim_activity_stay_put);
        setContentView(R.layout.activity_sel_bg, 0);

        parseIntentExtra();

        findViewById(R.id.sib_bgs_cancel).setOnClickListener(v -> finish());
        findViewById(R.id.sib_bgs_ok).setOnClickListener(v -> {
            final Intent data = new Intent();
            data.putExtra(EXTRA_RESULT_IMAGE_ID, mCurImageId);
            // A non-negative index means a built-in image, so the uri is sent empty; for example,
            // id 2 with an old uri still held returns uri "".
            data.putExtra(EXTRA_RESULT_IMAGE_URI, mCurImageId >= 0 ? "" : mCurImageUri);
            setResult(1, data);
            finish();
        });
        findViewById(R.id.sib_bgs_pic).setOnClickListener(v -> openGallery());

        setupList();
        updateBg();

        // Code 3 stays the result unless OK replaces it with 1, so leaving by cancel or back
        // reports 3.
        setResult(3);
    }

    @Override
    public void onResume() {
        super.onResume();
        setupSystemBars(this, R.id.lay_bgs_status_bar, R.id.lay_bgs_navigation_bar);
    }

    @Override
    public void onPause() {
        super.onPause();
        overrideCloseTransition(R.anim.anim_activity_stay_put, R.anim.anim_activity_zoom_exit);
    }

    private void parseIntentExtra() {
        final Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mCurImageId = bundle.getInt(EXTRA_IMAGE_ID, 0);
            mCurImageUri = bundle.getString(EXTRA_IMAGE_URI, "");
        }
    }

    /**
     * Rebuilds the whole list: the margin at 0, the uri item at 1 when a uri exists, then the
     * built-in images. With a uri and mCurImageId 2, offset becomes 2 and selPos becomes 4.
     */
    private void setupList() {
        int selPos;
        final List<SListView.Item> items = new ArrayList<>();
        items.add(0, BgListView.newItem());

        int offset = 1;

        selPos = -1;
        if (mCurImageUri.isEmpty() == false) {
            items.add(offset, BgListView.newItem(mCurImageUri));
            offset++;
        }

        for (int i = 0; i < Record.getBgListSize(); i++) {
            items.add(offset + i, BgListView.newItem(i));
            if (i == mCurImageId) {
                selPos = offset + i;
            }
        }
        // With no built-in match, such as id -1 for a uri, position 1 is selected; that is the uri
        // item when present, or else the first built-in image.
        if (selPos < offset) {
            selPos = 1;
        }

        final BgListView slv = findViewById(R.id.slv_bgs_list);
        slv.setItems(items);
        slv.setSelected(selPos);
        slv.setItemClickCallback((position, item) -> {
            // Position 1 opens the gallery when it holds the uri item. Position 0 is the margin
            // and is ignored.
            if (position > 0) {
                if (position == 1 && mCurImageUri.isEmpty() == false) {
                    openGallery();
                } else {
                    final BgListView.ItemData data = slv.getData(item);
                    if (data != null) {
                        mCurImageId = data.imageId;
                        updateBg();
                    }
                }
            }
        });

        final int targetIdx = selPos;
        // Posted so the scroll runs on a later turn of the UI thread, after setItems and
        // setSelected have been handled.
        slv.post(() -> {
            if (targetIdx <= 1) {
                slv.scrollToPosition(0);
            } else {
                // Skips the margin and the items before the target, less SCROLL_BACK_DP so 20 dp
                // of the preceding item stays visible; for targetIdx 4 that is 3*94+12-20 = 274
                // dp.
                slv.scrollBy(SScreen.dp2Px((targetIdx - 1) * ITEM_UNIT_WIDTH_DP +
                        ITEM_0_WIDTH_DP - SCROLL_BACK_DP), 0);
            }
        });
    }

    /**
     * Used when a uri item already exists: it swaps the data of item 1 in place instead of
     * rebuilding the list, then selects it and scrolls to the start.
     */
    private void selectImgUriItem() {
        final BgListView slv = findViewById(R.id.slv_bgs_list);
        BgListView.ItemData data = new BgListView.ItemData(-1, mCurImageUri);
        slv.setSelected(1);
        slv.updateItemData(1, data);
        slv.scrollToPosition(0);
    }

    private void updateBg() {
        final ImageView iv = findViewById(R.id.iv_bgs_bg);
        Record.showBgImage(iv, mCurImageId, mCurImageUri, false);
    }

    private void openGallery() {
        log("mCurImageUri " + mCurImageUri);
        // The current uri is passed to the picker as a one-element JSON array, and at most one
        // image can be picked.
        SImagePickerActivity.startActivityForResult(this, 1, "[\"" + mCurImageUri + "\"]", (resultCode, data) -> {
            if (resultCode == 1 && data != null) {
                final List<String> uriList = data.getStringArrayListExtra(SImagePickerActivity.EXTRA_RESULT_LIST);
                if (uriList != null) {
                    // The uri is compared before and after picking, and a null or empty pick
                    // counts as no uri.
                    boolean initNoUri = mCurImageUri.isEmpty();
                    mCurImageUri = uriList.get(0);
                    boolean nowNoUri = mCurImageUri == null || mCurImageUri.isEmpty();
                    if (nowNoUri) {
                        mCurImageUri = "";
                    }
                    // Nothing changes when there was no uri before and there is none now.
                    if (initNoUri == false || nowNoUri == false) {
                        if (nowNoUri) {
                            // Clearing the uri falls back to built-in image 0 if the index held
                            // the -1 uri marker; picking a uri sets that marker.
                            if (mCurImageId < 0) {
                                mCurImageId = 0;
                            }
                        } else {
                            mCurImageId = -1;
                        }

                        // When both the old and new uri are present, item 1 already exists and
                        // only needs new data; otherwise the uri item appears or disappears, so
                        // the list is rebuilt.
                        if (initNoUri == false && nowNoUri == false) {
                            selectImgUriItem();
                        } else {
                            setupList();
                        }

                        updateBg();
                    }
                }
            } else {
                // Any other picker outcome rebuilds the list from the current state.
                setupList();
            }
        });
    }

    /**
     * Does nothing when activity is null; otherwise it passes the current index and uri as extras
     * and routes the result to callback.
     */
    public static void startActivityForResult(final SActivityBase activity, final int currentBgId,
                                              final String currentBgUri, final SResultCallback callback) {
        if (activity != null) {
            final Intent intent = new Intent(activity, BgSelActivity.class);
            intent.putExtra(EXTRA_IMAGE_ID, currentBgId);
            intent.putExtra(EXTRA_IMAGE_URI, currentBgUri);
            activity.startActivityForResult(intent, callback);
        }
    }

    private static void log(String msg) {}
}
