/*
 * A view that shows an image fetched by url through an ImageManager, and falls back to the
 * resource given as android:src while the image is missing or loading. Each bitmap, downloaded or
 * decoded, is redrawn by fitBitmap into a new bitmap sized to the view's area inside its padding,
 * placed by prepareDrawable according to the ScaleType. onDraw paints that bitmap only when its
 * size still matches the padded area. On a mismatch it records the new size, shows the default
 * image and calls the manager again with imageCallback. imageCallback hands the manager the
 * current url, the target size and the pixel config, and it drops results for any url other than
 * imageUrl. Decoded resources go into a static cache shared by all instances.
 */
package com.belmenix.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Pair;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.handlerexploit.prime.utils.ImageManager;

import java.util.HashMap;

public class AutoImageView2 extends ImageView {
  private static final String TAG = "AutoImageView";
  /**
   * Gates the timing logs and the transparent-pixel check in fitBitmap.
   */
  private static boolean DEBUG = false;
  /**
   * Shared by every instance and keyed by resource id. Entries are only added, never removed.
   */
  private static HashMap<Integer, Bitmap> resourceCache = new HashMap<Integer, Bitmap>();
  /**
   * toScaleToFit reads entry ordinal minus one, so FIT_XY maps to FILL, FIT_START to START,
   * FIT_CENTER to CENTER and FIT_END to END.
   */
  private static final Matrix.ScaleToFit[] scaleToFitTable = new Matrix.ScaleToFit[] {
      Matrix.ScaleToFit.FILL,
      Matrix.ScaleToFit.START,
      Matrix.ScaleToFit.CENTER,
      Matrix.ScaleToFit.END,
  };
  /**
   * Holds the matrix passed to setImageMatrix. prepareDrawable also uses this same object as the
   * draw matrix in the CENTER, CENTER_CROP, CENTER_INSIDE and FIT branches, and overwrites its
   * values there.
   */
  private Matrix viewMatrix = new Matrix();
  /**
   * Read from android:src. It is 0 when there are no attributes and -1 when src is absent. Any
   * value of 0 or less means there is no default image.
   */
  private int resourceId;
  private boolean animateOnNetwork;
  private String imageUrl;
  private ImageManager imageManager;
  private Animation fadeInAnimation;
  private boolean cropToPadding;
  private Bitmap currentBitmap;
  /**
   * Passed with every imageManager call. Its overrides expose this view's url, target size and
   * config, and they display the results.
   */
  private ImageManager.b imageCallback = new ImageManager.b() {

    @Override
    public String a() {
      return imageUrl;
    }

    @Override
    public void a(String url, Bitmap bitmap, ImageManager.Source source) {
      // A result for an earlier url is dropped if it arrives after loadUrl has moved to a newer
      // one. A null bitmap is dropped too.
      if(imageUrl!=null&&imageUrl.equals(url)&&bitmap!=null) {
        long startTime = System.currentTimeMillis();
        if(DEBUG) {
          Log.d(TAG, "Got image: "+(source==ImageManager.Source.MEMORY ? ImageManager.b(ImageManager.b(url), imageCallback) : ImageManager.b(url))+" from: "+source);
        }
        // Checks against the padded size from c() and e(). A mismatch is logged and reported
        // through imageManager.a, but the bitmap is still displayed below.
        if(bitmap.getWidth()!=c()||bitmap.getHeight()!=e()) {
          Log.w(TAG, "Bitmap memory cache corrupted for: "+ImageManager.b(url)+". Removing corrupted entry.");
          imageManager.a(ImageManager.b(ImageManager.b(url), imageCallback)); // fix of memory cache.

        }
        setImageBitmap(bitmap);
        // Only network results fade in. Results from any other source appear at once.
        if(animateOnNetwork&&source==ImageManager.Source.NETWORK) {
          startAnimation(fadeInAnimation);
        }
        if(listener!=null) {
          listener.onImageLoaded(AutoImageView2.this, bitmap);
        }
        if(DEBUG) {
          if(System.currentTimeMillis()-startTime>4) {
            Log.w(TAG, "onImageReceived() for: "+ImageManager.b(imageUrl)+" took: "+(System.currentTimeMillis()-startTime)+" ms");
          }
        }
      }
    }

    @Override
    public void a(String url) {
      // A no-image result for the current url restores the default resource and tells the
      // listener.
      if(imageUrl!=null&&imageUrl.equals(url)) {
        long startTime = System.currentTimeMillis();
        showDefaultImage();
        if(listener!=null) {
          listener.onImageCleared(AutoImageView2.this);
        }
        if(DEBUG) {
          if(System.currentTimeMillis()-startTime>4) {
            Log.w(TAG, "onNoImage() for: "+ImageManager.b(imageUrl)+" took: "+(System.currentTimeMillis()-startTime)+" ms");
          }
        }
      }
    }

    @Override
    public Bitmap a(Bitmap ingoing) {
      // fitBitmap may recycle the ingoing bitmap when it returns a newly scaled one.
      return fitBitmap(ingoing);
    }

    @Override
    public Bitmap.Config d() {
      return Bitmap.Config.RGB_565;
    }

    @Override
    public int e() {
      // May still return 0 or a layout-param constant such as -2 for WRAP_CONTENT when the view
      // has no size yet.
      if(viewHeight<=0) updateBounds();
      return viewHeight;
    }

    @Override
    public int c() {
      if(viewWidth<=0) updateBounds();
      return viewWidth;
    }

    @Override
    public boolean a(int size) {
      // Accepts a size of at most one eighth of ImageManager.a(getContext()).a(), using integer
      // division. For example, 8,000,000 gives a limit of 1,000,000.
      return size<=ImageManager.a(getContext()).a()/8;
    }

    @Override
    public String b() {
      return null; // for ImageView it is always null
    }
  };

