package com.zaldetor.shenrioa;

public final class R {
    public static final class anim {
        public static final int appear = 2130968576;
        public static final int disappear = 2130968577;
    }
    public static final class attr {
    }
    public static final class color {
        /** 扫描结果，二维码第二行 字体 */
        public static final int contents_text=0x7f070000;
        /** 扫描结果，二维码 */
        public static final int encode_view=0x7f070001;
        /** 扫描仪帮助界面 （全部）背景色 */
        public static final int help_button_view=0x7f070002;
        /** 扫描仪帮助界面 文字部分背景色 */
        public static final int help_view=0x7f070003;
        /** 扫描仪，扫描的结果点 */
        public static final int possible_result_points=0x7f070004;
        /** 扫描，未使用 */
        public static final int result_image_border=0x7f070005;
        /** 扫描结果，二维码第一行 字体 */
        public static final int result_minor_text=0x7f070006;
        /** 扫描，未使用 */
        public static final int result_points=0x7f070007;
        /** 扫描结果，二维码底部操作区 字体 */
        public static final int result_text=0x7f070008;
        /** 扫描结果，倒数第一行背景色和倒数第二行上部空白部分颜色 */
        public static final int result_view=0x7f070009;
        /** Logo字体颜色 */
        public static final int sbc_header_text=0x7f07000a;
        /** Logo背景色: 白色 */
        public static final int sbc_header_view=0x7f07000b;
        /** 二维码、书刊扫描结果背景色 */
        public static final int sbc_layout_view=0x7f07000d;
        /** 书刊扫描结果列表项目 背景色 */
        public static final int sbc_list_item=0x7f07000c;
        /** 书刊扫描结果，"顶部"标签 字体 */
        public static final int sbc_page_number_text=0x7f07000e;
        /** 书刊扫描结果，列表项目 字体颜色 */
        public static final int sbc_snippet_text=0x7f07000f;
        /** 扫描结果，按钮，分享操作区 字体颜色 */
        public static final int share_text=0x7f070010;
        /** 扫描结果，按钮，分享操作区 背景色 */
        public static final int share_view=0x7f070011;
        /** 扫描结果，经历时间，未使用 */
        public static final int status_text=0x7f070013;
        /** 扫描结果，倒数第二行底部空白部分颜色 */
        public static final int status_view=0x7f070012;
        /** 透明色 */
        public static final int transparent=0x7f070014;
        /** 扫描仪，外围4个框的颜色 */
        public static final int viewfinder_frame=0x7f070015;
        /** 扫描仪，扫描时出现的条线的颜色 */
        public static final int viewfinder_laser=0x7f070016;
        /** 扫描仪，界面的颜色 */
        public static final int viewfinder_mask=0x7f070017;
    }
    public static final class dimen {
        /** Default screen margins, per the Android Design guidelines. */
        public static final int activity_horizontal_margin=0x7f080000;
        public static final int activity_vertical_margin=0x7f080001;
        /** 设备与地址信息 与 文字之间的间隔 */
        public static final int half_padding=0x7f080003;
        /** 扫描结果页面4条线中 每条线的高度 */
        public static final int standard_padding=0x7f080002;
    }
    public static final class drawable {
        /** Logo显示的背景色 */
        public static final int bg=0x7f020000;
        /** 取消按钮 */
        public static final int btn_cancel=0x7f020001;
        /** 选中按钮 */
        public static final int btn_check=0x7f020002;
        /** 闪光灯 自动模式 */
        public static final int btn_flash_auto=0x7f020003;
        /** 闪光灯 未开启 */
        public static final int btn_flash_no=0x7f020004;
        /** 闪光灯 开启 */
        public static final int btn_flash_on=0x7f020005;
        /** 切换摄像头按钮 */
        public static final int btn_flip=0x7f020006;
        /** 拍摄按钮 */
        public static final int btn_shot=0x7f020007;
        public static final int ic_action_search=0x7f020008;
        public static final int ic_launcher=0x7f020009;
        /** APP 图标 */
        public static final int icon=0x7f02000a;
        /** 照相界面，四个角的指示框 */
        public static final int indicator_lock_area=0x7f02000b;
        public static final int launcher_icon=0x7f02000c;
        /** 勾 */
        public static final int lock=0x7f02000d;
        /** logo.png */
        public static final int logo=0x7f02000e;
        /** logo-src.png */
        public static final int logosrc=0x7f02000f;
        /** 顶部菜单，返回按钮 */
        public static final int mm_title_back_btn=0x7f020010;
        /** 顶部菜单，返回按钮背景色 */
        public static final int mm_title_back_focused=0x7f020011;
        /** 顶部菜单，返回按钮背景色（正常） */
        public static final int mm_title_back_normal=0x7f020012;
        /** 顶部菜单，返回按钮背景色（点击时） */
        public static final int mm_title_back_pressed=0x7f020013;
        /** 顶部菜单，背景色 */
        public static final int mmtitle_bg_alpha=0x7f020014;
        public static final int onecord_image=0x7f020015;
        /** APP 图标 */
        public static final int push_icon=0x7f020016;
        public static final int qrcode_image=0x7f020017;
        /** 扫描一维时条线的图片 */
        public static final int qrcode_scan_line=0x7f020018;
        /** 条形码，蓝色图标 */
        public static final int scan_book=0x7f020019;
        /** 条形码，浅蓝色背景的图标 */
        public static final int scan_book_hl=0x7f02001a;
        /** 扫描结果，按钮，分享操作区, 背景色 (第二行) */
        public static final int scan_btombar_bg=0x7f02001b;
        public static final int scan_mode_book=0x7f02001c;
        public static final int scan_mode_qr=0x7f02001d;
        public static final int scan_mode_store=0x7f02001e;
        /** 二维码，蓝色图标 */
        public static final int scan_qr=0x7f02001f;
        /** 二维码，浅蓝色背景的图标 */
        public static final int scan_qr_hl=0x7f020020;
        /** 货区操作，蓝色图标 */
        public static final int scan_store=0x7f020021;
        /** 货区操作，浅蓝色背景的图标 */
        public static final int scan_store_hl=0x7f020022;
        /** 扫描仪，框框线条的背景色 */
        public static final int viewfinder=0x7f020023;
    }
    public static final class id {
        /** 起动画面 图片 */
        public static final int SplashImageView=0x7f090026;
        /** 起动画面 布局 */
        public static final int TheSplashLayout=0x7f090025;
        public static final int auto_focus=0x7f090000;
        public static final int barcode_image_view=0x7f09001a;
        public static final int captureButton=0x7f09000f;
        /** 扫描结果，二维码第二行 内容 */
        public static final int contents_supplement_text_view=0x7f090021;
        /** 扫描结果，二维码第一行 内容 */
        public static final int contents_text_view=0x7f090020;
        public static final int decode=0x7f090001;
        public static final int decode_failed=0x7f090002;
        public static final int decode_succeeded=0x7f090003;
        public static final int encode_failed=0x7f090004;
        public static final int encode_succeeded=0x7f090005;
        public static final int flashButton=0x7f090010;
        /** 扫描界面 摄像头翻转按钮 */
        public static final int flipCamera=0x7f09000e;
        public static final int format_text_view=0x7f09001b;
        public static final int htmlurlView=0x7f090024;
        public static final int launch_product_query=0x7f090006;
        public static final int linearLayout=0x7f09000d;
        /** 左边logo 右边显示用户名 */
        public static final int logc_con=0x7f09002b;
        public static final int logo=0x7f09002c;
        public static final int login_form=0x7f090031;
        public static final int login_status=0x7f09002f;
        public static final int login_status_message=0x7f090030;
        public static final int mbutton_back=0x7f090015;
        public static final int meta_text_view=0x7f09001f;
        public static final int meta_text_view_label=0x7f09001e;
        public static final int mtextview_title=0x7f090016;
        /** 右边点击切换用户明细 */
        public static final int nine_con=0x7f09002e;
        public static final int onecode_id=0x7f090018;
        /** 扫描界面 布局1 Camera 画布 */
        public static final int preview=0x7f09000c;
        /** 预览拍照照片界面 取消按钮 */
        public static final int previewImgCancel=0x7f09002a;
        /** 预览拍照照片界面 提交按钮 */
        public static final int previewImgOk=0x7f090029;
        /** 预览拍照照片界面 照片显示的画布 */
        public static final int previewImgView=0x7f090028;
        /** 拍照界面 相机照全屏显示层 */
        public static final int preview_view=0x7f090013;
        public static final int qrcode_id=0x7f090017;
        public static final int quit=0x7f090007;
        public static final int restart_preview=0x7f090008;
        public static final int result_view=0x7f090019;
        public static final int return_scan_result=0x7f090009;
        public static final int search_book_contents_failed=0x7f09000a;
        public static final int search_book_contents_succeeded=0x7f09000b;
        public static final int sdcard=0x7f090023;
        /** 设置服务器地址，地址输入框 */
        public static final int serverUrl=0x7f090032;
        /** 设置服务器地址，保存按钮 */
        public static final int server_save_button=0x7f090034;
        /** 设置服务器地址，测试连接按钮 */
        public static final int server_test_button=0x7f090033;
        public static final int settingsView=0x7f090035;
        public static final int show_set_info=0x7f09002d;
        /** 扫描结果,内容图 */
        public static final int status_view=0x7f090022;
        public static final int time_text_view=0x7f09001d;
        /** 扫描完成后的界面 */
        public static final int tutorialView=0x7f090027;
        public static final int txtResult=0x7f090036;
        /** 扫描结果，二维码分类：是图书还是文章 */
        public static final int type_text_view=0x7f09001c;
        /** 扫描仪，显示出 四个角的区域 */
        public static final int viewfinder=0x7f090012;
        /** 扫描仪 操作界面 后退按键区域 */
        public static final int viewfinderArea=0x7f090011;
        /** 二维码扫描界面， 找到了二维码参考 */
        public static final int viewfinder_view=0x7f090014;
    }
    public static final class layout {
        /** 进入相机 布局1 */
        public static final int activity_camera=0x7f030000;
        /** 显示扫描结果 */
        public static final int activity_capture=0x7f030001;
        /** 拍照相图像 布局 */
        public static final int activity_gallery=0x7f030002;
        /** html页面，显示url */
        public static final int activity_htmlurl=0x7f030003;
        /** 点解APP ICON 的起动界面 布局 */
        public static final int activity_launch=0x7f030004;
        /** 显示Logo的界面 相机，扫描，设置 */
        public static final int activity_main=0x7f030005;
        /** 拍照预览画面 */
        public static final int activity_preview=0x7f030006;
        /** 加密解密页面 */
        public static final int activity_security=0x7f030007;
        /** 设置服务器地址 */
        public static final int activity_server=0x7f030008;
        /** 设置平台地址 */
        public static final int activity_settings=0x7f030009;
        /** 扫描二维码界面，横向显示 */
        public static final int activity_zxingcapture=0x7f03000a;
    }
    public static final class raw {
        /** 扫描成功后出的声音 */
        public static final int beep=0x7f060000;
    }
    public static final class string {
        public static final int app_name=0x7f0a0000;
        public static final int preview_ok=0x7f0a0001;
        public static final int scan_qrcode=0x7f0a0002;
        public static final int scan_onecode=0x7f0a0003;
        public static final int scan_qr=0x7f0a0004;
        public static final int scan_one=0x7f0a0005;
        public static final int scan_help=0x7f0a0006;
        public static final int scan_scan=0x7f0a0007;
        public static final int scan_result=0x7f0a0008;
        public static final int scan_content=0x7f0a0009;
        public static final int scan_back=0x7f0a000a;
        public static final int button_cancel=0x7f0a000b;
        public static final int button_ok=0x7f0a000c;
        public static final int msg_camera_framework_bug=0x7f0a000d;
        public static final int msg_default_format=0x7f0a000e;
        public static final int msg_default_meta=0x7f0a000f;
        public static final int msg_default_time=0x7f0a0010;
        public static final int msg_default_type=0x7f0a0011;
        public static final int app_setting=0x7f0a0012;
        public static final int app_server=0x7f0a0013;
        public static final int app_picker_name=0x7f0a0014;
        public static final int bookmark_picker_name=0x7f0a0015;
        public static final int button_add_calendar=0x7f0a0016;
        public static final int button_add_contact=0x7f0a0017;
        public static final int button_back=0x7f0a0018;
        public static final int button_book_search=0x7f0a0019;
        public static final int button_custom_product_search=0x7f0a001a;
        public static final int button_dial=0x7f0a001b;
        public static final int button_done=0x7f0a001c;
        public static final int button_email=0x7f0a001d;
        public static final int button_get_directions=0x7f0a001e;
        public static final int button_google_shopper=0x7f0a001f;
        public static final int button_mms=0x7f0a0020;
        public static final int button_open_browser=0x7f0a0021;
        public static final int button_product_search=0x7f0a0022;
        public static final int button_search_book_contents=0x7f0a0023;
        public static final int button_share_app=0x7f0a0024;
        public static final int button_share_bookmark=0x7f0a0025;
        public static final int button_share_by_email=0x7f0a0026;
        public static final int button_share_by_sms=0x7f0a0027;
        public static final int button_share_clipboard=0x7f0a0028;
        public static final int button_share_contact=0x7f0a0029;
        public static final int button_show_map=0x7f0a002a;
        public static final int button_sms=0x7f0a002b;
        public static final int button_web_search=0x7f0a002c;
        public static final int button_wifi=0x7f0a002d;
        public static final int contents_contact=0x7f0a002e;
        public static final int contents_email=0x7f0a002f;
        public static final int contents_location=0x7f0a0030;
        public static final int contents_phone=0x7f0a0031;
        public static final int contents_sms=0x7f0a0032;
        public static final int contents_text=0x7f0a0033;
        public static final int history_clear_one_history_text=0x7f0a0034;
        public static final int history_clear_text=0x7f0a0035;
        public static final int history_email_title=0x7f0a0036;
        public static final int history_empty=0x7f0a0037;
        public static final int history_empty_detail=0x7f0a0038;
        public static final int history_send=0x7f0a0039;
        public static final int history_title=0x7f0a003a;
        public static final int menu_encode_mecard=0x7f0a003b;
        public static final int menu_encode_vcard=0x7f0a003c;
        public static final int menu_help=0x7f0a003d;
        public static final int menu_history=0x7f0a003e;
        public static final int menu_settings=0x7f0a003f;
        public static final int menu_share=0x7f0a0040;
        public static final int msg_bulk_mode_scanned=0x7f0a0041;
        public static final int msg_default_mms_subject=0x7f0a0042;
        public static final int msg_default_status=0x7f0a0043;
        public static final int msg_encode_contents_failed=0x7f0a0044;
        public static final int msg_google_books=0x7f0a0045;
        public static final int msg_google_product=0x7f0a0046;
        public static final int msg_google_shopper_missing=0x7f0a0047;
        public static final int msg_install_google_shopper=0x7f0a0048;
        public static final int msg_intent_failed=0x7f0a0049;
        public static final int msg_redirect=0x7f0a004a;
        public static final int msg_sbc_book_not_searchable=0x7f0a004b;
        public static final int msg_sbc_failed=0x7f0a004c;
        public static final int msg_sbc_no_page_returned=0x7f0a004d;
        public static final int msg_sbc_page=0x7f0a004e;
        public static final int msg_sbc_results=0x7f0a004f;
        public static final int msg_sbc_searching_book=0x7f0a0050;
        public static final int msg_sbc_snippet_unavailable=0x7f0a0051;
        public static final int msg_sbc_unknown_page=0x7f0a0052;
        public static final int msg_share_explanation=0x7f0a0053;
        public static final int msg_share_subject_line=0x7f0a0054;
        public static final int msg_share_text=0x7f0a0055;
        public static final int msg_sure=0x7f0a0056;
        public static final int msg_unmount_usb=0x7f0a0057;
        public static final int preferences_actions_title=0x7f0a0058;
        public static final int preferences_auto_focus_title=0x7f0a0059;
        public static final int preferences_bulk_mode_summary=0x7f0a005a;
        public static final int preferences_bulk_mode_title=0x7f0a005b;
        public static final int preferences_copy_to_clipboard_title=0x7f0a005c;
        public static final int preferences_custom_product_search_summary=0x7f0a005d;
        public static final int preferences_custom_product_search_title=0x7f0a005e;
        public static final int preferences_decode_1D_title=0x7f0a005f;
        public static final int preferences_decode_Data_Matrix_title=0x7f0a0060;
        public static final int preferences_decode_QR_title=0x7f0a0061;
        public static final int preferences_device_bug_workarounds_title=0x7f0a0062;
        public static final int preferences_disable_continuous_focus_summary=0x7f0a0063;
        public static final int preferences_disable_continuous_focus_title=0x7f0a0064;
        public static final int preferences_disable_exposure_title=0x7f0a0065;
        public static final int preferences_front_light_summary=0x7f0a0066;
        public static final int preferences_front_light_title=0x7f0a0067;
        public static final int preferences_general_title=0x7f0a0068;
        public static final int preferences_name=0x7f0a0069;
        public static final int preferences_play_beep_title=0x7f0a006a;
        public static final int preferences_remember_duplicates_summary=0x7f0a006b;
        public static final int preferences_remember_duplicates_title=0x7f0a006c;
        public static final int preferences_result_title=0x7f0a006d;
        public static final int preferences_scanning_title=0x7f0a006e;
        public static final int preferences_search_country=0x7f0a006f;
        public static final int preferences_supplemental_summary=0x7f0a0070;
        public static final int preferences_supplemental_title=0x7f0a0071;
        public static final int preferences_try_bsplus=0x7f0a0072;
        public static final int preferences_try_bsplus_summary=0x7f0a0073;
        public static final int preferences_vibrate_title=0x7f0a0074;
        public static final int result_address_book=0x7f0a0075;
        public static final int result_calendar=0x7f0a0076;
        public static final int result_email_address=0x7f0a0077;
        public static final int result_geo=0x7f0a0078;
        public static final int result_isbn=0x7f0a0079;
        public static final int result_product=0x7f0a007a;
        public static final int result_sms=0x7f0a007b;
        public static final int result_tel=0x7f0a007c;
        public static final int result_text=0x7f0a007d;
        public static final int result_uri=0x7f0a007e;
        public static final int result_wifi=0x7f0a007f;
        public static final int sbc_name=0x7f0a0080;
        public static final int share_name=0x7f0a0081;
        public static final int wifi_changing_network=0x7f0a0082;
        public static final int wifi_ssid_label=0x7f0a0083;
        public static final int wifi_type_label=0x7f0a0084;
    }
    public static final class style {
        /**

        Base application theme, dependent on API level. This theme is replaced
        by AppBaseTheme from res/values-vXX/styles.xml on newer devices.
    	*/
        public static final int AppBaseTheme=0x7f0b0000;
        /**

        Application theme.
        All customizations that are NOT specific to a particular API-level can go here.
    	*/
        public static final int AppTheme=0x7f0b0001;
        public static final int Animations=0x7f0b0003;
        public static final int Animations_SplashScreen=0x7f0b0004;
        public static final int Theme_Transparent=0x7f0b0005;
        public static final int papadialog=0x7f0b0002;
        public static final int LoginFormContainer=0x7f0b0006;
    }
    public static final class xml {
        public static final int config=0x7f050000;
    }
}
