/*
 * Holds a copy of every setting of one BubbleSeekBar, taken in the constructor, as plain public
 * fields that callers can read or change. The constructor is package-private, so a builder comes
 * from the bar's getConfigBuilder, which creates it on first call and caches it. Boolean settings
 * drop the bar's "is" prefix here, as in isFloatType becoming floatType. Assigning a field changes
 * only the builder's own copy.
 */
package com.velsarex.camera.main.ui.seekbar;

/**
 * Settings for a BubbleSeekBar, filled in by the caller and copied onto the bar.
 */
public class BubbleConfigBuilder {
    public float min;
    public float max;
    public float progress;
    public boolean floatType;
    public int trackSize;
    public int secondTrackSize;
    public int thumbRadius;
    public int thumbRadiusOnDragging;
    public int trackColor;
    public int secondTrackColor;
    public int thumbColor;
    public int sectionCount;
    public boolean showSectionMark;
    public boolean autoAdjustSectionMark;
    public boolean showSectionText;
    public int sectionTextSize;
    public int sectionTextColor;
    public int sectionTextPosition;
    public int sectionTextInterval;
    public boolean showThumbText;
    public int thumbTextSize;
    public int thumbTextColor;
    public boolean showProgressInFloat;
    public long animDuration;
    public boolean touchToSeek;
    public boolean seekStepSection;
    public boolean seekBySection;
    public int bubbleColor;
    public int bubbleTextSize;
    public int bubbleTextColor;
    public boolean alwaysShowBubble;
    public long alwaysShowBubbleDelay;
    public boolean hideBubble;
    public boolean rtl;
    /**
     * The bar the values were copied from.
     */
    public BubbleSeekBar bubbleSeekBar;

    /**
     * Because the bar caches its builder, the copy reflects the bar at the first getConfigBuilder
     * call; settings changed on the bar afterwards are not copied again.
     */
    BubbleConfigBuilder(BubbleSeekBar bubbleSeekBar) {
        this.bubbleSeekBar = bubbleSeekBar;
        // The range and progress arrive already normalised by the bar, with min below max and
        // progress inside them.
        min = bubbleSeekBar.min;
        max = bubbleSeekBar.max;
        progress = bubbleSeekBar.progress;
        floatType = bubbleSeekBar.isFloatType;
        trackSize = bubbleSeekBar.trackSize;
        secondTrackSize = bubbleSeekBar.secondTrackSize;
        thumbRadius = bubbleSeekBar.thumbRadius;
        thumbRadiusOnDragging = bubbleSeekBar.thumbRadiusOnDragging;
        trackColor = bubbleSeekBar.trackColor;
        secondTrackColor = bubbleSeekBar.secondTrackColor;
        thumbColor = bubbleSeekBar.thumbColor;
        sectionCount = bubbleSeekBar.sectionCount;
        showSectionMark = bubbleSeekBar.isShowSectionMark;
        autoAdjustSectionMark = bubbleSeekBar.isAutoAdjustSectionMark;
        showSectionText = bubbleSeekBar.isShowSectionText;
        sectionTextSize = bubbleSeekBar.sectionTextSize;
        sectionTextColor = bubbleSeekBar.sectionTextColor;
        sectionTextPosition = bubbleSeekBar.sectionTextPosition;
        sectionTextInterval = bubbleSeekBar.sectionTextInterval;
        showThumbText = bubbleSeekBar.isShowThumbText;
        thumbTextSize = bubbleSeekBar.thumbTextSize;
        thumbTextColor = bubbleSeekBar.thumbTextColor;
        showProgressInFloat = bubbleSeekBar.isShowProgressInFloat;
        animDuration = bubbleSeekBar.animDuration;
        touchToSeek = bubbleSeekBar.isTouchToSeek;
        seekStepSection = bubbleSeekBar.isSeekStepSection;
        seekBySection = bubbleSeekBar.isSeekBySection;
        bubbleColor = bubbleSeekBar.bubbleColor;
        bubbleTextSize = bubbleSeekBar.bubbleTextSize;
        bubbleTextColor = bubbleSeekBar.bubbleTextColor;
        alwaysShowBubble = bubbleSeekBar.isAlwaysShowBubble;
        alwaysShowBubbleDelay = bubbleSeekBar.alwaysShowBubbleDelay;
        hideBubble = bubbleSeekBar.isHideBubble;
        rtl = bubbleSeekBar.isRtl;
    }
}
