package androidx.browser;

public final class R {
    private R() {
    }

    public static final class color {
        public static final int browser_actions_bg_grey = 2131099765;
        public static final int browser_actions_divider_color = 2131099766;
        public static final int browser_actions_text_color = 2131099767;
        public static final int browser_actions_title_color = 2131099768;

        private color() {
        }
    }

    public static final class dimen {
        public static final int browser_actions_context_menu_max_width = 2131165327;
        public static final int browser_actions_context_menu_min_padding = 2131165328;

        private dimen() {
        }
    }

    public static final class id {
        public static final int browser_actions_header_text = 2131362055;
        public static final int browser_actions_menu_item_icon = 2131362056;
        public static final int browser_actions_menu_item_text = 2131362057;
        public static final int browser_actions_menu_items = 2131362058;
        public static final int browser_actions_menu_view = 2131362059;

        private id() {
        }
    }

    public static final class layout {
        public static final int browser_actions_context_menu_page = 2131558526;
        public static final int browser_actions_context_menu_row = 2131558527;

        private layout() {
        }
    }

    public static final class string {
        public static final int copy_toast_msg = 2131886451;
        public static final int fallback_menu_item_copy_link = 2131887176;
        public static final int fallback_menu_item_open_in_browser = 2131887177;
        public static final int fallback_menu_item_share_link = 2131887178;

        private string() {
        }
    }

    public static final class xml {
        public static final int image_share_filepaths = 2132082691;

        private xml() {
        }
    }
}
