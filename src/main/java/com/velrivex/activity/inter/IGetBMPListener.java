/*
 * Callback passing an image path and int key, plus two string constants.
 */
package com.velrivex.activity.inter;

public interface IGetBMPListener {
    String CAMERA_KEY = "CAMERA_KEY";
    String GALLERY_KEY = "GALLERY_KEY";

    void getBMP(String path, int key);
}
