package com.ralsadex.update;

public final class R {
    public static final class layout {
        public static final int activity_main=0x7f030001;
        public static final int dialog_alert_custom=0x7f030009;
        public static final int layout_loading=0x7f03000f;
        public static final int layout_newest=0x7f030010;
        public static final int toast=0x7f030025;
        public static final int upgrade_notification=0x7f030029;
    }
    public static final class string {
        public static final int action_settings=0x7f080002;
        public static final int app_name=0x7f080000;
        public static final int cancel=0x7f08000f;
        public static final int check_new=0x7f080008;
        public static final int confirm=0x7f080010;
        public static final int downloaded_finish=0x7f08000c;
        public static final int hello_world=0x7f080001;
        public static final int login_user_exist=0x7f080012;
        public static final int notification_downloading=0x7f08000d;
        public static final int status_code_error=0x7f080007;
        public static final int status_code_server_not_available=0x7f080006;
        public static final int tip_network_error=0x7f080005;
        public static final int tip_request_failed=0x7f080004;
        public static final int tip_waiting=0x7f080003;
        public static final int try_later=0x7f080015;
        public static final int update=0x7f080014;
        public static final int update_ask_tip=0x7f08000a;
        public static final int update_download_fail=0x7f080009;
        public static final int update_no_need=0x7f08000b;
        public static final int update_notification_tips=0x7f08000e;
        public static final int update_notification_title=0x7f080013;
        public static final int waring=0x7f080011;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f070000;
        public static final int activity_vertical_margin=0x7f070001;
    }
    public static final class style {
        public static final int loading_dialog=0x7f090000;
        public static final int AlertDialogTheme=0x7f090001;
    }
    public static final class id {
        public static final int dialog_bottom_panel=0x7f0b0041;
        public static final int dialog_button1=0x7f0b0046;
        public static final int dialog_button2=0x7f0b0047;
        public static final int dialog_button_panel=0x7f0b0045;
        public static final int dialog_content_message=0x7f0b0043;
        public static final int dialog_content_scroll_view=0x7f0b0042;
        public static final int dialog_custom_content=0x7f0b0044;
        public static final int dialog_parent_panel=0x7f0b003b;
        public static final int dialog_title_gap=0x7f0b003f;
        public static final int dialog_title_icon=0x7f0b003e;
        public static final int dialog_title_template=0x7f0b003d;
        public static final int dialog_title_text=0x7f0b0040;
        public static final int dialog_top_panel=0x7f0b003c;
        public static final int icon=0x7f0b009c;
        public static final int iv_toast=0x7f0b0091;
        public static final int pb_progressBar=0x7f0b004f;
        public static final int progress=0x7f0b009d;
        public static final int status_bar_latest_event_content=0x7f0b009b;
        public static final int text=0x7f0b009e;
        public static final int title=0x7f0b0026;
        public static final int tv_msg=0x7f0b0050;
        public static final int tv_toast_tip=0x7f0b0092;
    }
    public static final class drawable {
        public static final int bg_white_corner=0x7f020003;
        public static final int btn_bg_selector=0x7f020004;
        public static final int dlg_sel_pas_pressed=0x7f02003b;
        public static final int dlg_tv_sel_pressed=0x7f02003c;
        public static final int ic_icon=0x7f020046;
        public static final int ic_launcher=0x7f020048;
        public static final int input_box_normal=0x7f02004e;
    }
 
    public static final class color {
        public static final int action_bar_bg=0x7f060003;
        public static final int base_bg=0x7f060002;
        public static final int black=0x7f060005;
        public static final int blue_main=0x7f06000a;
        public static final int dark_highlight_text=0x7f06000c;
        public static final int dialog_bg=0x7f060006;
        public static final int dialog_title=0x7f060008;
        public static final int dialog_tv=0x7f060007;
        public static final int disable_spec_btn=0x7f06000b;
        public static final int gray_highlight_text=0x7f060009;
        public static final int grey_line=0x7f060001;
        public static final int transparent=0x7f060000;
        public static final int white=0x7f060004;
    }
}
