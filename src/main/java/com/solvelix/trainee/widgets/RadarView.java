/*
 * Draws a five-axis radar chart: a pentagon outline, spokes from the centre to each vertex, a
 * translucent polygon whose vertices sit at values[i]/maxValues[i] along each spoke, and a label
 * just outside each vertex. onSizeChanged sets the centre and radius that every drawing and
 * hit-test step reads through computePoint, so nothing is placed correctly before the first size
 * change. On a touch release the label positions are worked out again, and a release inside a
 * padded box around a label passes that label's index to the listener.
 */
package com.solvelix.trainee.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.mivolia.base.utils.DensityUtils;

public class RadarView extends View {

    /**
     * Effectively fixed at 5: computePoint only places indices 0 to 4, and any other index comes
     * back as the point (0, 0).
     */
    private int axisCount = 5;        // 轴数
    /**
     * Held in radians, not degrees: 2π/5, about 1.2566 (72°), set in the constructor.
     */
    private float angleStep;            // 两个轴线之间的夹角度数
    private float radius;            // 半径大小
    private int centerX;            // 中心点坐标
    private int centerY;            // 中心点坐标
    /**
     * labels, values and maxValues are read by index 0 to 4, so each array needs at least five
     * entries.
     */
    private String[] labels = new String[]{"职业形象", "职业品牌", "职业素养", "个人荣誉", "职业技能"};   // 轴线末端文字
    private float[] values = new float[]{50, 50, 50, 50, 50};    // 数据值
    private float[] maxValues = new float[]{100, 100, 100, 100, 100};   // 各数据最大值

    private Paint linePaint;        // 轴线画笔
    private Paint areaPaint;        // 值域画笔
    private Paint labelPaint;       // 文字画笔
    private Paint basePaint;        // 底部画笔
    private Paint titlePaint;

    /**
     * Field initializers run after the super constructor, so getContext() already returns the
     * context here. labelOffset moves each label anchor that far beyond its vertex along the
     * spoke.
     */
    private int labelOffset = DensityUtils.dp2px(getContext(), 5);      // 文字padding
    private int titleTextSize = DensityUtils.sp2px(getContext(), 16);
    /**
     * labelTextSize also sets the height of each label's touch box in onTouchEvent.
     */
    private int labelTextSize = DensityUtils.sp2px(getContext(), 9);

    public RadarView(Context context) {
        this(context, null);
    }

    public RadarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RadarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        angleStep = (float) (2 * Math.PI / axisCount);