  /**
   * The target size inside padding, written by updateBounds and by onDraw. It is 0 until the first
   * update and can be negative.
   */
  private int viewWidth;
  private int viewHeight;
  private Rect clipBounds = new Rect();

  private OnImageListener listener;

  /**
   * Both constructors run init after ImageView has applied its own attributes.
   */
  public AutoImageView2(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context, attrs, 0);
  }

  public AutoImageView2(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init(context, attrs, defStyle);
  }

  /**
   * Scans column by column and stops at the first pixel that is not fully transparent. Each pixel
   * costs one getPixel call, so a full scan is slow.
   */
  private boolean hasPixels(Bitmap bitmap) {
    for(int x=0;x<bitmap.getWidth();x++) {
      for(int y=0;y<bitmap.getHeight();y++) {
        if(bitmap.getPixel(x, y)!=Color.TRANSPARENT) return true;
      }
    }

    return false;
  }

  /**
   * Keeps the reference itself, which MATRIX mode in prepareDrawable later reads.
   */
  @Override
  public void setImageMatrix(Matrix matrix) {
    super.setImageMatrix(matrix);
    if(DEBUG) Log.w(TAG, "Setting ViewMatrix: "+matrix);
    viewMatrix = matrix;
  }

  /**
   * Returns the input unchanged when it is null, when the bounds are still unknown after
   * updateBounds, or when it already has the target size. Otherwise it draws the input into a new
   * ARGB_8888 bitmap of viewWidth x viewHeight and recycles the input, so callers must not use the
   * input afterwards.
   */
  private Bitmap fitBitmap(Bitmap bitmap) {

    if(bitmap==null) return null;

    if(viewWidth<=0||viewHeight<=0) {
      updateBounds();
      if(viewWidth<=0||viewHeight<=0) return bitmap; // view bounds not known, scalling impossible.
    }

    if(bitmap.getWidth()!=viewWidth||bitmap.getHeight()!=viewHeight) {
      // rescale to fit view
      Pair<BitmapDrawable, Matrix> preparedDrawable = prepareDrawable(bitmap, viewWidth, viewHeight);
      BitmapDrawable drawable = preparedDrawable.first;
      Matrix matrix = preparedDrawable.second;
      Bitmap scalledBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
      Canvas drawingCanvas = new Canvas(scalledBitmap);
      // Fast path: with no matrix and no top or left padding, the drawable's bounds alone place
      // it.
      if (matrix == null && getPaddingTop() == 0 && getPaddingLeft() == 0) {
        drawable.draw(drawingCanvas);
      } else {
        if(cropToPadding) {
          int scrollX = getScrollX();
          int scrollY = getScrollY();
          drawingCanvas.clipRect(0, 0, viewWidth, viewHeight);
        }
        if (matrix != null) drawingCanvas.concat(matrix);
        drawable.draw(drawingCanvas);
      }
      if(scalledBitmap!=null) {
        // The input is recycled once it is replaced. This is why setImageResource passes a copy of
        // a cached bitmap.
        if(scalledBitmap!=bitmap) {
          bitmap.recycle(); // throw the old one out to save some memory
          System.gc();
        }
        bitmap = scalledBitmap;
        // A result with no visible pixel triggers a debug dump of every value that shaped the
        // drawing.
        if(DEBUG&&!hasPixels(bitmap)) {
          Log.e(TAG, "Image corrupted! Debug incoming.");
          Log.e(TAG, "DrawMatrix: "+matrix);
          Log.e(TAG, "ViewMatrix: "+viewMatrix);
          Log.e(TAG, "CropToPadding: "+cropToPadding);
          Log.e(TAG, "ScaleType: "+getScaleType());
          Log.e(TAG, "Drawable bounds: "+drawable.getBounds());
          Log.e(TAG, "Drawable intrinsics: "+drawable.getIntrinsicWidth()+" x "+drawable.getIntrinsicHeight());
          Log.e(TAG, "View size: "+(getWidth()-getPaddingLeft()-getPaddingRight())+" x "+(getHeight()-getPaddingTop()-getPaddingBottom()));
        }
      }
    }

    return bitmap;
  }

  /**
   * Chooses the drawable bounds and transform the way ImageView does for each ScaleType. A null
   * matrix means the drawable is drawn at its bounds as they are. For CENTER_CROP, a 400x200
   * bitmap into 100x100 gives scale 100/200 = 0.5 and dx = (100 - 200) * 0.5 = -50, which keeps
   * the middle 100 pixels of the scaled 200x100 image.
   */
  private Pair<BitmapDrawable, Matrix> prepareDrawable(Bitmap drawableBitmap, int actualWidth, int actualHeight) {
    BitmapDrawable drawable = new BitmapDrawable(getResources(), drawableBitmap);
    Matrix matrix = new Matrix();
    RectF viewRectF = new RectF();
    RectF bitmapRectF = new RectF();
    int bitmapWidth = drawable.getIntrinsicWidth();
    int bitmapHeight = drawable.getIntrinsicHeight();
    ScaleType scaleType = getScaleType();

    // A dimension counts as fitting when it equals the target or is unknown, meaning negative.
    boolean fits = (bitmapWidth < 0 || actualWidth == bitmapWidth)
        && (bitmapHeight < 0 || actualHeight == bitmapHeight);

    // For FIT_XY, or when the intrinsic size is unknown, the else branch stretches the bounds to
    // the target with no matrix.
    if (bitmapWidth > 0 && bitmapHeight > 0 && ScaleType.FIT_XY != scaleType) {
      drawable.setBounds(0, 0, bitmapWidth, bitmapHeight);

      // Mimic the ImageView behavior. In CENTER mode we don't move the
      // image if it fits the view bounds.
      if (ScaleType.MATRIX == scaleType) {
        // In MATRIX mode an identity matrix counts as no transform.
        if(viewMatrix.isIdentity()) {
          matrix = null;
        } else {
          matrix = viewMatrix;
        }
      } else if (fits) {
        matrix = null;
      } else if (ScaleType.CENTER == scaleType) {
        matrix = viewMatrix;
        // Centers without scaling, rounding half up. A 50x30 bitmap in 100x100 is translated by
        // (25, 35). A larger bitmap gets negative offsets, and its edges are cut off.
        matrix.setTranslate((int) ((actualWidth - bitmapWidth) * 0.5f + 0.5f),
            (int) ((actualHeight - bitmapHeight) * 0.5f + 0.5f));
      } else if (ScaleType.CENTER_CROP == scaleType) {
        matrix = viewMatrix;
        float scale;
        float dx = 0, dy = 0;

        if (bitmapWidth * actualHeight > actualWidth * bitmapHeight) {
          scale = actualHeight / (float) bitmapHeight;
          dx = (actualWidth - bitmapWidth * scale) * 0.5f;
        } else {
          scale = actualWidth / (float) bitmapWidth;
          dy = (actualHeight - bitmapHeight * scale) * 0.5f;
        }

        matrix.setScale(scale, scale);
        matrix.postTranslate((int) (dx + 0.5f), (int) (dy + 0.5f));
      } else if (ScaleType.CENTER_INSIDE == scaleType) {
        matrix = viewMatrix;
        float scale;
        float dx;
        float dy;

        // Only shrinks, never enlarges. A 300x100 bitmap in 150x150 gets scale min(0.5, 1.5) =
        // 0.5, giving 150x50 at offset (0, 50).
        if (bitmapWidth <= actualWidth && bitmapHeight <= actualHeight) {
          scale = 1.0f;
        } else {
          scale = Math.min((float) actualWidth / (float) bitmapWidth,
              (float) actualHeight / (float) bitmapHeight);
        }

        dx = (int) ((actualWidth - bitmapWidth * scale) * 0.5f + 0.5f);
        dy = (int) ((actualHeight - bitmapHeight * scale) * 0.5f + 0.5f);

        matrix.setScale(scale, scale);
        matrix.postTranslate(dx, dy);
      } else {
        // Generate the required transform.
        bitmapRectF.set(0, 0, bitmapWidth, bitmapHeight);
        viewRectF.set(0, 0, actualWidth, actualHeight);
        matrix = viewMatrix;
        // Only FIT_START, FIT_CENTER and FIT_END reach this branch.
        matrix.setRectToRect(bitmapRectF, viewRectF, toScaleToFit(scaleType));
      }
    } else {
      drawable.setBounds(0, 0, actualWidth, actualHeight);
      matrix = null;
    }

    return Pair.create(drawable, matrix);
  }

  private static Matrix.ScaleToFit toScaleToFit(ScaleType scaleType) {
    // FIT_CENTER has ordinal 3, which reads index 2, CENTER.
    return scaleToFitTable[scaleType.ordinal() - 1];
  }

  private void init(Context context, AttributeSet attrs, int defStyle) {
    // In the layout editor imageManager stays null, so loadUrl and the refetch in onDraw need to
    // run outside edit mode.
    if(!isInEditMode()) imageManager = ImageManager.a(context);
    if(attrs!=null) {
      resourceId = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "src", -1);
      cropToPadding = attrs.getAttributeBooleanValue("http://schemas.android.com/apk/res/android", "cropToPadding", false);
    }
    // Each resource id is decoded only once across all instances. If this view has no size yet,
    // fitBitmap caches the bitmap unscaled.
    if(resourceId>0&&!resourceCache.containsKey(resourceId)) {
      Bitmap resourceBitmap = fitBitmap(BitmapFactory.decodeResource(getResources(), resourceId));
      if(resourceBitmap!=null) {
        resourceCache.put(resourceId, resourceBitmap);
      }
    }
    // Fades from transparent to opaque in 150 ms. Fill-after keeps the view opaque when the
    // animation ends.
    fadeInAnimation = new AlphaAnimation(0, 1);
    fadeInAnimation.setDuration(150);
    fadeInAnimation.setFillAfter(true);
  }

  public void loadUrl(String url) {
    long startTime = System.currentTimeMillis();

    // Requesting the url already set returns at once without touching the display.
    if(url==null||!url.equals(imageUrl)) {
      if(url != null) {
        // Bounds are refreshed and imageUrl is set before any manager call, because the callback's
        // size and url getters read them.
        updateBounds();
        imageUrl = url;
        // When imageManager.a returns true, the bitmap from imageManager.c is shown right away.
        // Otherwise the default image is shown and imageManager.b is called.
        if(imageManager.a(ImageManager.b(url), imageCallback)) { // image in memory - good.
          setImageBitmap(imageManager.c(ImageManager.b(url),imageCallback));
        } else { // no image in memory - either asynchronous loading needed, or  no image in cache
          showDefaultImage(); // load default first, then: if no image received later, it will stand there.
          imageManager.b(imageCallback); // schedule a callback and possibly downloading
        }
      } else { // clearing image imageView
        showDefaultImage();
        if(listener!=null) {
          listener.onImageCleared(AutoImageView2.this);
        }
      }
      if(DEBUG) {
        if(System.currentTimeMillis()-startTime>4) {
          Log.w(TAG, "setImageURI() for: "+ImageManager.b(imageUrl)+" took: "+(System.currentTimeMillis()-startTime)+" ms");
        }
      }
    }
  }

  private void showDefaultImage() {
    if(DEBUG) Log.d(TAG, "Using default resource for: "+ImageManager.b(imageUrl));
    // Without a default resource, the bitmap currently shown stays in place.
    if(resourceId>0){
      setImageResource(resourceId);
    }
  }

  /**
   * Tries the laid-out size first, then the measured size, then the layout params. With params 120
   * x WRAP_CONTENT and padding 10 on every side, the result is 100 x -2, because a value that is
   * not positive has no padding taken off.
   */
  protected void updateBounds() {
    int specWidth = getWidth();
    int specHeight = getHeight();
    if (specWidth <= 0 || specHeight <= 0) {
      specWidth = getMeasuredWidth();
      specHeight = getMeasuredHeight();
    }
    if ((specWidth <= 0 || specHeight <= 0) && getLayoutParams()!=null) {
      specWidth = getLayoutParams().width;
      specHeight = getLayoutParams().height;
    }
    // apply padding
    if(specWidth > 0) specWidth -= getPaddingLeft()+getPaddingRight();
    if(specHeight > 0) specHeight -= getPaddingTop()+getPaddingBottom();

    this.viewWidth = specWidth;
    this.viewHeight = specHeight;
  }

  @Override
  public void setImageBitmap(Bitmap bitmap) {
    long startTime = System.currentTimeMillis();
    this.currentBitmap = bitmap;
    invalidate();
    if(DEBUG) {
      if(System.currentTimeMillis()-startTime>4) {
        Log.w(TAG, "setImageBitmap() for: "+ImageManager.b(imageUrl)+" took: "+(System.currentTimeMillis()-startTime)+" ms");
      }
    }
  }

  @Override
  public void setImageResource(int resId) {
    long startTime = System.currentTimeMillis();
    // A cached bitmap is shown as it is when its size already matches the bounds.
    if(resourceCache.containsKey(resId)) {
      Bitmap resourceBitmap = resourceCache.get(resId);
      if(resourceBitmap!=null) {
        updateBounds();
        if(resourceBitmap.getWidth()!=viewWidth||resourceBitmap.getHeight()!=viewHeight) { // rescalling needed!
          if(DEBUG)  Log.w(TAG, "Scalling resource on the fly: "+resId);
          // A copy is resized so the cached bitmap, which other views may be showing, stays intact.
          resourceBitmap = fitBitmap(resourceBitmap.copy(Bitmap.Config.ARGB_8888, false));
        }
        setImageBitmap(resourceBitmap);
      }
    } else {
      Log.w(TAG, "Decoding resource on the fly: "+resId);
      Bitmap resourceBitmap = BitmapFactory.decodeResource(super.getResources(), resId);
      if(resourceBitmap!=null) {
        updateBounds();
        if(resourceBitmap.getWidth()!=viewWidth||resourceBitmap.getHeight()!=viewHeight) { // rescalling needed!
          if(DEBUG)  Log.w(TAG, "Scalling resource on the fly: "+resId);
          resourceBitmap = fitBitmap(resourceBitmap);
          // Only a rescaled bitmap is cached. A decoded bitmap that already matches the view is
          // shown without being stored.
          resourceCache.put(resId, resourceBitmap);
        }
        setImageBitmap(resourceBitmap);
      }
    }
    invalidate();
    if(DEBUG) {
      if(System.currentTimeMillis()-startTime>4) {
        Log.w(TAG, "setImageResource() for: "+ImageManager.b(imageUrl)+" took: "+(System.currentTimeMillis()-startTime)+" ms");
      }
    }
  }

  @Override
  protected void onDraw(Canvas canvas) {
    long startTime = System.currentTimeMillis();
    // anulacja ustawień z super()
    if(currentBitmap!=null&&!currentBitmap.isRecycled()) {
      canvas.getClipBounds(clipBounds);
      int clippedWidth = getWidth()-getPaddingRight()-getPaddingLeft();
      int clippedHeight = getHeight()-getPaddingBottom()-getPaddingTop();
      // Draws only when the bitmap exactly matches the view size minus padding. A 220x120 view with
      // padding 10 on each side needs a 200x100 bitmap. On any mismatch that size becomes the
      // new bounds, the default image is shown and the image is requested again.
      if(currentBitmap.getWidth()==clippedWidth&&currentBitmap.getHeight()==clippedHeight) {
        canvas.drawBitmap(currentBitmap, getPaddingLeft(), getPaddingTop(), null);
      } else {
        viewWidth = clippedWidth;
        viewHeight = clippedHeight;
        showDefaultImage();
        imageManager.b(imageCallback); // imageManager will request rescaling
        if(DEBUG) Log.w(TAG, "onDraw Bitmap.width/height != Canvas.width/height! Scheduling rescale.");
      }
    } else {
      // With no usable bitmap, ImageView draws whatever drawable it holds.
      super.onDraw(canvas);
    }
    if(DEBUG) {
      if(System.currentTimeMillis()-startTime>4) {
        Log.w(TAG, "onDraw() for: "+ImageManager.b(imageUrl)+" took: "+(System.currentTimeMillis()-startTime)+" ms");
      }
    }
  }

  @Override
  public void setImageURI(Uri uri) {
    // A null uri is ignored, whereas loadUrl(null) clears the image.
    if(uri!=null) {
      loadUrl(uri.toString());
    }
  }

  /**
   * onImageLoaded fires after a fetched bitmap is displayed. onImageCleared fires on loadUrl(null)
   * or on a no-image result for the current url.
   */
  public interface OnImageListener {
    public void onImageLoaded(AutoImageView2 autoImageView2, Bitmap bitmap);
    public void onImageCleared(AutoImageView2 autoImageView2);
  }
}
