package com.brarifen.android;

public final class R {
    public static final class attr {
    }
    public static final class color {
        public static final int calendar_bg=0x7f040000;
        public static final int calendar_border_color=0x7f040002;
        public static final int calendar_btn_color=0x7f040003;
        public static final int calendar_cell_disabled_color=0x7f040007;
        public static final int calendar_cell_down_color=0x7f040004;
        public static final int calendar_cell_enable_color=0x7f040005;
        public static final int calendar_cell_selected_color=0x7f040006;
        public static final int calendar_text_color=0x7f040001;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f050000;
        public static final int activity_vertical_margin=0x7f050001;
    }
    public static final class drawable {
        public static final int icon=0x7f020000;
        public static final int startup_fg_normal=0x7f020001;
    }
    public static final class id {
        public static final int action_settings=0x7f080002;
        public static final int update_progress=0x7f080000;
        public static final int webView1=0x7f080001;
    }
    public static final class layout {
        public static final int soft_update=0x7f030000;
        public static final int webview=0x7f030001;
    }
    public static final class menu {
        public static final int main_activity=0x7f070000;
    }
    public static final class string {
        public static final int April=0x7f060007;
        public static final int August=0x7f06000b;
        public static final int December=0x7f06000f;
        public static final int February=0x7f060005;
        public static final int January=0x7f060004;
        public static final int July=0x7f06000a;
        public static final int June=0x7f060009;
        public static final int March=0x7f060006;
        public static final int May=0x7f060008;
        public static final int November=0x7f06000e;
        public static final int October=0x7f06000d;
        public static final int September=0x7f06000c;
        public static final int action_settings=0x7f060001;
        public static final int app_name=0x7f060000;
        public static final int back=0x7f060002;
        public static final int cancel=0x7f06001d;
        public static final int confirm=0x7f06001f;
        public static final int finish=0x7f06001e;
        public static final int fri=0x7f060015;
        public static final int mon=0x7f060011;
        public static final int network_error=0x7f060020;
        public static final int sat=0x7f060016;
        public static final int soft_update_info=0x7f060018;
        public static final int soft_update_later=0x7f06001a;
        public static final int soft_update_no=0x7f06001b;
        public static final int soft_update_title=0x7f060017;
        public static final int soft_update_updatebtn=0x7f060019;
        public static final int soft_updating=0x7f06001c;
        public static final int sun=0x7f060010;
        public static final int thu=0x7f060014;
        public static final int tue=0x7f060012;
        public static final int validate_phone=0x7f060003;
        public static final int wed=0x7f060013;
    }
}
