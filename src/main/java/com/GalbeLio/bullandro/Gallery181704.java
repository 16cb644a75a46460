package com.GalbeLio.bullandro;

import android.Manifest.permission;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Gallery181704 extends AndromoActivity implements OnPhotoClickListener {
    /**
     * This is read once, when the class loads, so later changes to WallpaperSettings are not seen
     * until the process restarts. The flags are static so that the static nested PhotoViewHolder
     * can read them.
     */
    private static boolean isWallpaperEnabled = !WallpaperSettings.isWallpaperDisabled();
    private static boolean isShareEnabled = true;
    private static AndromoActivity.ParentNavigation navHelper = new AndromoActivity
            .ParentNavigation();
    int cachedIndex = -1;
    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    PhotoAdapter adapter;
    int permissionRequestCode;
    private int lastIndex = -1;
    private boolean wallpaperPending = false;
    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();

    private int pendingPosition;
    private int itemWidth = 0;
    private int columnCount = 0;
    private int layoutType = 1;

    @Override
    protected boolean isParentReachable() {
        return navHelper.isReachable(this, "material");
    }

    /**
     * Returns string array of class names.
     */
    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    /**
     * Returns the title of this activity for analytics.
     */
    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery181704_activity_title);
    }

    /**
     * Sets the content view of this activity.
     */
    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_index_main);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Register the broadcast receiver to receive the wallpaper change notification
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // The receiver is registered once per instance and removed in onDestroy. Registering again
        // without unregistering would leak it, and unregistering it twice throws
        // IllegalArgumentException.
        registerReceiver(wallpaperReceiver, filter);

        // A new instance always starts at -1, so the saved index is read on every creation.
        if (cachedIndex == -1) {
            cachedIndex = IndexPreferences.getSavedIndex(this);
        }

        setToolbarTitle(R.string.Gallery181704_activity_title);

        // Initialize adapter and recycler view
        recyclerView = findViewById(R.id.recycler);

        if (recyclerView != null) {
            Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            // Determine the column count: This default splits the screen to three columns.
            itemWidth = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            // Worked example, portrait 1080x1920: itemWidth = min(360, 640) = 360 and 1080 / 360 =
            // 3 columns with nothing left over. Landscape 1920x1080: itemWidth = min(640, 360) =
            // 360 and 1920 / 360 = 5, which the next check raises to 6. The width then becomes
            // 1920 / 6 = 320.
            columnCount = display.getWidth() / itemWidth;
            // Add one more column if the division left some space over
            if (columnCount < ((double) display.getWidth()) / itemWidth) {
                columnCount++;
            }
            // Redefine the width so that the margin is split equally everywhere
            itemWidth = display.getWidth() / columnCount;
            // This allows for optimizations if all item views are of the same size:
            recyclerView.setHasFixedSize(true);
            // Choose the layout manager for the configured layout type:
            switch (layoutType) {
                case 0:
                    layoutManager = new LinearLayoutManager(this); // List
                    break;
                case 1:
                    layoutManager = new GridLayoutManager(this, columnCount); // Grid
                    break;
                default:
                    layoutManager = new LinearLayoutManager(this); // List
                    break;
            }
            recyclerView.setLayoutManager(layoutManager);
            adapter = new PhotoAdapter(this, itemWidth,this);
            // The spacing decoration is added only in grid mode, where layoutType is 1. Layout
            // type 0, or any other value, shows a plain list without spacing.
            if (layoutType == 1) {
                // Add a decoration only in Grid mode
                recyclerView.addItemDecoration(new SpacingItemDecoration(this, 4.0F));
            }
            recyclerView.setAdapter(adapter);
        }
        // Add the content ad layout.
        ContentAds.addTo(this, findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This pairs with registerReceiver in onCreate, so it must stay in onDestroy, not in
        // onStop or onPause.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        // Add the content ad layout.
        ContentAds.addTo(this, findViewById(R.id.contentAdLayout));
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The item id is the adapter position given in PhotoViewHolder.onCreateContextMenu, and
        // the group id picks the action (1 = wallpaper, 3 = share). Items created while the
        // holder had no position end up in the first switch.
        final int position = item.getItemId();

        switch (position) {
            case RecyclerView.NO_POSITION: // Clicked menu header
                return super.onContextItemSelected(item);
        }

        switch (item.getGroupId()) {
            case 1: // Clicked Wallpaper menu item
                if (!isWallpaperEnabled) {
                    // Wallpaper has been disabled, no point to proceed
                    return true;
                }
                // This must equal the case in onRequestPermissionsResult. The position is kept in
                // a field because the grant arrives later, in a separate callback.
                permissionRequestCode = 2;
                pendingPosition = position;
                if (ContextCompat.checkSelfPermission(this,
                        permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    // Should we show an explanation?
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                            permission.WRITE_EXTERNAL_STORAGE)) {
                        // Show an explanation to the user *asynchronously* -- don't block
                        // this thread waiting for the user's response! After the user
                        // sees the explanation, try again to request the permission.
                        final String message = getString(R.string.file_save_permission_request);
                        final DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int which) {
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    ActivityCompat.requestPermissions(Gallery181704.this,
                                            new String[]{permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                                }
                            }
                        };
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setMessage(message).setPositiveButton(android.R.string.ok, onClickListener).setNegativeButton(android.R.string.cancel, onClickListener);
                        builder.create().show();
                    } else {
                        // No explanation needed, we can request the permission.
                        ActivityCompat.requestPermissions(this,
                                new String[]{permission.WRITE_EXTERNAL_STORAGE},
                                permissionRequestCode);
                    }
                } else {
                    setAsWallpaper(position);
                }
                return true;
            case 2:
                return true;
            case 3: // Clicked Share menu item
                if (!isShareEnabled) {
                    // Sharing has been disabled, no point to proceed
                    return true;
                }
                Intent shareIntent = null;

                if (isShareEnabled) {
                    shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("image/jpeg");
                    String filename = getPhotoPath(position);
                    if (filename != "") {
                        // The stream URI is the provider authority followed by the asset path, for
                        // example ".../FileAssetProvider/Gallery181704/gallery_0/dog.jpg". The
                        // receiving app reads the image through that provider, not from the file
                        // system.
                        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.GalbeLio.bullandro.provider.FileAssetProvider/".concat(filename)));
                        shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
                    } else {
                        shareIntent = null;
                    }
                }
                if (shareIntent != null) {
                    startActivity(shareIntent);
                }
                return true;
        }

        return super.onContextItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            case 2:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted
                    setAsWallpaper(pendingPosition);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Called when a Recycler view item is clicked.
     */
    @Override
    public final void onItemClick(int position) {
        // Start detail activity
        try {
            // The detail class is looked up by name. If it is absent, a click does nothing and
            // does not crash.
            Class<?> detailClass = Class.forName("com.GalbeLio.bullandro.Gallery181704_Content");
            Intent intent = new Intent(this, detailClass);
            // CLEAR_TOP reuses a detail activity that is already in the back stack, so repeated
            // clicks do not pile up copies. The clicked position is passed under "index_position".
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("index_position", position);
            ActivityLauncher.start(this, intent);
        } catch (ClassNotFoundException ignore) {
            // Detail activity is missing; nothing to open.
        }
    }

    /**
     * Returns a string that is used to identify the particular activity
     * to analytics engine.
     */
    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

    /**
     * Returns false since this index activity does not request custom styling
     */
    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    /**
     * Return true if this activity is a detail activity.
     */
    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    /**
     * Returns true if the toolbar is enabled for this activity.
     */
    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    /**
     * Adapter that shows the photo thumbnails of the index.
     */
    public final static class PhotoAdapter extends RecyclerView.Adapter {
        private final LayoutInflater inflater;
        private ImageCache imageCache = null;
        Resources resources;
        String[] photoFiles;
        int fileArrayRes = R.array.Gallery181704_photo_index_files;
        private int itemWidth;

        private OnPhotoClickListener clickListener;

        public PhotoAdapter(Context context, int itemWidth, OnPhotoClickListener clickListener) {
            inflater = LayoutInflater.from(context);
            imageCache = ImageCache.getInstance(context);
            resources = context.getResources();
            photoFiles = resources.getStringArray(fileArrayRes);
            this.itemWidth = itemWidth;
            this.clickListener = clickListener;
        }

        @Override
        public final int getItemCount() {
            return photoFiles.length;
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
            View itemView = LayoutInflater.
                    from(viewGroup.getContext())
                    .inflate(R.layout.index_grid_entry, viewGroup, false);

            return new PhotoViewHolder(itemView, itemWidth, clickListener);
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            PhotoViewHolder holder = (PhotoViewHolder) viewHolder;

            if (holder == null || holder.thumbnail == null)
                return;

            String fullFile = "Gallery181704/gallery_0/" + photoFiles[position];
            PhotoLoadTask task = new PhotoLoadTask(holder.thumbnail, fullFile);
            // The tag marks the asset path this thumbnail is waiting for while loading is pending.
            // It is cleared once a cached drawable has been set directly.
            holder.thumbnail.setTag(fullFile);
            BitmapDrawable d = imageCache.getBitmap(fullFile, task);
            if (d != null) {
                holder.thumbnail.setImageDrawable(d);
                holder.thumbnail.setTag(null);
            }
        }

        /**
         * The view holder stored in adapter items that are visible/kept in memory.
         */
        public final static class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View
                .OnCreateContextMenuListener {
            ImageView thumbnail = null;
            private OnPhotoClickListener clickListener;

            public PhotoViewHolder(View view, int columnWidth, OnPhotoClickListener clickListener) {
                super(view);
                this.clickListener = clickListener;
                view.setOnClickListener(this);
                // With both actions disabled no context menu listener is attached, so a long press
                // on a thumbnail shows no menu.
                if ((isWallpaperEnabled) || (isShareEnabled))
                    view.setOnCreateContextMenuListener(this);
                thumbnail = view.findViewById(R.id.thumbnail);
                // Thumbnails are square, with each side equal to the column width computed in
                // onCreate.
                if (thumbnail != null) {
                    // Set columnWidth dimensions in thumbnail ImageView
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(columnWidth, columnWidth));
                }
            }

            @Override
            public final void onClick(View view) {
                if (clickListener != null) {
                    int position = getAdapterPosition();
                    clickListener.onItemClick(position);
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu menu, View v, final ContextMenu.ContextMenuInfo menuInfo) {
                int position = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (isWallpaperEnabled) {
                    menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
                }
                if (isShareEnabled) {
                    menu.add(3, position, 0, R.string.photo_context_menu_share);
                }
            }
        }
    }

    /**
     * Receives wallpaper change notifications and confirms the changes
     * made by this activity to the user.
     */
    final class WallpaperChangeReceiver extends BroadcastReceiver {

        private WallpaperChangeReceiver() {
        }

        /**
         * Shows a confirmation when a wallpaper change made by this activity is done.
         */
        @Override
        public final void onReceive(Context context, Intent intent) {
            // Only provide visual notification for wallpaper changes performed by our app
            if (wallpaperPending) {
                // Resetting the flag means only one toast is shown for each change this activity
                // starts.
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    /**
     * Returns the full asset path for this photo.
     *
     * @param position The position of photo entry in activity's array resource.
     */
    private String getPhotoPath(int position) {
        String filename = "";

        // This reads a different array from the adapter (Gallery181704_photo_index_files). A
        // position from the grid is used as an index here, so both arrays must keep the same order
        // and length.
        String[] photos = getResources().getStringArray(R.array.Gallery181704_photo_files);
        if (photos[position] != "") {
            filename = "Gallery181704/gallery_0/" + photos[position];
        }
        return filename;
    }

    /**
     * Sets wallpaper directly or opens chooser based on SDK version
     * and wallpaper picker settings.
     *
     * @param position Array index of wallpaper to set.
     */
    private void setAsWallpaper(int position) {
        if (!isWallpaperEnabled) {
            // Wallpaper has been disabled, no point to proceed
            return;
        }
        // A direct setStream call happens only below API 9, and only when the chooser is not
        // preferred. Every other case goes through the "Set as" chooser.
        if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) && (!WallpaperPicker.isChooserPreferred())) {
            // When running on old SDK, set wallpaper directly
            String filename = getPhotoPath(position);
            if (filename != "") {
                try {
                    // This is set before setStream so that the ACTION_WALLPAPER_CHANGED broadcast,
                    // when it arrives, shows the success toast. It is reset on failure so that a
                    // later, unrelated wallpaper change shows no toast.
                    wallpaperPending = true;
                    AssetManager mngr = getResources().getAssets();
                    InputStream inStream = mngr.open(filename);
                    try {
                        WallpaperManager.getInstance(this).setStream(inStream);
                    } finally {
                        inStream.close();
                    }
                    getActivityTitleForAnalytics();
                } catch (IOException e) {
                    // Clearing the flag here keeps WallpaperChangeReceiver from confirming a
                    // change this activity did not make.
                    wallpaperPending = false;
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }
            }
        } else {
            // Otherwise open the chooser
            openSetAsChooser(position);
        }
    }

    /**
     * Opens the third party "Set as" chooser app so user can set this image.
     *
     * @param position Index of photo to set.
     */
    private void openSetAsChooser(int position) {
        if (!isWallpaperEnabled) {
            // Wallpaper has been disabled, no point to proceed
            return;
        }
        String filename = getPhotoPath(position);
        if (filename != "") {
            // Because referring directly to the asset in fs wont work,
            // we need to copy the asset file to public storage
            // space and pass that file to the intent.
            Uri pictureUri = copyAssetToPictures(position, isWallpaperEnabled);
            if (pictureUri == null) {
                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                return;
            }
            Uri uri = findOrInsertMediaUri(this, new File(pictureUri.getPath()));
            if (uri != null) {
                Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                intent.setDataAndType(uri, "image/*");
                intent.putExtra("mimeType", "image/*");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                String wallpaperListTitle = getString(R.string.set_as_chooser_title);
                Intent wallpaperListIntent = Intent.createChooser(intent, wallpaperListTitle);
                // The chooser starts in its own task. The grant flags on the inner intent let the
                // picked app read and write the media URI.
                wallpaperListIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getActivityTitleForAnalytics();
                // Only this chooser path leaves wallpaperPending unset, so a wallpaper applied
                // through another app shows no success toast from this activity.
                try {
                    startActivity(wallpaperListIntent);
                } catch (ActivityNotFoundException e) {
                    // Try sending a wallpaper intent
                    if (WallpaperPicker.isAvailable()) {
                        // Device had a wallpaper picker; let's open it
                        WallpaperPicker.open(this);
                    } else {
                        // No wallpaper picker; set the wallpaper manually
                        try {
                            if (filename != "") {
                                try {
                                    wallpaperPending = true;
                                    AssetManager mngr = getResources().getAssets();
                                    InputStream inStream = mngr.open(filename);
                                    try {
                                        WallpaperManager.getInstance(this).setStream(inStream);
                                    } finally {
                                        inStream.close();
                                    }
                                    getActivityTitleForAnalytics();
                                } catch (IOException e2) {
                                    wallpaperPending = false;
                                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                }
                            }
                        } catch (NullPointerException nullPointerException) {
                            // Gracefully fail (just don't crash)
                        }
                    }
                }
            }
        }
    }

    /**
     * Return an existing content Uri. If does not exist, create one
     * in android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI.
     */
    private static Uri findOrInsertMediaUri(Context context, File file) {
        Uri mediaUri = null;
        ContentResolver resolver = context.getContentResolver();
        String filePath = file.getAbsolutePath();
        String[] queryColumns = new String[]{BaseColumns._ID};
        String querySelection = MediaStore.Images.Media.DATA + "=? ";
        String[] querySelectionArguments = new String[]{filePath};
        Cursor cursor = resolver.query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, queryColumns,
                querySelection, querySelectionArguments, null);
        // Rows are matched on the DATA column, which holds the absolute path. A file that was
        // copied before is therefore reused, not inserted a second time.
        if ((cursor != null) && cursor.moveToFirst()) {
            /* Image exists already; find and return the Uri: */
            int columnIndex = cursor.getColumnIndex(BaseColumns._ID);
            int rowId = cursor.getInt(columnIndex);
            mediaUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(rowId));
        } else if (file.exists()) {
            /* Image does not exist yet but the file does; so create it: */
            ContentValues values = new ContentValues();
            // A new row is inserted only when the file really exists on disk, so no media entry
            // points to a missing file.
            values.put(MediaStore.Images.Media.DATA, filePath);
            mediaUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
        if (cursor != null) {
            cursor.close();
        }
        return mediaUri;
    }

    /**
     * Copies the picture from given index to publicly accessible
     * location.
     *
     * @param index          Index of picture
     * @param returnForSetAs If uri for set-as action, true
     */
    private Uri copyAssetToPictures(int index, boolean returnForSetAs) {
        Uri uri = null;
        // Start by making sure that image is found in assets folder
        String assetPath = getPhotoPath(index);

        if (assetPath != "") {
            // Extract filename
            uri = Uri.parse(assetPath);
            if (uri != null) {
                // Extract file path
                String file = uri.getLastPathSegment();
                String prefix = "image";
                String suffix = file.substring(file.lastIndexOf("."));
                // The only caller passes isWallpaperEnabled, which is already true at that point.
                // Copies are therefore named "wallpaper" and keep the asset's extension, for
                // example dog.png becomes wallpaper.png.
                if (returnForSetAs) {
                    prefix = "wallpaper";
                    if (file != null && !"".equals(file)) {
                        suffix = file.substring(file.lastIndexOf("."));
                        file = prefix;
                    } else {
                        file = prefix;
                        suffix = ".jpg";    // By default, always use .jpg for wallpapers
                    }
                } else {
                    if (file == null || "".equals(file)) {
                        file = prefix;
                        suffix = ".jpg";
                    }
                }
                File dir;
                // From Froyo on, the public Pictures directory is used. Older devices build the
                // same "Pictures/Dog Wallpaper" path by hand under external storage.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
                    dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Dog Wallpaper");
                else
                    dir = new File(Environment.getExternalStorageDirectory() + File.separator
                            + "Pictures" + File.separator + "Dog Wallpaper");
                // Create the folder if it does not exist yet
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                String wallpaperPath;
                AssetFileDescriptor srcAssetFileDesc;
                // Find non-existing file name
                if (dir.getAbsolutePath() != null) {
                    // Existing files are never overwritten. Each copy gets the next free name in
                    // the "Dog Wallpaper" folder.
                    wallpaperPath = uniqueFileName(dir.getAbsolutePath(), file, suffix);
                } else {
                    wallpaperPath = null;
                }
                // if path to destination folder is resolved, copy asset file
                if (wallpaperPath != null) {
                    // The copy is written to the unique path, and the same file URI is handed to
                    // the media scanner so the image becomes visible to other apps.
                    uri = Uri.parse(wallpaperPath);
                    if (uri != null) {
                        File wallpaperFile = new File(uri.getPath());
                        if (wallpaperFile != null) {
                            try {
                                // Get an input stream from the asset file...
                                srcAssetFileDesc = getResources().getAssets().openFd(assetPath);
                                // ... and then copy its contents to public location
                                copyAsset(srcAssetFileDesc, wallpaperFile);
                                // Notify the media scanner of the new file
                                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                            } catch (IOException e) {
                                e.printStackTrace();
                                uri = null;
                            }
                        }
                    }
                } else {
                    uri = null;
                }
            }
        }
        return uri;
    }

    // Copies the contents of an asset to the given file
    private static void copyAsset(AssetFileDescriptor src, File dst) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {
            // The asset is copied in 8192-byte chunks until read returns -1, so large images are
            // never held in memory whole.
            byte[] buff = new byte[8192];
            in = new BufferedInputStream(src.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(dst));
            int len = 0;
            while ((len = in.read(buff)) != -1) {
                out.write(buff, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            // Both streams are closed even when the copy fails. An IOException thrown while
            // closing is rethrown to the caller.
            try {
                if (in != null)
                    in.close();
                if (out != null)
                    out.close();
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    // Returns a unique file name in the dir with given prefix and suffix.
    private static String uniqueFileName(String dir, String name, String ext) {
        // Example with "wallpaper" and ".jpg": the names tried are wallpaper.jpg, then
        // wallpaper1.jpg, wallpaper2.jpg, and so on until one does not exist.
        String fileName = name + ext;
        File file = new File(dir, fileName);
        int inc = 0;
        while (file.exists()) {
            ++inc;
            fileName = name + inc + ext;
            file = new File(dir, fileName);
        }
        return "file://" + dir + File.separator + fileName;
    }
}
