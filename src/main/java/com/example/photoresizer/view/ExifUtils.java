package com.example.photoresizer.view;

import androidx.exifinterface.media.ExifInterface;

import java.io.IOException;

public class ExifUtils {

    /**
     * The rotation in degrees (0, 90, 180 or 270) that the file's EXIF orientation asks for; 0 when
     * the file can't be read.
     */
    public static int getExifRotation(String path) {
        try {
            // getRotationDegrees gives 0 when the file has no orientation tag.
            return new ExifInterface(path).getRotationDegrees();
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }
    }
}
