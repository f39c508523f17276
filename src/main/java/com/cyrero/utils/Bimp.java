/*
 * Decodes a raw resource into a Bitmap in RGB_565, which takes two bytes per pixel and drops
 * alpha, half the memory of ARGB_8888. The stream is closed by try-with-resources; an IOException
 * returns null, and so does decodeStream when the data cannot be decoded.
 */
package com.cyrero.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

public class Bimp {

    public static Bitmap readBitMap(Context context, int resId) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        try (InputStream is = context.getResources().openRawResource(resId)) {
            return BitmapFactory.decodeStream(is, null, opt);
        } catch (IOException e) {
            return null;
        }
    }
}
