package com.welvavan;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.util.LruCache;

import com.welvavan.image.core.common.executors.ExecutorProvider;
import com.welvavan.image.core.datasource.ImageDataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Loads images for the image views. Network images (http, https) are downloaded with OkHttp and
 * kept in the disk cache folder under the MD5 of their address; local files are decoded by the
 * configured decoder, or by BitmapFactory when it returns null. Decoded bitmaps stay in a memory
 * cache of an eighth of the heap until memory runs low.
 */
public class ImageLoader {
    private static ImageLoader instance;

    private final ImageCacheConfig config;
    private final OkHttpClient client = new OkHttpClient();
    private final LruCache<String, Bitmap> memoryCache;

    private ImageLoader(ImageCacheConfig config) {
        this.config = config;
        int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        memoryCache = new LruCache<String, Bitmap>(maxKb) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount() / 1024;
            }
        };
    }

    public static void init(ImageCacheConfig config) {
        instance = new ImageLoader(config);
    }

    public static ImageLoader getInstance() {
        return instance;
    }

    /**
     * Drops every bitmap from the memory cache; the disk cache stays.
     */
    public void onLowMemory() {
        memoryCache.evictAll();
    }

    /**
     * The bitmap of uri if it is in the memory cache, else null.
     */
    public Bitmap getCached(Uri uri) {
        return memoryCache.get(uri.toString());
    }

    /**
     * Starts loading uri on the network executor and returns its data source to subscribe to.
     */
    public ImageDataSource fetch(Uri uri) {
        ImageDataSource source = new ImageDataSource(uri);
        source.start(ExecutorProvider.getNetworkExecutor());
        return source;
    }

    /**
     * Loads and decodes uri on the calling thread, using the caches. Throws IOException when the
     * image cannot be read or decoded.
     */
    public Bitmap loadBitmap(Uri uri) throws IOException {
        String key = uri.toString();
        Bitmap bitmap = memoryCache.get(key);
        if (bitmap != null) {
            return bitmap;
        }
        String scheme = uri.getScheme();
        if ("http".equals(scheme) || "https".equals(scheme)) {
            File file = download(key);
            bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        } else {
            String path = "file".equals(scheme) ? uri.getPath() : key;
            if (config.getDecoder() != null) {
                bitmap = config.getDecoder().decodeBitmap(path);
            }
            if (bitmap == null) {
                bitmap = BitmapFactory.decodeFile(path);
            }
        }
        if (bitmap == null) {
            throw new IOException("cannot decode image " + key);
        }
        memoryCache.put(key, bitmap);
        return bitmap;
    }

    /**
     * Where the disk cache keeps the image of url (the file exists once it was downloaded).
     */
    public File getDiskCacheFile(String url) {
        return new File(config.getDiskCachePath(), md5(url));
    }

    /**
     * The disk cache file of url, downloaded first when it is not there yet.
     */
    private File download(String url) throws IOException {
        File dir = new File(config.getDiskCachePath());
        File file = getDiskCacheFile(url);
        if (file.exists()) {
            return file;
        }
        Response response = client.newCall(new Request.Builder().url(url).build()).execute();
        try {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " for " + url);
            }
            dir.mkdirs();
            // Written to a temporary file of its own first, so a cut-off download never looks cached
            // and two loads of one address at once don't write into the same file.
            File tmp = File.createTempFile(file.getName(), ".tmp", dir);
            OutputStream out = new FileOutputStream(tmp);
            try {
                out.write(response.body().bytes());
            } finally {
                out.close();
            }
            if (!tmp.renameTo(file)) {
                throw new IOException("cannot store " + file);
            }
            return file;
        } finally {
            response.close();
        }
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException | IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
