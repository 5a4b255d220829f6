package com.GARTANEX.Avisonic;

public final class R {
    public static final class raw {
        public static final int setting = 2131755010;
        public static final int setting_org = 2131755011;
        public static final int setting_single = 2131755012;
        public static final int setting_single_ceiling = 2131755013;

        private raw() {
        }
    }

    private R() {
    }
}
