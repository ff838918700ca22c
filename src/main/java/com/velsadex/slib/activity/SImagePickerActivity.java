/*
 * Connects SActivityBase callers to the system document picker. The static starter puts a maximum
 * count and a JSON list of current uris into extras. onCreate turns these into an
 * ACTION_OPEN_DOCUMENT request. onActivityResult collects each returned uri, keeps persistable
 * read access where it was granted, and returns the list before finishing. Cancel is set first, so
 * any exit without a pick reports it.
 */
package com.velsadex.slib.activity;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.util.Log;

import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * Lets the user pick images from the device through the system picker (ACTION_OPEN_DOCUMENT).
 * Result 1 carries the picked uris in EXTRA_RESULT_LIST; cancel gives RESULT_CANCELED. It shows
 * nothing of its own.
 */
public class SImagePickerActivity extends Activity {
    private static final String TAG = "SImagePickerActivity";
    private static final boolean DEBUG = false;

    public static final String EXTRA_RESULT_LIST = "EXTRA_RESULT_LIST";
    private static final String EXTRA_MAX = "EXTRA_MAX";
    private static final String EXTRA_CURRENT = "EXTRA_CURRENT";
    private static final int REQ_PICK = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before anything else so that back, an abandoned picker or an empty pick all end as
        // cancel; onActivityResult replaces it only when at least one uri was kept.
        setResult(RESULT_CANCELED);
        // On recreation the picker request is already outstanding, so starting it again would open
        // a second picker; its result still arrives in onActivityResult.
        if (savedInstanceState != null)
            return;
        // A missing extra defaults to 1, a single pick; for example maxCount 3 turns multiple on,
        // while 1 or 0 leaves it off.
        boolean multiple = getIntent().getIntExtra(EXTRA_MAX, 1) > 1;
        Intent pick = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        pick.addCategory(Intent.CATEGORY_OPENABLE);
        pick.setType("image/*");
        pick.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, multiple);
        // Only the first current uri becomes the picker's starting place; null, malformed or empty
        // JSON gives null and the picker opens where it chooses.
        String current = firstUri(getIntent().getStringExtra(EXTRA_CURRENT));
        if (current != null)
            pick.putExtra(DocumentsContract.EXTRA_INITIAL_URI, Uri.parse(current));
        startActivityForResult(pick, REQ_PICK);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ArrayList<String> list = new ArrayList<>();
        if (resultCode == RESULT_OK && data != null) {
            // A multi-select result lists its uris in ClipData; otherwise the one uri comes in
            // getData.
            ClipData clip = data.getClipData();
            if (clip != null) {
                for (int i = 0; i < clip.getItemCount(); i++)
                    add(list, clip.getItemAt(i).getUri(), data.getFlags());
            } else {
                add(list, data.getData(), data.getFlags());
            }
        }
        log("picked " + list);
        // An empty list leaves the earlier RESULT_CANCELED in place.
        if (!list.isEmpty())
            setResult(1, new Intent().putStringArrayListExtra(EXTRA_RESULT_LIST, list));
        finish();
    }

    /**
     * Keeps read access to a picked document across restarts, since records keep its uri.
     */
    private void add(ArrayList<String> list, Uri uri, int flags) {
        if (uri == null)
            return;
        // Uris returned without the persistable grant flag are still added, only without a
        // persisted permission.
        if ((flags & Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION) != 0) {
            try {
                getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } catch (SecurityException e) {
                log("no persistable permission for " + uri);
            }
        }
        list.add(uri.toString());
    }

    private static String firstUri(String json) {
        try {
            String[] uris = new Gson().fromJson(json, String[].class);
            // Yields the first entry only when it is a non-empty string; for example ["", "b"]
            // gives null, not "b".
            return uris != null && uris.length > 0 && uris[0] != null && !uris[0].isEmpty() ? uris[0] : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * maxCount above 1 allows picking several images; currentUrisJson is a JSON array of the
     * current uris, where the picker opens.
     */
    public static void startActivityForResult(SActivityBase host, int maxCount, String currentUrisJson,
                                              SResultCallback callback) {
        if (host == null)
            return;
        Intent intent = new Intent(host, SImagePickerActivity.class);
        intent.putExtra(EXTRA_MAX, maxCount);
        intent.putExtra(EXTRA_CURRENT, currentUrisJson);
        host.startActivityForResult(intent, callback);
    }

    private static void log(String msg) {
        if (DEBUG) {
            Log.d(TAG, msg);
        }
    }
}