        initPaints();
    }

    public interface OnItemClickListener {
        public void onItemClick(int position);
    }

    // 点击事件监听
    public OnItemClickListener listener = null;

    /**
     * 初始化画笔
     */
    private void initPaints() {
        // 轴线画笔
        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setStrokeWidth(1);
        linePaint.setColor(Color.WHITE);
        linePaint.setStyle(Paint.Style.STROKE);

        // 值域画笔
        areaPaint = new Paint();
        areaPaint.setAntiAlias(true);
        areaPaint.setColor(Color.WHITE);
        // setAlpha must come after setColor, because setColor also replaces the alpha with that of
        // Color.WHITE (255); 160 leaves the area about 63% opaque.
        areaPaint.setAlpha(160);
        areaPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        // 标题画笔
        titlePaint = new Paint();
        titlePaint.setAntiAlias(true);
        titlePaint.setTextSize(titleTextSize);
        titlePaint.setColor(Color.WHITE);
        titlePaint.setTextAlign(Paint.Align.CENTER);
        titlePaint.setStyle(Paint.Style.FILL);

        // 文字画笔
        labelPaint = new Paint();
        labelPaint.setAntiAlias(true);
        labelPaint.setTextSize(labelTextSize);
        labelPaint.setColor(Color.WHITE);
        labelPaint.setStyle(Paint.Style.FILL);

        // 底部背景画笔
        basePaint = new Paint();
        basePaint.setAntiAlias(true);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Integer halving happens before the 0.8 scale: for a 301×401 view, min is 301, 301/2 is
        // 150, and the radius is 120.0, which leaves the outer fifth of the half-size free for
        // labels.
        radius = Math.min(h, w) / 2 * 0.8f;
        centerX = w / 2;
        centerY = h / 2;
        // Requests a redraw so the chart is painted with the new centre and radius.
        postInvalidate();
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * 设置值域
     *
     * @param values
     */
    public void setValues(float[] values) {
        // Cloning keeps later edits to the caller's array from reaching the chart; the copy is
        // read at the next draw pass, and entries past index 4 are ignored.
        this.values = values.clone();
    }

    /**
     * 设置最大值
     *
     * @param maxs
     */
    public void setMaxs(float[] maxs) {
        this.maxValues = maxs.clone();
    }

    @Override
    public void draw(Canvas canvas) {
        // The base View draws first, so the chart goes over the background; the steps after it run
        // back to front, which leaves the labels on top.
        super.draw(canvas);
        drawOutline(canvas);    // 绘制外围边框线
        drawSpokes(canvas);        // 绘制从中心点到各个顶点的直线
        drawValues(canvas);        // 绘制覆盖区域
        drawLabels(canvas);        // 绘制文字
    }

    /**
     * 绘制外围边框线
     *
     * @param canvas
     */
    private void drawOutline(Canvas canvas) {
        Path mPath = new Path();

        // Vertex order is upper right (0), lower right (1), lower left (2), upper left (3), then
        // the top (4); close() adds the final edge back to vertex 0.
        for (int i = 0; i < axisCount; i++) {
            if (i == 0) {
                mPath.moveTo(this.getAxisPoint(i).x, this.getAxisPoint(i).y);
            } else {
                mPath.lineTo(this.getAxisPoint(i).x, this.getAxisPoint(i).y);
            }
        }
        mPath.close();
        canvas.drawPath(mPath, linePaint);
    }

    /**
     * 绘制从中心点到各个顶点的直线
     *
     * @param canvas
     */
    private void drawSpokes(Canvas canvas) {
        Path mPath = new Path();

        for (int i = 0; i < axisCount; i++) {
            // One Path is reused, so it is reset before each spoke; without the reset every
            // drawPath would repaint all earlier spokes as well.
            mPath.reset();
            mPath.moveTo(centerX, centerY);
            mPath.lineTo(this.getAxisPoint(i).x, this.getAxisPoint(i).y);
            canvas.drawPath(mPath, linePaint);
        }
    }

    /**
     * 绘制覆盖区域
     *
     * @param canvas
     */
    private void drawValues(Canvas canvas) {
        Path mValuePath = new Path();
        float rate = 0;
        for (int i = 0; i < axisCount; i++) {
            // Example: 50/100 gives 0.5, so that vertex lies halfway along its spoke. Rates are
            // not clamped, so a value above its maximum lands beyond the outline.
            rate = values[i] / maxValues[i];
            int x = this.computePoint(i, 0, rate).x;
            int y = this.computePoint(i, 0, rate).y;
            if (i == 0) {
                mValuePath.moveTo(x, y);
            } else {
                mValuePath.lineTo(x, y);
            }
        }
        mValuePath.close();

        // The same translucent paint draws the path once as an outline and once filled, and the
        // style ends as FILL_AND_STROKE, the state initPaints left it in.
        areaPaint.setStyle(Paint.Style.STROKE);
        canvas.drawPath(mValuePath, areaPaint);

        areaPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        canvas.drawPath(mValuePath, areaPaint);
    }

    /**
     * 绘制文字，按顶点位置调整对齐
     *
     * @param canvas
     */
    private void drawLabels(Canvas canvas) {
        for (int i = 0; i < axisCount; i++) {
            // The anchor is the vertex pushed labelOffset further out; the text baseline sits at y
            // and, with the default left alignment, the text starts at x.
            int x = this.computePoint(i, labelOffset, 1.f).x;
            int y = this.computePoint(i, labelOffset, 1.f).y;
            float labelWidth = labelPaint.measureText(labels[i]);

            if (i == 1) {
                y += 0;
            } else if (i == 2) {
                x -= labelWidth;
                y += 0;
            } else if (i == 3) {
                x -= labelWidth;
            } else if (i == 4) {
                x -= labelWidth / 2;
            }

            canvas.drawText(labels[i], x, y, labelPaint);
        }
    }

    private Point getAxisPoint(int i) {
        return computePoint(i, 0, 1);
    }

    /**
     * Maps index i to a point at distance (radius + offset) * r from the centre in 72° steps,
     * truncated to int: with radius 100, offset 0 and r 1, index 0 is about (cx + 95, cy - 30) and
     * index 4 is (cx, cy - 100). Screen y grows downward, so the two lower vertices add the cosine
     * term.
     */
    private Point computePoint(int i, int offset, float r) {
        int x = 0, y = 0;
        if (i == 0) {
            x = (int) (this.centerX + (radius + offset) * Math.sin(angleStep) * r);
            y = (int) (this.centerY - (radius + offset) * Math.cos(angleStep) * r);
        } else if (i == 1) {
            x = (int) (this.centerX + (radius + offset) * Math.sin(angleStep / 2) * r);
            y = (int) (this.centerY + (radius + offset) * Math.cos(angleStep / 2) * r);
        } else if (i == 2) {
            x = (int) (this.centerX - (radius + offset) * Math.sin(angleStep / 2) * r);
            y = (int) (this.centerY + (radius + offset) * Math.cos(angleStep / 2) * r);
        } else if (i == 3) {
            x = (int) (this.centerX - (radius + offset) * Math.sin(angleStep) * r);
            y = (int) (this.centerY - (radius + offset) * Math.cos(angleStep) * r);
        } else if (i == 4) {
            x = this.centerX;
            y = (int) (this.centerY - (radius + offset) * r);
        }
        return new Point(x, y);
    }

    public void setOnClickItemListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float mX = event.getX();
        float mY = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Claiming DOWN and MOVE inside the view's area keeps later events, including
                // ACTION_UP, coming to this view.
                if (mX >= 0 && mX <= centerX * 2 && mY >= 0 && mY <= centerY * 2) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mX >= 0 && mX <= centerX * 2 && mY >= 0 && mY <= centerY * 2) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                // Each label's hit box runs from labelTextSize + 10 px above its baseline to 10 px
                // below, is widened 10 px on each side, and follows the same left, right or
                // centred placement as drawLabels.
                for (int i = 0; i < axisCount; i++) {
                    int x = this.computePoint(i, labelOffset, 1.f).x;
                    int y = this.computePoint(i, labelOffset, 1.f).y;
                    float labelWidth = labelPaint.measureText(labels[i]);

                    if (mY <= y + 10 && mY >= y - labelTextSize - 10) {
                        if ((i == 0 || i == 1) && mX >= x - 10 && mX <= x + labelWidth + 10) {
                            if (listener != null) {
                                listener.onItemClick(i);
                            }
                            return true;
                        } else if ((i == 2 || i == 3) && mX <= x + 10 && mX >= x - labelWidth - 10) {
                            if (listener != null) {
                                listener.onItemClick(i);
                            }
                            return true;
                        } else if (i == 4 && mX <= x + labelWidth / 2 + 10 && mX >= x - labelWidth / 2 - 10) {
                            if (listener != null) {
                                listener.onItemClick(i);
                            }
                            return true;
                        }
                    }
                }
                // A release is consumed even when it hits no label, so it never reaches
                // super.onTouchEvent; only other actions fall through.
                return true;
        }
        return super.onTouchEvent(event);
    }
}
