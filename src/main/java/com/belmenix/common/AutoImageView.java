/*
 * An ImageView that loads a bitmap for a URL through ImageManager, using the android:src resource
 * as a placeholder and as the fallback when no image arrives. loadImage first asks the manager
 * whether it can hand a bitmap over at once; if so, it sets that bitmap and reports MEMORY. If
 * not, it shows the placeholder and passes imageManagerCallback to the manager. That callback
 * reads the view's current URL, request and size each time it is called, and drops results for any
 * URL the view no longer shows. The view warns in the log about steps that take more than 4 ms,
 * and it blocks layout requests while layoutEnabled is false.
 */
package com.belmenix.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.handlerexploit.prime.utils.ImageManager;

public class AutoImageView extends ImageView {

    /**
     * This flag is static, so turning it on enables debug logs for every instance.
     */
    public static boolean debugLogging = false;

    private String imageUrl;
    private int requestedWidth;
    private int requestedHeight;
    private int defaultResId;
    private Listener listener;
    private ImageRequest imageRequest;
    /**
     * The callback reads imageUrl and imageRequest when it is called, not when it is created, so
     * it always sees the latest values set by loadImage.
     */
    private ImageManager.b imageManagerCallback = new ImageManager.b() {
        @Override
        public String a() {
            return imageUrl;
        }

        @Override
        public void a(String url, Bitmap bitmap, ImageManager.Source source) {
            String targetUrl = imageUrl;
            // This check drops stale results: a view switched from URL A to URL B ignores a bitmap
            // for A that arrives late.
            if (targetUrl != null && targetUrl.equals(url) && bitmap != null) {
                long t01 = System.currentTimeMillis();
                if (debugLogging) {
                    Log.d("AutoImageView", "Got image: " + (ImageManager.Source.MEMORY == source 
                            ? ImageManager.b(ImageManager.b(url), this) : ImageManager.b(url)) + " from: " + source);
                }
                setImageBitmap(bitmap);
                if (listener != null) {
                    listener.onImageLoaded(AutoImageView.this, bitmap, source);
                }
                // The timing around the bitmap and listener work only warns in the log; it never
                // changes the result.
                if (System.currentTimeMillis() - t01 > 4) {
                    Log.w("AutoImageView", "onImageReceived() for: "
                            + ImageManager.b(targetUrl) + " took: "
                            + (System.currentTimeMillis() - t01) + " ms");
                }
            }
        }

        @Override
        public void a(String url) {
            String targetUrl = imageUrl;
            if (targetUrl != null && targetUrl.equals(url)) {
                long t01 = System.currentTimeMillis();
                showDefaultImage();
                if (listener != null) {
                    listener.onImageUnavailable(AutoImageView.this);
                }
                if (System.currentTimeMillis() - t01 > 4) {
                    Log.w("AutoImageView", "onNoImage() for: "
                            + ImageManager.b(targetUrl) + " took: "
                            + (System.currentTimeMillis() - t01) + " ms");
                }
            }
        }

        @Override
        public Bitmap a(Bitmap orig) {
            // With no ImageRequest, the bitmap passes through unchanged.
            return imageRequest != null ? imageRequest.transform(orig) : orig;
        }

        @Override
        public String b() {
            return imageRequest != null ? imageRequest.getUrl() : null;
        }

        @Override
        public int e() {
            // The size is recomputed from the view on every call, which overwrites the
            // power-of-two values set by onSizeChanged.
            updateRequestedSize();
            return requestedHeight;
        }

        @Override
        public int c() {
            updateRequestedSize();
            return requestedWidth;
        }

        @Override
        public Bitmap.Config d() {
            // RGB_565 uses 2 bytes per pixel and has no alpha channel.
            return Bitmap.Config.RGB_565;
        }

        @Override
        public boolean a(int byteCount) {
            // accept at most an eighth of the limit reported by the image manager
            return byteCount <= ImageManager.a(getContext()).a() / 8;
        }
    };

    private ImageManager imageManager;

    public AutoImageView(Context context) {
        super(context);
        init(context, null, 0);
    }

    public AutoImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public AutoImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    /**
     * This is static and false, and nothing here sets it, so requestLayout never reaches the
     * superclass.
     */
    private static boolean layoutEnabled = false;

