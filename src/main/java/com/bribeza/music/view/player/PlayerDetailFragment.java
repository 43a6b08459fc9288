/*
 * Builds the player's detail page as one ListView. Its headers are made in code: a title row with
 * a down arrow, a separator, an artist row, a separator, an album row, a separator, and then the
 * "may also like" section header. After the headers come RecommendAdapter rows taken from
 * recommendList. setSong and setRecommendList may be called before or after the view exists. The
 * text setters skip views that are still null, and onCreateView fills the texts from a song stored
 * earlier. The arrow (id 4) posts a CountChangedEvent. The artist row (id 3) and album row (id 2)
 * post an AlbumEvent with their id and the stored song, unless
 * RemoteConfigLoader.isGoogleHomeUrl() is true.
 */
package com.bribeza.music.view.player;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bribeza.base.util.AppContext;
import com.bribeza.base.util.EventBusHelper;
import com.bribeza.base.util.ScreenUtil;
import com.bribeza.remoteconfig.RemoteConfigLoader;
import com.bribeza.framework.widget.homepage.SectionHeaderView;
import com.bribeza.music.network.event.AlbumEvent;
import com.bribeza.music.network.event.CountChangedEvent;
import com.bribeza.music.gp.R;
import com.bribeza.music.model.playlist.MusicItem;

import java.util.List;

