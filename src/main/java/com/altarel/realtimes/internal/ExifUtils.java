/*
 * Builds the EXIF for an edited photo. It opens the edited file's own metadata, copies in each
 * listed tag that the original has, and returns the result without saving it. Tags missing from
 * the original keep whatever the edited file already holds. Tags not on the list, such as
 * orientation and image size, are never copied, so the edited file keeps its own.
 */
package com.altarel.realtimes.internal;

import androidx.exifinterface.media.ExifInterface;

import java.io.IOException;

public class ExifUtils {

    /** The tags of a photo that still hold for an edit of it. */
    private static final String[] KEPT_TAGS = {
            ExifInterface.TAG_MAKE, ExifInterface.TAG_MODEL, ExifInterface.TAG_ARTIST,
            ExifInterface.TAG_COPYRIGHT, ExifInterface.TAG_IMAGE_DESCRIPTION,
            ExifInterface.TAG_DATETIME_ORIGINAL, ExifInterface.TAG_DATETIME_DIGITIZED,
            ExifInterface.TAG_EXPOSURE_TIME, ExifInterface.TAG_F_NUMBER,
            ExifInterface.TAG_PHOTOGRAPHIC_SENSITIVITY, ExifInterface.TAG_FOCAL_LENGTH,
            ExifInterface.TAG_FLASH, ExifInterface.TAG_WHITE_BALANCE,
            ExifInterface.TAG_GPS_LATITUDE, ExifInterface.TAG_GPS_LATITUDE_REF,
            ExifInterface.TAG_GPS_LONGITUDE, ExifInterface.TAG_GPS_LONGITUDE_REF,
            ExifInterface.TAG_GPS_ALTITUDE, ExifInterface.TAG_GPS_ALTITUDE_REF,
            ExifInterface.TAG_GPS_DATESTAMP, ExifInterface.TAG_GPS_TIMESTAMP,
    };

    /**
     * The EXIF of the file at destPath with the original's tags copied in; nothing is written
     * until the caller saves it.
     */
    public static ExifInterface copyExif(String destPath, ExifInterface original) throws IOException {
        // Reading the destination's own EXIF first keeps its tags as the starting point; a file
        // that can't be read throws IOException here.
        ExifInterface exif = new ExifInterface(destPath);
        for (String tag : KEPT_TAGS) {
            String value = original.getAttribute(tag);
            // A null value means the original lacks the tag; skipping it leaves the destination's
            // value in place rather than clearing it.
            if (value != null) {
                exif.setAttribute(tag, value);
            }
        }
        return exif;
    }
}
