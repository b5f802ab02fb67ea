package net.cybelia.star.constant;

/**
 * Compile-time switches of optional features.
 */
public class Constants {

    /**
     * Record analytics events through MobileClickAgent.
     */
    public static final boolean RECORD_UMENG_EVENT = true;

    /**
     * Show the horoscope items in their styles (StyleUtils).
     */
    public static final boolean DISPLAY_HOROSCOPE_STYLE = true;

    /**
     * Show the use instructions and privacy consent dialog at start until the user agrees.
     */
    public static final boolean DISPLAY_USE_INSTRUCTIONS = true;

    /**
     * Start the Baidu location service in MainActivity.
     */
    public static final boolean OPEN_BAIDU_LOCATION = false;

    /**
     * Whether the privacy policy counts as agreed before the user answers.
     */
    public static final boolean DEFAULT_AGREE_PRIVACY_POLICY = false;
}
