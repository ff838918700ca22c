/*
 * Checks the share page for one record: the path from the record view to it, the texts and picture
 * it fills in, and the share button, which gives the system chooser a PNG through the app's file
 * provider. Each test adds its records through addRecord and then opens the page, either from the
 * record view or with openShare. openShare builds ShareActivity straight from an Intent carrying
 * EXTRA_ID and calls settle() before returning, so every assertion reads the page after that step.
 */
package com.pridator.countdays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.ImageView;

import org.junit.Test;
import com.velsadex.slib.calendar.STimestamp;

import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.ZoneId;

public class ShareTest extends AppTestBase {
    /** Adds a record created at noon {@code daysAgo} days back (cre_at in the table) and returns it. */
    private static Record addRecord(String title, int daysAgo) {
        // The record's depoch is ten past STimestamp.getDepoch(). That is why the first test
        // expects the three day fields to read "10".
        return addRecord(title, STimestamp.getDepoch() + 10, r -> {
            r.something = "a note";
            // Seconds since the epoch for noon on the local date daysAgo days back. The info-line
            // test depends on these dates.
            r.createdAt = LocalDate.now().minusDays(daysAgo).atTime(12, 0).atZone(ZoneId.systemDefault()).toEpochSecond();
        });
    }

    private static ShareActivity openShare(int id) {
        Intent it = new Intent(app(), ShareActivity.class).putExtra("EXTRA_ID", id);
        // setup() takes the activity through create, start and resume before settle() runs.
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, it).setup().get();
        settle();
        return share;
    }

    @Test
    public void recordPageSharesAPictureOfTheFilledPage() throws Exception {
        addRecord("Trip", 0);
        MainActivity main = startApp();
        // This reaches the share page the way a user would: through the first card, then the view
        // page's share button.
        card(main, 0).performClick();
        ViewActivity view = follow(main, ViewActivity.class);
        click(view, R.id.sib_view_share);
        ShareActivity share = follow(view, ShareActivity.class);

        assertEquals("Trip", text(share, R.id.tv_share_title));
        assertEquals("a note", text(share, R.id.tv_share_note));
        assertFalse(text(share, R.id.tv_share_date).isEmpty());
        assertNotNull(((ImageView) share.findViewById(R.id.iv_share_bg)).getDrawable());
        // The count is split into three digit views, so they are joined before comparing. "10"
        // comes from the depoch set in addRecord.
        assertEquals("10", text(share, R.id.tv_share_days1) + text(share, R.id.tv_share_days2)
                + text(share, R.id.tv_share_days3));
        // With one record, created today, the info line shows the plain logo text.
        assertEquals(share.getString(R.string.text_logo), text(share, R.id.slib_share_tv_info));

        share.findViewById(R.id.slib_share_btn_share).performClick();
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getType().startsWith("image/"));
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(share.getPackageName() + ".fileprovider", uri.getAuthority());
        // The URI's last path segment names a file under cacheDir/share, so the provider's path
        // must map onto that folder.
        byte[] png = Files.readAllBytes(new File(share.getCacheDir(), "share/" + uri.getLastPathSegment()).toPath());
        // A PNG file starts with the byte 0x89, then the ASCII letters "PNG", which sit at offsets
        // 1 to 3.
        assertEquals("PNG", new String(png, 1, 3));
    }

    @Test
    public void appLineCountsDaysSinceTheEarliestRecord() {
        int id = addRecord("Today", 0).id;
        // The earliest record is 0 days back, so the logo text is shown.
        assertEquals(app().getString(R.string.text_logo), text(openShare(id), R.id.slib_share_tv_info));
        addRecord("Yesterday", 1);
        // A record 1 day back still leaves the logo text, so the count line needs more than one
        // day.
        assertEquals(app().getString(R.string.text_logo), text(openShare(id), R.id.slib_share_tv_info));
        addRecord("Older", 5);
        // With a record 5 days back the line switches to slib_with_you_info, its "XX" replaced by
        // the day count 5.
        assertEquals(app().getString(R.string.slib_with_you_info).replace("XX", "5"),
                text(openShare(id), R.id.slib_share_tv_info));
    }

    @Test
    public void nonPositiveIdClosesThePageAndAMissingRecordLeavesItEmpty() {
        // An id of 0 makes the page finish at once.
        assertTrue(openShare(0).isFinishing());
        // The fresh database has no record with id 99. The page stays open with an empty title
        // instead of finishing.
        ShareActivity missing = openShare(99);
        assertFalse(missing.isFinishing());
        assertEquals("", text(missing, R.id.tv_share_title));
    }
}
