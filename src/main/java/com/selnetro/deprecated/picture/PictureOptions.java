package com.selnetro.deprecated.picture;

import android.text.format.DateFormat;

import java.io.Serializable;
import java.util.Date;

/**
 * Serializable so it can be passed to PictureActivity as an intent extra.
 */
public class PictureOptions implements Serializable {

    public boolean enableCropInterface;    // default false

    public boolean createLoResVersion;     // default true
    public boolean deleteFullResVersion;   // default true
    public int loResMaxSize;               // default 1536
    public int loResJpegQuality;           // default 66

    public String directory;               // pictures
    public String filename;                // yyyyMMdd_HHmmss.jpg

    public PictureOptions() {
        enableCropInterface = false;
        createLoResVersion = true;
        deleteFullResVersion = true;
        loResMaxSize = 1536;
        loResJpegQuality = 66;
        directory = "pictures";
        // The name is fixed when the instance is built, with a 24-hour "HH" field. Reusing the
        // instance reuses the same filename.
        filename = DateFormat.format("yyyyMMdd_HHmmss",
                new Date()).toString() + ".jpg";

    }
}
