/*
 * Decodes images without loading them at full size. Each decoder first reads only the bounds with
 * inJustDecodeBounds, then picks a power-of-two sample rate in sampleSize, then decodes. Gallery
 * Uris become paths directly for the file scheme and through a MediaStore DATA query otherwise.
 * createImageThumbnail writes a JPEG no wider than the width asked for.
 */
package net.evsarel.app.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 图片工具：缩略图、由 Uri 得到图片路径、生成上传用的压缩图。
 */
public class ImageUtils {

    /**
     * 按 w x h 取缩略图：先用 inSampleSize 粗略缩小，再按比例缩放到不超过 w x h。
     * 读不出图片时返回 null。
     */
    public static Bitmap loadImgThumbnail(String filePath, int w, int h) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, opts);
        // For 4000x3000 and 200x200 the loop doubles to 8 (500x375), since 16 would give 187 rows,
        // below 200.
        opts.inSampleSize = sampleSize(opts, w, h);
        opts.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(filePath, opts);
        // A file that cannot be decoded yields null instead of a bitmap.
        if (bitmap == null) {
            return null;
        }
        // Continuing the example, min(200/500, 200/375) is 0.4, giving 200x150.
        float scale = Math.min((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight());
        // An image already within w x h is returned as decoded, never enlarged.
        if (scale >= 1) {
            return bitmap;
        }
        // Math.max keeps both sides at least 1 pixel for very thin images.
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }

    /**
     * 系统媒体库里名为 imgName 的图片的缩略图（kind 如 MediaStore.Images.Thumbnails.MICRO_KIND），
     * 没有时返回 null。
     */
    public static Bitmap loadImgThumbnail(Activity context, String imgName, int kind) {
        ContentResolver cr = context.getContentResolver();
        Cursor cursor = null;
        try {
            // The image is matched by display name, and only the first matching row is used.
            cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media._ID},
                    MediaStore.Images.Media.DISPLAY_NAME + "=?", new String[]{imgName}, null);
            if (cursor != null && cursor.moveToFirst()) {
                // The id of the first match selects the thumbnail of the requested kind.
                return MediaStore.Images.Thumbnails.getThumbnail(cr, cursor.getLong(0), kind, null);
            }
        } catch (Exception e) {
            // 媒体库不可用
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * 相册返回的 Uri 对应的文件路径，得不到时返回 null。
     */
    public static String getImagePath(Uri uri, Activity context) {
        // The file-scheme check needs no query; only other Uris go to the media store.
        String path = getAbsolutePathFromNoStandardUri(uri);
        return path != null ? path : getAbsoluteImagePath(context, uri);
    }

    /**
     * 得不到文件路径的图片（如网络相册）直接从 Uri 读出一张 100x100 左右的缩略图。
     */
    public static Bitmap loadPicasaImageFromGalley(Uri uri, Activity context) {
        ContentResolver cr = context.getContentResolver();
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            // The stream is opened twice because reading the bounds consumes it.
            InputStream in = cr.openInputStream(uri);
            BitmapFactory.decodeStream(in, null, opts);
            in.close();
            // When the source is larger, both sides stay at least 100 pixels and at least one ends
            // below 200; the result is not scaled any further.
            opts.inSampleSize = sampleSize(opts, 100, 100);
            opts.inJustDecodeBounds = false;
            in = cr.openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, opts);
            in.close();
            return bitmap;
        } catch (Exception e) {
            // Any failure, including a Uri that cannot be opened, yields null.
            return null;
        }
    }

    /**
     * file:// 形式的 Uri 直接给出路径，其它 Uri 返回 null。
     */
    public static String getAbsolutePathFromNoStandardUri(Uri uri) {
        if (uri != null && ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        return null;
    }

    /**
     * 通过媒体库查询 content:// Uri 对应的文件路径，没有时返回 null。
     */
    public static String getAbsoluteImagePath(Activity context, Uri uri) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri,
                    new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                // getColumnIndexOrThrow throws when the provider has no DATA column; that is
                // caught below and yields null.
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
        } catch (Exception e) {
            // 不是媒体库的 Uri
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * 把 largeImagePath 的图片缩放到宽 width（原图更窄时不放大），以 JPEG quality 质量写到
     * thumbfilePath。读不出原图或写不了文件时抛 IOException。
     */
    public static void createImageThumbnail(Context context, String largeImagePath,
            String thumbfilePath, int width, int quality) throws IOException {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(largeImagePath, opts);
        // A required height of 0 makes the height test always pass, so only the width counts. 3000
        // wide for 800 stops at 2 (1500), because 4 would give 750.
        opts.inSampleSize = sampleSize(opts, width, 0);
        opts.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(largeImagePath, opts);
        if (bitmap == null) {
            throw new IOException("无法读取图片: " + largeImagePath);
        }
        if (bitmap.getWidth() > width) {
            // Keeps the aspect ratio: 1500x1000 scaled to width 800 gets height
            // round(1000*800/1500) = 533.
            int height = Math.max(1, Math.round((float) bitmap.getHeight() * width / bitmap.getWidth()));
            bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
        }
        File thumb = new File(thumbfilePath);
        // Missing parent folders are created so that opening the output file can succeed.
        if (thumb.getParentFile() != null) {
            thumb.getParentFile().mkdirs();
        }
        FileOutputStream out = new FileOutputStream(thumb);
        // finally closes the file even if compress throws.
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } finally {
            out.close();
        }
    }

    /** 不小于 reqW x reqH 的最大 2 的幂次采样率（reqH 为 0 时只看宽） */
    private static int sampleSize(BitmapFactory.Options opts, int reqW, int reqH) {
        int sample = 1;
        // Each doubling must leave both sides at or above the request, so the sample never shrinks
        // the image below reqW x reqH.
        while (opts.outWidth / (sample * 2) >= reqW && opts.outHeight / (sample * 2) >= reqH) {
            sample *= 2;
        }
        return sample;
    }
}
