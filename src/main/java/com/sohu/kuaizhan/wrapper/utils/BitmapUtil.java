/*
 * Makes a photo's pixels upright. The EXIF orientation of src picks a rotation, the decoded bitmap
 * is rotated by it, and the result is written as a JPEG at quality 80 to dst.
 */
package com.sohu.kuaizhan.wrapper.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片处理
 */
public class BitmapUtil {

    /**
     * 按EXIF方向把图片转正，压缩为JPEG写到dst
     *
     * @return dst文件
     */
    public static File saveRightBitmap(String src, String dst) throws IOException {
        int orientation = new ExifInterface(src).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_NORMAL);
        // Only the three pure rotations are handled. A missing tag or a mirrored or transposed
        // orientation leaves degrees at 0, so the image is saved unrotated.
        int degrees = 0;
        if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
            degrees = 90;
        } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
            degrees = 180;
        } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
            degrees = 270;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(src);
        if (bitmap == null) {
            throw new IOException("cannot decode " + src);
        }
        if (degrees != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(degrees);
            // Rotating by 90 or 270 swaps width and height. For example, a 4000x3000 image tagged
            // ORIENTATION_ROTATE_90 comes out 3000x4000.
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        File file = new File(dst);
        // An existing dst is overwritten, and the stream is closed even if compress throws.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        return file;
    }
}
