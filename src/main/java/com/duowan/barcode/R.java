package com.duowan.barcode;

public final class R {

    public static final class id {
        public static final int about_version_code = 2131165204;
        public static final int auto_focus = 2131165184;
        public static final int button1 = 2131165196;
        public static final int button2 = 2131165197;
        public static final int button3 = 2131165198;
        public static final int button_back = 2131165238;
        public static final int decode = 2131165185;
        public static final int decode_failed = 2131165186;
        public static final int decode_succeeded = 2131165187;
        public static final int encode_ev = 2131165206;
        public static final int encode_failed = 2131165188;
        public static final int encode_iv = 2131165207;
        public static final int encode_succeeded = 2131165189;
        public static final int gridview = 2131165202;
        public static final int include1 = 2131165236;
        public static final int launch_product_query = 2131165190;
        public static final int menu_settings = 2131165454;
        public static final int msg_result = 2131165199;
        public static final int preview_view = 2131165234;
        public static final int qrcode_bitmap = 2131165201;
        public static final int qrcode_result = 2131165200;
        public static final int quit = 2131165191;
        public static final int restart_preview = 2131165192;
        public static final int return_scan_result = 2131165193;
        public static final int search_book_contents_failed = 2131165194;
        public static final int search_book_contents_succeeded = 2131165195;
        public static final int split = 2131165205;
        public static final int textview_title = 2131165239;
        public static final int viewfinder_view = 2131165235;
        public static final int webview = 2131165203;
    }

    public static final class color {
        public static final int possible_result_points = 2131099650;
        public static final int result_view = 2131099648;
        public static final int viewfinder_mask = 2131099649;
    }

    public static final class layout {
        public static final int activity_capture = 2130903040;
        public static final int activity_title = 2130903042;
        public static final int qrcode_activity = 2130903094;
    }

    public static final class string {
        public static final int app_name = 2131230720;
        public static final int hello_world = 2131230721;
        public static final int menu_settings = 2131230722;
        public static final int scan_text = 2131230723;
    }

    public static final class drawable {
        public static final int ic_launcher = 2130837566;
        public static final int mm_title_back_btn = 2130837618;
        public static final int mm_title_back_focused = 2130837619;
        public static final int mm_title_back_normal = 2130837620;
        public static final int mm_title_back_pressed = 2130837621;
        public static final int mmtitle_bg_alpha = 2130837622;
        public static final int qrcode_scan_line = 2130837682;
    }

    public static final class menu {
        public static final int activity_main = 2131427328;
    }

    public static final class raw {
        public static final int beep = 2131034112;
        public static final int realm_properties = 2131034113;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131296256;
        public static final int AppTheme = 2131296257;
    }
}
