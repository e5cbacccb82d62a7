/*
 * setMovieResource decodes the GIF and requests layout, and onMeasure then asks for the movie's
 * own size. Each onDraw picks the frame from the time since the first draw and, while the view is
 * visible, schedules the next draw, which keeps the loop running.
 */
package cn.com.talbevel.bldna.view;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * Plays an animated GIF from a raw resource in a loop, scaled to fit and centred; without a Movie
 * decoder it shows the first frame.
 */
public class GifView extends View {

    private Movie mMovie;
    /**
     * 0 means the clock has not started; the first draw after a new resource sets it.
     */
    private long mMovieStart;

    public GifView(Context context) {
        super(context);
    }

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMovieResource(int rawResId) {
        // Movie draws only on a software layer.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        mMovie = Movie.decodeStream(getResources().openRawResource(rawResId));
        if (mMovie == null) {
            // Where no Movie decoder is at hand, the first frame is shown still.
            setBackground(new BitmapDrawable(getResources(), BitmapFactory.decodeStream(getResources().openRawResource(rawResId))));
        }
        mMovieStart = 0;
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mMovie == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        setMeasuredDimension(resolveSize(mMovie.width(), widthMeasureSpec), resolveSize(mMovie.height(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mMovie == null || mMovie.width() <= 0 || mMovie.height() <= 0) {
            return;
        }
        long now = SystemClock.uptimeMillis();
        if (mMovieStart == 0) {
            mMovieStart = now;
        }
        int duration = mMovie.duration();
        // The modulo loops the playback. With a 1000 ms GIF, 2500 ms after the start shows the
        // frame at 500 ms; a duration of 0 always shows time 0.
        mMovie.setTime(duration > 0 ? (int) ((now - mMovieStart) % duration) : 0);

        // min fits the whole movie inside the view, and the translate centres it. For example, a
        // 200x100 GIF in a 100x100 view is drawn at half size, 25 px from the top.
        float scale = Math.min((float) getWidth() / mMovie.width(), (float) getHeight() / mMovie.height());
        canvas.save();
        canvas.translate((getWidth() - mMovie.width() * scale) / 2, (getHeight() - mMovie.height() * scale) / 2);
        canvas.scale(scale, scale);
        mMovie.draw(canvas, 0, 0);
        canvas.restore();

        // Only a visible view schedules its next frame, so a hidden one stops animating until
        // something redraws it.
        if (getVisibility() == VISIBLE) {
            postInvalidateOnAnimation();
        }
    }
}
