package com.lornevio.lib.appslisting;

/**
 * Wrapper class for all resources used on the ContraAppsListing library.
 */
public final class R {

    public static final class color {
        public static final int text_gray = 0x7f080022;
    }

    /**
     * Sizes used in the library.
     */
    public static final class dimen {
        public static final int app_category_size = 0x7f07001f;
        public static final int app_name_size = 0x7f07001e;
        public static final int btn_more_margin_bottom = 0x7f070021;
        public static final int compound_drawable_padding = 0x7f070020;
        public static final int icon_size = 0x7f07001d;
    }

    /**
     * Drawables used in the library.
     */
    public static final class drawable {
        public static final int img_bg_aba = 0x7f0200e2;
        public static final int ic_loading = 0x7f0200ce;
        public static final int ic_star_unpress = 0x7f0200da;
        public static final int ic_people_rating = 0x7f0200d0;
        public static final int ic_star_press = 0x7f0200d9;
        public static final int ic_star_midle_press = 0x7f0200d8;
    }

    /**
     * All ids used in library.
     */
    public static final class id {
        public static final int apps_listing_root = 0x7f060053;

        public static final int progressBar1 = 0x7f060054;

        public static final int app_icon = 0x7f060084;

        public static final int app_name = 0x7f060085;

        public static final int app_category = 0x7f060086;

        public static final int layout_stars = 0x7f060087;

        public static final int app_star1 = 0x7f060088;

        public static final int app_star2 = 0x7f060089;

        public static final int app_star3 = 0x7f06008a;

        public static final int app_star4 = 0x7f06008b;

        public static final int app_star5 = 0x7f06008c;

        public static final int layout_ratings = 0x7f06008d;

        public static final int app_ratings = 0x7f06008e;

        public static final int app_description = 0x7f06008f;
    }

    /**
     * Integers used in the library.
     */
    public static final class integer {
        public static final int max_description_lenght = 0x7f0b0001;
    }

    /**
     * All layouts used in the library.
     */
    public static final class layout {
        public static final int activity_apps_listing = 0x7f030016;

        public static final int listitem_app = 0x7f03002d;
    }

    /**
     * All String used in the library.
     */
    public static final class string {
        public static final int apps_default_json = 0x7f090049;

        public static final int app_name = 0x7f09001d;

        public static final int url_apps_listing = 0x7f090048;

        public static final int title_activity_apps_listing = 0x7f09004a;
    }

    public static final class style {
        public static final int shadow = 0x7f0a0011;
    }
}
