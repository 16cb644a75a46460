/*
 * Shows one full-size photo. onCreate reads the index_position extra, builds the photo's asset
 * path and tags the ImageView with it. It then asks ImageCache for the drawable, which starts a
 * PhotoLoadTask when nothing is cached. The other overrides serve AndromoActivity's onCreate: they
 * give the content view and an action bar that shows the Up arrow when a parent can be reached.
 */
package com.GalbeLio.bullandro;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.widget.ImageView;

/**
 * Shows one photo of the gallery, the one at the "index_position" of the intent.
 */
public class Gallery181704_Content extends AndromoActivity {
    /**
     * This helper has no fields, so every instance of the screen shares it.
     */
    private static AndromoActivity.ParentNavigation navHelper = new AndromoActivity.ParentNavigation();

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

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery181704_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Detail";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_content);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] photos = getResources().getStringArray(R.array.Gallery181704_photo_files);
        // A missing extra gives 0, the first photo. A tap on grid position 1 arrives as 1 and
        // picks the second entry of Gallery181704_photo_files.
        String fullFile = "Gallery181704/gallery_0/" + photos[getIntent().getIntExtra("index_position", 0)];
        ImageView photo = findViewById(R.id.photo);
        // As in the gallery, the tag names the photo that the view waits for.
        photo.setTag(fullFile);
        BitmapDrawable d = ImageCache.getInstance(this).getBitmap(fullFile, new PhotoLoadTask(photo, fullFile));
        // Null means the task has been started. The task sets the drawable itself, and only while
        // the tag still names this path.
        if (d != null) {
            photo.setImageDrawable(d);
        }
    }
}
