/*
 * Supplies a shared title bar to activities that extend it. onCreate installs the title layout,
 * and the overridden setContentView then inflates each subclass layout into the body frame of that
 * layout. The setters configure the back button, title text and right-side text or image button.
 * Subclasses must call super.onCreate before setContentView or any title setter, because the view
 * fields are only found at that point.
 */
package cn.com.talbevel.bldna.activity;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.talbevel.bldna.R;
import cn.com.talbevel.bldna.utiltools.StatusBarUtils;

public class TitleActivity extends Activity{

    /**
     * Container that receives every subclass layout; it stays null until onCreate has run
     * findView.
     */
    private FrameLayout mBody;
    protected RelativeLayout title_layout;
    private ImageView leftIV;
    private RelativeLayout leftRL;
    private TextView titleTV;
    private TextView rightTV;
    protected ImageButton rightIB;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Calls the Activity version directly, because the override below would inflate into
        // mBody, which does not exist yet.
        super.setContentView(R.layout.activity_title);

        // The status bar colour is applied only on KitKat and later; older versions keep the
        // default.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            StatusBarUtils.setWindowStatusBarColor(this, R.color.new_top_color);
        findView();
    }

    private void findView(){
        title_layout = (RelativeLayout) findViewById(R.id.title_layout);
        mBody = (FrameLayout)findViewById(R.id.body);
        leftRL = (RelativeLayout)findViewById(R.id.ll_left);
        leftIV = (ImageView)findViewById(R.id.title_left);
        rightTV = (TextView)findViewById(R.id.title_right_tv);
        titleTV = (TextView)findViewById(R.id.title);
        rightIB = (ImageButton)findViewById(R.id.title_right);
    }
    public void setLeftButtonOnClickListener(View.OnClickListener l) {
        leftRL.setOnClickListener(l);
    }

    private void setListener(){
    }

    // Subclass layouts are inflated into the body container below the title bar.
    @Override
    public void setContentView(int layoutResID) {
        getLayoutInflater().inflate(layoutResID, mBody, true);
    }
    public void setTitleText(String text){
        titleTV.setText(text);
    }
    public void setTitleText(int resID){
        titleTV.setText(resID);
    }
    /**
     * The listener goes on the image itself, so only taps on the icon trigger it, unlike
     * setLeftBack.
     */
    public void setLeftIV(int resID,View.OnClickListener l){
        leftIV.setImageResource(resID);
        leftIV.setVisibility(View.VISIBLE);
        leftIV.setOnClickListener(l);
    }
    /**
     * Listens on the surrounding leftRL, so taps anywhere in that area go back through
     * onBackPressed.
     */
    public void setLeftBack(){
        leftIV.setVisibility(View.VISIBLE);
        leftIV.setImageResource(R.drawable.back);
        leftRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TitleActivity.this.onBackPressed();
            }
        });
    }

    /**
     * Hides both right-side controls together; the two setters below make their control visible
     * again.
     */
    public void setRightGone(){
        rightTV.setVisibility(View.GONE);
        rightIB.setVisibility(View.GONE);
    }
    public void setRightTV(int resId,View.OnClickListener listener){
        rightTV.setVisibility(View.VISIBLE);
        rightTV.setText(resId);
        rightTV.setOnClickListener(listener);
    }
    public void setRightTV(String text,View.OnClickListener listener){
        rightTV.setVisibility(View.VISIBLE);
        rightTV.setText(text);
        rightTV.setOnClickListener(listener);
    }
    public void setRightIB(int resId,View.OnClickListener listener){
        rightIB.setVisibility(View.VISIBLE);
        rightIB.setImageResource(resId);
        rightIB.setOnClickListener(listener);
    }

    /**
     * Subclasses can call this to close the screen; it only finishes the activity.
     */
    protected  void back(){
        finish();
    }
}
