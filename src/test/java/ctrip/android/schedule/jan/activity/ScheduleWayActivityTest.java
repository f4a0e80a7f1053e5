/*
 * The way-card screen is opened through a host route with a serialized WayInformationModel, and
 * the test checks the greeting, place, address and picture, the picture being a small PNG written
 * to a temporary folder. A tap on the down arrow switches to the map view, which repeats the place
 * and address and loads the same PNG as the map. Back closes the screen.
 */
package ctrip.android.schedule.jan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import ctrip.android.host.Host;
import ctrip.android.schedule.R;
import ctrip.android.schedule.business.generate.model.WayInformationModel;

/**
 * Native graphics make the PNG encode and decode for real, so the bitmap that is shown has genuine
 * dimensions for the width check.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScheduleWayActivityTest {
    /**
     * The folder and the picture inside it are removed after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void hostOpensTheWayCardAndTheArrowTurnsToTheMap() throws Exception {
        File picture = folder.newFile("hotel.png");
        FileOutputStream out = new FileOutputStream(picture);
        // An 8×6 image, so a width of 8 shows that this file was decoded rather than some default
        // drawable.
        Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        WayInformationModel way = new WayInformationModel();
        way.hello = "Bonjour";
        way.helloCN = "你好";
        way.placeName = "Hôtel du Louvre";
        way.address = "Place André Malraux";
        way.picture = picture.getAbsolutePath();
        // The map image URL points at the same local file, so the map loads without any network.
        way.mapImageUrl = "file://" + picture.getAbsolutePath();
        Bundle params = new Bundle();
        params.putSerializable("DATE_KEY", way);
        // WHICH_KEY is passed as 1 next to the model under DATE_KEY.
        params.putInt("WHICH_KEY", 1);

        ScheduleWayActivity screen = Host.open(ScheduleWayActivity.class, "ctsJan/jmp_way", params);

        assertEquals("Bonjour", text(screen, R.id.Schedule_way_TV_content_hello));
        assertEquals("你好", text(screen, R.id.Schedule_way_TV_content_hello_cn));
        assertEquals("Hôtel du Louvre", text(screen, R.id.Schedule_way_TV_content_place_channel));
        assertEquals("Place André Malraux", text(screen, R.id.Schedule_way_TV_content_address));
        Bitmap shown = ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.Schedule_way_IV_pic)).getDrawable()).getBitmap();
        assertEquals(8, shown.getWidth());

        screen.findViewById(R.id.Schedule_way_SV_content_down).performClick();
        // Runs the main-looper work the arrow's click posts, before the switch is checked.
        shadowOf(Looper.getMainLooper()).idle();
        // getGlobalVisibleRect returns false once the greeting is no longer on screen, and true
        // for the map info now shown.
        assertFalse(screen.findViewById(R.id.Schedule_way_TV_content_hello).getGlobalVisibleRect(new Rect()));
        assertTrue(screen.findViewById(R.id.Schedule_way_LL_map_info).getGlobalVisibleRect(new Rect()));
        assertEquals("Hôtel du Louvre", text(screen, R.id.Schedule_way_TV_info_place_channel));
        assertEquals("Place André Malraux", text(screen, R.id.Schedule_way_TV_info_address));
        assertTrue(((ImageView) screen.findViewById(R.id.Schedule_way_IV_map)).getDrawable() instanceof BitmapDrawable);

        screen.findViewById(R.id.Schedule_way_IV_back).performClick();
        assertTrue(screen.isFinishing());
    }

    private static String text(ScheduleWayActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
