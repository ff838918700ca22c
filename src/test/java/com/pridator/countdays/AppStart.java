/*
 * Starts the app the way the launcher would, then lays out the result. The launcher activity is
 * looked up from the manifest, built with that intent, and followed to MainActivity. A walk of its
 * views prints the visible texts, indenting list rows that hold text. The decor view is then drawn
 * into a bitmap, which is written as a PNG. The size comes from the qualifiers: 360 by 720 dp at
 * xhdpi's 2 px per dp.
 */
package com.pridator.countdays;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * The app's start under Robolectric (outside the default test run): resolves the manifest's
 * launcher, starts it, follows it to MainActivity, prints what the screen shows and saves a
 * picture of it as target/start-screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class AppStart extends AppTestBase {
    @Test
    public void start() throws Exception {
        Application app = app();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launch, 0);
        // The first match for the launcher query is used; the test fails at get(0) when the
        // manifest declares none.
        launch.setClassName(app, found.get(0).activityInfo.name);
        System.out.println("Launcher: " + launch.getComponent().getClassName());
        Activity launcher = Robolectric.buildActivity(LaunchActivity.class, launch).setup().get();
        Activity main = follow(launcher, MainActivity.class);
        System.out.println("Started: " + main.getClass().getName());
        View root = main.getWindow().getDecorView();
        System.out.println("Screen of " + main.getClass().getSimpleName() + ":");
        print(root, "  ");
        // The bitmap takes the decor view's laid-out size, so the picture shows the whole window.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target", "start-screen.png");
        // The target folder is created when missing so that the stream can open.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + file.getAbsolutePath());
    }

    private static void print(View view, String indent) {
        // A hidden view is skipped together with everything under it.
        if (!view.isShown())
            return;
        // TextView is tested before ViewGroup, so buttons and other TextView subclasses print
        // their text and are not walked.
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0)
                System.out.println(indent + text.toString().replace("\n", " "));
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            boolean list = view instanceof RecyclerView;
            // The rows of a RecyclerView get a header with their child index and an extra indent
            // of four spaces.
            for (int i = 0; i < group.getChildCount(); i++) {
                // A list row is printed only when it shows some text (not the list's margins).
                if (list && !hasText(group.getChildAt(i)))
                    continue;
                if (list)
                    System.out.println(indent + "row " + i + ":");
                print(group.getChildAt(i), list ? indent + "    " : indent);
            }
        }
    }

    private static boolean hasText(View view) {
        // A row counts as having text only through a shown TextView with at least one character.
        // Any depth of nesting is searched.
        if (view instanceof TextView)
            return view.isShown() && ((TextView) view).length() > 0;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                if (hasText(((ViewGroup) view).getChildAt(i)))
                    return true;
        return false;
    }
}
