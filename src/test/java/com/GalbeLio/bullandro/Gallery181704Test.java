/*
 * Robolectric tests drive the gallery as a user would. They launch it through the launcher intent,
 * wait for thumbnails decoded off the main thread, and tap and long-press grid items. They then
 * check the intents started, the files written, the permissions requested, the dialogs, the toasts
 * and the content provider's answers. All helpers work on the main looper: idle() runs its pending
 * tasks, and awaitPhoto sleeps and idles in turn so that PhotoLoadTask results get delivered. Each
 * test launches a fresh gallery, on a screen of 1080x1920 pixels unless the test sets other
 * qualifiers.
 */
package com.GalbeLio.bullandro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest.permission;
import android.app.Activity;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class Gallery181704Test {
    /**
     * Asset folder of the full photos, used to read expected files and to build the provider URI
     * the test expects.
     */
    private static final String FOLDER = "Gallery181704/gallery_0/";
    private final Application app = RuntimeEnvironment.getApplication();

    /** Starts the app as the launcher does: through the manifest's MAIN/LAUNCHER activity. */
    private Gallery181704 launchGallery() throws Exception {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcherClass = Class.forName(launcher.getComponent().getClassName())
                .asSubclass(Activity.class);
        // The cast to Gallery181704 fails the test if the launcher entry names any other activity.
        // setup() takes the activity through create, start, resume and visible, so the grid is
        // laid out.
        Gallery181704 gallery = (Gallery181704) Robolectric.buildActivity(launcherClass, launcher).setup().get();
        idle();
        return gallery;
    }

    private static void idle() {
        // The main looper runs posted tasks only when told to; this runs every task that is due
        // now.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static RecyclerView grid(Activity gallery) {
        return gallery.findViewById(R.id.recycler);
    }

    /** Waits for the photo that an ImageView loads off the main thread. */
    private static Bitmap awaitPhoto(ImageView view) throws InterruptedException {
        // Up to 500 rounds of 10 ms, about five seconds. The decode runs on a pool thread, and its
        // result reaches the view only when the main looper is idled.
        for (int i = 0; i < 500 && view.getDrawable() == null; i++) {
            Thread.sleep(10);
            idle();
        }
        assertNotNull("no photo arrived", view.getDrawable());
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    private Bitmap asset(String name) throws Exception {
        try (InputStream in = app.getAssets().open(FOLDER + name)) {
            // Decodes the asset the same way PhotoLoadTask does, so sameAs compares the pixels of
            // two decodes of one file.
            return BitmapFactory.decodeStream(in);
        }
    }

    private byte[] assetBytes(String name) throws Exception {
        try (InputStream in = app.getAssets().open(FOLDER + name)) {
            // Raw bytes, so that copies and provider reads are checked against the exact file
            // rather than a re-encoding.
            return in.readAllBytes();
        }
    }

    private static ImageView thumbnail(Activity gallery, int position) {
        // findViewHolderForAdapterPosition returns null for an item that is not laid out, so a
        // position off screen fails here with a NullPointerException.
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
        // At xxhdpi the 360dp screen width is 1080 px, and 1080 / 3 columns gives 360 px per
        // thumbnail.
        assertEquals(360, thumbnail(gallery, 0).getLayoutParams().width);
        for (int position = 0; position < files.length; position++) {
            // Each thumbnail must decode to the same pixels as the index asset at the same
            // position in the array.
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
        // Position 1 is used because a tap on 0 would match the content screen's default index and
        // hide a missing extra.
        grid(gallery).findViewHolderForAdapterPosition(1).itemView.performClick();

        // Started intents are recorded rather than launched; this reads and removes the next one.
        Intent opened = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Gallery181704_Content.class.getName(), opened.getComponent().getClassName());
        assertEquals(1, opened.getIntExtra("index_position", -1));
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        // The photo screen is built from the exact intent the tap produced, so its extra and flags
        // reach it as they would in the app.
        Gallery181704_Content content = Robolectric.buildActivity(Gallery181704_Content.class, opened).setup().get();
        String file = app.getResources().getStringArray(R.array.Gallery181704_photo_files)[1];
        assertTrue(awaitPhoto(content.findViewById(R.id.photo)).sameAs(asset(file)));
        // Seeing the Up arrow here means activity_000_classes names an activity other than this
        // one.
        assertTrue((content.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        // The Up target is read from the manifest's parent entry for this activity.
        assertEquals(Gallery181704.class.getName(), content.getSupportParentActivityIntent().getComponent().getClassName());
    }

    /** Builds the long-press menu of the thumbnail at that position, as the view does. */
    private static ContextMenuBuilder longPressMenu(Activity gallery, int position) {
        // createContextMenu fills this menu through the view's context-menu callbacks, as a long
        // press would.
        ContextMenuBuilder menu = new ContextMenuBuilder(gallery);
        grid(gallery).findViewHolderForAdapterPosition(position).itemView.createContextMenu(menu);
        return menu;
    }

    /** Chooses "wallpaper", the first item of the photo's long-press menu. */
    private static void chooseWallpaper(Gallery181704 gallery, int position) {
        // onContextItemSelected must report that it handled the item.
        assertTrue(gallery.onContextItemSelected(longPressMenu(gallery, position).getItem(0)));
    }

    private static File wallpaperCopy(String name) {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "Dog Wallpaper/" + name);
    }

    private void grantStorage(Gallery181704 gallery) {
        shadowOf(app).grantPermissions(permission.WRITE_EXTERNAL_STORAGE);
        // Request code 2 is the code the gallery asked with. The callback then carries on with the
        // wallpaper copy that was waiting.
        gallery.onRequestPermissionsResult(2, new String[]{permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
    }

    @Test
    public void longPressMenuOffersWallpaperAndShareForThatPhoto() throws Exception {
        ContextMenuBuilder menu = longPressMenu(launchGallery(), 2);
        assertEquals(app.getString(R.string.photo_context_menu_title), menu.getHeaderTitle().toString());
        assertEquals(2, menu.size());
        // Both items carry item id 2 and differ only by group: 1 is wallpaper and 3 is share.
        assertEquals(1, menu.getItem(0).getGroupId());
        assertEquals(app.getString(R.string.photo_context_menu_wallpaper), menu.getItem(0).getTitle().toString());
        assertEquals(3, menu.getItem(1).getGroupId());
        assertEquals(app.getString(R.string.photo_context_menu_share), menu.getItem(1).getTitle().toString());
        assertEquals(2, menu.getItem(0).getItemId());
        assertEquals(2, menu.getItem(1).getItemId());
    }

    @Test
    public void wallpaperAsksForStorageThenCopiesThePhotoAndOpensTheSetAsChooser() throws Exception {
        Gallery181704 gallery = launchGallery();
        chooseWallpaper(gallery, 1);
        // Without the permission, choosing wallpaper only asks for storage and writes nothing yet.
        assertEquals(2, shadowOf(gallery).getLastRequestedPermission().requestCode);
        assertFalse(wallpaperCopy("wallpaper.png").exists());

        grantStorage(gallery);
        File copy = wallpaperCopy("wallpaper.png");
        // The copy of dog2.png is the asset byte for byte, not a re-encoded bitmap.
        assertArrayEquals(assetBytes("dog2.png"), Files.readAllBytes(copy.toPath()));
        ShadowContentResolver.InsertStatement insert = shadowOf(app.getContentResolver()).getInsertStatements().get(0);
        // The copy is registered in MediaStore by its file path, in the DATA column.
        assertEquals(copy.getAbsolutePath(), insert.getContentValues().getAsString(MediaStore.Images.Media.DATA));
        Intent chooser = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent setAs = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, setAs.getAction());
        // Set As receives a MediaStore image URI with the new row's id appended.
        assertTrue(setAs.getData().toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/"));

        // A second copy takes the next free name; the first stays
        chooseWallpaper(gallery, 1);
        // The permission is already granted, so this second choice copies at once without asking
        // again.
        assertArrayEquals(assetBytes("dog2.png"), Files.readAllBytes(wallpaperCopy("wallpaper1.png").toPath()));
        assertTrue(copy.exists());
    }

    @Test
    public void rationaleDialogAsksAgainForStorage() throws Exception {
        Gallery181704 gallery = launchGallery();
        // With a rationale due, the gallery must explain before it requests anything.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(permission.WRITE_EXTERNAL_STORAGE, true);
        chooseWallpaper(gallery, 0);
        assertNull(shadowOf(gallery).getLastRequestedPermission());

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.file_save_permission_request),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The button's click is handled through a message on the main looper, so idle runs it
        // before the check.
        idle();
        assertEquals(2, shadowOf(gallery).getLastRequestedPermission().requestCode);
    }

    @Test
    public void withoutSetAsAppsTheWallpaperPickerOrWallpaperManagerTakesThePhoto() throws Exception {
        Gallery181704 gallery = launchGallery();
        // From here on, starting an intent that nothing resolves fails as it would on a device,
        // and no Set As app is registered.
        shadowOf(app).checkActivities(true);
        ResolveInfo picker = new ResolveInfo();
        picker.activityInfo = new ActivityInfo();
        picker.activityInfo.packageName = "system.wallpaper.picker";
        picker.activityInfo.name = "Picker";
        // A made-up picker now resolves ACTION_SET_WALLPAPER, which is the intent
        // WallpaperPicker.isAvailable checks.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SET_WALLPAPER), picker);
        shadowOf(app).grantPermissions(permission.WRITE_EXTERNAL_STORAGE);
        chooseWallpaper(gallery, 0);
        assertEquals(Intent.ACTION_SET_WALLPAPER, shadowOf(gallery).getNextStartedActivity().getAction());

        // No picker either: the wallpaper is set directly, and the change that follows is told once
        shadowOf(app.getPackageManager()).removeResolveInfosForIntent(new Intent(Intent.ACTION_SET_WALLPAPER), "system.wallpaper.picker");
        chooseWallpaper(gallery, 0);
        assertNull(shadowOf(gallery).getNextStartedActivity());
        // The system wallpaper must hold the pixels of position 0's asset, dog1.jpg.
        assertTrue(shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM).sameAs(asset("dog1.jpg")));
        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        // Broadcasts are delivered on the main looper, so idle delivers both; only the first may
        // bring a toast.
        idle();
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(app.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareSendsTheProvidersUriThatReadsBackAsThePhotosBytes() throws Exception {
        Gallery181704 gallery = launchGallery();
        // Item 1 of the long-press menu is share.
        MenuItem share = longPressMenu(gallery, 1).getItem(1);
        assertTrue(gallery.onContextItemSelected(share));

        Intent chooser = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The URI is the provider's authority followed by the asset path, which FileAssetProvider
        // reads without its leading slash.
        assertEquals("content://com.GalbeLio.bullandro.provider.FileAssetProvider/" + FOLDER + "dog2.png", stream.toString());
        try (InputStream in = app.getContentResolver().openInputStream(stream)) {
            assertArrayEquals(assetBytes("dog2.png"), in.readAllBytes());
        }
        // The type is guessed from the .png extension.
        assertEquals("image/png", app.getContentResolver().getType(stream));

        try {
            // missing.jpg names no asset, so FileNotFoundException must reach the caller.
            app.getContentResolver().openInputStream(Uri.parse(stream.toString().replace("dog2.png", "missing.jpg")));
            fail("a URI naming no asset was read");
        } catch (FileNotFoundException expected) {
            // No such asset
        }
    }
}
