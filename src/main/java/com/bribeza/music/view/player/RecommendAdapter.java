/*
 * Builds the rows of PlayerDetailFragment's recommendation list from fragment.recommendList, whose
 * elements are cast to Album. Each getView call builds a completely new row in code and ignores
 * convertView. The row has a cover image on the left, then the title and an enter arrow, with a 1
 * px divider underneath. The title comes from album.getAlbum() and the cover is loaded from
 * getAlbumImg100() through ImageLoaderHelper. A tap posts an AlbumPayload for that album unless
 * RemoteConfigLoader.isGoogleHomeUrl() is true.
 */
package com.bribeza.music.view.player;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.bribeza.base.util.AppContext;
import com.bribeza.base.util.EventBusHelper;
import com.bribeza.base.util.ScreenUtil;
import com.bribeza.remoteconfig.RemoteConfigLoader;
import com.bribeza.framework.widget.homepage.AlbumViewHolder;
import com.bribeza.music.event.payload.AlbumPayload;
import com.bribeza.music.image.loader.ImageLoaderHelper;
import com.bribeza.music.gp.R;
import com.bribeza.music.model.chart.item.Album;

final class RecommendAdapter extends BaseAdapter {


    final PlayerDetailFragment fragment;

    public RecommendAdapter(PlayerDetailFragment fragment){
        super();
        this.fragment = fragment;
    }

    @Override
    public final int getCount() {
        // A null list counts as zero rows, so the ListView never asks for an item in that case.
        return this.fragment.recommendList == null ? 0 : this.fragment.recommendList.size();
    }

    @Override
    public final Object getItem(int i) {
        // There is no null check, so this relies on getCount having returned more than zero.
        return this.fragment.recommendList.get(i);
    }

    @Override
    public final long getItemId(int i) {
        return i;
    }

    @Override
    public final View getView(int pos, View convertView, ViewGroup group) {
        // With a null or empty list getCount is 0, so the ListView does not reach this branch.
        if(this.fragment.recommendList == null || this.fragment.recommendList.isEmpty())
            return null;

        // Every element must be an Album; any other type fails this cast.
        final Album album = (Album) this.fragment.recommendList.get(pos);

        ImageView iconImage = null;

        TextView titleText = null;

        LinearLayout listItemView = null;

        // A fresh holder is made on each call and is not stored in a tag; it only groups the views
        // for the binding below.
        AlbumViewHolder holder = new AlbumViewHolder();

        Context context = AppContext.context;

        int dimenLeft = ScreenUtil.getDimen(R.dimen.player_recommend_item_padding_left);

        int dimenTop = ScreenUtil.getDimen(R.dimen.player_recommend_item_padding_top);

        listItemView = new LinearLayout(context);

        listItemView.setOrientation(LinearLayout.HORIZONTAL);

        // Only left and top padding are set, each from its own dimension.
        listItemView.setPadding(dimenLeft, dimenTop, 0, 0);

        iconImage = new ImageView(context);
        LinearLayout.LayoutParams iconParam = new LinearLayout.LayoutParams(ScreenUtil.getDimen(R.dimen.player_recommend_icon_width),
                ScreenUtil.getDimen(R.dimen.player_recommend_icon_height));
        iconImage.setLayoutParams(iconParam);
        iconImage.setScaleType(ScaleType.FIT_XY);
        // The grey default cover shows until the image loader replaces it.
        iconImage.setImageResource(R.drawable.default_album_gray);
        listItemView.addView(iconImage);

        LinearLayout layout = new LinearLayout(context);
        // A width of 0 with weight 1 lets the text column fill everything to the right of the
        // icon.
        LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
        layoutParam.weight = 1;
        // 设置title距左侧icon的间距
        layoutParam.leftMargin = ScreenUtil.getDimen(R.dimen.player_recommend_title_margin_left);
        layout.setLayoutParams(layoutParam);
        layout.setOrientation(LinearLayout.VERTICAL);

        LinearLayout titleLayout = new LinearLayout(context);
        // A height of 0 with weight 1 gives the title row all the vertical space except the 1 px
        // divider.
        LinearLayout.LayoutParams titleLayoutParam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);
        titleLayoutParam.weight = 1;
        titleLayout.setLayoutParams(titleLayoutParam);
        titleLayout.setOrientation(LinearLayout.HORIZONTAL);

        titleText = new TextView(context);
        LinearLayout.LayoutParams titleParam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        // Weight 1 on the title, with end ellipsis, makes long titles shrink and truncate before
        // the arrow loses space.
        titleParam.weight = 1;
        titleText.setLayoutParams(titleParam);
        titleText.setGravity(Gravity.CENTER_VERTICAL);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtil.getDimen(R.dimen.player_recommend_item_textsize));
        titleText.setTextColor(ScreenUtil.getColorById(R.color.player_recommend_title_textcolor));
        titleText.setSingleLine();
        titleText.setEllipsize(TextUtils.TruncateAt.END);
        titleLayout.addView(titleText);


        ImageView arrowImage = new ImageView(context);
        LinearLayout.LayoutParams imageparam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        imageparam.gravity = Gravity.CENTER_VERTICAL;
        int padding = ScreenUtil.getDimen(R.dimen.player_recommend_button_padding);
        arrowImage.setPadding(padding, 0, padding, 0);
        arrowImage.setLayoutParams(imageparam);
        arrowImage.setScaleType(ScaleType.CENTER_INSIDE);
        arrowImage.setImageResource(R.drawable.player_detail_enter);
        titleLayout.addView(arrowImage);

        layout.addView(titleLayout);

        ImageView dividerLine = new ImageView(context);
        dividerLine.setImageResource(R.color.player_detail_separator_color);
        // The divider is 1 raw pixel high and spans the column width.
        LayoutParams divParam = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
        dividerLine.setLayoutParams(divParam);
        layout.addView(dividerLine);

        listItemView.addView(layout);

        holder.cover = iconImage;
        holder.titleText = titleText;
        holder.container = listItemView;


        holder.titleText.setText(album.getAlbum());
        ImageLoaderHelper.displayImage(album.getAlbumImg100(), holder.cover);
        // The listener captures this row's album, so each row posts its own album.
        holder.container.setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View view) {
                if(!RemoteConfigLoader.isGoogleHomeUrl())
                    EventBusHelper.postEvent(new AlbumPayload(album));
            }
        });
        return listItemView;
    }
}
