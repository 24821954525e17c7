// Replacement for TileView (com.qozix:tileview 2.x, not served): a ZoomPanLayout with, from bottom to top, tiles of
// the detail level for the current scale (images from a BitmapProvider, loaded off the main thread), scaling view
// groups, markers and callouts placed by coordinates; single taps on hot spots call their listeners.
package com.qozix.tileview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.qozix.tileview.detail.DetailLevelManager;
import com.qozix.tileview.geom.CoordinateTranslater;
import com.qozix.tileview.graphics.BitmapProvider;
import com.qozix.tileview.hotspots.HotSpot;
import com.qozix.tileview.hotspots.HotSpotManager;
import com.qozix.tileview.markers.CalloutLayout;
import com.qozix.tileview.markers.MarkerLayout;
import com.qozix.tileview.tiles.Tile;
import com.qozix.tileview.widgets.ZoomPanLayout;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Unlike the library's TileView, this one has no path drawing and no marker tap listener; of the
 * tap handling, only hot spots are kept.
 */
public class TileView extends ZoomPanLayout {
    private static final int TILE_SIZE = 256;
    private static final ExecutorService TILE_LOADER = Executors.newFixedThreadPool(4, runnable -> {
        Thread thread = new Thread(runnable, "TileView-loader");
        thread.setDaemon(true);
        return thread;
    });

    private final DetailLevelManager detailLevelManager = new DetailLevelManager();
    private final CoordinateTranslater coordinateTranslater = new CoordinateTranslater();
    private final HotSpotManager hotSpotManager = new HotSpotManager();
    private final TileCanvasView tileCanvasView;
    private final MarkerLayout markerLayout;
    private final CalloutLayout calloutLayout;
    private BitmapProvider bitmapProvider;
    private boolean shouldRenderWhilePanning;

    public TileView(Context context) {
        this(context, null);
    }

    public TileView(Context context, AttributeSet attrs) {
        super(context, attrs);
        tileCanvasView = new TileCanvasView(context);
        addView(tileCanvasView);
        markerLayout = new MarkerLayout(context);
        addView(markerLayout);
        calloutLayout = new CalloutLayout(context);
        addView(calloutLayout);
    }

    @Override
    public void setSize(int width, int height) {
        detailLevelManager.setSize(width, height);
        super.setSize(width, height);
    }

    public DetailLevelManager getDetailLevelManager() { return detailLevelManager; }
    public CoordinateTranslater getCoordinateTranslater() { return coordinateTranslater; }
    public HotSpotManager getHotSpotManager() { return hotSpotManager; }
    public MarkerLayout getMarkerLayout() { return markerLayout; }
    public CalloutLayout getCalloutLayout() { return calloutLayout; }

    /** data: what the BitmapProvider gets in Tile.getData() for this level, e.g. "path/%d_%d.jpg" (column, row). */
    public void addDetailLevel(float scale, Object data) {
        detailLevelManager.addDetailLevel(scale, data, TILE_SIZE, TILE_SIZE);
        tileCanvasView.invalidate();
    }

    public void setBitmapProvider(BitmapProvider bitmapProvider) {
        this.bitmapProvider = bitmapProvider;
        tileCanvasView.invalidate();
    }

    /** With false, no new tiles are fetched while a drag or fling is going on. */
    public void setShouldRenderWhilePanning(boolean shouldRenderWhilePanning) {
        this.shouldRenderWhilePanning = shouldRenderWhilePanning;
    }

    public void setMarkerAnchorPoints(Float anchorX, Float anchorY) {
        markerLayout.setAnchors(anchorX != null ? anchorX : -0.5f, anchorY != null ? anchorY : -1f);
    }

    /** x/y in the TileView's coordinates (base pixels); anchors as fractions of the view's size, null = default. */
    public View addMarker(View view, double x, double y, Float anchorX, Float anchorY) {
        return markerLayout.addMarker(view, coordinateTranslater.translateX(x), coordinateTranslater.translateY(y), anchorX, anchorY);
    }

    public void removeMarker(View view) {
        markerLayout.removeMarker(view);
    }

    public View addCallout(View view, double x, double y, Float anchorX, Float anchorY) {
        return calloutLayout.addMarker(view, coordinateTranslater.translateX(x), coordinateTranslater.translateY(y), anchorX, anchorY);
    }

    public void removeCallout(View view) {
        calloutLayout.removeMarker(view);
    }

    public void addHotSpot(HotSpot hotSpot) {
        hotSpotManager.addHotSpot(hotSpot);
    }

    public void removeHotSpot(HotSpot hotSpot) {
        hotSpotManager.removeHotSpot(hotSpot);
    }

    public void setHotSpotTapListener(HotSpot.HotSpotTapListener listener) {
        hotSpotManager.setHotSpotTapListener(listener);
    }

    /** Adds a view group above the tiles and below the markers, laid out at the base size and shown at the current scale. */
    public void addScalingViewGroup(ViewGroup viewGroup) {
        ScalingLayout scalingLayout = new ScalingLayout(getContext());
        scalingLayout.addView(viewGroup);
        scalingLayout.setScale(getScale());
        addView(scalingLayout, indexOfChild(markerLayout));
    }

    public void scrollToAndCenter(double x, double y) {
        scrollToAndCenter(coordinateTranslater.translateAndScaleX(x, getScale()), coordinateTranslater.translateAndScaleY(y, getScale()));
    }

