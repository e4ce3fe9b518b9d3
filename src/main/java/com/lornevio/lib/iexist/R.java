package com.lornevio.lib.iexist;

public final class R {
    public static final class drawable {
        public static final int ic_launcher=0x7f0200cd;
    }
    public static final class string {
        public static final int allow=0x7f090020;
        public static final int app_name=0x7f09001d;
        public static final int askme_later=0x7f09001f;
        public static final int dont_allow=0x7f09001e;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f0a0003;
        public static final int AppTheme=0x7f0a0004;
    }
}
