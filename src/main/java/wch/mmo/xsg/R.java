package wch.mmo.xsg;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int sjon_splash_launcher = 0x7f020005;
        public static final int sujson_guide_button = 0x7f020006;
        public static final int sujson_guide_button_selector = 0x7f020007;
        public static final int sujson_guide_checkbox_checked = 0x7f020008;
        public static final int sujson_guide_checkbox_unchecked = 0x7f020009;
        public static final int sujson_guide_horizontal = 0x7f02000a;
        public static final int sujson_guide_vertical = 0x7f02000b;
        public static final int icon = 0x7f020000;
        public static final int splash = 0x7f020001;
        public static final int umeng_common_gradient_green = 0x7f020002;
        public static final int umeng_common_gradient_orange = 0x7f020003;
        public static final int umeng_common_gradient_red = 0x7f020004;
    }
    public static final class id {
        public static final int sjon_splash_container = 0x7f05000e;
        public static final int sujson_guide_background = 0x7f05000f;
        public static final int sujson_guide_button = 0x7f050010;
        public static final int sujson_guide_checkbox = 0x7f050012;
        public static final int sujson_guide_linearlayout = 0x7f050011;
        public static final int sujson_guide_text = 0x7f050013;
        public static final int umeng_common_app = 0x7f050004;
        public static final int umeng_common_appIcon = 0x7f050005;
        public static final int umeng_common_description = 0x7f05000c;
        public static final int umeng_common_notification = 0x7f05000a;
        public static final int umeng_common_notification_controller = 0x7f050007;
        public static final int umeng_common_progress_bar = 0x7f05000d;
        public static final int umeng_common_progress_text = 0x7f050006;
        public static final int umeng_common_rich_notification_cancel = 0x7f050009;
        public static final int umeng_common_rich_notification_continue = 0x7f050008;
        public static final int umeng_common_title = 0x7f05000b;
        
        public static final int game_gl_surfaceview	= 0x7f050001;
        public static final int bottom = 0x7f050002;
        public static final int splash = 0x7f050003;
        
    	public static final int textField	= 0x7f050000;
    	
    }
    public static final class layout {
        public static final int game_demo=0x7f030000;
        public static final int umeng_common_download_notification = 0x7f030001;
        public static final int sjson_activity_splash = 0x7f030002;
        public static final int sujson_guide_layout = 0x7f030003;
    }
    public static final class string {
        public static final int app_name = 0x7f040000;
        public static final int app_name1 = 0x7f040001;
        public static final int umeng_common_action_cancel = 0x7f040006;
        public static final int umeng_common_action_continue = 0x7f040005;
        public static final int umeng_common_action_info_exist = 0x7f040002;
        public static final int umeng_common_action_pause = 0x7f040004;
        public static final int umeng_common_download_failed = 0x7f040009;
        public static final int umeng_common_download_notification_prefix = 0x7f040007;
        public static final int umeng_common_info_interrupt = 0x7f040003;
        public static final int umeng_common_network_break_alert = 0x7f040008;
    }
}
