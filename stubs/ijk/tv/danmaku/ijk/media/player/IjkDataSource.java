// Stand-in for ijkplayer's tv.danmaku.ijk.media.player.IjkDataSource (where the media comes from).
package tv.danmaku.ijk.media.player;

import android.content.Context;
import android.net.Uri;

import java.io.FileDescriptor;
import java.util.Map;

/**
 * A file descriptor, a path, or a uri (with request headers) to play.
 */
public class IjkDataSource {
    final FileDescriptor fd;
    final String path;
    final Context context;
    final Uri uri;
    final Map<String, String> headers;

    public IjkDataSource(FileDescriptor fd) {
        this(fd, null, null, null, null);
    }

    public IjkDataSource(String path) {
        this(null, path, null, null, null);
    }

    public IjkDataSource(Context context, Uri uri) {
        this(null, null, context, uri, null);
    }

    public IjkDataSource(Context context, Uri uri, Map<String, String> headers) {
        this(null, null, context, uri, headers);
    }

    private IjkDataSource(FileDescriptor fd, String path, Context context, Uri uri, Map<String, String> headers) {
        this.fd = fd;
        this.path = path;
        this.context = context;
        this.uri = uri;
        this.headers = headers;
    }
}
