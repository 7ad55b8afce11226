/*
 * An ImageView that plays a decoded GIF Movie and falls back to normal ImageView measuring and
 * drawing when BRUtils reports no movie. setMovieStream decodes the stream and requests layout.
 * onMeasure then fixes viewWidth and viewHeight from the measure specs and the movie's aspect
 * ratio. onDraw advances a looping playback clock, draws that frame scaled to the measured size,
 * and schedules another draw, so frames keep coming while a movie is set.
 */
package com.welvolor.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.Build;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.welvolor.android.utils.BRUtils;

import java.io.InputStream;

public class BRImgView extends ImageView {

    /**
     * Loop length in milliseconds, used when movie.duration() returns 0.
     */
    private static final int defaultDuration = 1000;//若gif文件没有设置时长时

    private Movie movie;
    private int movieWidth;
    private int movieHeight;
    /**
     * Zero means the clock has not started; updateTime sets it on the first draw.
     */
    private long startTime = 0;
    /**
     * Position in the current loop in milliseconds; setMovieStream subtracts it so a new movie
     * resumes at the same offset.
     */
    private int currentTime = 0;
    private int viewWidth;
    private int viewHeight;


    public BRImgView(Context context) {
        super(context);
        initLayer(context);
    }

    public BRImgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayer(context);
    }

    public BRImgView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initLayer(context);
    }

    private void initLayer(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
            setLayerType(View.LAYER_TYPE_SOFTWARE,null);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (BRUtils.isEmpty(movie)){
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        movieWidth = movie.width();
        movieHeight = movie.height();
        // Width over height, e.g. 200x100 gives 2.0.
        float scale = movieWidth/(float)movieHeight;

        int suggestWidth = 0;
        int suggestHeight = 0;

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        if (widthMode == MeasureSpec.EXACTLY){//已有宽确定高
            suggestWidth = MeasureSpec.getSize(widthMeasureSpec);
            viewWidth = suggestWidth;
            if (heightMode == MeasureSpec.EXACTLY){
                suggestHeight = MeasureSpec.getSize(heightMeasureSpec);
                viewHeight = suggestHeight;
            }else {
                // Exact width 300 with scale 2.0 gives height 150.
                suggestHeight = (int) (suggestWidth / scale);
                viewHeight = suggestHeight;
            }
        }else if (heightMode == MeasureSpec.EXACTLY){//已有高确定宽
            suggestHeight = MeasureSpec.getSize(heightMeasureSpec);
            viewHeight = suggestHeight;
            // Exact height 150 with scale 2.0 gives width 300.
            suggestWidth = (int) (suggestHeight * scale);
            viewWidth = suggestWidth;
        }else {//既没有宽又没有高时
            // With neither side exact, the movie's own pixel size is used.
            viewWidth = movieWidth;
            viewHeight = movieHeight;
        }
        setMeasuredDimension(viewWidth,viewHeight);
    }

    public void setMovieStream(InputStream inputStream){
        movie = Movie.decodeStream(inputStream);
        startTime = SystemClock.uptimeMillis() - currentTime;
        requestLayout();
    }

    public void clearMovie(){
        movie = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (BRUtils.isNotEmpty(movie)){
            updateTime();
            drawMovie(canvas);
            scheduleRedraw();
        }else {
            super.onDraw(canvas);
        }
    }

    private void updateTime(){
        long now = SystemClock.uptimeMillis();
        if (startTime == 0){//首次播放gif
            startTime = now;
        }
        int duration = movie.duration();//gif文件时长
        if (duration == 0){//gif文件中没有设置时长
            duration = defaultDuration;
        }
        // Wraps elapsed time into one loop, e.g. startTime 1000, now 3500, duration 1000 gives
        // frame 500.
        currentTime = (int) ((now-startTime)%duration);
    }

    private void drawMovie(Canvas canvas){
        movie.setTime(currentTime);
        // Save and restore keep the scale from affecting later drawing on this canvas.
        canvas.save();
        // Maps movie pixels onto the size from onMeasure, e.g. 200 wide in a 300 wide view gives
        // 1.5.
        float scaleX = viewWidth/(float)movieWidth;
        float scaleY = viewHeight/(float)movieHeight;
        canvas.scale(scaleX,scaleY);
        movie.draw(canvas,0,0);
        canvas.restore();
    }

    private void scheduleRedraw(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
            // On API 16 and above the redraw is timed to the next animation frame.
            postInvalidateOnAnimation();
        }else {
            invalidate();
        }
    }
}
