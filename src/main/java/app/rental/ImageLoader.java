/*
 * Loads listing photos into ImageViews. A cached bitmap is shown at once; otherwise the view is
 * cleared and a download is queued on one background thread. The result is cached and shown on the
 * main thread. The URL stored as the view's tag marks which image a recycled view wants now, so a
 * late download for an earlier row is cached but not displayed.
 */
package app.rental;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Загрузчик фото квартир */
public abstract class ImageLoader {

  // Кэш картинок в памяти, размер считается в байтах

  public static final LruCache<String, Bitmap> BITMAP_CACHE
      = new LruCache<String, Bitmap>(24 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
          // Counting bytes makes the limit 25,165,824 bytes of pixel memory; a 1024×1024 ARGB_8888
          // bitmap takes 4 MiB, so about six such photos fit before the oldest is evicted.
          return value.getByteCount();
        }
      };
  // Одна фоновая очередь для загрузки картинок

  public static final ExecutorService EXECUTOR

  = Executors.newSingleThreadExecutor();

  /**
   * Bound to the main looper so view updates after a download run on the UI thread.
   */
  public static final android.os.Handler MAIN_HANDLER
      = new android.os.Handler(Looper.getMainLooper());

  /** Показывает картинку по адресу в указанном ImageView */
  public static void load(final ImageView view, final String url) {
    // Returns before the executor is used, so no download is queued for an empty or missing URL.
    if (url == null || url.isEmpty()) {
      view.setImageDrawable(null);
      return;
    }
    // The tag is set before the cache lookup so any pending download for this view's previous URL
    // no longer matches.
    view.setTag(url);

    Bitmap cached = BITMAP_CACHE.get(url);
    if (cached != null) {
      view.setImageBitmap(cached);
      return;
    }
    // Cleared so a recycled view does not show the previous row's photo while the new one loads.
    view.setImageDrawable(null);

    // The executor has one thread, so downloads run one at a time in the order they were queued.
    EXECUTOR.execute(new Runnable() {
          @Override
          public void run() {
            final Bitmap bmp = downloadBitmap(url);
        MAIN_HANDLER.post(new Runnable() {
              @Override
              public void run() {
                // A failed download caches nothing, so the next load for the same URL tries again.
                if (bmp == null)
                  return;
            BITMAP_CACHE.put(url, bmp);
                // показываем, только если окно всё ещё ждёт эту картинку

                if (url.equals(view.getTag()))
                  view.setImageBitmap(bmp);
              }
            });
          }
        });
  }

  /** Загружает картинку и уменьшает её, чтобы не расходовать память */
  public static Bitmap downloadBitmap(String adress) {
    InputStream in = null;
    // Сначала узнаём размер картинки, не загружая её целиком

    BitmapFactory.Options probe = new BitmapFactory.Options();
    // With inJustDecodeBounds decodeStream only fills outWidth and outHeight, so the stream is
    // closed and the URL opened a second time for the real decode.
    probe.inJustDecodeBounds = true;
    try {
      in = (InputStream) new URL(adress).getContent();
      BitmapFactory.decodeStream(in, null, probe);
    } catch (Exception e) {
      // размер неизвестен - загружаем без уменьшения
    } finally {
      closeQuietly(in);
    }

    int scale = 1;
    // The scale doubles until both sides fit within 1024, e.g. 3000×2000 gives 4 and decodes to
    // 750×500; a failed probe leaves no side above 1024, so scale stays 1.
    while (probe.outWidth / scale > 1024 || probe.outHeight / scale > 1024)
      scale *= 2;

    BitmapFactory.Options opts = new BitmapFactory.Options();
    opts.inSampleSize = scale;
    try {
      in = (InputStream) new URL(adress).getContent();
      // decodeStream returns null for data it cannot decode, which load treats like a failed
      // download.
      return BitmapFactory.decodeStream(in, null, opts);
    } catch (Exception e) {
      return null;
    } finally {
      closeQuietly(in);
    }
  }

  /**
   * Close errors are swallowed so cleanup in finally never replaces the method's result.
   */
  public static void closeQuietly(InputStream in) {
    if (in != null) {
      try {
        in.close();
      } catch (Exception ignored) {
      }
    }
  }

}
