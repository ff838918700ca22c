/*
 * Checks the image URIs stored on records, writing back the parsed form of each valid one and
 * passing the ones that fail to start. One shared instance is created on the first getInstance
 * call and kept in a static field, so later calls ignore their activity argument. checkAll loads
 * every record through DataController, stores the handler and runs the list check. onResult
 * notifies that handler; the list check calls it directly when nothing is invalid.
 */
package com.pridator.countdays;

import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.platform.SLocalImagesTaskBase;
import com.velsadex.slib.widget.listview.SListViewItem;

import java.util.ArrayList;
import java.util.List;

class LocalImagesTask extends SLocalImagesTaskBase {
    private static final String TAG = "LocalImagesTask";
    private static final boolean DEBUG = false;

    public interface EventHandler {
        void onDone();
    }

    /**
     * The single instance, built with the activity of the first getInstance call; mEventHandler
     * holds whatever the most recent checkAll passed in.
     */
    private static LocalImagesTask sLocalImagesTask;
    private EventHandler mEventHandler;

    private LocalImagesTask(SActivityBase activity) {
        super(activity);
    }

    static LocalImagesTask getInstance(SActivityBase activity) {
        if (sLocalImagesTask == null) {
            sLocalImagesTask = new LocalImagesTask(activity);
        }
        return sLocalImagesTask;
    }

    void checkAll(SActivityBase activity, EventHandler eventHandler) {
        List<SListViewItem> items = DataController.getInstance(activity).getAllRecords();
        mEventHandler = eventHandler;
        check(items);
    }

    /**
     * Every item must be a RecordItem; the cast throws ClassCastException for any other
     * SListViewItem. A null or empty list does nothing at all, so the handler is not notified in
     * that case.
     */
    void check(List<SListViewItem> items) {
        if (items != null && items.size() > 0) {
            List<String> invalidUriList = new ArrayList<>();
            for (SListViewItem item : items) {
                RecordItem recordItem = (RecordItem) item;
                if (recordItem != null) {
                    Record record = recordItem.record;
                    if (record != null) {
                        // A null or empty parse result counts as invalid and the original URI is
                        // collected; any other result replaces the record's imageUri.
                        String validUri = parse(record.imageUri);
                        if (validUri == null || validUri.isEmpty()) {
                            invalidUriList.add(record.imageUri);
                        } else {
                            record.imageUri = validUri;
                        }
                    }
                }
            }
            // With no invalid URIs, onResult runs at once with the empty list so the handler still
            // gets onDone; otherwise the collected list goes to start.
            if (invalidUriList.size() <= 0) {
                onResult(invalidUriList);
            } else {
                start(invalidUriList);
            }
        }
    }

    /**
     * Unlike the list check, only a null parse result is sent to start; any other result,
     * including an empty string, replaces imageUri. The handler is not called directly from here.
     */
    void check(Record record) {
        if (record != null && record.imageUri != null && !record.imageUri.isEmpty()) {
            log("check " + record.imageUri);
            String uri = parse(record.imageUri);
            if (uri == null) {
                List<String> list = new ArrayList<>();
                list.add(record.imageUri);
                start(list);
            } else {
                record.imageUri = uri;
            }
        }
    }

    @Override
    protected void onResult(List<String> invalidUriList) {
        log("onResult " + invalidUriList.size());
        if (mEventHandler != null) {
            mEventHandler.onDone();
        }
    }

    private static void log(String msg) {
    }
}
