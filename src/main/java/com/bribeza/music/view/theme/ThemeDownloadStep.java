package com.bribeza.music.view.theme;

public enum ThemeDownloadStep {
    /**
     *  Steps of a theme download, each covering a range of the 0-360 progress.
     */
    CONNECT(0, 90),
    LOAD(90, 210),
    BLUR(210, 280),
    SAVE(280, 360),
    /**
     * FINISH and FAIL are empty ranges. The four working steps are 90, 120, 70 and 80 wide, which
     * adds up to 360.
     */
    FINISH(360, 360),
    FAIL(0, 0);

    private final int startAngle;
    // End angle is also the start angle of the next step.
    final int endAngle;

    ThemeDownloadStep(int start, int end) {
        this.startAngle = start;
        this.endAngle = end;
    }
}