public class PlayerDetailFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = PlayerDetailFragment.class.getSimpleName();

    /**
     * 喜欢此歌曲的人也喜欢
     */
    private RecommendAdapter adapter = new RecommendAdapter(this);

    private SectionHeaderView recommendView;

    /**
     * 喜欢此歌曲的人也喜欢 列表
     */
    private ListView listView;

    /**
     * 标题
     */
    private TextView titleView;

    /**
     * 专辑
     */
    private TextView albumView;

    /**
     * 歌手
     */
    private TextView artistView;
    /**
     * 当前歌曲
     */
    private MusicItem song;

    /**
     * This is package-visible because RecommendAdapter reads it directly; null means zero rows.
     */
    List recommendList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // title font size
        float titleSize = ScreenUtil.getDimen(R.dimen.player_detail_title_textsize);
        // label font size
        float labelSize = ScreenUtil.getDimen(R.dimen.player_detail_label_textsize);
        // like list font size
        float likeSize = ScreenUtil.getDimen(R.dimen.player_recommend_like_textsize);
        // list item height
        int itemHeight = ScreenUtil.getDimen(R.dimen.player_detail_item_height);
        // label的左边距
        int dimen_label_ml = ScreenUtil.getDimen(R.dimen.player_detail_label_margin_left);
        // button padding
        int buttonPadding = ScreenUtil.getDimen(R.dimen.player_detail_button_padding);
        // image width
        int iconWidth = ScreenUtil.getDimen(R.dimen.player_detail_icon_width);
        // separator height
        int separatorHeight = ScreenUtil.getDimen(R.dimen.player_detail_separator_height);

        // One colour is shared by all the label and value texts of the artist and album rows.
        int labelColor = ScreenUtil.getColorById(R.color.player_detail_label_textcolor);

        // The layout is inflated with the application context, and the container argument is not
        // used.
        View mSlideView = LayoutInflater.from(AppContext.context).inflate(R.layout.layout_player_left, null);
        listView = (ListView) mSlideView.findViewById(R.id.player_detail_like_list);

        // The built-in divider is turned off because separators are added as explicit header
        // ImageViews.
        listView.setDivider(null);

        // add header to ListView
        LinearLayout titleContainer = new LinearLayout(this.getActivity());
        // The ids 1 to 4 are set by hand here and below; onClick tells the arrow apart from the
        // rows by these numbers.
        titleContainer.setId(1);
        titleContainer.setFocusable(true);
        titleContainer.setClickable(true);
        titleContainer.setOrientation(LinearLayout.HORIZONTAL);
        titleContainer.setGravity(Gravity.CENTER_VERTICAL);

        // The vertical padding of 20 is in raw pixels, not taken from a dimension resource.
        titleContainer.setPadding(dimen_label_ml, 20, 0, 20);
        // add icon_down to header
        ImageView arrow = new ImageView(this.getActivity());
        // Id 4 makes onClick post a CountChangedEvent instead of an AlbumEvent.
        arrow.setId(4);
        arrow.setPadding(8, 8, 8, 8);
        arrow.setImageResource(R.drawable.player_arrow_down);
        arrow.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        arrow.setOnClickListener(this);

        LinearLayout.LayoutParams arrowParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        titleContainer.addView(arrow, arrowParams);

        // add title to header
        titleView = new TextView(this.getActivity());

        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
        titleView.setTextColor(ScreenUtil.getColorById(R.color.player_detail_title_textcolor));
        titleView.setSingleLine();
        // A marquee scrolls only when the view is single-line and selected, which the next lines
        // ensure; the repeat limit stops it after six passes.
        titleView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        titleView.setMarqueeRepeatLimit(6);
        titleView.setSelected(true);
        titleView.setGravity(Gravity.CENTER_HORIZONTAL);

        // If setSong ran before the view was created, its title is applied here, since setTitle
        // skipped the null view at that time.
        if (null != song) {
            setTitle(song.getTitle());
        }

        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        titleParams.leftMargin = ScreenUtil.getDimen(R.dimen.player_title_margin_left);
        titleParams.rightMargin = ScreenUtil.getDimen(R.dimen.player_title_margin_right);
        titleParams.gravity = Gravity.CENTER;

        titleContainer.addView(titleView, titleParams);

        titleContainer.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT));
        listView.addHeaderView(titleContainer);

        // first separator
        ImageView separator = new ImageView(getActivity());
        separator.setImageResource(R.color.player_detail_separator_color);
        listView.addHeaderView(separator);

        // second item
        LinearLayout mArtistLayout = new LinearLayout(getActivity());
        // Id 3 is the value sent in the AlbumEvent to mark a tap on the artist row.
        mArtistLayout.setId(3);
        mArtistLayout.setOrientation(LinearLayout.HORIZONTAL);
        mArtistLayout.setOnClickListener(this);
        mArtistLayout.setGravity(Gravity.CENTER_VERTICAL);
        mArtistLayout.setPadding(dimen_label_ml, 0, 0, 0);

        // second item -- singerImage
        ImageView mAlbumImage = new ImageView(getActivity());
        mAlbumImage.setImageResource(R.drawable.player_detail_singer);
        mAlbumImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(iconWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        mArtistLayout.addView(mAlbumImage, imageParams);

        // second item -- singerText
        TextView mAlbumText = new TextView(getActivity());
        mAlbumText.setText("歌手：");
        mAlbumText.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelSize);

        mAlbumText.setTextColor(labelColor);
        mAlbumText.setGravity(Gravity.CENTER);

        LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(
                ScreenUtil.getDimen(R.dimen.player_detail_label_width),
                LinearLayout.LayoutParams.MATCH_PARENT);
        labelParams.leftMargin = ScreenUtil.getDimen(R.dimen.player_detail_label_margin_left);
        labelParams.gravity = Gravity.RIGHT;

        mArtistLayout.addView(mAlbumText, labelParams);

        // second item -- artist
        artistView = new TextView(getActivity());
        artistView.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelSize);
        // set textcolor
        artistView.setTextColor(labelColor);
        artistView.setSingleLine();
        artistView.setGravity(Gravity.CENTER_VERTICAL);

        if (null != song) {
            setArtist(song.getArtist());
        }

        // A width of 0 with weight 1 makes the artist text take the space left between the label
        // and the enter arrow.
        LinearLayout.LayoutParams artistParams = new LinearLayout.LayoutParams(
                0, ViewGroup.LayoutParams.MATCH_PARENT);
        artistParams.weight = 1;
        mArtistLayout.addView(artistView, artistParams);

        ImageView buttonArtist = new ImageView(getActivity());
        buttonArtist.setPadding(buttonPadding, 0, buttonPadding, 0);
        buttonArtist.setImageResource(R.drawable.player_detail_enter);
        // -2 is WRAP_CONTENT for both width and height.
        mArtistLayout.addView(buttonArtist, new LinearLayout.LayoutParams(-2, -2));

        // The artist and album rows have a fixed height from the item-height dimension.
        mArtistLayout.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, itemHeight));
        listView.addHeaderView(mArtistLayout);

        // second separator
        ImageView separator2 = new ImageView(getActivity());
        separator2.setImageResource(R.color.player_detail_separator_color);
        listView.addHeaderView(separator2);

        // third item
        LinearLayout mAlbumLayout = new LinearLayout(getActivity());
        // Id 2 is the value sent in the AlbumEvent to mark a tap on the album row.
        mAlbumLayout.setId(2);
        mAlbumLayout.setOrientation(LinearLayout.HORIZONTAL);
        mAlbumLayout.setOnClickListener(this);
        mAlbumLayout.setGravity(Gravity.CENTER_VERTICAL);
        mAlbumLayout.setPadding(dimen_label_ml, 0, 0, 0);
        // third item -- albumImage
        ImageView singerImage = new ImageView(getActivity());
        singerImage.setImageResource(R.drawable.player_detail_album);
        singerImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        LinearLayout.LayoutParams singerParams = new LinearLayout.LayoutParams(iconWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        mAlbumLayout.addView(singerImage, singerParams);

        // third item -- albumText
        TextView singerText = new TextView(getActivity());
        singerText.setText("专辑: ");
        singerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelSize);

        singerText.setTextColor(labelColor);
        singerText.setGravity(Gravity.CENTER);

        LinearLayout.LayoutParams singerTextParams = new LinearLayout.LayoutParams(ScreenUtil.getDimen(R.dimen.player_detail_label_width),
                ViewGroup.LayoutParams.MATCH_PARENT);
        singerTextParams.leftMargin = ScreenUtil.getDimen(R.dimen.player_detail_label_margin_left);
        singerTextParams.gravity = Gravity.RIGHT;

        mAlbumLayout.addView(singerText, singerTextParams);

        // third item -- album
        albumView = new TextView(getActivity());
        albumView.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelSize);
        // set textcolor
        albumView.setTextColor(labelColor);
        albumView.setSingleLine();
        albumView.setGravity(Gravity.CENTER_VERTICAL);

        if (null != song) {
            // The album text comes from getAlbumName(), here and in setSong alike.
            setAlbum(song.getAlbumName());
        }

        // A width of 0 with weight 1 makes the album text fill the space between its label and the
        // enter arrow.
        LinearLayout.LayoutParams singerNameParams = new LinearLayout.LayoutParams( 0, ViewGroup.LayoutParams.MATCH_PARENT);
        singerNameParams.weight = 1;
        mAlbumLayout.addView(albumView, singerNameParams);

        ImageView buttonSinger = new ImageView(getActivity());
        buttonSinger.setPadding(buttonPadding, 0, buttonPadding, 0);
        buttonSinger.setImageResource(R.drawable.player_detail_enter);
        mAlbumLayout.addView(buttonSinger, new LinearLayout.LayoutParams( -2, -2));

        mAlbumLayout.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, itemHeight));
        listView.addHeaderView(mAlbumLayout);

        // third separator
        ImageView Separator3 = new ImageView(getActivity());
        Separator3.setImageResource(R.color.player_detail_separator_color);
        listView.addHeaderView(Separator3);

        // list header
        recommendView = new SectionHeaderView(getActivity());

        //set title
        recommendView.setTitle("您可能也喜欢");

        //set bg and accent
        recommendView.setBackgroundResource(R.color.player_recommend_header_bgcolor);
        recommendView.setAccentResource();
        recommendView.setTitleSize(likeSize);

        // This header is added as not selectable, unlike the six headers before it. The list holds
        // seven headers in front of the first adapter row.
        listView.addHeaderView(recommendView, null, false);

        // setAdapter comes after every addHeaderView call; older Android versions reject headers
        // added after the adapter is set.
        listView.setAdapter(adapter);
        return mSlideView;
    }

    /**
     * Stores the list, then hides the section header when the list is null or empty. The
     * visibility change is skipped while the views do not exist. The adapter is told to refresh
     * every time.
     */
    public final void setRecommendList(List list) {
        this.recommendList = list;
        if (null != recommendView && null != listView) {
            if (null != recommendList && !recommendList.isEmpty()) {
                recommendView.setVisibility(View.VISIBLE);
            } else {
                recommendView.setVisibility(View.GONE);
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * update title text
     */
    private void setTitle(String title) {
        if (null != titleView) {
            titleView.setText(title);
        }
    }

    /**
     * update album text
     */
    private void setAlbum(String album) {
        if (null != albumView) {
            albumView.setText(album);
        }
    }

    /**
     * update artist text
     */
    private void setArtist(String artist) {
        if (null != artistView) {
            artistView.setText(artist);
        }
    }

    public final void setSong(MusicItem song) {
        // A null argument only blanks the three labels; the song field keeps its previous value.
        if (null == song) {
            // 歌曲名
            setTitle("");
            // 专辑名
            setAlbum("");
            // 歌手名
            setArtist("");
        } else {
            this.song = song;
            // 歌曲名
            setTitle(this.song.getTitle());
            // 专辑名
            setAlbum(this.song.getAlbumName());
            // 歌手名
            setArtist(this.song.getArtist());
        }
    }

    @Override
    public void onClick(View v) {
        // 4 is the id given to the down arrow in onCreateView.
        if (4 == v.getId()) {
            EventBusHelper.postEvent(new CountChangedEvent(v.getId()));
        } else {
            // Any other clicked id posts an AlbumEvent with the stored song; this is suppressed
            // when isGoogleHomeUrl() returns true.
            if(!RemoteConfigLoader.isGoogleHomeUrl()){
                EventBusHelper.postEvent(new AlbumEvent(v.getId(), song));
            }
        }
    }

}
