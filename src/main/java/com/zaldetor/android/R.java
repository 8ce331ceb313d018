package com.zaldetor.android;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class color {
        public static final int contents_text=0x7f070000;
        public static final int encode_view=0x7f070001;
        public static final int help_button_view=0x7f070002;
        public static final int help_view=0x7f070003;
        public static final int possible_result_points=0x7f070004;
        public static final int result_image_border=0x7f070005;
        public static final int result_minor_text=0x7f070006;
        public static final int result_points=0x7f070007;
        public static final int result_text=0x7f070008;
        public static final int result_view=0x7f070009;
        public static final int sbc_header_text=0x7f07000a;
        public static final int sbc_header_view=0x7f07000b;
        public static final int sbc_layout_view=0x7f07000d;
        public static final int sbc_list_item=0x7f07000c;
        public static final int sbc_page_number_text=0x7f07000e;
        public static final int sbc_snippet_text=0x7f07000f;
        public static final int share_text=0x7f070010;
        public static final int share_view=0x7f070011;
        public static final int status_text=0x7f070013;
        public static final int status_view=0x7f070012;
        public static final int transparent=0x7f070014;
        public static final int viewfinder_frame=0x7f070015;
        public static final int viewfinder_laser=0x7f070016;
        public static final int viewfinder_mask=0x7f070017;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f080000;
        public static final int activity_vertical_margin=0x7f080001;
        public static final int half_padding=0x7f080003;
        public static final int standard_padding=0x7f080002;
    }
    public static final class drawable {
        public static final int btn_cancel=0x7f020001;
        public static final int btn_check=0x7f020002;
        public static final int btn_flash_auto=0x7f020003;
        public static final int btn_flash_no=0x7f020004;
        public static final int btn_flash_on=0x7f020005;
        public static final int btn_flip=0x7f020006;
        public static final int btn_shot=0x7f020007;
        public static final int ic_launcher=0x7f020009;
        public static final int launcher_icon=0x7f02000c;
        public static final int mm_title_back_btn=0x7f020010;
        public static final int mm_title_back_focused=0x7f020011;
        public static final int mm_title_back_normal=0x7f020012;
        public static final int mm_title_back_pressed=0x7f020013;
        public static final int mmtitle_bg_alpha=0x7f020014;
        public static final int onecord_image=0x7f020015;
        public static final int push_icon=0x7f020016;
        public static final int qrcode_image=0x7f020017;
        public static final int qrcode_scan_line=0x7f020018;
        public static final int scan_book=0x7f020019;
        public static final int scan_book_hl=0x7f02001a;
        public static final int scan_btombar_bg=0x7f02001b;
        public static final int scan_mode_book=0x7f02001c;
        public static final int scan_mode_qr=0x7f02001d;
        public static final int scan_mode_store=0x7f02001e;
        public static final int scan_qr=0x7f02001f;
        public static final int scan_qr_hl=0x7f020020;
        public static final int scan_store=0x7f020021;
        public static final int scan_store_hl=0x7f020022;
        public static final int viewfinder=0x7f020023;
    }
    public static final class id {
        public static final int auto_focus=0x7f090000;
        public static final int barcode_image_view=0x7f09001a;
        public static final int captureButton=0x7f09000f;
        public static final int contents_supplement_text_view=0x7f090021;
        public static final int contents_text_view=0x7f090020;
        public static final int decode=0x7f090001;
        public static final int decode_failed=0x7f090002;
        public static final int decode_succeeded=0x7f090003;
        public static final int encode_failed=0x7f090004;
        public static final int encode_succeeded=0x7f090005;
        public static final int flashButton=0x7f090010;
        public static final int flipCamera=0x7f09000e;
        public static final int format_text_view=0x7f09001b;
        public static final int launch_product_query=0x7f090006;
        public static final int linearLayout=0x7f09000d;
        public static final int mbutton_back=0x7f090015;
        public static final int meta_text_view=0x7f09001f;
        public static final int meta_text_view_label=0x7f09001e;
        public static final int mtextview_title=0x7f090016;
        public static final int onecode_id=0x7f090018;
        public static final int preview=0x7f09000c;
        public static final int previewImgCancel=0x7f09002a;
        public static final int previewImgOk=0x7f090029;
        public static final int previewImgView=0x7f090028;
        public static final int preview_view=0x7f090013;
        public static final int qrcode_id=0x7f090017;
        public static final int quit=0x7f090007;
        public static final int restart_preview=0x7f090008;
        public static final int result_view=0x7f090019;
        public static final int return_scan_result=0x7f090009;
        public static final int sdcard=0x7f090023;
        public static final int search_book_contents_failed=0x7f09000a;
        public static final int search_book_contents_succeeded=0x7f09000b;
        public static final int status_view=0x7f090022;
        public static final int time_text_view=0x7f09001d;
        public static final int txtResult=0x7f090036;
        public static final int type_text_view=0x7f09001c;
        public static final int viewfinder=0x7f090012;
        public static final int viewfinderArea=0x7f090011;
        public static final int viewfinder_view=0x7f090014;
    }
    public static final class layout {
        public static final int activity_camera=0x7f030000;
        public static final int activity_capture=0x7f030001;
        public static final int activity_gallery=0x7f030002;
        public static final int activity_preview=0x7f030006;
        public static final int activity_zxingcapture=0x7f03000a;
    }
    public static final class raw {
        public static final int beep=0x7f060000;
    }
    public static final class string {
        public static final int app_name=0x7f0a0000;
        public static final int button_cancel=0x7f0a000b;
        public static final int button_ok=0x7f0a000c;
        public static final int msg_camera_framework_bug=0x7f0a000d;
        public static final int msg_default_format=0x7f0a000e;
        public static final int msg_default_meta=0x7f0a000f;
        public static final int msg_default_time=0x7f0a0010;
        public static final int msg_default_type=0x7f0a0011;
        public static final int preview_ok=0x7f0a0001;
        public static final int scan_back=0x7f0a000a;
        public static final int scan_content=0x7f0a0009;
        public static final int scan_help=0x7f0a0006;
        public static final int scan_one=0x7f0a0005;
        public static final int scan_onecode=0x7f0a0003;
        public static final int scan_qr=0x7f0a0004;
        public static final int scan_qrcode=0x7f0a0002;
        public static final int scan_result=0x7f0a0008;
        public static final int scan_scan=0x7f0a0007;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f0b0000;
        public static final int AppTheme=0x7f0b0001;
        public static final int papadialog=0x7f0b0002;
    }
}
