/*
 * Checks the editor-to-list flow (add, view, edit with an empty-title refusal, delete), the
 * day-count strings Record.makeWidgetData builds for several methods and patterns, and the
 * SDbQuery builder's insert, where, order, offset, limit, update and delete against an in-memory
 * SQLite table.
 */
package com.pridator.countdays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;

import com.velsadex.slib.calendar.STimestamp;
import com.velsadex.slib.db.SDbQuery;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class RecordTest extends AppTestBase {
    @Test
    public void addTwoViewEditAndDeleteOne() {
        MainActivity main = startApp();
        int today = STimestamp.getDepoch();
        save(editor(main, "Trip", today + 10));
        save(editor(main, "Met", today - 3));
        // The past record Met (3 days ago) lists above Trip (in 10 days), and both show unsigned
        // day counts.
        assertEquals("Met", text(card(main, 0), R.id.item_tv_title));
        assertEquals("3", text(card(main, 0), R.id.item_tv_days3));
        assertEquals("Trip", text(card(main, 1), R.id.item_tv_title));
        assertEquals("10", text(card(main, 1), R.id.item_tv_days3));

        card(main, 1).performClick();
        ViewActivity view = follow(main, ViewActivity.class);
        assertEquals("10", text(view, R.id.tv_view_days3));
        click(view, R.id.sib_view_edit);
        EditActivity edit = follow(view, EditActivity.class);
        EditText title = edit.findViewById(R.id.et_edit_title);
        // A title of only a space is refused with a toast, and the editor stays open.
        title.setText(" ");
        click(edit, R.id.tv_edit_save);
        assertFalse(edit.isFinishing());
        assertEquals(edit.getString(R.string.edit_title_empty), ShadowToast.getTextOfLatestToast());
        title.setText("Trip east");
        save(edit);
        assertEquals("Trip east", text(view, R.id.tv_view_title));

        click(view, R.id.sib_view_edit);
        edit = follow(view, EditActivity.class);
        click(edit, R.id.tv_edit_delete);
        // Confirms the delete in the slib dialog; back is then replayed for the editor and the
        // page it came from.
        click(edit, com.velsadex.slib.R.id.slib_pw_btn1);
        back(edit);
        back(view);
        assertEquals("Met", text(card(main, 0), R.id.item_tv_title));
        assertEquals(2, main.<CardListView>findViewById(R.id.slv_main_list).getAdapter().getItemCount());
    }

    private static String count(int depoch, int method, int pattern) {
        String[] days = Record.makeWidgetData(2, app(), depoch, method, pattern).days;
        // Joins the non-null entries of the days array with spaces, so unused slots drop out.
        return String.join(" ", Arrays.stream(days).filter(s -> s != null).toArray(String[]::new));
    }

    @Test
    public void dayCountsForEachMethodAndPattern() {
        int today = STimestamp.getDepoch();
        // One year, two months and three days ahead, which pattern 0 shows as "1 2 3".
        int yearOn = STimestamp.addDepochYearMonths(today, 1, 2) + 3;
        assertEquals("10", count(today + 10, 0, 1));
        assertEquals("10", count(today - 10, 1, 1));
        assertEquals("40", count(today + 40, 0, 0));
        assertEquals("1 2 3", count(yearOn, 0, 0));
        assertEquals("0 0 10", count(today - 10, 1, 2));
        // 17 days with pattern 3 gives "2 3", i.e. 2 × 7 + 3.
        assertEquals("2 3", count(today + 17, 0, 3));
        Configs.setCountFromOne(true);
        // Counting from one adds a day to the past count (method 1), 10 becoming 11, while the
        // future count (method 0) stays 10.
        assertEquals("11", count(today - 10, 1, 1));
        assertEquals("10", count(today + 10, 0, 1));
    }

    @Test
    public void dbQueryClauses() {
        SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE t (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, n INTEGER)");
        SDbQuery q = new SDbQuery(db);
        String[] names = {"a", "b'1", "c", "d"};
        for (int i = 0; i < names.length; i++) {
            HashMap<String, String> row = new HashMap<>();
            row.put("name", names[i]);
            // n alternates 0, 1, 0, 1, so ids 2 and 4 have n = 1. The insert returns the new id as
            // text.
            row.put("n", "" + (i % 2));
            assertEquals("" + (i + 1), q.table("t").insert(row));
        }
        // The apostrophe in "b'1" survives the where value.
        assertEquals("2", q.table("t").where("name", "=", "b'1").value("id"));
        assertEquals(2, q.table("t").where("id", ">", "2").get().size());
        assertEquals(3, q.table("t").where("id", ">=", "2").get().size());
        assertEquals("a", q.table("t").where("id", "<", "2").first().get("name"));
        List<SDbQuery.OrderClause> order = Arrays.asList(
                new SDbQuery.OrderClause("n", "desc"), new SDbQuery.OrderClause("id", "asc"));
        // n desc then id asc orders ids 2, 4, 1, 3 (b'1, d, a, c). Offset 1 and limit 2 leave d
        // and a.
        assertEquals("[{name=d}, {name=a}]", q.table("t").orderBy(order).offset(1).limit(2).get(Arrays.asList("name")).toString());
        HashMap<String, String> v = new HashMap<>();
        v.put("n", "5");
        // Sets n = 5 on ids 2 and 4. The delete then matches only id 2 (n = 5 and id < 4), leaving
        // 1, 3 and 4.
        assertEquals(2, q.table("t").where("n", "=", "1").update(v));
        assertEquals(1, q.table("t").where("n", "=", "5").where("id", "<", "4").delete());
        assertEquals("[{id=1}, {id=3}, {id=4}]", q.table("t").get(Arrays.asList("id")).toString());
    }
}
