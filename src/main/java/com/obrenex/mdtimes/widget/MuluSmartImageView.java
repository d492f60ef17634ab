package com.obrenex.mdtimes.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * An ImageView that fetches its image from a URL off the main thread. Only the latest URL given
 * is shown: a load that finishes after another image was set is dropped.
 */
public class MuluSmartImageView extends ImageView {
    private String url;

    public MuluSmartImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setImageResource(int resId) {
        url = null;
        super.setImageResource(resId);
    }

    public void setImageUrl(String url) {
        setScaledImageUrl(url, 0);
    }

    /**
     * The image is scaled to width, keeping its aspect ratio; a width of 0 leaves it as it is.
     */
    public void setScaledImageUrl(final String url, final int width) {
        this.url = url;
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                try {
                    InputStream in = new URL(url).openStream();
                    try {
                        Bitmap bitmap = BitmapFactory.decodeStream(in);
                        if (bitmap == null || width <= 0) {
                            return bitmap;
                        }
                        int height = bitmap.getHeight() * width / bitmap.getWidth();
                        return Bitmap.createScaledBitmap(bitmap, width, height, true);
                    } finally {
                        in.close();
                    }
                } catch (IOException e) {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                if (bitmap != null && url.equals(MuluSmartImageView.this.url)) {
                    setImageBitmap(bitmap);
                }
            }
        }.execute();
    }
}
