/*
 * Splash screen that runs three timers on the main thread: at 800 ms startAnimation slides four
 * image pieces into a frame while fading them in, and at 1200 ms the logo fades in. At 3200 ms
 * (1200*2+800) it opens MainActivity on tablets or MainActivityPhone on phones and finishes
 * itself. Orientation is locked to landscape on tablets and portrait on phones.
 */
package com.welvivel.xivetv;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.widget.ImageView;

import com.welvivel.xivetv.utils.Utility;

@SuppressLint("Registered")
public class MobileSpalshActivity extends Activity{
		private final int ANIMATION_DURATION=1200;
        @Override
    	protected void onCreate(Bundle savedInstanceState) {
    		super.onCreate(savedInstanceState);
    		requestWindowFeature(Window.FEATURE_NO_TITLE);
			if(Utility.isTablet(getApplicationContext())){
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE); 
            }else{
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT); 
            }

    		setContentView(R.layout.activity_mobile_splash);
    		new Handler().postDelayed(new Runnable() {
  			  
                /*
                 * Starts the splash screen animation after a short delay.
                 */
 
                @Override
                public void run() {
                	startAnimation();
                    // This method will be executed once the timer is over            
                }
            }, 800);
    		
    		new Handler().postDelayed(new Runnable() {
    			
    			@Override
                public void run() {
                	ImageView logo = (ImageView)findViewById(R.id.splash_xptv);
        			ObjectAnimator anim =ObjectAnimator.ofFloat(logo, "alpha", 0,1);
					anim.setDuration(ANIMATION_DURATION);
					anim.start();
                }
    		},ANIMATION_DURATION);

    		// After the animation, the main screen for this device: MainActivity on a tablet,
    		// MainActivityPhone on a phone.
    		new Handler().postDelayed(new Runnable() {
    			@Override
    			public void run() {
    				startActivity(new Intent(MobileSpalshActivity.this, Utility.isTablet(getApplicationContext())
    						? MainActivity.class : MainActivityPhone.class));
    				finish();
    			}
    		}, ANIMATION_DURATION * 2 + 800);
    	}
        
        private void startAnimation()
		{
			ImageView top = (ImageView)findViewById(R.id.splash_top);
			ImageView left = (ImageView)findViewById(R.id.splash_left);
			ImageView right = (ImageView)findViewById(R.id.splash_right);
			ImageView bottom = (ImageView)findViewById(R.id.splash_bottom);
			ImageView xptv = (ImageView)findViewById(R.id.splash_xptv);
			
			// Positions are fractions of the screen: on 1080x1920, xPos is (int)145.8 = 145 and
			// yPos is (int)825.6 = 825; the top piece ends one of its own heights above yPos, the
			// bottom piece ends at yPos, and left and right take the top piece's y.
			int screenWidth = getResources().getDisplayMetrics().widthPixels;
			int screenHeight = getResources().getDisplayMetrics().heightPixels;

			int xPos=(int)(screenWidth*0.135);
			int yPos=(int)(screenHeight*0.43);
			
			top.setX(xPos);
			bottom.setX(xPos);
			xptv.setY(screenHeight*0.51f);
			// getMeasuredHeight and getMeasuredWidth report 0 until layout has run, and the 800 ms
			// delay leaves time for that.
			setAnimation(top,"y",(int)(100),yPos-top.getMeasuredHeight());
			left.setY(yPos-top.getMeasuredHeight());
			right.setY(yPos-top.getMeasuredHeight());
			setAnimation(bottom,"y",screenHeight-150,yPos);
			setAnimation(left,"x",-left.getMeasuredWidth(),xPos);
			setAnimation(right,"x",screenWidth-200,xPos);
			xptv.setX(screenWidth*0.53f);
		}

		/**
		 * Starts two 1200 ms animators on the same view at once: the named property, "x" or "y",
		 * moves from startVal to endVal while alpha goes from 0 to 1.
		 */
		private void setAnimation(ImageView object,String property,int startVal, int endVal){
			ObjectAnimator anim =ObjectAnimator.ofFloat(object, property, startVal, endVal);
			anim.setDuration(ANIMATION_DURATION);
			anim.start();

			ObjectAnimator anim2 =ObjectAnimator.ofFloat(object,"alpha",0,1);
			anim2.setDuration(ANIMATION_DURATION);
			anim2.start();
		}
}
