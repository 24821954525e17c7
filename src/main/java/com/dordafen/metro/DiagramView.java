package com.dordafen.metro;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws a route as one bar per line colour (Route.diagramCount / diagramColor / diagramTotal), with a
 * ring at both ends and at each transfer. setScrolledBy shifts it against the pager's scroll;
 * mirrored draws it from right to left.
 */
public class DiagramView extends View {
    public Route route;
    public boolean mirrored;
    public int scrolledBy;
    public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DiagramView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the route at index n of AppState.items, or nothing when there is none.
     */
    public void setN(int n) {
        setData(n >= 0 && n < AppState.items.size() ? AppState.items.get(n) : null);
    }

    public void setData(Route route) {
        this.route = route;
        invalidate();
    }

    public void setScrolledBy(int scrolledBy) {
        this.scrolledBy = scrolledBy;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (route == null || route.diagramCount == null || route.diagramColor == null || route.diagramTotal <= 0) return;
        float h = getHeight();
        float radius = Math.max(2f, h / 5f);
        float left = radius * 2, width = getWidth() - radius * 4, y = h / 2f;
        canvas.save();
        if (mirrored) canvas.scale(-1f, 1f, getWidth() / 2f, y);
        canvas.translate(scrolledBy / 2f, 0f);
        float x = left;
        for (int i = 0; i < route.diagramCount.size() && i < route.diagramColor.size(); i++) {
            float nextX = x + width * route.diagramCount.get(i) / route.diagramTotal;
            paint.setColor(Color.parseColor("#" + route.diagramColor.get(i)));
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(radius);
            canvas.drawLine(x, y, nextX, y, paint);
            drawRing(canvas, x, y, radius);
            x = nextX;
        }
        drawRing(canvas, x, y, radius);
        canvas.restore();
    }

    public void drawRing(Canvas canvas, float x, float y, float radius) {
        int color = paint.getColor();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(x, y, radius * 1.5f, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(radius / 1.5f);
        paint.setColor(color);
        canvas.drawCircle(x, y, radius * 1.5f, paint);
    }
}
