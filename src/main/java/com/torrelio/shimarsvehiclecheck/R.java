package com.torrelio.shimarsvehiclecheck;

/**
 * 编译期间自动生成的
 * 核心作用是将XML中定义的资源ID映射到R文件中定为静态变量
 */
public final class R {
    private R() {
    }

    public static final class color {
        public static int bg_contain = 2131034145;
        public static int bg_formula_item_contain = 2131034146;
        public static int bg_header = 2131034147;
        public static int bg_scrollbar = 2131034148;
        public static int black = 2131034149;
        public static int border_brand = 2131034150;
        public static int btn_high_light = 2131034157;
        public static int btn_high_light_blue = 2131034158;
        public static int btn_high_light_red = 2131034159;
        public static int btn_normal = 2131034160;
        public static int btn_normal_blue = 2131034161;
        public static int btn_normal_red = 2131034162;
        public static int btn_pressed_gray_txt = 2131034163;
        public static int colorShadowDark = 2131034170;
        public static int ic_launcher_background = 2131034230;
        public static int page_indicator = 2131034755;
        public static int pager_id_bg = 2131034756;
        public static int pager_id_gray = 2131034757;
        public static int price_money = 2131034758;
        public static int purple_200 = 2131034767;
        public static int purple_500 = 2131034768;
        public static int purple_700 = 2131034769;
        public static int raw_price_del = 2131034770;
        public static int spinner_selected = 2131034777;
        public static int teal_200 = 2131034784;
        public static int teal_700 = 2131034785;
        public static int txt_price_hint = 2131034788;
        public static int valve_changed = 2131034789;
        public static int white = 2131034796;

        private color() {
        }
    }

    public static final class drawable {
        public static int ic_launcher_background = 2131165351;
        public static int ic_launcher_foreground = 2131165352;
        public static int ic_splash_icon = 2131165362;

        private drawable() {
        }
    }

    public static final class id {
        public static int btn_cancel = 2131230823;
        public static int btn_confirm = 2131230824;
        public static int fl = 2131230927;
        public static int ll = 2131230987;
        public static int previewView = 2131231092;
        public static int qr = 2131231096;
        public static int txt_state = 2131231240;
        public static int viewfinderView = 2131231253;
        public static int webDisplay = 2131231257;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_main = 2131427358;
        public static int activity_multi_qr_code = 2131427359;
        public static int activity_splash = 2131427361;
        public static int activity_wechat_qr_code = 2131427362;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131558400;
        public static int ic_launcher_foreground = 2131558401;
        public static int ic_launcher_round = 2131558402;
        public static int logo = 2131558403;

        private mipmap() {
        }
    }

    public static final class string {
        public static int app_name = 2131755036;
        public static int txt_rescan = 2131755194;

        private string() {
        }
    }

    public static final class style {
        public static int Theme_ShimarsVehicleCheck = 2131821155;

        private style() {
        }
    }

    public static final class xml {
        public static int backup_rules = 2131951616;
        public static int data_extraction_rules = 2131951617;
        public static int network_policy = 2131951619;

        private xml() {
        }
    }
}
