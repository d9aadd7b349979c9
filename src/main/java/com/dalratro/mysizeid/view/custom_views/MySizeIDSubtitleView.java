/*
 * Draws subtitle text in two passes, a normal fill pass and then an outline pass in a separate
 * stroke color. Stroke color and width come from XML attributes, defaulting to the current text
 * color and zero width, and the width is converted from dp to whole pixels once in the
 * constructor. When the width is zero, onDraw performs only the ordinary single pass.
 */
package com.dalratro.mysizeid.view.custom_views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.dalratro.mysizeid.R;
import com.stub.subtitles.SimpleSubtitleView;

/**
 * Subtitle text view that can draw an outline stroke around its text.
 */
public class MySizeIDSubtitleView extends SimpleSubtitleView {

  private static final int DEFAULT_STROKE_WIDTH = 0;

  private int strokeColor;
  private float strokeWidth;

  public MySizeIDSubtitleView(Context context) {
    this(context, null);
  }

  public MySizeIDSubtitleView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  /**
   * The two shorter constructors chain here, so attribute reading and the dp conversion happen
   * exactly once.
   */
  public MySizeIDSubtitleView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);

    if (attrs != null) {
      TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.MySizeIDSubtitleView);
      strokeColor = ta.getColor(0, getCurrentTextColor());
      strokeWidth = ta.getFloat(1, DEFAULT_STROKE_WIDTH);
      ta.recycle();
    } else {
      strokeColor = getCurrentTextColor();
      strokeWidth = DEFAULT_STROKE_WIDTH;
    }

    // The attribute is read in dp and stored in pixels, truncated: 2 dp at density 2.75 gives 5.5,
    // stored as 5.
    strokeWidth = dpToPx(context, strokeWidth);
  }

  public int dpToPx(Context context, float dp) {
    return (int) (dp * context.getResources().getDisplayMetrics().density);
  }

  @Override
  protected void onDraw(Canvas canvas){
    // The fill pass runs first so the outline is drawn over it. The text color is swapped to
    // strokeColor for the stroke pass, then restored so the next fill pass uses the original
    // color.
    if(strokeWidth > 0) {
      Paint paint = getPaint();

      paint.setStyle(Paint.Style.FILL);
      super.onDraw(canvas);

      int color = getCurrentTextColor();

      paint.setStyle(Paint.Style.STROKE);
      paint.setStrokeWidth(strokeWidth);
      setTextColor(strokeColor);
      super.onDraw(canvas);

      setTextColor(color);
    }else {
      super.onDraw(canvas);
    }
  }
}
