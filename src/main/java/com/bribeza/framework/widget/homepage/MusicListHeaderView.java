/*
 * The header block of a song list, holding a title, a description, a song count and a cover image.
 * Each fluent setter looks up its child by id, fills it in, makes it visible and returns this for
 * chaining. applyTheme recolours whichever of those views have already been looked up.
 */
package com.bribeza.framework.widget.homepage;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bribeza.framework.widget.CircleImageView;
import com.bribeza.music.gp.R;
import com.bribeza.music.image.loader.ImageLoaderHelper;

public class MusicListHeaderView extends RelativeLayout {
    private static final String TAG = MusicListHeaderView.class.getSimpleName();

    private int songCount;
    private TextView titleView, descView, countView;
    /**
     * Appended directly to the count, so 12 songs shows "12 songs"; setSuffix can replace it.
     */
    private String suffix = " songs";

    public MusicListHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Each setter looks up its view on every call, and that lookup is what makes the view
     * available to applyTheme.
     */
    public final MusicListHeaderView setTitle(String title) {
        titleView = (TextView) findViewById(R.id.musiclist_title);
        titleView.setText(title);
        titleView.setVisibility(VISIBLE);
        return this;
    }

    public final MusicListHeaderView setDesc(String desc) {
        descView = (TextView) findViewById(R.id.musiclist_desc);
        descView.setText(desc);
        descView.setVisibility(VISIBLE);
        return this;
    }

    /**
     * Both the suffix and the count setters rebuild the text from the two stored values, so either
     * can be called first.
     */
    public final MusicListHeaderView setSuffix(String s) {
        this.suffix = s;
        return refreshSongCount();
    }

    public final MusicListHeaderView setSongCount(int songCount) {
        this.songCount = songCount;
        return refreshSongCount();
    }

    private MusicListHeaderView refreshSongCount() {
        countView = (TextView) findViewById(R.id.musiclist_songs_count);
        countView.setText(songCount + suffix);
        countView.setVisibility(VISIBLE);
        return this;
    }

    public final MusicListHeaderView setCoverUrl(String url) {
        return loadCover(url, false);
    }

    /**
     * circleCrop selects the loader's cached options; otherwise the plain display call is used.
     */
    public final MusicListHeaderView loadCover(String url, boolean circleCrop) {
        CircleImageView iconView = (CircleImageView) findViewById(R.id.musiclist_cover);
        iconView.setVisibility(VISIBLE);
        iconView.setCircleCrop(circleCrop);

        // A String tag equal to url means this cover was already requested, so the load is
        // skipped; a null or non-String tag always loads.
        if (iconView.getTag() != null && iconView.getTag() instanceof String) {
            if (!((String) iconView.getTag()).equals(url)) { // URL is not same
                if (circleCrop) {
                    ImageLoaderHelper.displayImageWithOptions(url, iconView, ImageLoaderHelper.cachedOptions);
                } else {
                    ImageLoaderHelper.displayImage(url, iconView);
                }
            }
        } else { // first time
            if (circleCrop) {
                ImageLoaderHelper.displayImageWithOptions(url, iconView, ImageLoaderHelper.cachedOptions);
            } else {
                ImageLoaderHelper.displayImage(url, iconView);
            }
        }

        return this;
    }

    public final MusicListHeaderView self() {
        return MusicListHeaderView.this;
    }


    /**
     * Shows a local image without round cropping and without the url tag check.
     */
    public final MusicListHeaderView setCoverResource(int image) {
        CircleImageView iconView = (CircleImageView) findViewById(R.id.musiclist_cover);
        iconView.setVisibility(VISIBLE);
        iconView.setImageResource(image);
        iconView.setCircleCrop(false);
        return this;
    }

    /**
     * titleView is dereferenced without a check, so setTitle must have been called first; the
     * description and count are styled only if their setters ran.
     */
    public final void applyTheme(SongStyle style) {
        titleView.setTextColor(style.titleColor);
        if (descView != null)
            descView.setTextColor(style.descColor);
        if (countView != null) {
            countView.setBackgroundColor(style.countBackgroundColor);
            countView.setTextColor(style.countTextColor);
        }
        setBackgroundColor(style.backgroundColor);
        // The divider is looked up here, not cached.
        findViewById(R.id.musiclist_header_divider).setBackgroundColor(style.dividerColor);
    }

}
