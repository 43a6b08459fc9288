/*
 * Theme backed by files under a theme's name. It looks up drawables and colours by integer id,
 * loads and caches them on first use, and asks a fallback theme for any that are missing. The
 * ThemeInfo type decides where the wallpaper images come from: type 1 reads them as files from the
 * theme directory in the data directory, and every other drawable path is passed on with type 2.
 * reset drops both caches, so they are rebuilt on the next lookup.
 */
package com.tool.theme.impl;

import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Xml;

import com.tool.util.Preconditions;
import com.tool.android.AppContext;
import com.tool.android.StreamOpener;
import com.tool.theme.Theme;
import com.tool.ui.DrawableCache;
import com.tool.ui.vector.VectorDecoder;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

public final class ResourceTheme extends Theme
{
    /**
     * BaseThemeManager reads this field to save the theme name.
     */
    ThemeInfo info;
    private HashMap colorMap;
    private DrawableCache drawableLoader;
    private Theme fallback;
    /**
     * BaseThemeManager sets this after loading the wallpaper; while it is set, it answers id
     * 886336267 directly.
     */
    Drawable wallpaper;

    private ResourceTheme()
    {
    }

    public ResourceTheme(@NonNull ThemeInfo info, Theme fallback)
    {
        this.fallback = fallback;
        this.info = info;
        // Construction fails through Preconditions when the name is empty or the type is 0.
        Preconditions.checkArgument(!TextUtils.isEmpty(info.name), "info.name can't be empty");
        Preconditions.checkArgument(info.type != 0, "info.type must be provided");
    }

    @Override
    public final Drawable getDrawable(int id, int w, int h)
    {
        Drawable d = null;
        if ((id == 886336267) && (this.wallpaper != null))
        {
            return this.wallpaper;
        }
        else
        {
            // the top bits of the id select how the drawable is loaded
            int mask = id >> 28;
            // Example: 886336267 >> 28 is 3 and 956893940 >> 28 is also 3, so both ids use the
            // cached-image branch. A mask outside 1 to 5, including a negative mask from a
            // negative id, loads nothing and goes straight to the fallback.
            switch (mask)
            {
                case 1:
                case 2:
                case 3:
                    // The cache is created on first use and discarded by reset.
                    if (this.drawableLoader == null) {
                        this.drawableLoader = new DrawableCache();
                    }
                    String path = getDrawablePath(id);
                    int type = 2;

                    // wallpaper images of type-1 themes are files in the data dir, see getDrawablePath
                    if (this.info.type == 1 &&
                            (id == 886336267 || id == 956893940)) {
                        type = 1;
                    }

                    d = this.drawableLoader.getDrawable(path, type, w, h);
                    break;
                case 4:
                    // Mask 4 inflates an XML drawable from the assets.
                    d = loadAssetDrawable(id);
                    break;
                case 5:
                    // Mask 5 decodes a vector drawable from the theme path, using the theme type
                    // as its source type.
                    d = VectorDecoder.loadVector(this.info.type, getDrawablePath(id));
                    break;
            }

            // Themes built by BaseThemeManager fall back to the base theme; the base theme has no
            // fallback, so for it a miss returns null.
            if ((d == null) && (fallback != null))
            {
                d = fallback.getDrawable(id, w, h);
            }

            return d;
        }
    }

    @Override
    public final int getColor(int id) {
        if (this.colorMap == null) {
            // Colours are parsed once, from the asset themes/<name>/values/colors.xml, and reused
            // until reset.
            this.colorMap = parseColors("themes" + File.separator + this.info.name + File.separator + "values/colors.xml");
        }

        // Keys are lowercase hex without leading zeros: id 0x7f0a0001 looks up "7f0a0001" and id
        // 255 looks up "ff", so the name attributes in colors.xml must use that form.
        Integer color = (Integer)this.colorMap.get(Integer.toHexString(id));
        if ((color == null) && (this.fallback != null)) {
            color = fallback.getColor(id);
        }
        // A colour that neither this theme nor its fallback defines reads as 0 (transparent).
        return color != null ? color : 0;
    }

    private Drawable loadAssetDrawable(int id)
    {
        Drawable d = null;
        try
        {
            // openXmlResourceParser takes a path that starts with "assets/". Any failure returns
            // null, so the fallback is used.
            String file = "assets" + File.separator + getDrawablePath(id);
            AppContext.checkInitialized();
            XmlResourceParser parser = AppContext.appContext.getAssets().openXmlResourceParser(file);
            try {
                AppContext.checkInitialized();
                d = Drawable.createFromXml(AppContext.appContext.getResources(), parser);
            } finally {
                // The parser is closed even when inflation throws.
                parser.close();
            }
        }
        catch (Exception e)
        {
        }
        return d;
    }

    /**
     * Reads <color name="...">value</color> entries into a map from name to the colour parsed with
     * Color.parseColor. Any Exception leaves an empty map, which getColor caches, so every lookup
     * then goes to the fallback until reset.
     */
    private static HashMap parseColors(String relativePath) {
        HashMap colorMap = null;
        try {
            InputStream is = StreamOpener.openStream(2, relativePath);
            if (is != null) {
                XmlPullParser parser = Xml.newPullParser();
                parser.setInput(is, "UTF-8");
                HashMap parsed = null;

                int evt = parser.getEventType();
                while (evt != XmlPullParser.END_DOCUMENT) {
                    switch (evt) {
                        case XmlPullParser.START_DOCUMENT:
                            parsed = new HashMap();
                            break;
                        case XmlPullParser.START_TAG:
                            if (parser.getName().equals("color")) {
                                if (parser.getAttributeCount() != 1) {
                                    // AssertionError is an Error, not an Exception, so it escapes
                                    // the catch below and propagates out of getColor.
                                    throw new AssertionError();
                                }
                                if (parser.getAttributeName(0).equals("name")) {
                                    String name = parser
                                            .getAttributeValue(0);
                                    // Moves to the text event that holds the colour value; the
                                    // next() at the bottom of the loop then steps past it.
                                    evt = parser.next();
                                    parsed.put(name, Color.parseColor(parser
                                            .getText()));
                                }
                            }
                            break;
                    }
                    evt = parser.next();
                }
                colorMap = parsed;
            }
        } catch (Exception e) {
            e.getMessage();
        }
        if (colorMap == null) {
            String message = "can't parse color xml " + relativePath;
            colorMap = new HashMap();
        }
        return colorMap;
    }

    /**
     * Example: theme "sea" with id 0x40000001 gives "themes/sea/drawable/40000001". Only type-1
     * themes map the two wallpaper ids to data-directory files.
     */
    private String getDrawablePath(int id)
    {
        String path = null;
        if (info.type == 1) {
            switch (id)
            {
                case 886336267:
                    path = Theme.getWallpaperPath(this.info.name);
                    break;
                case 956893940:
                    path = Theme.getWallpaperVaguePath(this.info.name);
                    break;
            }
        }

        if (path == null) {
            path = "themes" + File.separator + this.info.name + File.separator + "drawable" + File.separator + Integer.toHexString(id);
        }
        return path;
    }

    @Override
    public final void reset()
    {
        // The map is cleared and nulled, so the next getColor parses the file again.
        if (this.colorMap != null) {
            this.colorMap.clear();
            this.colorMap = null;
        }

        if (this.drawableLoader != null) {
            this.drawableLoader.clearCache();
            this.drawableLoader = null;
        }
    }

    @Override
    public final String getName()
    {
        return this.info.name;
    }
}
