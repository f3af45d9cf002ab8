/*
 * Splash screen that fades its content from 40% to full opacity over 1.5 s, then opens
 * MainActivity and finishes, so back does not return to it.
 */
package com.solvelix.trainee.ph;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

public class StartActivity extends AppCompatActivity {
    private Context mContext = this;
    private View contentView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The inflated view is kept so the animation can be started on it.
        contentView = getLayoutInflater().inflate(R.layout.start_activity, null);
        setContentView(contentView);
        playFadeInAnimation();
    }

    private void playFadeInAnimation() {
        AlphaAnimation anim = new AlphaAnimation(0.4f, 1.0f);
        anim.setDuration(1500);
        // Keeps full opacity after the animation ends instead of snapping back to 0.4.
        anim.setFillAfter(true);

        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Intent intent = new Intent(mContext, MainActivity.class);
                startActivity(intent);

                finish();
            }
        });
        contentView.startAnimation(anim);
    }
}
