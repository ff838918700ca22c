/*
 * Covers record types and backgrounds: renaming, adding, deleting and the size limit in the
 * settings dialog, choosing a type in the editor, and choosing a color or picked picture on
 * BgSelActivity. It also checks what happens to records when their type is deleted or renamed. The
 * helpers find dialogs by fragment tag and list rows by adapter position, and tell a picture from
 * a color by the drawable's class. Type data is re-read from DataController.major(app()) each
 * time, so the assertions see the latest state.
 */
package com.pridator.countdays;

import static com.pridator.countdays.R.id.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.velsadex.slib.activity.SImagePickerActivity;
import com.velsadex.slib.activity.STextInputActivity;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

public class TypesAndBackgroundsTest extends AppTestBase {
    /**
     * No caching: each call returns the current list, so a check made after an edit sees that
     * edit.
     */
    private static List<RecordType> types() {
        return DataController.major(app()).getRecordTypes();
    }

    private static Dialog dialog(Activity a, String tag) {
        DialogFragment f = (DialogFragment) a.getFragmentManager().findFragmentByTag(tag);
        // Returns null when no fragment has the tag. assertNull uses this to check that a dialog
        // has closed.
        return f == null ? null : f.getDialog();
    }

    private static View row(View list, int pos) {
        // findViewHolderForAdapterPosition returns null for positions with no bound view, so only
        // rows that are laid out can be used.
        return ((RecyclerView) list).findViewHolderForAdapterPosition(pos).itemView;
    }

    private static int count(View list) {
        return ((RecyclerView) list).getAdapter().getItemCount();
    }

    private static boolean pic(Object o, int id) {
        // A BitmapDrawable means a picture is shown; a ColorDrawable means a plain color.
        return ((ImageView) view(o, id)).getDrawable() instanceof BitmapDrawable;
    }

    private static int color(Object d) {
        // For an ImageView the drawable is read; for any other view, the background. Either one
        // must be a ColorDrawable, or the cast throws.
        return ((ColorDrawable) (d instanceof ImageView ? ((ImageView) d).getDrawable() : ((View) d).getBackground())).getColor();
    }

    /** The input from opened: its text, its 10-char limit, then name and OK. */
    private void input(Activity from, String initial, String name) {
        STextInputActivity in = follow(from, STextInputActivity.class);
        assertEquals(initial, text(in, slib_ti_et_text));
        EditText et = view(in, slib_ti_et_text);
        // Eleven characters go in and ten stay, which shows the field cuts input at 10.
        et.setText("12345678901");
        assertEquals(10, et.length());
        et.setText(name);
        click(in, slib_ti_btn_ok);
        back(in);
    }

    /** Ends with the add row's limit: shown up to 10 types, gone at 11. */
    @Test
    public void manageTypesFromSettings() {
        MainActivity main = startApp();
        Activity set = settings(main);
        click(set, lay_set_types);
        Dialog dlg = dialog(set, "RtManageDialog");
        View list = view(dlg, mgt_dlg_slv_list);
        // The dialog lists every type but one. Row 0 edits types().get(1), so row n stands for
        // type n + 1.
        assertEquals(types().size() - 1, count(list));
        row(list, 0).performClick();
        // Row 0 maps to type 1, so renaming it to "Trips" changes types().get(1).
        input(set, types().get(1).name, "Trips");
        assertEquals("Trips", types().get(1).name);
        assertEquals("Trips", text(row(list, 0), item_tv_name));

        String second = types().get(2).name;
        row(list, 1).performClick();
        // Type 1 is already called "Trips", so renaming type 2 to it shows the name-exists prompt
        // and leaves type 2 unchanged.
        input(set, second, "Trips");
        assertEquals(app().getString(R.string.prompt_name_exists), text(dlg, slib_pw_tv_msg));
        assertEquals(second, types().get(2).name);
        click(dlg, slib_pw_btn1);

        click(dlg, mgt_dlg_lay_add);
        input(set, "", "Pets");
        // The new type goes to index 5, which is list row 4. The long click below deletes it, back
        // to 5 types and 4 rows.
        assertEquals("Pets", types().get(5).name);
        row(list, 4).performLongClick();
        assertEquals(app().getString(R.string.del_type_question), text(dlg, slib_pw_tv_msg));
        click(dlg, slib_pw_btn1);
        assertEquals(5, types().size());
        assertEquals(4, count(list));

        // Adds types through DataController until there are 9. The loop then adds two more through
        // the dialog.
        for (int i = types().size(); i < 9; i++)
            DataController.major(app()).addRecordType(new RecordType("T" + i, "T" + i, i), null);
        settle();
        // n = 10: the add row is visible with 9 types and one is added, making 10. n = 11: still
        // visible with 10, and one more makes 11.
        for (int n = 10; n <= 11; n++) {
            assertEquals(View.VISIBLE, vis(dlg, mgt_dlg_lay_add));
            click(dlg, mgt_dlg_lay_add);
            input(set, "", "N" + n);
        }
        assertEquals(11, types().size());
        assertEquals(View.GONE, vis(dlg, mgt_dlg_lay_add));

        click(main, tv_main_title);
        // The list opened from the main title also shows the rename, at row 1.
        assertEquals("Trips", text(row(view(main, tpb_slv_list), 1), item_tv_name));
    }

