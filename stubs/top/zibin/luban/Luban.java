// Stand-in for Luban (top.zibin.luban, not served here): compresses images to files with BitmapFactory and Bitmap.compress.
package top.zibin.luban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Each loaded image is scaled down by powers of two until its longer side is at most {@link #MAX_SIDE}
 * pixels and written as JPEG (PNG stays PNG) into the target folder. A file at or under the ignoreBy size,
 * or one the filter rejects, is handed back as it is.
 */
public class Luban {

    static final int MAX_SIDE = 1920;
    private static final int JPEG_QUALITY = 60;
    private static final String DEFAULT_DIR = "luban_disk_cache";

    private Luban() {
    }

    public static Builder with(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        private final List<File> files = new ArrayList<>();
        private int leastCompressKb = 100;
        private String targetDir;
        private CompressionPredicate predicate;
        private OnRenameListener renameListener;
        private OnCompressListener compressListener;

        Builder(Context context) {
            this.context = context;
        }

        public Builder load(File file) {
            files.add(file);
            return this;
        }

        /** Files of this many KB or less are not compressed. */
        public Builder ignoreBy(int size) {
            leastCompressKb = size;
            return this;
        }

        public Builder setTargetDir(String targetDir) {
            this.targetDir = targetDir;
            return this;
        }

        public Builder filter(CompressionPredicate predicate) {
            this.predicate = predicate;
            return this;
        }

        public Builder setRenameListener(OnRenameListener listener) {
            this.renameListener = listener;
            return this;
        }

        public Builder setCompressListener(OnCompressListener listener) {
            this.compressListener = listener;
            return this;
        }

        /** Compresses on a worker thread; the listener hears about it on the main thread. */
        public void launch() {
            final Handler main = new Handler(Looper.getMainLooper());
            final OnCompressListener listener = compressListener;
            final List<File> sources = new ArrayList<>(files);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        main.post(listener::onStart);
                    }
                    for (final File source : sources) {
                        try {
                            final File result = compress(source);
                            if (listener != null) {
                                main.post(() -> listener.onSuccess(result));
                            }
                        } catch (final IOException | RuntimeException e) {
                            if (listener != null) {
                                main.post(() -> listener.onError(e));
                            }
                        }
                    }
                }
            }, "luban").start();
        }

        /** Compresses on the calling thread and returns the output files in load order. */
        public List<File> get() throws IOException {
            List<File> results = new ArrayList<>();
            for (File source : files) {
                results.add(compress(source));
            }
            return results;
        }

        private File compress(File source) throws IOException {
            String path = source.getAbsolutePath();
            if (predicate != null && !predicate.apply(path)) {
                return source;
            }
            if (source.length() <= leastCompressKb * 1024L) {
                return source;
            }

            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, bounds);
            if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
                throw new IOException("Not an image: " + path);
            }
            int sample = 1;
            while (Math.max(bounds.outWidth, bounds.outHeight) / sample > MAX_SIDE) {
                sample *= 2;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            Bitmap bitmap = BitmapFactory.decodeFile(path, options);
            if (bitmap == null) {
                throw new IOException("Can't decode " + path);
            }

            boolean png = "image/png".equals(bounds.outMimeType);
            File target = targetFile(path, png ? ".png" : ".jpg");
            File parent = target.getParentFile();
            if (parent != null && !parent.exists() && !parent.mkdirs()) {
                bitmap.recycle();
                throw new IOException("Can't create " + parent);
            }
            // The whole image is in memory now, so the output may replace the source file.
            try (OutputStream out = new FileOutputStream(target)) {
                if (!bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out)) {
                    throw new IOException("Can't write " + target);
                }
            } finally {
                bitmap.recycle();
            }
            return target;
        }

        private File targetFile(String sourcePath, String suffix) {
            File dir = targetDir != null ? new File(targetDir) : new File(context.getCacheDir(), DEFAULT_DIR);
            String name = renameListener != null ? renameListener.rename(sourcePath) : null;
            if (name == null || name.isEmpty()) {
                name = System.currentTimeMillis() + "_" + UUID.randomUUID().toString().substring(0, 8) + suffix;
            }
            return new File(dir, name);
        }
    }
}
