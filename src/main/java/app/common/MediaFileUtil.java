/*
 * Manages media files in the app cache and turns image or video URIs into small bitmaps for
 * upload. Temporary files go into an uploads folder under the cache directory. saveCompressedJpeg
 * calls loadThumbnail2, which chooses a thumbnail path by Android version, URI scheme and MIME
 * type and applies EXIF rotation through rotateBitmap, and then writes the result into a file from
 * createTempImageFile. clearCacheDir deletes the whole cache tree, including the uploads folder,
 * which getUploadDir recreates on its next call.
 */
package app.common;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Size;
import android.webkit.MimeTypeMap;

import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.exifinterface.media.ExifInterface;

import com.orhanobut.logger.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Objects;
import java.util.UUID;

public class MediaFileUtil {

    /**
     * Returns a new empty file named from a random UUID plus the digits File.createTempFile
     * appends, ending in the extension such as ".jpeg"; on IOException it logs and returns null.
     */
    @Nullable
    public static File createTempImageFile(String extension, File cacheDir) {
        File tempImageFile = null;
        try {
            tempImageFile = File.createTempFile(
                    UUID.randomUUID().toString(),   /* prefix */
                    extension,                      /* suffix */
                    cacheDir                        /* directory */
            );
        } catch (IOException e) {
            Logger.d(e.getMessage());
        }

        return tempImageFile;
    }

    /**
     * Deletes depth-first, children before the directory itself. It stops at the first child that
     * cannot be deleted and returns false, leaving the rest. A null path, or one that is neither
     * file nor directory, also returns false.
     */
    public static boolean deleteRecursively (File file) {
        if (file!=null && file.isDirectory()) {
            String[] children = file.list();
            for (String child : children) {
                boolean success = deleteRecursively(new File(file, child));
                if (!success) {
                    return false;
                }
            }
            return file.delete();
        } else if(file!= null && file.isFile()) {
            return file.delete();
        } else {
            return false;
        }
    }

    /**
     * Produces a thumbnail of the media at uri as an 80-quality JPEG in the uploads folder and
     * returns that file. An IOException returns null, while a temp file that could not be created
     * reaches the caller as a NullPointerException.
     */
    public static File saveCompressedJpeg(Context context, Uri uri) {
        try {
            Bitmap loadedBitmap = loadThumbnail2(context, uri);

            File scalledImageFile = MediaFileUtil.createTempImageFile(".jpeg", getUploadDir(context));

            if (scalledImageFile == null) {
                throw new NullPointerException();
            }

            FileOutputStream fileOutputStream = new FileOutputStream(scalledImageFile);
            loadedBitmap.compress(Bitmap.CompressFormat.JPEG, 80, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();

            // The bitmap is recycled because only the written file is returned.
            loadedBitmap.recycle();

            return scalledImageFile;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * mkdirs also recreates the cache directory itself when clearCacheDir has removed it.
     */
    public static File getUploadDir(Context context) {
        File uploadDir = new File(context.getCacheDir(), "uploads");
        if(!uploadDir.exists()) {
            uploadDir.mkdirs();
        }

        return uploadDir;
    }

    /**
     * @return the MIME type or null
     */
    public static String getMimeType(Context context, Uri uri) {
        String mimeType = null;
        // Content URIs ask the resolver, which returns the type it reports for that content.
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            ContentResolver cr = context.getContentResolver();
            return cr.getType(uri);
        } else {
            String fileExtension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension.toLowerCase());
        }
        return mimeType;
    }

    public static int readExifOrientation(InputStream inputStream) {
        // 0 equals ExifInterface.ORIENTATION_UNDEFINED, so an unreadable stream makes
        // loadThumbnail2 skip rotation.
        int exifOrientation = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(inputStream);
            exifOrientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        } catch (IOException e) {
            Logger.d("could not read exif info of the image.");
        }

        return exifOrientation;
    }


    public static String getFilePath(Uri contentUri) {
        String filePath = null;

        if(contentUri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
            filePath = contentUri.toString();
        } else {
            filePath = contentUri.getPath();
        }

        return filePath;
    }