    @Test
    public void pickTypeInEditor() {
        MainActivity main = startApp();
        click(main, sib_main_add);
        EditActivity ed = follow(main, EditActivity.class);
        click(ed, lay_edit_type);
        Dialog dlg = dialog(ed, "RecordTypesDialog");
        View list = view(dlg, slt_dlg_slv_list);
        // The editor's dialog lists every type, one more row than the settings dialog.
        assertEquals(types().size(), count(list));
        assertNotEquals(0, color(row(list, 0)));
        // Row 0 has a colored background and row 2 has color 0.
        assertEquals(0, color(row(list, 2)));

        row(list, 2).performClick();
        assertEquals(types().get(2).name, text(ed, tv_edit_type));
        click(dlg, slt_dlg_lay_add);
        input(ed, "", "Pets");
        assertEquals("Pets", text(ed, tv_edit_type));
        // Adding a type from this dialog also selects it in the editor and closes the dialog.
        assertNull(dialog(ed, "RecordTypesDialog"));
    }

    @Test
    public void pickBackground() throws Exception {
        File png = new File(app().getCacheDir(), "pic.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // A 40 by 30 PNG in the cache, used as the picture the picker returns.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        String uri = Uri.fromFile(png).toString();
        MainActivity main = startApp();
        BgSelActivity.startActivityForResult(main, 2, null, null);
        // The strip has 1 + Record.getBgListSize() entries, both here with null arguments and when
        // opened from the editor.
        assertEquals(1 + Record.getBgListSize(), count(view(follow(main, BgSelActivity.class), slv_bgs_list)));
        click(main, sib_main_add);
        EditActivity ed = follow(main, EditActivity.class);
        click(ed, lay_edit_bg);
        BgSelActivity bg = follow(ed, BgSelActivity.class);
        View strip = view(bg, slv_bgs_list);
        assertEquals(1 + Record.getBgListSize(), count(strip));
        // Row 1 starts out marked by a background on its icon, and color0 is the preview for that
        // choice.
        assertTrue(view(row(strip, 1), item_iv_icon).getBackground() != null);
        int color0 = color(view(bg, iv_bgs_bg));
        row(strip, 3).performClick();
        settle();
        // Choosing row 3 changes the preview color and removes row 1's mark. Choosing row 1 again
        // restores color0.
        assertNotEquals(color0, color(view(bg, iv_bgs_bg)));
        assertNull(view(row(strip, 1), item_iv_icon).getBackground());
        row(strip, 1).performClick();
        settle();
        assertEquals(color0, color(view(bg, iv_bgs_bg)));

        click(bg, sib_bgs_pic);
        SImagePickerActivity picker = follow(bg, SImagePickerActivity.class);
        // The picker launched another activity for a result. The test answers it with RESULT_OK
        // and the PNG's file URI.
        shadowOf(picker).receiveResult(shadowOf(picker).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse(uri)));
        back(picker);
        // The picked picture adds one entry, so the strip now has 2 + Record.getBgListSize()
        // entries.
        assertEquals(2 + Record.getBgListSize(), count(strip));
        assertTrue(pic(bg, iv_bgs_bg));
        click(bg, sib_bgs_ok);
        Intent res = shadowOf(bg).getResultIntent();
        assertEquals(1, shadowOf(bg).getResultCode());
        // For the picked picture the result holds image id -1 together with the picture's URI
        // string.
        assertEquals(-1, res.getIntExtra(BgSelActivity.EXTRA_RESULT_IMAGE_ID, 0));
        assertEquals(uri, res.getStringExtra(BgSelActivity.EXTRA_RESULT_IMAGE_URI));
        back(bg);
        assertTrue(pic(ed, iv_edit_bg));

        ((EditText) view(ed, et_edit_title)).setText("Walk");
        save(ed);
        // After saving, the picture shows on the main screen's background and on the view page.
        assertTrue(pic(main, iv_main_bg));
        card(main, 0).performClick();
        assertTrue(pic(follow(main, ViewActivity.class), iv_view_bg));
    }

    /** Records of types 3 and 2; type 3 deleted, type 2 renamed. */
    @Test
    public void delAndEditRecordTypeCarryRecords() {
        startApp();
        DataController dc = DataController.major(app());
        // Record A gets type 3 and record B gets type 2.
        Record[] r = {addRecord("A", 0, x -> x.type = 3), addRecord("B", 0, x -> x.type = 2)};
        String old = types().get(2).rawName;
        // The target name is type 3's raw name, which is taken, so the rename is refused and type
        // 2's rawName stays old.
        dc.editRecordType(old, types().get(3).rawName, null);
        settle();
        assertEquals(old, types().get(2).rawName);
        // Deleting type 3 leaves 4 types. Record A, which had type 3, reads back below as type 1.
        dc.delRecordType(types().get(3), null);
        dc.editRecordType(old, "Trips", null);
        settle();
        assertEquals(4, types().size());
        assertEquals("Trips", types().get(2).name);
        // An array lets the lambdas store results. They are read only after settle().
        int[] t = new int[2];
        dc.queryRecord(r[0].id, x -> t[0] = x.type);
        dc.queryRecord(r[1].id, x -> t[1] = x.type);
        settle();
        assertEquals(1, t[0]);
        // B keeps type number 2, which now shows the new name "Trips".
        assertEquals(2, t[1]);
    }
}
