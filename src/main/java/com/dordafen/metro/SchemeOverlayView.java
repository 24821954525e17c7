/*
 * Paints the metro scheme from the JSON line data held in AppState, sized to the shared canvas
 * dimensions so it covers the whole zoomable map. draw runs its passes in a fixed order: the
 * legend, the line segments, the station circles with labels, the selected route redrawn in full
 * colour when AppState.selectedIndex is set, and last the line marks, so each pass lies over the
 * ones before it. While a route is selected, the base scheme uses shaded colours and labels off
 * the route are dimmed. The zoom callbacks keep the last zoom level and flip a simplified mode
 * that draws labels as blocks and line ends square. loadLines must have set lines for any data to
 * be drawn.
 */
package com.dordafen.metro;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;

import com.dordafen.travel.amsterdam.R;
import com.qozix.tileview.widgets.ZoomPanLayout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SchemeOverlayView extends View implements ZoomPanLayout.ZoomPanListener {
    /**
     * Shared singleton, used here for cleaned line names and for loading the label language.
     */
    public AppState appState = AppState.getInstance();
    /**
     * One paint reused for strokes and fills; its style, colour and width are set again before
     * each use.
     */
    public Paint linePaint;
    /**
     * The "jlines" array, set by loadLines and null until then; every pass in draw iterates it.
     */
    public JSONArray lines;
    /**
     * True while the zoom is below 0.3; labels then become filled rectangles and line caps become
     * square.
     */
    public boolean simplified;
    /**
     * Blend factor from 0 to 1: by day line colours move this far toward white, by night toward
     * black.
     */
    public float shadeAmount;
    public TextPaint textPaint;
    /**
     * Last zoom level reported by any zoom callback, compared against the 0.3 threshold.
     */
    public float zoomLevel;

    public SchemeOverlayView(Context context) {
        super(context);
        this.linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.textPaint = new TextPaint();
        this.shadeAmount = 0.8f;
        this.zoomLevel = 1.0f;
        // Layout params and measured size both take the canvas dimensions, so the view spans the
        // full scheme rather than the screen.
        this.setLayoutParams(new RelativeLayout.LayoutParams(AppState.canvasWidth, AppState.canvasHeight));
        this.setMeasuredDimension(AppState.canvasWidth, AppState.canvasHeight);
    }

    /**
     * Draws one station's label objects. Colour comes from three flags (dimmed, the label's "sub"
     * key, simplified), and size from "fs". A label with a nonzero "a" is drawn in a frame turned
     * by that many degrees about its tx, ty point, so its x, y are relative to that pivot. A label
     * missing a key is skipped with a stack trace while the rest are still drawn.
     */
    public final void drawLabels(final JSONArray array, final Canvas canvas, final boolean dimmed) {
        for (int i = 0; i < array.length(); ++i) {
            final int saveCount = canvas.getSaveCount();
            try {
                final JSONObject jsonObject = array.getJSONObject(i);
                if (dimmed) {
                    // "sub" selects the secondary text colours; each branch has a plain and a
                    // simplify variant, and the Dimm colours apply only when dimmed.
                    if (jsonObject.getBoolean("sub")) {
                        if (this.simplified) {
                            this.textPaint.setColor(androidx.core.content.ContextCompat.getColor(this.getContext(), R.color.colorSecondaryTextSimplifyDimm));
                        } else {
                            this.textPaint.setColor(androidx.core.content.ContextCompat.getColor(this.getContext(), R.color.colorSecondaryTextDimm));
                        }
                    } else {
                        if (this.simplified) {
                            this.textPaint.setColor(androidx.core.content.ContextCompat.getColor(this.getContext(), R.color.colorPrimaryTextSimplifyDimm));
                        } else {
                            this.textPaint.setColor(androidx.core.content.ContextCompat.getColor(this.getContext(), R.color.colorPrimaryTextDimm));
                        }
                    }
                } else if (jsonObject.getBoolean("sub")) {
                    if (this.simplified) {
                        this.textPaint.setColor(androidx.core.content.ContextCompat.getColor(this.getContext(), R.color.colorSecondaryTextSimplify));
                    } else {
                        this.textPaint.setColor(androidx.core.content.ContextCompat.getColor(this.getContext(), R.color.colorSecondaryText));
                    }
                } else {
                    if (this.simplified) {
                        this.textPaint.setColor(androidx.core.content.ContextCompat.getColor(this.getContext(), R.color.colorPrimaryTextSimplify));
                    } else {
                        this.textPaint.setColor(androidx.core.content.ContextCompat.getColor(this.getContext(), R.color.colorPrimaryText));
                    }
                }
                this.textPaint.setTextSize((float) jsonObject.getDouble("fs"));
                final int angle = jsonObject.getInt("a");
                if (angle != 0) {
                    // The save is undone by the restore below, so the translation and rotation
                    // affect this label alone.
                    canvas.save();
                    canvas.translate((float) jsonObject.getInt("tx"), (float) jsonObject.getInt("ty"));
                    canvas.rotate((float) angle);
                    if (this.simplified) {
                        // In simplified mode a rectangle stands in for the text, from (x, y) to
                        // (x+w, y+h); e.g. x 10, y 20, w 60, h 14 fills 10,20 to 70,34 in the
                        // label's colour.
                        canvas.drawRect(new Rect(jsonObject.getInt("x"), jsonObject.getInt("y"), jsonObject.getInt("x") + jsonObject.getInt("w"), jsonObject.getInt("y") + jsonObject.getInt("h")), this.textPaint);
                    } else {
                        canvas.drawText(jsonObject.getString("t"), (float) jsonObject.getInt("x"), (float) jsonObject.getInt("y"), this.textPaint);
                    }
                    canvas.restore();
                } else if (this.simplified) {
                    canvas.drawRect(new Rect(jsonObject.getInt("x"), jsonObject.getInt("y"), jsonObject.getInt("x") + jsonObject.getInt("w"), jsonObject.getInt("y") + jsonObject.getInt("h")), this.textPaint);
                } else {
                    canvas.drawText(jsonObject.getString("t"), (float) jsonObject.getInt("x"), (float) jsonObject.getInt("y"), this.textPaint);
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
                // a rotated entry that failed after save leaves the canvas as it was
                canvas.restoreToCount(saveCount);
            }
        }
    }

    @Override
    public final void draw(final Canvas canvas) {
        // The base view drawing comes first, so the scheme is painted over the view's own
        // background.
        super.draw(canvas);
        // Default width for lines; lines whose line_icon is 2 get 4 instead in the segment passes.
        this.linePaint.setStrokeWidth(8.0f);
        if (this.simplified) {
            this.linePaint.setStrokeCap(Paint.Cap.SQUARE);
        } else {
            this.linePaint.setStrokeCap(Paint.Cap.ROUND);
        }
        this.linePaint.setAntiAlias(true);
        this.textPaint.setAntiAlias(true);
        this.textPaint.setSubpixelText(true);
        this.linePaint.setStyle(Paint.Style.STROKE);
        // At density 2.0, markPadding is 3px and legendLineLength is 44px.
        final float markPadding = 1.5f * TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.0f, this.getResources().getDisplayMetrics());
        final float legendLineLength = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 22.0f, this.getResources().getDisplayMetrics());
        // Spacing given in dp becomes pixels by display density, so the legend keeps its
        // proportions across screens.
        final float legendRowGap = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7.0f, this.getResources().getDisplayMetrics());
        final float legendTextGap = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5.0f, this.getResources().getDisplayMetrics());
        final float legendColumnGap = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24.0f, this.getResources().getDisplayMetrics());
        try {
            // legend: one entry per line that is not linked to another line
            final JSONObject legend = AppState.metroData.getJSONObject("metro").getJSONArray("metro").getJSONObject(0);
            // The legend position and column count come from the first entry of metro.metro, not
            // from the lines themselves.
            final int legendX = legend.getInt("legend_x");
            // The +50 on y and the +100 on x below match the offsets used for the line marks at
            // the end of draw.
            final int legendTop = legend.getInt("legend_y") + 50;
            final double legendColumns = legend.getDouble("legend_n");
            double legendCount = 0.0;
            int columnX = legendX + 100;
            for (int j = 0; j < this.lines.length(); ++j) {
                if (this.lines.getJSONObject(j).getInt("line_link") <= 0) {
                    legendCount += 1.0;
                }
            }
            // Rows per column round up; e.g. 7 legend entries over 2 columns give 4 rows, so the
            // columns hold 4 and 3. A legend_n of 0 divides to infinity, so every entry stays in
            // one column.
            final double rowsPerColumn = Math.ceil(legendCount / legendColumns);
            this.linePaint.setStyle(Paint.Style.FILL);
            int rowY = legendTop;
            float textHeight = 0.0f;
            float maxTextWidth = 0.0f;
            int row = 0;
            for (int k = 0; k < this.lines.length(); ++k) {
                final JSONObject line = this.lines.getJSONObject(k);
                if (line.getInt("line_link") <= 0) {
                    // line_color is hex without the leading '#'. A value that fails to parse
                    // throws, and the catch below then ends this pass and the next two.
                    final int color = Color.parseColor("#" + line.getString("line_color"));
                    this.linePaint.setColor(color);
                    this.linePaint.setStyle(Paint.Style.STROKE);
                    final float left = columnX;
                    final float top = rowY;
                    final float right = left + legendLineLength;
                    // Each legend entry shows a short stroke of the line colour, with the same
                    // station circle used on the scheme drawn over its middle.
                    canvas.drawLine(left, top, right, top, this.linePaint);
                    this.linePaint.setStyle(Paint.Style.FILL);
                    final float centerX = legendLineLength / 2.0f + left;
                    canvas.drawCircle(centerX, top, 13.0f, this.linePaint);
                    // A 5-pixel circle in the background colour over the 13-pixel circle leaves
                    // the ring that marks a station.
                    this.linePaint.setColor(androidx.core.content.ContextCompat.getColor(this.getContext(), R.color.schemeBG));
                    canvas.drawCircle(centerX, top, 5.0f, this.linePaint);
                    this.textPaint.setTextSize(24.0f);
                    this.textPaint.setColor(androidx.core.content.ContextCompat.getColor(this.getContext(), R.color.colorPrimaryText));
                    final Rect rect = new Rect();
                    final String cleanName = this.appState.getCleanName(line, "line_name");
                    this.textPaint.getTextBounds(cleanName, 0, cleanName.length(), rect);
                    // Only the first name sets the row height, so all rows are spaced evenly
                    // whatever the later names measure.
                    if (textHeight == 0.0f) {
                        textHeight = rect.height();
                    }
                    // The baseline sits half the text height below the row y, putting the text
                    // roughly level with the sample stroke; the halving uses integer division.
                    canvas.drawText(cleanName, right + legendTextGap, (float) (rowY + rect.height() / 2), this.textPaint);
                    // The next row starts one text height plus the row gap lower; e.g. top 150,
                    // text height 18, gap 14 (7 dp at density 2) gives 182.
                    rowY = (int) (textHeight + legendRowGap + top);
                    if (maxTextWidth < rect.width()) {
                        maxTextWidth = rect.width();
                    }
                    row++;
                    if (row >= rowsPerColumn) {
                        // A full column moves the next one right of its widest name: left + stroke
                        // + text gap + widest + column gap; e.g. 300 + 44 + 10 + 120 + 48 = 522 at
                        // density 2.
                        columnX = (int) (maxTextWidth + legendLineLength + legendTextGap + legendColumnGap + left);
                        rowY = legendTop;
                        maxTextWidth = 0.0f;
                        row = 0;
                    }
                }
            }
            this.linePaint.setStyle(Paint.Style.STROKE);
            // Segment pass: for each line, joins consecutive stations in list order, via the
            // optional x_z, y_z point when it has a positive coordinate.
            for (int l = 0; l < this.lines.length(); ++l) {
                final JSONObject line = this.lines.getJSONObject(l);
                final int color = Color.parseColor("#" + line.getString("line_color"));
                // Channels are scaled to 0..1 so the blend below works on fractions before
                // conversion back to 0..255.
                final float red = Color.red(color) / 255.0f;
                final float green = Color.green(color) / 255.0f;
                final float blue = Color.blue(color) / 255.0f;
                if (line.getInt("line_icon") != 2) {
                    this.linePaint.setStrokeWidth(8.0f);
                } else {
                    this.linePaint.setStrokeWidth(4.0f);
                }
                final float shadedRed;
                final float shadedGreen;
                final float shadedBlue;
                // Night darkens each channel to (1 - shadeAmount) of its value, so at 0.8 a red of
                // 200 becomes 40. Day moves it that fraction toward white, so 200 becomes about
                // 244.
                if (this.isNightMode()) {
                    shadedRed = red - red * this.shadeAmount;
                    shadedGreen = green - green * this.shadeAmount;
                    shadedBlue = blue - this.shadeAmount * blue;
                } else {
                    shadedGreen = (1.0f - green) * this.shadeAmount + green;
                    shadedBlue = (1.0f - blue) * this.shadeAmount + blue;
                    shadedRed = (1.0f - red) * this.shadeAmount + red;
                }
                final int rgb = Color.rgb((int) (shadedRed * 255.0f), (int) (shadedGreen * 255.0f), (int) (shadedBlue * 255.0f));
                // Shaded colours apply only while a route is selected, so the full-colour redraw
                // of the route stands out against them.
                if (AppState.selectedIndex >= 0) {
                    this.linePaint.setColor(rgb);
                } else {
                    this.linePaint.setColor(color);
                }
                // A previous point of (0, 0) means none, so each line's first station only records
                // its position and draws nothing.
                int prevY = 0;
                int prevX = 0;
                for (int n = 0; n < line.getJSONArray("stations").length(); ++n) {
                    final JSONObject station = line.getJSONArray("stations").getJSONObject(n);
                    int zx = station.getInt("x_z");
                    int zy = station.getInt("y_z");
                    final int px = station.getInt("x_p");
                    final int py = station.getInt("y_p");
                    if (prevX != 0 || prevY != 0) {
                        // With "c" set and a z point present, one quadratic curve runs from the
                        // previous point to this station using the z point as control. rMoveTo on
                        // a new path moves from the origin, so it acts as an absolute move.
                        if (station.getInt("c") != 0 && (zx > 0 || zy > 0)) {
                            final Path path = new Path();
                            path.rMoveTo((float) prevX, (float) prevY);
                            path.quadTo((float) zx, (float) zy, (float) px, (float) py);
                            canvas.drawPath(path, this.linePaint);
                        } else {
                            // Without a curve the segment is a polyline: previous point to the z
                            // point, then the z point to the station.
                            if (zx > 0 || zy > 0) {
                                canvas.drawLine((float) prevX, (float) prevY, (float) zx, (float) zy, this.linePaint);
                                prevX = zx;
                                prevY = zy;
                            }
                            // A station with no positive coordinate skips the update below, so the
                            // next station joins from the z point, or from the last drawn point if
                            // there was none.
                            if (px <= 0 && py <= 0) {
                                continue;
                            }
                            canvas.drawLine((float) prevX, (float) prevY, (float) px, (float) py, this.linePaint);
                        }
                    }
                    // The station becomes the start of the next segment, also when nothing was
                    // drawn because there was no previous point.
                    prevY = py;
                    prevX = px;
                }
            }
            this.linePaint.setStyle(Paint.Style.FILL);
            // Station pass; it runs after all segments, so circles and labels sit on top of every
            // line.
            for (int m = 0; m < this.lines.length(); ++m) {
                final JSONObject line = this.lines.getJSONObject(m);
                final int color = Color.parseColor("#" + line.getString("line_color"));
                final float red = Color.red(color) / 255.0f;
                final float green = Color.green(color) / 255.0f;
                final float blue = Color.blue(color) / 255.0f;
                final float shadedRed;
                final float shadedGreen;
                final float shadedBlue;
                if (this.isNightMode()) {
                    shadedRed = red - red * this.shadeAmount;
                    shadedGreen = green - green * this.shadeAmount;
                    shadedBlue = blue - this.shadeAmount * blue;
                } else {
                    shadedRed = red + (1.0f - red) * this.shadeAmount;
                    shadedGreen = (1.0f - green) * this.shadeAmount + green;
                    shadedBlue = (1.0f - blue) * this.shadeAmount + blue;
                }
                final int rgb = Color.rgb((int) (shadedRed * 255.0f), (int) (shadedGreen * 255.0f), (int) (shadedBlue * 255.0f));
                for (int n = 0; n < line.getJSONArray("stations").length(); ++n) {
                    final JSONObject station = line.getJSONArray("stations").getJSONObject(n);
                    // read only to make sure the keys are present
                    station.getInt("x_t");
                    station.getInt("y_t");
                    final int px = station.getInt("x_p");
                    final int py = station.getInt("y_p");
                    final String stationName = station.getString("station_name");
                    // Only stations with both coordinates positive and a non-empty name get a
                    // circle and labels.
                    if (px > 0 && py > 0 && stationName.length() > 0) {
                        // A "d" of 1 draws the station grey whether or not a route is selected.
                        if (station.getInt("d") == 1) {
                            this.linePaint.setColor(Color.parseColor("#888888"));
                        } else if (AppState.selectedIndex >= 0) {
                            this.linePaint.setColor(rgb);
                        } else {
                            this.linePaint.setColor(color);
                        }
                        canvas.drawCircle((float) px, (float) py, 13.0f, this.linePaint);
                        this.linePaint.setColor(androidx.core.content.ContextCompat.getColor(this.getContext(), R.color.schemeBG));
                        canvas.drawCircle((float) px, (float) py, 5.0f, this.linePaint);
                        station.getInt("r");
                        this.textPaint.setTextSize(12.8f);
                        // Labels are dimmed when a route is selected and this station is not in
                        // that item's rawRouteLabels.
                        final boolean dimmed = AppState.selectedIndex >= 0
                                && !AppState.items.get(AppState.selectedIndex).rawRouteLabels.contains(station.getString("station_id"));
                        this.appState.loadLanguage();
                        // "t" and "t2" are optional label arrays, each drawn with the same
                        // dimming.
                        if (station.has("t")) {
                            this.drawLabels(station.getJSONArray("t"), canvas, dimmed);
                        }
                        if (station.has("t2")) {
                            this.drawLabels(station.getJSONArray("t2"), canvas, dimmed);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        this.linePaint.setStyle(Paint.Style.STROKE);
        // Redraws in full colour only the stations in routeSet. Leaving the route resets
        // the previous point, so gaps between route parts are not bridged.
        if (AppState.selectedIndex >= 0) {
            // redraw the selected route on top of the shaded scheme
            try {
                for (int l = 0; l < this.lines.length(); ++l) {
                    final JSONObject line = this.lines.getJSONObject(l);
                    final int color = Color.parseColor("#" + line.getString("line_color"));
                    this.linePaint.setColor(color);
                    // Widths follow the same line_icon rule as the base pass, so the route covers
                    // the shaded strokes exactly.
                    if (line.getInt("line_icon") == 2) {
                        this.linePaint.setStrokeWidth(4.0f);
                    } else {
                        this.linePaint.setStrokeWidth(8.0f);
                    }
                    int prevX = 0;
                    int prevY = 0;
                    for (int n = 0; n < line.getJSONArray("stations").length(); ++n) {
                        final JSONObject station = line.getJSONArray("stations").getJSONObject(n);
                        final boolean onRoute = AppState.items.get(AppState.selectedIndex).routeSet.contains(station.getString("station_id"));
                        if (!onRoute) {
                            prevX = 0;
                            prevY = 0;
                        } else {
                            final int zx = station.getInt("x_z");
                            final int zy = station.getInt("y_z");
                            final int px = station.getInt("x_p");
                            final int py = station.getInt("y_p");
                            if (prevX != 0 || prevY != 0) {
                                // The curve and polyline cases match the base pass, so route
                                // segments trace the same geometry.
                                if (station.getInt("c") != 0 && (zx > 0 || zy > 0)) {
                                    final Path path = new Path();
                                    path.rMoveTo((float) prevX, (float) prevY);
                                    path.quadTo((float) zx, (float) zy, (float) px, (float) py);
                                    canvas.drawPath(path, this.linePaint);
                                } else {
                                    if (zx > 0 || zy > 0) {
                                        canvas.drawLine((float) prevX, (float) prevY, (float) zx, (float) zy, this.linePaint);
                                        prevY = zy;
                                        prevX = zx;
                                    }
                                    if (px <= 0 && py <= 0) {
                                        continue;
                                    }
                                    canvas.drawLine((float) prevX, (float) prevY, (float) px, (float) py, this.linePaint);
                                }
                            }
                            prevY = py;
                            prevX = px;
                        }
                    }
                }
                this.linePaint.setStyle(Paint.Style.FILL);
                // Route stations are redrawn in the line colour; unlike the base pass there is no
                // grey for "d", and no labels.
                for (int m = 0; m < this.lines.length(); ++m) {
                    final JSONObject line = this.lines.getJSONObject(m);
                    final int color = Color.parseColor("#" + line.getString("line_color"));
                    for (int n = 0; n < line.getJSONArray("stations").length(); ++n) {
                        final JSONObject station = line.getJSONArray("stations").getJSONObject(n);
                        if (AppState.items.get(AppState.selectedIndex).routeSet.contains(station.getString("station_id"))) {
                            final int px = station.getInt("x_p");
                            final int py = station.getInt("y_p");
                            final String stationName = station.getString("station_name");
                            if (px > 0 && py > 0) {
                                // An unnamed route station is drawn only when its "loop" is 1.
                                if (stationName.length() <= 0 && station.getInt("loop") != 1) {
                                    continue;
                                }
                                this.linePaint.setColor(color);
                                canvas.drawCircle((float) px, (float) py, 13.0f, this.linePaint);
                                this.linePaint.setColor(androidx.core.content.ContextCompat.getColor(this.getContext(), R.color.schemeBG));
                                canvas.drawCircle((float) px, (float) py, 5.0f, this.linePaint);
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // Line-mark pass: the line_mark text in white on a rounded box of the line colour, at the
        // line's start and end points.
        try {
            for (int i = 0; i < this.lines.length(); ++i) {
                final JSONObject line = this.lines.getJSONObject(i);
                final int color = Color.parseColor("#" + line.getString("line_color"));
                this.textPaint.setColor(Color.WHITE);
                this.textPaint.setTextSize(12.8f);
                final String lineMark = line.getString("line_mark");
                final Rect markBounds = new Rect();
                // The bounds are measured from the baseline origin, so their top is negative; the
                // box is built from them and moved to the same baseline as the text.
                this.textPaint.getTextBounds(lineMark, 0, lineMark.length(), markBounds);
                final int startX = line.getInt("line_start_x");
                final int startY = line.getInt("line_start_y");
                // Each end is drawn only when both its coordinates are positive and the mark is
                // not empty.
                if (startX > 0 && startY > 0 && lineMark.length() > 0) {
                    final RectF startRect = new RectF(markBounds);
                    startRect.offset(startX + 100, markBounds.height() / 2 + startY + 50);
                    // Negative insets grow the box by twice the padding horizontally and by the
                    // padding vertically; at density 2 that is 6 px left and right and 3 px above
                    // and below.
                    startRect.inset(-markPadding * 2.0f, -markPadding);
                    this.linePaint.setStyle(Paint.Style.FILL);
                    this.linePaint.setColor(color);
                    canvas.drawRoundRect(startRect, 10.0f, 10.0f, this.linePaint);
                    canvas.drawText(lineMark, (float) (startX + 100), (float) (startY + 50 + markBounds.height() / 2), this.textPaint);
                }
                // The end mark repeats the start mark's layout at line_end_x, line_end_y.
                final int endX = line.getInt("line_end_x");
                final int endY = line.getInt("line_end_y");
                if (endX > 0 && endY > 0 && lineMark.length() > 0) {
                    final RectF endRect = new RectF(markBounds);
                    endRect.offset(endX + 100, markBounds.height() / 2 + endY + 50);
                    endRect.inset(-markPadding * 2.0f, -markPadding);
                    this.linePaint.setStyle(Paint.Style.FILL);
                    this.linePaint.setColor(color);
                    canvas.drawRoundRect(endRect, 10.0f, 10.0f, this.linePaint);
                    canvas.drawText(lineMark, (float) (endX + 100), (float) (endY + 50 + markBounds.height() / 2), this.textPaint);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * True when the night bits of the current uiMode equal UI_MODE_NIGHT_YES; both shading passes
     * call it once per line.
     */
    public final boolean isNightMode() {
        return (this.getContext().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }

    /**
     * Reads "jlines" into lines; on a JSONException lines keeps its earlier value, which is null
     * on the first call.
     */
    public final void loadLines() {
        try {
            this.lines = AppState.metroData.getJSONArray("jlines");
        }
        catch (JSONException ex) {
            ex.printStackTrace();
        }
        // The view is resized and invalidated even when reading failed, so a new canvas size in
        // AppState takes effect and draw runs again.
        this.setLayoutParams(new RelativeLayout.LayoutParams(AppState.canvasWidth, AppState.canvasHeight));
        this.setMeasuredDimension(AppState.canvasWidth, AppState.canvasHeight);
        this.invalidate();
    }

    @Override
    public void onPanBegin(int x, int y, ZoomPanLayout.ZoomPanListener.Origination origin) {
    }

    @Override
    public void onPanUpdate(int x, int y, ZoomPanLayout.ZoomPanListener.Origination origin) {
    }

    @Override
    public void onPanEnd(int x, int y, ZoomPanLayout.ZoomPanListener.Origination origin) {
    }

    /**
     * All three zoom callbacks store the level and recheck the threshold, so the mode can switch
     * in the middle of a pinch.
     */
    @Override
    public void onZoomBegin(float zoomLevel, ZoomPanLayout.ZoomPanListener.Origination origin) {
        this.zoomLevel = zoomLevel;
        this.updateSimplifyMode();
    }

    @Override
    public void onZoomUpdate(float zoomLevel, ZoomPanLayout.ZoomPanListener.Origination origin) {
        this.zoomLevel = zoomLevel;
        this.updateSimplifyMode();
    }

    @Override
    public void onZoomEnd(float zoomLevel, ZoomPanLayout.ZoomPanListener.Origination origin) {
        this.zoomLevel = zoomLevel;
        this.updateSimplifyMode();
    }

    // below a zoom of 0.3 labels are drawn as plain blocks
    public final void updateSimplifyMode() {
        // Redraws happen only when the mode flips; e.g. going from 0.35 to 0.29 switches to
        // simplified and redraws, while going from 0.29 to 0.2 does nothing.
        if (this.zoomLevel < 0.3) {
            if (!this.simplified) {
                this.simplified = true;
                this.invalidate();
            }
        } else if (this.simplified) {
            this.simplified = false;
            this.invalidate();
        }
    }
}
