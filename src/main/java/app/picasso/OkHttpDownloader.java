package app.picasso;

import android.content.Context;
import android.net.Uri;
import android.os.StatFs;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.squareup.picasso.Downloader;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;

import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;

public final class OkHttpDownloader implements Downloader {

    public final Call.Factory client;

    private static Picasso picasso;

    /** The one Picasso that downloads through this class, built on first use. */
    public static synchronized Picasso picasso(Context context) {
        if (picasso == null) {
            picasso = new Picasso.Builder(context.getApplicationContext())
                    .downloader(new OkHttpDownloader(context.getApplicationContext())).build();
        }
        return picasso;
    }

    /**
     * Returns the "picasso-cache" folder under the app cache dir, creating it if it is missing.
     */
    public static File cacheDirectory(Context context) {
        File cacheDir = new File(context.getApplicationContext().getCacheDir(), "picasso-cache");
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        return cacheDir;
    }

    public OkHttpDownloader(final Context context) {
        File cacheDir = cacheDirectory(context);
        // 2% of the disk, kept between 5 MB and 50 MB
        long size = 5242880L;
        try {
            StatFs statFs = new StatFs(cacheDir.getAbsolutePath());
            // Example: 16 GB of disk / 50 = about 328 MB, which the clamp below caps at 50 MB.
            size = (long) statFs.getBlockCount() * statFs.getBlockSize() / 50L;
        } catch (IllegalArgumentException ignored) {
        }
        long maxSize = Math.max(Math.min(size, 52428800L), 5242880L);
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.cache(new Cache(cacheDir, maxSize));
        this.client = builder.build();
    }

    /**
     * Uses the caller's cache size as given, with no clamping.
     */
    public OkHttpDownloader(final Context context, final long maxSize) {
        File cacheDir = cacheDirectory(context);
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.cache(new Cache(cacheDir, maxSize));
        this.client = builder.build();
    }

    @Override
    public Downloader.Response load(Uri uri, int networkPolicy) throws IOException {
        CacheControl cacheControl = null;
        // A policy of 0 sends no cache-control header, so ordinary HTTP caching rules apply.
        if (networkPolicy != 0) {
            if (NetworkPolicy.isOfflineOnly(networkPolicy)) {
                cacheControl = CacheControl.FORCE_CACHE;
            } else {
                CacheControl.Builder builder = new CacheControl.Builder();
                if (!NetworkPolicy.shouldReadFromDiskCache(networkPolicy)) {
                    builder.noCache();
                }
                if (!NetworkPolicy.shouldWriteToDiskCache(networkPolicy)) {
                    builder.noStore();
                }
                cacheControl = builder.build();
            }
        }

        Request.Builder builder = new Request.Builder()
                .url(uri.toString());
        if (cacheControl != null) {
            builder.cacheControl(cacheControl);
        }

        okhttp3.Response response = FirebasePerfOkHttpClient.execute(client.newCall(builder.build()));
        int responseCode = response.code();
        // Redirects left unresolved and error codes both fail; the body is closed first so the
        // connection is not leaked.
        if (responseCode >= 300) {
            response.body().close();
            throw new Downloader.ResponseException(responseCode + " " + response.message(), networkPolicy, responseCode);
        }

        // a cache response means the body came from the disk cache
        boolean fromCache = response.cacheResponse() != null;

        ResponseBody responseBody = response.body();
        // The caller owns the returned stream and must close it. contentLength is -1 when the size
        // is unknown.
        return new Downloader.Response(responseBody.byteStream(), fromCache, responseBody.contentLength());
    }

    @Override
    public void shutdown() {
        Cache cache = ((OkHttpClient) client).cache();
        if (cache != null) {
            try {
                cache.close();
            } catch (IOException ignored) {
            }
        }
    }
}
