package com.samsung.sdm;

public final class R {
    public static final class anim {
        public static final int rotation=0x7f040000;
    }
    public static final class array {
        public static final int options=0x7f060000;
    }
    public static final class attr {
    }
    public static final class color {
        public static final int button_panel=0x7f070008;
        public static final int colorstatelist=0x7f07000c;
        public static final int description_panel=0x7f070009;
        public static final int dialog_text_primary=0x7f07000a;
        public static final int dialog_text_secondary=0x7f07000b;
        public static final int solid_blue=0x7f070002;
        public static final int solid_green=0x7f070003;
        public static final int solid_red=0x7f070001;
        public static final int solid_yellow=0x7f070004;
        public static final int title_panel=0x7f070007;
        public static final int title_panel_text_primary=0x7f070005;
        public static final int title_panel_text_secondary=0x7f070006;
        public static final int trans=0x7f070000;
    }
    public static final class drawable {
        public static final int alert_dialog_icon=0x7f020000;
        public static final int black_bar=0x7f020001;
        public static final int blue=0x7f020029;
        public static final int bottom_button_background=0x7f020002;
        public static final int bottom_button_default=0x7f020003;
        public static final int bottom_button_focus=0x7f020004;
        public static final int bottom_button_pressed=0x7f020005;
        public static final int button_background=0x7f020006;
        public static final int connection=0x7f020007;
        public static final int device_mgr_icon=0x7f020008;
        public static final int dialog_divider_horizontal_light=0x7f020009;
        public static final int divider_horizontal_bright=0x7f02000a;
        public static final int divider_horizontal_dark=0x7f02000b;
        public static final int divider_horizontal_dim_dark=0x7f02000c;
        public static final int divider_horizontal_textfield=0x7f02000d;
        public static final int download_notification_icon=0x7f02000e;
        public static final int download_progress_0=0x7f02000f;
        public static final int download_progress_10=0x7f020010;
        public static final int download_progress_20=0x7f020011;
        public static final int download_progress_30=0x7f020012;
        public static final int download_progress_40=0x7f020013;
        public static final int download_progress_50=0x7f020014;
        public static final int download_progress_60=0x7f020015;
        public static final int download_progress_70=0x7f020016;
        public static final int download_progress_80=0x7f020017;
        public static final int download_progress_90=0x7f020018;
        public static final int download_progress_99=0x7f020019;
        public static final int download_statusbar_icon=0x7f02001a;
        public static final int green=0x7f02002a;
        public static final int ic_dialog_menu_generic=0x7f02001b;
        public static final int ic_dialog_time=0x7f02001c;
        public static final int ic_launcher_settings=0x7f02001d;
        public static final int icon=0x7f02001e;
        public static final int nerva_popup_50x50_02=0x7f02001f;
        public static final int nerva_popup_76x76_02=0x7f020020;
        public static final int offfocus=0x7f020021;
        public static final int onfocus=0x7f020022;
        public static final int progressbarcolor=0x7f020023;
        public static final int red=0x7f020028;
        public static final int red_bar=0x7f020024;
        public static final int vzw_gradient=0x7f020025;
        public static final int vzw_gradient_reverse_green=0x7f020026;
        public static final int vzw_gradient_slant_green=0x7f020027;
        public static final int yellow=0x7f02002b;
        public static final int translucent_background=0x7f02002c;
        public static final int transparent_background=0x7f02002d;
    }
    public static final class id {
        public static final int act_fail_buttons=0x7f0a000a;
        public static final int act_fail_cancel=0x7f0a000c;
        public static final int act_fail_description=0x7f0a0004;
        public static final int act_fail_layout=0x7f0a0000;
        public static final int act_fail_manual=0x7f0a000b;
        public static final int act_fail_progressBar=0x7f0a0007;
        public static final int act_fail_retry_number=0x7f0a0009;
        public static final int act_fail_text1=0x7f0a0005;
        public static final int act_fail_text2=0x7f0a0006;
        public static final int act_fail_text3=0x7f0a0008;
        public static final int act_fail_title_background=0x7f0a0001;
        public static final int act_success_buttons=0x7f0a0016;
        public static final int act_success_description=0x7f0a0011;
        public static final int act_success_layout=0x7f0a000d;
        public static final int act_success_text1=0x7f0a0012;
        public static final int act_success_text2=0x7f0a0014;
        public static final int act_success_text3=0x7f0a0015;
        public static final int act_success_title=0x7f0a000f;
        public static final int act_success_title_background=0x7f0a000e;
        public static final int hands_free_act_buttons=0x7f0a0020;
        public static final int hands_free_act_cancel=0x7f0a0021;
        public static final int hands_free_act_description=0x7f0a001d;
        public static final int hands_free_act_layout=0x7f0a001a;
        public static final int hands_free_act_message=0x7f0a001e;
        public static final int hands_free_act_progressBar=0x7f0a001f;
        public static final int hands_free_act_title=0x7f0a0003;
        public static final int hands_free_act_title_background=0x7f0a0010;
        public static final int hfa_act_fail_title=0x7f0a0002;
        public static final int hfa_prl_body=0x7f0a0024;
        public static final int hfa_prl_buttons=0x7f0a0027;
        public static final int hfa_prl_cancel=0x7f0a0028;
        public static final int hfa_prl_description=0x7f0a0025;
        public static final int hfa_prl_layout=0x7f0a0022;
        public static final int hfa_prl_ok=0x7f0a0029;
        public static final int hfa_prl_progressBar=0x7f0a0026;
        public static final int hfa_prl_title=0x7f0a0023;
        public static final int hfa_prl_title_background=0x7f0a001b;
        public static final int hfa_title=0x7f0a001c;
        public static final int ok_button=0x7f0a0017;
        public static final int text_input=0x7f0a0019;
        public static final int text_name=0x7f0a0018;
        public static final int widget28=0x7f0a0013;
    }
    public static final class layout {
        public static final int act_fail=0x7f030000;
        public static final int act_success=0x7f030001;
        public static final int alert_dialog_text_entry=0x7f030002;
        public static final int hfa_main=0x7f030003;
        public static final int hfa_prl=0x7f030004;
        public static final int hfa_prl_success=0x7f030005;
        public static final int list_item=0x7f030006;
    }
    public static final class string {
        public static final int HF_activate_Success=0x7f080017;
        public static final int Press_OK=0x7f080018;
        public static final int activate=0x7f08001a;
        public static final int activate_device=0x7f080038;
        public static final int app_name=0x7f080000;
        public static final int attention=0x7f080005;
        public static final int base_call_err=0x7f080009;
        public static final int cancel=0x7f080002;
        public static final int congrats=0x7f080021;
        public static final int contacingnet=0x7f080019;
        public static final int dc_airplane_err=0x7f080027;
        public static final int dc_check=0x7f080022;
        public static final int dc_check2=0x7f080023;
        public static final int dc_no_update=0x7f080026;
        public static final int dc_update_error=0x7f080024;
        public static final int dc_updated=0x7f080025;
        public static final int dp=0x7f08000b;
        public static final int err_cli_auth=0x7f080033;
        public static final int err_conn=0x7f080035;
        public static final int err_instance=0x7f080031;
        public static final int err_internal=0x7f080030;
        public static final int err_memory=0x7f080032;
        public static final int err_ses_abort=0x7f080037;
        public static final int err_srvr_auth=0x7f080034;
        public static final int err_unknown=0x7f080036;
        public static final int error=0x7f080003;
        public static final int fumo=0x7f08000d;
        public static final int fumo_check=0x7f08002d;
        public static final int hfa=0x7f08000a;
        public static final int hfa_error=0x7f080020;
        public static final int install=0x7f080011;
        public static final int manual=0x7f08000f;
        public static final int no=0x7f080013;
        public static final int notification_not_completed=0x7f080039;
        public static final int notification_select_retry=0x7f08003a;
        public static final int ok=0x7f080001;
        public static final int prl=0x7f08000c;
        public static final int prl_check=0x7f080028;
        public static final int prl_check2=0x7f080029;
        public static final int prl_no_update=0x7f08002c;
        public static final int prl_update_error=0x7f08002a;
        public static final int prl_updated=0x7f08002b;
        public static final int reboot_message=0x7f080004;
        public static final int replace_str_1=0x7f080014;
        public static final int replace_str_2=0x7f080015;
        public static final int ret_activate=0x7f080010;
        public static final int retry=0x7f08000e;
        public static final int retry_1=0x7f08001e;
        public static final int retry_2=0x7f08001f;
        public static final int retry_failed=0x7f08001d;
        public static final int retry_number=0x7f08001c;
        public static final int secs=0x7f08001b;
        public static final int session_active=0x7f080008;
        public static final int upd_sw=0x7f08002f;
        public static final int upd_text1=0x7f08002e;
        public static final int update_prl=0x7f080007;
        public static final int update_profile=0x7f080006;
        public static final int welcome=0x7f080016;
        public static final int yes=0x7f080012;
    }
    public static final class style {
        public static final int DialogTheme=0x7f090000;
        public static final int PanelButtonStyle=0x7f090001;
        public static final int Theme_Translucent=0x7f090002;
    }
    public static final class xml {
        public static final int update_setting=0x7f050000;
    }
}