    public static Bitmap loadThumbnail2(Context context, Uri uri) throws IOException {
        ContentResolver cr = context.getContentResolver();
        // From Android 10 on, content URIs go straight to the resolver's 512x512 thumbnail, which
        // bypasses the EXIF handling below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
                return context.getContentResolver().loadThumbnail(uri, new Size(512, 512), null);
            }
        }

        String mimeType = getMimeType(context, uri);
        Bitmap bitmap = null;
        int orientation = ExifInterface.ORIENTATION_UNDEFINED;
        if (mimeType.startsWith("video")) {
            // A content video URI is resolved to its media-store row id, which the legacy
            // thumbnail call takes; file URIs pass the raw path instead.
            if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
                String[] projection = { MediaStore.Video.Media._ID };
                try (Cursor cursor = cr.query(uri, projection, null, null, null)) {
                    cursor.moveToFirst();
                    int id = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
                    bitmap = MediaStore.Video.Thumbnails.getThumbnail(context.getContentResolver(), id, MediaStore.Video.Thumbnails.MINI_KIND, null);
                }
                return bitmap;
            } else {
                bitmap = ThumbnailUtils.createVideoThumbnail(Objects.requireNonNull(uri.getPath()), MediaStore.Video.Thumbnails.MINI_KIND);
                return bitmap;
            }
        } else if (mimeType.startsWith("image")) {
            // Orientation is read from its own stream first; the full bitmap is then decoded
            // separately from the URI.
            InputStream inputStream = cr.openInputStream(uri);
            orientation = readExifOrientation(inputStream);

            bitmap = MediaStore.Images.Media.getBitmap(cr, uri);
            // extractThumbnail scales and center-crops to exactly 512x512, so a 4000x3000 photo
            // becomes a square taken from its middle.
            bitmap = ThumbnailUtils.extractThumbnail(bitmap, 512, 512);

            if(orientation != ExifInterface.ORIENTATION_UNDEFINED) {
                bitmap = rotateBitmap(bitmap, orientation);
            }
        } else {
            throw new IllegalArgumentException("Illegal mime type. Only support for video and image");
        }


        return bitmap;
    }

    /**
     * Creates an empty JPEG in the uploads folder and wraps it in a content URI; the authority
     * packageName + ".fileprovider" must match a FileProvider declared in the manifest. Returns
     * null when the file cannot be created.
     */
    @Nullable
    public static Uri createImageUri(Context context) {
        File imageFile = createTempImageFile(".jpeg", MediaFileUtil.getUploadDir(context));
        Uri imagUri = null;

        if (imageFile != null) {
            imagUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", imageFile);
        }

        return imagUri;
    }

    /**
     * Maps an EXIF orientation to a matrix; NORMAL and any unlisted value return the input
     * unchanged. Otherwise a transformed copy is returned and the input is recycled, so callers
     * must stop using it. On OutOfMemoryError it returns null and leaves the input unrecycled.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int orientation) {
        Matrix rotationMatrix = new Matrix();
        switch (orientation) {
            case ExifInterface.ORIENTATION_NORMAL:
                return bitmap;
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                rotationMatrix.setScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                rotationMatrix.setRotate(180);
                break;
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                rotationMatrix.setRotate(180);
                rotationMatrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_TRANSPOSE:
                rotationMatrix.setRotate(90);
                rotationMatrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                rotationMatrix.setRotate(90);
                break;
            case ExifInterface.ORIENTATION_TRANSVERSE:
                rotationMatrix.setRotate(-90);
                rotationMatrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                rotationMatrix.setRotate(-90);
                break;
            default:
                return bitmap;
        }

        try {
            Bitmap bmRotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), rotationMatrix, true);
            bitmap.recycle();
            return bmRotated;
        }
        catch (OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Removes the cache directory itself, not only its contents, because deleteRecursively deletes
     * the root as well.
     */
    public static void clearCacheDir(Context context) {
        MediaFileUtil.clearDirectory(context.getCacheDir());
    }

    public static void clearDirectory(File file) {
        try {
            if(file != null && file.isDirectory()) {
                MediaFileUtil.deleteRecursively(file);
            }
        } catch (Exception e) {
            Logger.d(e.getMessage());
        }
    }
}