    public void slideToAndCenter(double x, double y) {
        slideToAndCenter(coordinateTranslater.translateAndScaleX(x, getScale()), coordinateTranslater.translateAndScaleY(y, getScale()));
    }

    public void slideToAndCenterWithScale(double x, double y, float scale) {
        slideToAndCenterWithScale(coordinateTranslater.translateAndScaleX(x, scale), coordinateTranslater.translateAndScaleY(y, scale), scale);
    }

    @Override
    protected void onScaleChanged(float scale, float previous) {
        super.onScaleChanged(scale, previous);
        markerLayout.setScale(scale);
        calloutLayout.setScale(scale);
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof ScalingLayout) {
                ((ScalingLayout) getChildAt(i)).setScale(scale);
            }
        }
        tileCanvasView.invalidate();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        tileCanvasView.invalidate();
    }

    /**
     * Returns true only when a hot spot takes the tap; the library's TileView also checks markers
     * for its marker tap listener and returns the superclass's result.
     */
    @Override
    public boolean onSingleTapConfirmed(MotionEvent event) {
        float scale = Math.max(getScale(), 1e-4f);
        int x = (int) ((getScrollX() + event.getX()) / scale);
        int y = (int) ((getScrollY() + event.getY()) / scale);
        return hotSpotManager.processHit(x, y) != null;
    }

    /** Lays its one child out at the base size and scales it (from the top-left corner) to the TileView's scale. */
    private final class ScalingLayout extends ViewGroup {
        private float scale = 1f;

        ScalingLayout(Context context) {
            super(context);
            setClipChildren(false);
        }

        void setScale(float scale) {
            this.scale = scale;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                child.setPivotX(0f);
                child.setPivotY(0f);
                child.setScaleX(scale);
                child.setScaleY(scale);
            }
        }

        @Override
        public void onViewAdded(View child) {
            super.onViewAdded(child);
            setScale(scale);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.makeMeasureSpec(getBaseWidth(), MeasureSpec.EXACTLY);
            int height = MeasureSpec.makeMeasureSpec(getBaseHeight(), MeasureSpec.EXACTLY);
            for (int i = 0; i < getChildCount(); i++) {
                getChildAt(i).measure(width, height);
            }
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                child.layout(0, 0, child.getMeasuredWidth(), child.getMeasuredHeight());
            }
        }
    }

    /** Draws the visible tiles of the current detail level; missing ones are fetched on TILE_LOADER. */
    private final class TileCanvasView extends View {
        private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        private final Handler mainHandler = new Handler(Looper.getMainLooper());
        private final HashSet<String> loading = new HashSet<>();
        private final LinkedHashMap<String, Bitmap> cache = new LinkedHashMap<String, Bitmap>(64, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
                return size() > 128;
            }
        };

        TileCanvasView(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            DetailLevelManager.Level level = detailLevelManager.getDetailLevelForScale(getScale());
            // With no BitmapProvider set, nothing is drawn; the library falls back to a provider
            // that reads tiles from the app's assets.
            if (level == null || bitmapProvider == null || getScale() <= 0f) {
                return;
            }
            float scale = getScale();
            float relative = scale / level.scale;
            int levelWidth = (int) Math.ceil(getBaseWidth() * level.scale);
            int levelHeight = (int) Math.ceil(getBaseHeight() * level.scale);
            float left = Math.max(0, TileView.this.getScrollX()) / relative;
            float top = Math.max(0, TileView.this.getScrollY()) / relative;
            float right = Math.min(getScaledWidth(), TileView.this.getScrollX() + TileView.this.getWidth()) / relative;
            float bottom = Math.min(getScaledHeight(), TileView.this.getScrollY() + TileView.this.getHeight()) / relative;
            int lastColumn = Math.min((int) Math.ceil(levelWidth / (double) level.tileWidth) - 1, (int) (right / level.tileWidth));
            int lastRow = Math.min((int) Math.ceil(levelHeight / (double) level.tileHeight) - 1, (int) (bottom / level.tileHeight));
            boolean fetch = shouldRenderWhilePanning || !(isDragging() || isFlinging());
            for (int row = (int) (top / level.tileHeight); row <= lastRow; row++) {
                for (int column = (int) (left / level.tileWidth); column <= lastColumn; column++) {
                    String key = level.scale + ":" + level.data + ":" + column + ":" + row;
                    Bitmap bitmap = cache.get(key);
                    if (bitmap != null) {
                        float x = column * level.tileWidth * relative;
                        float y = row * level.tileHeight * relative;
                        canvas.drawBitmap(bitmap, null, new RectF(x, y, x + bitmap.getWidth() * relative, y + bitmap.getHeight() * relative), paint);
                    } else if (fetch && !cache.containsKey(key) && !loading.contains(key)) {
                        load(key, new Tile(column, row, level.tileWidth, level.tileHeight, level.data, level.scale));
                    }
                }
            }
        }

        private void load(final String key, final Tile tile) {
            loading.add(key);
            final BitmapProvider provider = bitmapProvider;
            final Context context = getContext();
            TILE_LOADER.execute(() -> {
                Bitmap bitmap = null;
                try {
                    bitmap = provider.getBitmap(tile, context);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final Bitmap result = bitmap;
                mainHandler.post(() -> {
                    loading.remove(key);
                    // A failed tile is remembered as null, so it is not fetched again and again.
                    cache.put(key, result);
                    invalidate();
                });
            });
        }
    }
}
