/*
 * Holds constant int arrays of fixed ids, one per field, most named by how many entries they hold.
 * No value appears in more than one array. The fields are final but array contents can still be
 * written, and every reader shares these instances, so none may change them.
 */
package com.bribeza.music;

public final class StyleableIds {

    /**
     * Ten entries: two values outside the run the rest use, then eight consecutive ones. Code that
     * indexes these arrays depends on each position, so reordering or inserting an entry shifts
     * every later index.
     */
    public static final int[] attrsPrimary = new int[]{
            16842948, 16842964, 2130771984, 2130771985, 2130771986, 2130771987, 2130771988,
            2130771989, 2130771990, 2130771991
    };
    public static final int[] attrsSingle = new int[]{
            2130772060
    };
    /**
     * Eighteen consecutive values, like the runs in the other multi-entry arrays.
     */
    public static final int[] attrsEighteen = new int[]{
            2130772011, 2130772012, 2130772013, 2130772014, 2130772015, 2130772016, 2130772017,
            2130772018, 2130772019, 2130772020, 2130772021, 2130772022, 2130772023, 2130772024, 2130772025, 2130772026,
            2130772027, 2130772028
    };
    public static final int[] attrsPair = new int[]{
            2130772002, 2130772003
    };
    public static final int[] attrsSecondSingle = new int[]{
            2130771992
    };
    public static final int[] attrsSix = new int[]{
            2130772005, 2130772006, 2130772007, 2130772008, 2130772009, 2130772010
    };
    public static final int[] attrsThirdSingle = new int[]{
            2130772055
    };
    public static final int[] attrsFour = new int[]{
            2130772056, 2130772057, 2130772058, 2130772059
    };
    public static final int[] attrsFourthSingle = new int[]{
            2130771999
    };
    public static final int[] attrsTen = new int[]{
            2130771968, 2130771969, 2130771970, 2130771971, 2130771972, 2130771973, 2130771974,
            2130771975, 2130771976, 2130771977
    };
    public static final int[] attrsFifthSingle = new int[]{
            2130772001
    };
    public static final int[] attrsSecondSix = new int[]{
            2130771993, 2130771994, 2130771995, 2130771996, 2130771997, 2130771998
    };
    public static final int[] attrsTwelve = new int[]{
            2130772043, 2130772044, 2130772045, 2130772046, 2130772047, 2130772048, 2130772049,
            2130772050, 2130772051, 2130772052, 2130772053, 2130772054
    };
    public static final int[] attrsThirdSix = new int[]{
            2130771978, 2130771979, 2130771980, 2130771981, 2130771982, 2130771983
    };
    public static final int[] attrsEleven = new int[]{
            2130772032, 2130772033, 2130772034, 2130772035, 2130772036, 2130772037, 2130772038,
            2130772039, 2130772040, 2130772041, 2130772042
    };
    public static final int[] attrsThree = new int[]{
            2130772029, 2130772030, 2130772031
    };
}
