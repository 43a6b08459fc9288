/*
 * Earphone options, each paired with a string resource for its label; NONE has no resource and is
 * the value used when nothing is saved.
 */
package com.bribeza.music.model;

import com.bribeza.base.util.AppContext;
import com.bribeza.music.gp.R;

public enum EarphoneType {
    NONE(0),
    IN_EAR(R.string.in_ear),
    HALF_IN_EAR(R.string.half_in_ear),
    OVER_EAR(R.string.over_ear),
    LOADSPEAKER(R.string.loadspeaker);
    
    private int resId;

    private EarphoneType(int i) {
        this.resId = i;
    }

    /**
     * NONE (resource id 0) returns the literal text "null" rather than looking up a resource.
     */
    public final String getDisplayName() {
        if (this.resId == 0) {
            return "null";
        }
        return AppContext.appContext.getString(this.resId);
    }
}
