/*
 * Carries a list of image-selector results together with an int request code; the constructor
 * takes the list first and stores its reference without copying it.
 */
package com.jalrorix.commonlib.event;

import com.jalrorix.imageselector.ImageSelectorActivity;

import java.util.List;

public class ImageSelectResultEvent {

    public int requestCode;
    public List<ImageSelectorActivity.Result> results;

    public ImageSelectResultEvent(List<ImageSelectorActivity.Result> results, int requestCode) {
        this.requestCode = requestCode;
        this.results = results;
    }
}
