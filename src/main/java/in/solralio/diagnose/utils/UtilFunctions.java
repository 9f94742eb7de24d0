package in.solralio.diagnose.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Locale;

public class UtilFunctions {

    private static final String[] SIZE_UNITS = {"B", "KB", "MB", "GB", "TB"};

    /**
     * Size of the internal data partition, e.g. "11.73 GB".
     */
    public static String getTotalInternalMemorySize() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        double size = (double) stat.getBlockSize() * stat.getBlockCount();
        int unit = 0;
        while (size >= 1024 && unit < SIZE_UNITS.length - 1) {
            size /= 1024;
            unit++;
        }
        return String.format(Locale.ENGLISH, "%.2f %s", size, SIZE_UNITS[unit]);
    }

    /**
     * Decodes the image file at path, halving its size while both sides stay at least the
     * requested ones. Returns null when the file is not an image.
     */
    public static Bitmap decodeSampledBitmapFromPath(Context context, String path, int reqWidth, int reqHeight)
            throws IOException {
        if (!new File(path).canRead()) {
            throw new FileNotFoundException(path);
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        while (options.outWidth / (sampleSize * 2) >= reqWidth && options.outHeight / (sampleSize * 2) >= reqHeight) {
            sampleSize *= 2;
        }
        options.inSampleSize = sampleSize;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Formats a duration in seconds as "m:ss", e.g. 75 gives "1:15".
     */
    public static String makeTimeString(long seconds) {
        return String.format(Locale.ENGLISH, "%d:%02d", seconds / 60, seconds % 60);
    }
}
