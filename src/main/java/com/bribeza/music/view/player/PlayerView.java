/*
 * Holds the player's control buttons. initViews must run after the children are in place and
 * before setFavorite. It makes the whole view fully transparent and registers this view as the
 * click listener of five controls. Each click logs the matching stats label when the id is one of
 * those five, then posts a CountChangedEvent with the id for any clicked view. setFavorite swaps
 * the favourite icon and, when the song is a favourite, plays a pop animation. The pop grows the
 * icon to 2x in 300 ms, then shrinks it back to 1x in 150 ms.
 */
package com.bribeza.music.view.player;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.bribeza.base.util.EventBusHelper;
import com.bribeza.base.util.StatsReporter;
import com.bribeza.music.gp.R;
import com.bribeza.music.network.event.CountChangedEvent;

public class PlayerView extends FrameLayout implements View.OnClickListener {
    /**
     * These strings are the labels passed to StatsReporter.reportPlayerEvent. Changing one changes
     * the logged data.
     */
    public static final String PLAYER_FAVOURITE = "fav";
    public static final String PLAYER_LYRICS = "lyric";
    public static final String PLAYER_NEXT_BUTTON = "next";
    public static final String PLAYER_PLAY_BUTTON = "playpause";
    public static final String PLAYER_PREVIOUS_BUTTON = "prev";

    /**
     * The annotation lets the API 11 call compile, and the runtime check keeps it from running on
     * older devices; from API 11 the view draws into a hardware layer.
     */
    @TargetApi(11)
    public PlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (Build.VERSION.SDK_INT >= 11) {
            setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }
    }

    /**
     * 初始化LayoutView。
     */
    public final void initViews() {
        // The view starts at alpha 0, and nothing in this class raises it again.
        ViewHelper.setAlpha(this, 0.0F);
        mPlayButton = findViewById(R.id.player_play_button);
        mNextButton = findViewById(R.id.player_next_button);
        mPreButton = findViewById(R.id.player_pre_button);
        mFavouriteIcon = (ImageView) findViewById(R.id.player_favorite);
        mLyricsView = (ImageView) findViewById(R.id.player_lyrics);
        mPlayButton.setOnClickListener(this);
        mNextButton.setOnClickListener(this);
        mPreButton.setOnClickListener(this);
        mLyricsView.setOnClickListener(this);
        mFavouriteIcon.setOnClickListener(this);
    }

    /**
     * 根据当前歌曲收藏状态，设置favorite的icon属性
     */
    public final void setFavorite(boolean isFavourite) {
        // A favourite shows the remove icon; otherwise the add icon is shown.
        mFavouriteIcon.setImageResource(isFavourite ?
                R.drawable.btn_fav_remove : R.drawable.btn_fav_add);

        if (isFavourite) {
            ObjectAnimator zoomInX = ObjectAnimator.ofFloat(mFavouriteIcon, "scaleX", new float[]{1.0F, 2.0F});
            ObjectAnimator zoomInY = ObjectAnimator.ofFloat(mFavouriteIcon, "scaleY", new float[]{1.0F, 2.0F});
            // A single value means the animator runs from the current scale, 2.0 after the
            // zoom-in, back to 1.0.
            ObjectAnimator zoomOutX = ObjectAnimator.ofFloat(mFavouriteIcon, "scaleX", new float[]{1.0F});
            ObjectAnimator zoomOutY = ObjectAnimator.ofFloat(mFavouriteIcon, "scaleY", new float[]{1.0F});
            AnimatorSet zoomInAnim = new AnimatorSet();
            zoomInAnim.playTogether(zoomInX, zoomInY);
            zoomInAnim.setDuration(300L);
            zoomInAnim.setInterpolator(new AccelerateInterpolator());
            AnimatorSet zoomOutAnim = new AnimatorSet();
            zoomOutAnim.playTogether(zoomOutX, zoomOutY);
            zoomOutAnim.setDuration(150L);
            zoomOutAnim.setInterpolator(new DecelerateInterpolator(2));
            AnimatorSet animSet = new AnimatorSet();
            // The two sets run one after the other, 300 ms accelerating and then 150 ms
            // decelerating, for 450 ms in total; a false argument skips the animation entirely.
            animSet.playSequentially(zoomInAnim, zoomOutAnim);
            animSet.start();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.player_play_button:
                StatsReporter.reportPlayerEvent(PLAYER_PLAY_BUTTON);
                break;
            case R.id.player_next_button:
                StatsReporter.reportPlayerEvent(PLAYER_NEXT_BUTTON);
                break;
            case R.id.player_pre_button:
                StatsReporter.reportPlayerEvent(PLAYER_PREVIOUS_BUTTON);
                break;
            case R.id.player_favorite:
                StatsReporter.reportPlayerEvent(PLAYER_FAVOURITE);
                break;
            case R.id.player_lyrics:
                StatsReporter.reportPlayerEvent(PLAYER_LYRICS);
                break;
        }
        // The event is posted for every click, including ids that the switch does not match.
        EventBusHelper.postEvent(new CountChangedEvent(v.getId()));
    }

    /**
     * The control fields are null until initViews assigns them.
     */
    private View mPlayButton;

    private View mNextButton;

    private View mPreButton;

    private ImageView mFavouriteIcon;

    private ImageView mLyricsView;

}
