package com.valdafen.tm.cpe;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class anim {
        public static final int enteralpha=0x7f040000;
    }
    public static final class attr {
    }
    public static final class color {
        public static final int bright_foreground_dark=0x7f060002;
        public static final int mid_blue=0x7f060003;
        public static final int translucent_dark=0x7f060000;
        public static final int translucenter_dark=0x7f060001;
        public static final int transparent=0x7f060004;
        public static final int white=0x7f060005;
    }
    public static final class dimen {
        public static final int padding_large=0x7f070002;
        public static final int padding_medium=0x7f070001;
        public static final int padding_pass=0x7f070003;
        public static final int padding_small=0x7f070000;
    }
    public static final class drawable {
        public static final int autho_selector=0x7f020000;
        public static final int bg=0x7f020001;
        public static final int btn_n=0x7f020002;
        public static final int btn_s=0x7f020003;
        public static final int dialog_bg=0x7f020004;
        public static final int dialog_bg_focus=0x7f020005;
        public static final int dialog_selector=0x7f020006;
        public static final int doctor=0x7f020007;
        public static final int ic_action_search=0x7f020008;
        public static final int ic_launcher=0x7f020009;
        public static final int icon=0x7f02000a;
        public static final int ijetty_logo=0x7f02000b;
        public static final int ijetty_stat=0x7f02000c;
        public static final int input_1=0x7f02000d;
        public static final int input_1_focus=0x7f02000e;
        public static final int lock=0x7f02000f;
        public static final int microsd_warn=0x7f020010;
        public static final int text_color_selector=0x7f020011;
    }
    public static final class id {
        public static final int bottem_text=0x7f0b002c;
        public static final int business_cancle_button=0x7f0b0004;
        public static final int business_number=0x7f0b0001;
        public static final int business_password=0x7f0b0002;
        public static final int business_sure_button=0x7f0b0003;
        public static final int cable_status=0x7f0b001a;
        public static final int cable_status_progressBar=0x7f0b001b;
        public static final int config=0x7f0b000c;
        public static final int console=0x7f0b0010;
        public static final int consoleScroller=0x7f0b000f;
        public static final int console_heading=0x7f0b000e;
        public static final int context_path=0x7f0b0012;
        public static final int cpu_status=0x7f0b0024;
        public static final int cpu_status_progressBar=0x7f0b0025;
        public static final int detailLinearLayout=0x7f0b0000;
        public static final int dns_status=0x7f0b0022;
        public static final int dns_status_progressBar=0x7f0b0023;
        public static final int download=0x7f0b000d;
        public static final int download_url=0x7f0b0011;
        public static final int execute_now_button=0x7f0b0007;
        public static final int factoryreset_message_title=0x7f0b0006;
        public static final int footer=0x7f0b0009;
        public static final int gateway_progressBar=0x7f0b001f;
        public static final int gateway_reachable=0x7f0b001e;
        public static final int image_sure_button=0x7f0b0033;
        public static final int image_title=0x7f0b002e;
        public static final int info=0x7f0b0008;
        public static final int ip_address=0x7f0b001c;
        public static final int ip_address_progressBar=0x7f0b001d;
        public static final int load_fail=0x7f0b0032;
        public static final int loading=0x7f0b0015;
        public static final int lock_screen_image=0x7f0b0016;
        public static final int lock_screen_textview=0x7f0b0017;
        public static final int lock_setting_start=0x7f0b0018;
        public static final int logo=0x7f0b003a;
        public static final int memery_status=0x7f0b0026;
        public static final int memery_status_progressBar=0x7f0b0027;
        public static final int menu_settings=0x7f0b003f;
        public static final int message=0x7f0b0038;
        public static final int messageId=0x7f0b002a;
        public static final int message_sure_button=0x7f0b002b;
        public static final int message_title=0x7f0b0029;
        public static final int message_url=0x7f0b0035;
        public static final int nio=0x7f0b003c;
        public static final int no_button_layout=0x7f0b0005;
        public static final int notify_message=0x7f0b0028;
        public static final int notify_message_image=0x7f0b002d;
        public static final int notify_message_with_url=0x7f0b0034;
        public static final int notyfy_image=0x7f0b0031;
        public static final int notyfy_image_layout=0x7f0b0030;
        public static final int notyfy_progressBar=0x7f0b002f;
        public static final int out_net_reachable=0x7f0b0020;
        public static final int out_net_reachable_progressBar=0x7f0b0021;
        public static final int progress=0x7f0b0014;
        public static final int retry=0x7f0b0039;
        public static final int rom_cancel_button=0x7f0b0037;
        public static final int rom_sure_button=0x7f0b0036;
        public static final int ssl=0x7f0b003d;
        public static final int ssl_nio=0x7f0b003e;
        public static final int start=0x7f0b000a;
        public static final int start_button=0x7f0b0019;
        public static final int start_download=0x7f0b0013;
        public static final int stop=0x7f0b000b;
        public static final int webview=0x7f0b003b;
    }
    public static final class layout {
        public static final int business_message=0x7f030000;
        public static final int factoryreset_notify_message=0x7f030001;
        public static final int jetty_controller=0x7f030002;
        public static final int jetty_downloader=0x7f030003;
        public static final int lock_screen=0x7f030004;
        public static final int native_diagnostics=0x7f030005;
        public static final int notify_message=0x7f030006;
        public static final int notify_message_bottom=0x7f030007;
        public static final int notify_message_image=0x7f030008;
        public static final int notify_message_with_url=0x7f030009;
        public static final int notify_message_without_button=0x7f03000a;
        public static final int rom_notify_message=0x7f03000b;
        public static final int screen_sd_unavailable=0x7f03000c;
        public static final int service_toast=0x7f03000d;
        public static final int webview_load=0x7f03000e;
    }
    public static final class menu {
        public static final int activity_main=0x7f0a0000;
    }
    public static final class string {
        public static final int app_name=0x7f080000;
        public static final int autho_failed=0x7f080063;
        public static final int business_cancel_button=0x7f080062;
        public static final int business_number=0x7f08005f;
        public static final int business_password=0x7f080060;
        public static final int business_sure_button=0x7f080061;
        public static final int cable_status=0x7f08006d;
        public static final int cancel=0x7f080069;
        public static final int communicate_http_port_error=0x7f080003;
        public static final int communicate_http_read_error=0x7f080004;
        public static final int communicate_http_request_error=0x7f080005;
        public static final int config_data_model=0x7f080001;
        public static final int config_jetty=0x7f080013;
        public static final int connector_settings=0x7f080046;
        public static final int console=0x7f080018;
        public static final int console_category=0x7f08001c;
        public static final int context_path=0x7f080050;
        public static final int cpu_status=0x7f080072;
        public static final int dns_status=0x7f080071;
        public static final int download_fail=0x7f080048;
        public static final int download_success=0x7f080049;
        public static final int download_webapp=0x7f080015;
        public static final int edit_preferences=0x7f080045;
        public static final int execute=0x7f08006a;
        public static final int failure=0x7f08004b;
        public static final int gateway_reachable=0x7f08006f;
        public static final int header_sd_media=0x7f080051;
        public static final int hello=0x7f08006b;
        public static final int i_jetty_information=0x7f080019;
        public static final int ip_address=0x7f08006e;
        public static final int jetty_already_started=0x7f08000a;
        public static final int jetty_controller=0x7f08000f;
        public static final int jetty_downloader=0x7f080010;
        public static final int jetty_not_running=0x7f08000d;
        public static final int jetty_not_started=0x7f080009;
        public static final int jetty_not_stopped=0x7f08000c;
        public static final int jetty_started=0x7f080006;
        public static final int jetty_starting=0x7f080007;
        public static final int jetty_stopped=0x7f08000b;
        public static final int jetty_stopping=0x7f080008;
        public static final int load_faild=0x7f080066;
        public static final int loading=0x7f08004f;
        public static final int manage_jetty=0x7f08000e;
        public static final int memery_status=0x7f080073;
        public static final int menu_settings=0x7f08005e;
        public static final int message_cancle_button=0x7f080065;
        public static final int message_sure_button=0x7f080064;
        public static final int network_alert=0x7f080074;
        public static final int no=0x7f08004d;
        public static final int no_ch=0x7f080076;
        public static final int non_ssl_category=0x7f08001a;
        public static final int notify_title=0x7f080067;
        public static final int out_net_reachable=0x7f080070;
        public static final int overwrite=0x7f08004e;
        public static final int port=0x7f080002;
        public static final int pref_console_pwd=0x7f080042;
        public static final int pref_console_pwd_key=0x7f080044;
        public static final int pref_console_pwd_title=0x7f080043;
        public static final int pref_console_pwd_value=0x7f080041;
        public static final int pref_keymgr_pwd=0x7f080032;
        public static final int pref_keymgr_pwd_key=0x7f080031;
        public static final int pref_keymgr_pwd_title=0x7f080033;
        public static final int pref_keymgr_pwd_value=0x7f080034;
        public static final int pref_keystore_file=0x7f080036;
        public static final int pref_keystore_file_key=0x7f080035;
        public static final int pref_keystore_file_title=0x7f080037;
        public static final int pref_keystore_file_value=0x7f080038;
        public static final int pref_keystore_pwd=0x7f08002e;
        public static final int pref_keystore_pwd_key=0x7f08002d;
        public static final int pref_keystore_pwd_title=0x7f08002f;
        public static final int pref_keystore_pwd_value=0x7f080030;
        public static final int pref_nio_key=0x7f08001f;
        public static final int pref_nio_title=0x7f08001e;
        public static final int pref_nio_value=0x7f08001d;
        public static final int pref_port=0x7f08002a;
        public static final int pref_port_key=0x7f08002c;
        public static final int pref_port_title=0x7f08002b;
        public static final int pref_port_value=0x7f080029;
        public static final int pref_ssl_key=0x7f080024;
        public static final int pref_ssl_nio_key=0x7f080020;
        public static final int pref_ssl_nio_value=0x7f080021;
        public static final int pref_ssl_port=0x7f080028;
        public static final int pref_ssl_port_key=0x7f080027;
        public static final int pref_ssl_port_title=0x7f080025;
        public static final int pref_ssl_port_value=0x7f080026;
        public static final int pref_ssl_title=0x7f080023;
        public static final int pref_ssl_value=0x7f080022;
        public static final int pref_truststore_file=0x7f08003e;
        public static final int pref_truststore_file_key=0x7f08003d;
        public static final int pref_truststore_file_title=0x7f08003f;
        public static final int pref_truststore_file_value=0x7f080040;
        public static final int pref_truststore_pwd=0x7f08003a;
        public static final int pref_truststore_pwd_key=0x7f080039;
        public static final int pref_truststore_pwd_title=0x7f08003b;
        public static final int pref_truststore_pwd_value=0x7f08003c;
        public static final int retry=0x7f080016;
        public static final int screen_locking=0x7f08005d;
        public static final int screen_setting_start=0x7f08005c;
        public static final int sd_media_bad_removal=0x7f080058;
        public static final int sd_media_checking=0x7f080054;
        public static final int sd_media_mounted_read_only=0x7f080056;
        public static final int sd_media_nofs=0x7f080055;
        public static final int sd_media_removed=0x7f080052;
        public static final int sd_media_shared=0x7f080057;
        public static final int sd_media_unmountable=0x7f080059;
        public static final int sd_media_unmounted=0x7f080053;
        public static final int sd_not_available=0x7f08005b;
        public static final int sd_unknown=0x7f08005a;
        public static final int ssl_category=0x7f08001b;
        public static final int start_diagnostics=0x7f08006c;
        public static final int start_download=0x7f080014;
        public static final int start_jetty=0x7f080011;
        public static final int stop_jetty=0x7f080012;
        public static final int success=0x7f08004a;
        public static final int upgrad=0x7f080068;
        public static final int url=0x7f080017;
        public static final int webapp_exists=0x7f080047;
        public static final int yes=0x7f08004c;
        public static final int yes_ch=0x7f080075;
    }
    public static final class style {
        public static final int AppTheme=0x7f090000;
        public static final int DialogActivity=0x7f090001;
        public static final int H1=0x7f090002;
        public static final int small=0x7f090003;
        public static final int footer=0x7f090004;
    }
    public static final class xml {
        public static final int ijetty_preference=0x7f050000;
        public static final int ijetty_preference_froyo=0x7f050001;
    }
}
