package com.melnevan;

public final class R {
    public static final class array {
        public static final int user_license_servers=0x7f010000;
    }
    public static final class drawable {
        public static final int app_purchase_icon=0x7f020000;
        public static final int bg=0x7f020001;
        public static final int channel_list_focus_color=0x7f020002;
        public static final int channel_list_selected_color=0x7f020003;
        public static final int down0=0x7f020004;
        public static final int down1=0x7f020005;
        public static final int ic_launcher=0x7f020006;
        public static final int loading1=0x7f020007;
        public static final int loading10=0x7f020008;
        public static final int loading11=0x7f020009;
        public static final int loading12=0x7f02000a;
        public static final int loading13=0x7f02000b;
        public static final int loading14=0x7f02000c;
        public static final int loading15=0x7f02000d;
        public static final int loading16=0x7f02000e;
        public static final int loading2=0x7f02000f;
        public static final int loading3=0x7f020010;
        public static final int loading4=0x7f020011;
        public static final int loading5=0x7f020012;
        public static final int loading6=0x7f020013;
        public static final int loading7=0x7f020014;
        public static final int loading8=0x7f020015;
        public static final int loading9=0x7f020016;
        public static final int loading_icons=0x7f020017;
        public static final int pausing=0x7f020018;
        public static final int process_bar=0x7f020019;
        public static final int up0=0x7f02001a;
        public static final int up1=0x7f02001b;
    }
    public static final class id {
        public static final int channelList=0x7f030000;
        public static final int channelListWrapper=0x7f030001;
        public static final int channelName=0x7f030002;
        public static final int channelNo=0x7f030003;
        public static final int channelTitle=0x7f030004;
        public static final int currentTime=0x7f030005;
        public static final int editTextChildLockPassword=0x7f030006;
        public static final int endTime=0x7f030007;
        public static final int imageView1=0x7f030008;
        public static final int imageViewUp=0x7f030009;
        public static final int mm_message=0x7f03000a;
        public static final int playerSettings=0x7f03000b;
        public static final int player_innner=0x7f03000c;
        public static final int player_select=0x7f03000d;
        public static final int player_system=0x7f03000e;
        public static final int progress=0x7f03000f;
        public static final int stopVodeoInfo=0x7f030010;
        public static final int sysSettings=0x7f030011;
        public static final int videoView=0x7f030012;
        public static final int webView=0x7f030013;
    }
    public static final class layout {
        public static final int channel_item=0x7f040000;
        public static final int channel_list=0x7f040001;
        public static final int child_lock_dialog=0x7f040002;
        public static final int controller=0x7f040003;
        public static final int callaren_main=0x7f040004;
        public static final int loading=0x7f040005;
        public static final int player_settings=0x7f040006;
        public static final int settings_dialog=0x7f040007;
    }
    public static final class string {
        public static final int app_name=0x7f050000;
        public static final int app_name_lic=0x7f050001;
        public static final int app_show_QR_code=0x7f050002;
        public static final int app_update_msg=0x7f050003;
        public static final int app_update_url=0x7f050004;
        public static final int auth_activate_prompt_message=0x7f050005;
        public static final int auth_activate_prompt_title=0x7f050006;
        public static final int auth_activate_statu_badhardware=0x7f050007;
        public static final int auth_activate_statu_disabled=0x7f050008;
        public static final int auth_activate_statu_expired=0x7f050009;
        public static final int auth_activate_statu_network_error=0x7f05000a;
        public static final int auth_activate_statu_notfound=0x7f05000b;
        public static final int auth_activate_statu_servererror=0x7f05000c;
        public static final int auth_activate_statu_unknow=0x7f05000d;
        public static final int bad_child_lock_password=0x7f05000e;
        public static final int button_login_title=0x7f05000f;
        public static final int child_lock_confirm_password=0x7f050010;
        public static final int child_lock_new_password=0x7f050011;
        public static final int child_lock_old_password=0x7f050012;
        public static final int child_lock_password=0x7f050013;
        public static final int child_lock_title=0x7f050014;
        public static final int confirm_dialog_cancel=0x7f050015;
        public static final int confirm_dialog_sure=0x7f050016;
        public static final int confirm_dialog_title=0x7f050017;
        public static final int inner_player_feature_title=0x7f050018;
        public static final int inner_player_title=0x7f050019;
        public static final int long_time_no_operation=0x7f05001a;
        public static final int msg_old_password_bad=0x7f05001b;
        public static final int msg_password_bad=0x7f05001c;
        public static final int msg_password_clear=0x7f05001d;
        public static final int msg_password_set=0x7f05001e;
        public static final int msg_save_password=0x7f05001f;
        public static final int play_error_msg=0x7f050020;
        public static final int player_settings_title=0x7f050021;
        public static final int referer=0x7f050022;
        public static final int settings_app_activity=0x7f050023;
        public static final int settings_app_package=0x7f050024;
        public static final int system_player_feature_title=0x7f050025;
        public static final int system_player_title=0x7f050026;
        public static final int system_settings_title=0x7f050027;
        public static final int using_expensive_network=0x7f050028;
    }
    public static final class style {
        public static final int apptheme=0x7f060000;
        public static final int apptheme0=0x7f060001;
    }
}
