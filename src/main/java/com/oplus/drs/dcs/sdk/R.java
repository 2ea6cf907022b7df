package com.oplus.drs.dcs.sdk;

/**
 * Asset list.
 */
public final class R {

    private R() {
    }

    /**
     * Customize attribute.
     */
    public static final class attr {
        /**
         * The property defined in this module indicates the value of the style.
         */
        public static final int customTextStyle = 2130969448;

        private attr() {
        }
    }

    /**
     * Custom id.
     */
    public static final class id {

        /**
         * Bold text style.
         */
        public static final int bold = 2131296369;

        /**
         * Bold and italic style.
         */
        public static final int bold_italic = 2131296370;

        /**
         * Italic style.
         */
        public static final int italic = 2131296624;

        /**
         * Normal text style.
         */
        public static final int normal = 2131296764;

        private id() {
        }
    }

    /**
     * Custom String.
     */
    public static final class string {
        /**
         * Application names.
         */
        public static final int app_name = 2131755037;

        private string() {
        }
    }

    /**
     * Style sheets.
     */
    public static final class styleable {
        /**
         * Used as the index of customTextStyle.
         */
        public static final int FontAdapterTextView_customTextStyle = 0;

        /**
         * Attributes of text styles.
         */
        public static final int[] FontAdapterTextView = {2130969448};

        private styleable() {
        }
    }

}
