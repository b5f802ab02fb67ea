/*
 * Loads images from URLs in three ways: through Glide with a center crop, through a plain URL
 * connection with downsampled decoding, or as a raw open stream. The downsampling path reads the
 * whole response into memory and decodes it once for size only. It then picks a power-of-two
 * sample size from the requested dimensions and decodes again. Errors are printed and produce
 * null.
 */
package net.cybelia.star.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.bumptech.glide.Glide;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.ExecutionException;

public class ImageUtils {

  /**
   * 根据url下载图片
   * 
   * @param context
   * @param url
   * @return
   */
  public static Bitmap getBitmapFromUrl(Context context, String url, int reqWidth,
      int reqHeight) {
    try {
      // get() blocks the calling thread until Glide has loaded the image and cropped it to
      // reqWidth by reqHeight; interruption or a load failure returns null.
      return Glide.with(context).load(url).asBitmap()
          .centerCrop().into(reqWidth, reqHeight).get();
    } catch (InterruptedException e) {
      e.printStackTrace();
    } catch (ExecutionException e) {
      e.printStackTrace();
    }
    return null;
  }

  /**
   * 根据url下载图片
   *
   * @param url
   * @return
   */
  public static Bitmap getBitmapFromUrl(String url, int reqWidth, int reqHeight) {
    Bitmap bitmap = null;
    if (url != null) {
      InputStream in = null;
      try {
        URL aURL = new URL(url);
        URLConnection conn = aURL.openConnection();
        conn.setDoInput(true);
        conn.connect();
        in = conn.getInputStream();
        if (in != null) {
          BitmapFactory.Options options = new BitmapFactory.Options();
          options.inJustDecodeBounds = true;
          // The bytes are buffered because the network stream can be read only once, while
          // decoding happens twice.
          byte[] data = inputStream2ByteArr(in);
          // With inJustDecodeBounds set, this pass only fills outWidth and outHeight and allocates
          // no pixels.
          BitmapFactory.decodeByteArray(data, 0, data.length, options);
          options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
          options.inJustDecodeBounds = false;
          bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        }
      } catch (MalformedURLException e) {
        e.printStackTrace();
      } catch (IOException e) {
        e.printStackTrace();
      }finally{
        if(in != null){
          try {
            in.close();
          } catch (IOException e) {
            e.printStackTrace();
          }
        }
      }
    }
    return bitmap;
  }

  /**
   * The returned stream is left open and the caller must close it; a null or malformed URL, or a
   * connection error, returns null.
   */
  public static InputStream getInputStreamFromUrl(String url) {
    if (url != null) {
      try {
        URL aURL = new URL(url);
        URLConnection conn = aURL.openConnection();
        conn.setDoInput(true);
        conn.connect();
        InputStream in = conn.getInputStream();
        return in;
      } catch (MalformedURLException e) {
        e.printStackTrace();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    return null;
  }

  private static byte[] inputStream2ByteArr(InputStream in) throws IOException {
    ByteArrayOutputStream output = new ByteArrayOutputStream();
    byte[] buffer = new byte[1024];
    int n = 0;
    while (-1 != (n = in.read(buffer))) {
      output.write(buffer, 0, n);
    }
    in.close();
    output.close();
    return output.toByteArray();
  }

  private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth,
      int reqHeight) {
    // A zero in either requested size turns off downsampling.
    if (reqWidth == 0 || reqHeight == 0) {
      return 1;
    }
    int height = options.outHeight;
    int width = options.outWidth;
    int inSampleSize = 1;

    // Both sizes are halved while each still meets its requirement. Example: 4000x3000 with
    // 1000x700 required gives 2000x1500 (2), then 1000x750 (4); the next height, 375, fails, so 4
    // is returned and the decoded image is 1000x750.
    while ((height >>= 1) >= reqHeight && (width >>= 1) >= reqWidth) {
      inSampleSize <<= 1;
    }
    return inSampleSize;
  }
}