    /**
     * Returns the smallest n with 2^n >= value: 300 becomes 299, which has 23 leading zeros, so 9;
     * 256 gives 8; 1 gives 0.
     */
    private int ceilLog2(int value) {
        if (value == 0) {
            return 0;
        }
        return 32 - Integer.numberOfLeadingZeros(value - 1);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w > 0 && h > 0) {
            if (debugLogging) {
                Log.d("AutoImageView", "Got new view size: " + w + " x " + h);
            }
            // Both sides round up to a power of two; for example, a 300 x 200 view requests 512 x
            // 256.
            requestedWidth = (int) Math.pow(2, ceilLog2(w));
            requestedHeight = (int) Math.pow(2, ceilLog2(h));
            if (debugLogging) {
                Log.d("AutoImageView", "Set requested Image size: " + requestedWidth + " x " + requestedHeight);
            }
        }
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        if (!isInEditMode()) {
            // In the layout editor's edit mode, imageManager is left null.
            imageManager = ImageManager.a(context);
        }
        if(attrs != null) {
            // The ID is -1 when android:src is absent, and 0 when there are no attributes;
            // showDefaultImage ignores both.
            defaultResId = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "src", -1);
        }
    }

    public void setImageUrl(String url) {
        if (debugLogging) {
            Log.d("AutoImageView", "setImageURI for: " + url + " t0: " + System.currentTimeMillis());
        }
        loadImage(url, null);
    }

    public void loadImage(String url, ImageRequest imageRequest) {
        long t01 = System.currentTimeMillis();
        // A null URL always counts as a change. The same URL with a null request counts as no
        // change, so loadImage("x", r) then loadImage("x", null) keeps r.
        boolean imageChanged = url == null || !url.equals(imageUrl);
        if (!imageChanged && imageRequest != null) {
            imageChanged = !imageRequest.equals(this.imageRequest);
        }
        if (imageChanged) {
            this.imageUrl = url;
            this.imageRequest = imageRequest;
            if (url != null) {
                // The true branch sets the bitmap synchronously. Otherwise the placeholder shows
                // first and any result arrives later through imageManagerCallback.
                if (imageManager.a(ImageManager.b(url), imageManagerCallback)) {
                    Bitmap bitmap = imageManager.c(ImageManager.b(url), imageManagerCallback);
                    setImageBitmap(bitmap);
                    if (listener != null) {
                        listener.onImageLoaded(this, bitmap, ImageManager.Source.MEMORY);
                    }
                } else {
                    showDefaultImage();

                    imageManager.b(imageManagerCallback);
                }
            } else {
                // A null URL shows the placeholder and reports the image as unavailable at once,
                // without contacting the manager.
                showDefaultImage();
                if (listener != null) {
                    listener.onImageUnavailable(this);
                }
            }
            if (System.currentTimeMillis() - t01 > 4) {
                Log.w("AutoImageView", "setImageURI() for: "
                        + ImageManager.b(imageUrl) + " took: "
                        + (System.currentTimeMillis() - t01) + " ms");
            }
        }
    }

    @Override
    public void setImageURI(Uri imageUri) {
        // A null URI is ignored and leaves the current image. Any other URI loads as a string with
        // no ImageRequest.
        if (imageUri != null) {
            setImageUrl(imageUri.toString());
        }
    }

    private void showDefaultImage() {
        if (debugLogging) {
            Log.d("AutoImageView", "Using default resource for: " + ImageManager.b(imageUrl));
        }
        // Only a positive resource ID is applied; otherwise the current drawable stays.
        if (defaultResId > 0) {
            setImageResource(defaultResId);
        }
    }

    /**
     * Like onDraw and setImageBitmap, this only adds a slow-call warning around the superclass
     * call.
     */
    @Override
    public void draw(Canvas canvas) {
        long t01 = System.currentTimeMillis();
        super.draw(canvas);
        if (System.currentTimeMillis() - t01 > 4) {
            Log.w("AutoImageView", "draw() for: "
                    + ImageManager.b(imageUrl) + " took: "
                    + (System.currentTimeMillis() - t01) + " ms");
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        long t01 = System.currentTimeMillis();
        super.onDraw(canvas);
        if (System.currentTimeMillis() - t01 > 4) {
            Log.w("AutoImageView", "onDraw() for: "
                    + ImageManager.b(imageUrl) + " took: "
                    + (System.currentTimeMillis() - t01) + " ms");
        }
    }

    @Override
    public void invalidate() {
        if (debugLogging) {
            Log.d("AutoImageView", "invalidate()");
        }
        super.invalidate();
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        long t01 = System.currentTimeMillis();
        super.setImageBitmap(bitmap);
        if (System.currentTimeMillis() - t01 > 4) {
            Log.w("AutoImageView", "setImageBitmap() for: "
                    + ImageManager.b(imageUrl) + " took: "
                    + (System.currentTimeMillis() - t01) + " ms");
        }
    }

    @Override
    public void requestLayout() {
        if (debugLogging) {
            Log.d("AutoImageView", "requestLayout()");
        }
        if (layoutEnabled) {
            super.requestLayout();
        }
    }

    /**
     * equals on a request decides whether loadImage reloads the same URL, and getUrl is what the
     * callback's b() returns.
     */
    public static interface ImageRequest {
        public String getUrl();
        public Bitmap transform(Bitmap origBitmap);
    }

    /**
     * The size is taken from the laid-out size, then the measured size, then the layout params.
     * Padding is subtracted only from positive values: width 0, measured width 0, a param of 200
     * and padding of 8 + 8 give 184. MATCH_PARENT and WRAP_CONTENT are negative, so they pass
     * through unchanged.
     */
    protected void updateRequestedSize() {
        int requestedWidth = getWidth();
        int requestedHeight = getHeight();
        if (requestedWidth <= 0 || requestedHeight <= 0) {
            requestedWidth = getMeasuredWidth();
            requestedHeight = getMeasuredHeight();
        }
        if ((requestedWidth <= 0 || requestedHeight <= 0) && getLayoutParams() != null) {
            requestedWidth = getLayoutParams().width;
            requestedHeight = getLayoutParams().height;
        }
        if (requestedWidth > 0) {
            requestedWidth -= getPaddingLeft() + getPaddingRight();
        }
        if (requestedHeight > 0) {
            requestedHeight -= getPaddingTop() + getPaddingBottom();
        }
        this.requestedWidth = requestedWidth;
        this.requestedHeight = requestedHeight;
    }

    /**
     * Both callbacks can fire on either path: at once from loadImage, or later from
     * imageManagerCallback.
     */
    public static interface Listener {
        public void onImageLoaded(AutoImageView imageView, Bitmap bitmap, ImageManager.Source source);
        public void onImageUnavailable(AutoImageView imageView);
    }
}
