/*
 * Launches MainActivity the way a home-screen launcher would, calls Idle.settle, then lays the
 * window out by hand at 480 by 800. It prints the application class, the action bar title, every
 * dropdown entry with the selected index, and the list items of the page now in view. It then
 * draws the same decor view into a PNG. Nothing is asserted; the output is for reading.
 */
package com.fentavio.app.mensagensparacelular;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;

import com.fentavio.app.mensagensparacelular.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start (README), not a test: boots the app as a launcher does, lets the first launch run to
 * its end, prints what the main screen shows and writes target/main-screen.png.
 * Run it with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        // The MAIN action with the LAUNCHER category gives the activity the same starting intent
        // it gets from a device's launcher.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        Idle.settle();

        View decor = activity.getWindow().getDecorView();
        // Measuring and laying out with EXACTLY specs gives every view real bounds. Without this,
        // the page left edges compared below would all be zero and the drawing would be empty. The
        // bitmap below uses the same 480 by 800, so the drawing fills it.
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 480, 800);

        System.out.println("Application: " + activity.getApplication().getClass().getName());
        System.out.println("Action bar title: " + activity.getSupportActionBar().getTitle());
        Spinner dropdown = Idle.find(decor, Spinner.class);
        System.out.println("Dropdown (selected " + dropdown.getSelectedItemPosition() + "):");
        for (int i = 0; i < dropdown.getCount(); i++) {
            System.out.println("  " + i + ". " + dropdown.getItemAtPosition(i));
        }
        ViewPager pager = Idle.find(decor, ViewPager.class);
        System.out.println("Open page " + pager.getCurrentItem() + ":");
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // ViewPager also keeps neighbouring pages as children, so only the child whose left
            // edge equals the pager's scroll offset is the visible one. For example, with 480-wide
            // pages and item 2 open, that is the child at left 960.
            if (page.getLeft() == pager.getScrollX()) {
                ListView list = Idle.find(page, ListView.class);
                for (int j = 0; j < list.getCount(); j++) {
                    System.out.println("  - " + list.getItemAtPosition(j));
                }
            }
        }

        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The relative path resolves against the process working directory. The target folder must
        // already exist, or FileOutputStream throws FileNotFoundException.
        File png = new File("target/main-screen.png");
        FileOutputStream out = new FileOutputStream(png);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }
}
