package com.ixrania.TheNoiseBlocker;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int ic_launcher=0x7f020000;
        public static final int off=0x7f020001;
        public static final int on=0x7f020002;
        public static final int player_button=0x7f020003;
        public static final int promo=0x7f020004;
    }
    public static final class id {
        public static final int button1=0x7f080000;
        public static final int textView1=0x7f080001;
        public static final int menu_help=0x7f080002;
    }
    public static final class layout {
        public static final int activity_main=0x7f030000;
    }
    public static final class menu {
        public static final int activity_main=0x7f070000;
    }
    public static final class raw {
        public static final int brownloop5114652=0x7f040000;
        public static final int brownloop6=0x7f040001;
    }
    public static final class string {
        public static final int app_name=0x7f050000;
        public static final int menu_settings2=0x7f050001;
        public static final int menu_help=0x7f050002;
        public static final int menu_help_message=0x7f050003;
        public static final int ok=0x7f050004;
        public static final int toggle_label=0x7f050005;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f060000;
        public static final int AppTheme=0x7f060001;
    }
}
