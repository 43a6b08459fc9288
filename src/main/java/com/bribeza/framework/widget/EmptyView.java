/*
 * Recolors an empty or error layout from a Theme. The constructors only pass through to
 * RelativeLayout. applyTheme has to run after the children with the ids error_pic, title,
 * description and btn_refresh exist, because it looks each one up by id and casts it:
 * GradientImageView for the picture and TextView for the rest.
 */
package com.bribeza.framework.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tool.theme.Theme;
import com.bribeza.music.gp.R;

public class EmptyView extends RelativeLayout
{
    
    public EmptyView(Context context)
    {
        this(context, null);
    }
    
    public EmptyView(Context context, AttributeSet attrs) 
    {
        super(context, attrs, 0);
    }

    public EmptyView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public final void applyTheme(Theme theme)
    {
        ((GradientImageView) findViewById(R.id.error_pic)).setColor(theme.getColor(-1004660672));
        ((TextView) findViewById(R.id.title)).setTextColor(theme.getColor(-287481144));
        ((TextView) findViewById(R.id.description)).setTextColor(theme.getColor(-1330560679));
        TextView button = (TextView) findViewById(R.id.btn_refresh);
        button.setTextColor(theme.getColor(691685713));
        button.setBackgroundDrawable(theme.getDrawable(1264220573, -1, -1));
    }
}
