package com.GalbeLio.bullandro;

/**
 * Told which photo of the index was clicked.
 */
public interface OnPhotoClickListener {
    void onItemClick(int position);
}
