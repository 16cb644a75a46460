package com.GalbeLio.bullandro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class Gallery181704Test {
    private static final String FOLDER = "Gallery181704/gallery_0/";
    private final Application app = RuntimeEnvironment.getApplication();

    /** Starts the app as the launcher does: through the manifest's MAIN/LAUNCHER activity. */
    private Gallery181704 launchGallery() throws Exception {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcherClass = Class.forName(launcher.getComponent().getClassName())
                .asSubclass(Activity.class);
        Gallery181704 gallery = (Gallery181704) Robolectric.buildActivity(launcherClass, launcher).setup().get();
        idle();
        return gallery;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static RecyclerView grid(Activity gallery) {
        return (RecyclerView) gallery.findViewById(R.id.recycler);
    }

    /** Waits for the photo that an ImageView loads off the main thread. */
    private static Bitmap awaitPhoto(ImageView view) throws InterruptedException {
        for (int i = 0; i < 500 && view.getDrawable() == null; i++) {
            Thread.sleep(10);
            idle();
        }
        assertNotNull("no photo arrived", view.getDrawable());
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    private Bitmap asset(String name) throws Exception {
        try (InputStream in = app.getAssets().open(FOLDER + name)) {
            return BitmapFactory.decodeStream(in);
        }
    }

    private static ImageView thumbnail(Activity gallery, int position) {
        return (ImageView) grid(gallery).findViewHolderForAdapterPosition(position).itemView
                .findViewById(R.id.thumbnail);
    }

    @Test
    public void galleryShowsTitleAndGridOfThumbnailsDecodedFromTheirAssets() throws Exception {
        Gallery181704 gallery = launchGallery();

        assertEquals(app.getString(R.string.Gallery181704_activity_title),
                gallery.getSupportActionBar().getTitle().toString());
        String[] files = app.getResources().getStringArray(R.array.Gallery181704_photo_index_files);
        RecyclerView grid = grid(gallery);
        assertEquals(files.length, grid.getAdapter().getItemCount());
        // Portrait 1080x1920: three columns of 360 px, as worked out in onCreate
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(360, thumbnail(gallery, 0).getLayoutParams().width);
        for (int position = 0; position < files.length; position++) {
            assertTrue(files[position], awaitPhoto(thumbnail(gallery, position)).sameAs(asset(files[position])));
        }
        // The gallery is the top level: no Up arrow
        assertEquals(0, gallery.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
    }

    @Test
    @Config(qualifiers = "w640dp-h360dp-land-xxhdpi")
    public void landscapeGridAddsAColumnForTheSpaceLeftOver() throws Exception {
        // Landscape 1920x1080: 1920 / 360 leaves space over, so six columns of 320 px
        Gallery181704 gallery = launchGallery();
        assertEquals(6, ((GridLayoutManager) grid(gallery).getLayoutManager()).getSpanCount());
        assertEquals(320, thumbnail(gallery, 0).getLayoutParams().width);
    }

    @Test
    public void tapOnThumbnailOpensThatPhotoWithUpArrowToTheGallery() throws Exception {
        Gallery181704 gallery = launchGallery();
        grid(gallery).findViewHolderForAdapterPosition(1).itemView.performClick();

        Intent opened = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Gallery181704_Content.class.getName(), opened.getComponent().getClassName());
        assertEquals(1, opened.getIntExtra("index_position", -1));
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        Gallery181704_Content content = Robolectric.buildActivity(Gallery181704_Content.class, opened).setup().get();
        String file = app.getResources().getStringArray(R.array.Gallery181704_photo_files)[1];
        assertTrue(awaitPhoto((ImageView) content.findViewById(R.id.photo)).sameAs(asset(file)));
        assertTrue((content.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        assertEquals(Gallery181704.class.getName(), content.getSupportParentActivityIntent().getComponent().getClassName());
    }
}
