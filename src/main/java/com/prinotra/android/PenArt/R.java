package com.prinotra.android.PenArt;

public final class R {
    public static final class anim {
        public static final int push_in=0x7f040000;
        public static final int push_out=0x7f040001;
        public static final int push_right_in=0x7f040002;
        public static final int push_right_out=0x7f040003;
    }
    public static final class attr {
        public static final int adSize=0x7f010000;
        public static final int adSizes=0x7f010001;
        public static final int adUnitId=0x7f010002;
        public static final int auxiliary_view_position=0x7f010026;
        public static final int cameraBearing=0x7f010004;
        public static final int cameraTargetLat=0x7f010005;
        public static final int cameraTargetLng=0x7f010006;
        public static final int cameraTilt=0x7f010007;
        public static final int cameraZoom=0x7f010008;
        public static final int confirm_logout=0x7f01001d;
        public static final int done_button_background=0x7f010017;
        public static final int done_button_text=0x7f010015;
        public static final int extra_fields=0x7f010012;
        public static final int fetch_user_info=0x7f01001e;
        public static final int foreground_color=0x7f010023;
        public static final int horizontal_alignment=0x7f010027;
        public static final int is_cropped=0x7f010022;
        public static final int login_text=0x7f01001f;
        public static final int logout_text=0x7f010020;
        public static final int mapType=0x7f010003;
        public static final int multi_select=0x7f010018;
        public static final int object_id=0x7f010024;
        public static final int preset_size=0x7f010021;
        public static final int radius_in_meters=0x7f010019;
        public static final int results_limit=0x7f01001a;
        public static final int search_text=0x7f01001b;
        public static final int show_pictures=0x7f010011;
        public static final int show_search_box=0x7f01001c;
        public static final int show_title_bar=0x7f010013;
        public static final int style=0x7f010025;
        public static final int title_bar_background=0x7f010016;
        public static final int title_text=0x7f010014;
        public static final int uiCompass=0x7f010009;
        public static final int uiRotateGestures=0x7f01000a;
        public static final int uiScrollGestures=0x7f01000b;
        public static final int uiTiltGestures=0x7f01000c;
        public static final int uiZoomControls=0x7f01000d;
        public static final int uiZoomGestures=0x7f01000e;
        public static final int useViewLifecycle=0x7f01000f;
        public static final int zOrderOnTop=0x7f010010;
    }
    public static final class color {
        public static final int bg_light_blue=0x7f07000f;
        public static final int com_facebook_blue=0x7f070017;
        public static final int com_facebook_likeboxcountview_border_color=0x7f07001e;
        public static final int com_facebook_likeboxcountview_text_color=0x7f07001f;
        public static final int com_facebook_likebutton_text_color=0x7f07001d;
        public static final int com_facebook_likeview_text_color=0x7f07001c;
        public static final int com_facebook_loginview_text_color=0x7f07001b;
        public static final int com_facebook_picker_search_bar_background=0x7f070015;
        public static final int com_facebook_picker_search_bar_text=0x7f070016;
        public static final int com_facebook_usersettingsfragment_connected_shadow_color=0x7f070019;
        public static final int com_facebook_usersettingsfragment_connected_text_color=0x7f070018;
        public static final int com_facebook_usersettingsfragment_not_connected_text_color=0x7f07001a;
        public static final int common_action_bar_splitter=0x7f070009;
        public static final int common_signin_btn_dark_text_default=0x7f070000;
        public static final int common_signin_btn_dark_text_disabled=0x7f070002;
        public static final int common_signin_btn_dark_text_focused=0x7f070003;
        public static final int common_signin_btn_dark_text_pressed=0x7f070001;
        public static final int common_signin_btn_default_background=0x7f070008;
        public static final int common_signin_btn_light_text_default=0x7f070004;
        public static final int common_signin_btn_light_text_disabled=0x7f070006;
        public static final int common_signin_btn_light_text_focused=0x7f070007;
        public static final int common_signin_btn_light_text_pressed=0x7f070005;
        public static final int common_signin_btn_text_dark=0x7f070020;
        public static final int common_signin_btn_text_light=0x7f070021;
        public static final int dialog_bg=0x7f070014;
        public static final int gray=0x7f07000d;
        public static final int holo_blue_bright=0x7f07000a;
        public static final int light_black=0x7f070010;
        public static final int light_black_=0x7f070012;
        public static final int light_black_AA=0x7f070011;
        public static final int light_gray=0x7f07000c;
        public static final int light_white_=0x7f070013;
        public static final int menu_bg=0x7f07000b;
        public static final int tab_bg=0x7f07000e;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f0c0003;
        public static final int activity_vertical_margin=0x7f0c0004;
        public static final int com_facebook_likeboxcountview_border_radius=0x7f0c0019;
        public static final int com_facebook_likeboxcountview_border_width=0x7f0c001a;
        public static final int com_facebook_likeboxcountview_caret_height=0x7f0c0018;
        public static final int com_facebook_likeboxcountview_caret_width=0x7f0c0017;
        public static final int com_facebook_likeboxcountview_text_padding=0x7f0c001c;
        public static final int com_facebook_likeboxcountview_text_size=0x7f0c001b;
        public static final int com_facebook_likebutton_compound_drawable_padding=0x7f0c0015;
        public static final int com_facebook_likebutton_padding_bottom=0x7f0c0014;
        public static final int com_facebook_likebutton_padding_left=0x7f0c0011;
        public static final int com_facebook_likebutton_padding_right=0x7f0c0012;
        public static final int com_facebook_likebutton_padding_top=0x7f0c0013;
        public static final int com_facebook_likebutton_text_size=0x7f0c0016;
        public static final int com_facebook_likeview_edge_padding=0x7f0c000f;
        public static final int com_facebook_likeview_internal_padding=0x7f0c0010;
        public static final int com_facebook_likeview_text_size=0x7f0c000e;
        public static final int com_facebook_loginview_compound_drawable_padding=0x7f0c000c;
        public static final int com_facebook_loginview_padding_bottom=0x7f0c000b;
        public static final int com_facebook_loginview_padding_left=0x7f0c0008;
        public static final int com_facebook_loginview_padding_right=0x7f0c0009;
        public static final int com_facebook_loginview_padding_top=0x7f0c000a;
        public static final int com_facebook_loginview_text_size=0x7f0c000d;
        public static final int com_facebook_picker_divider_width=0x7f0c0005;
        public static final int com_facebook_picker_place_image_size=0x7f0c0000;
        public static final int com_facebook_profilepictureview_preset_size_large=0x7f0c001f;
        public static final int com_facebook_profilepictureview_preset_size_normal=0x7f0c001e;
        public static final int com_facebook_profilepictureview_preset_size_small=0x7f0c001d;
        public static final int com_facebook_tooltip_horizontal_padding=0x7f0c0020;
        public static final int com_facebook_usersettingsfragment_profile_picture_height=0x7f0c0007;
        public static final int com_facebook_usersettingsfragment_profile_picture_width=0x7f0c0006;
        public static final int photo_height=0x7f0c0002;
        public static final int photo_width=0x7f0c0001;
    }
    public static final class drawable {
        public static final int alert_dialog_icon=0x7f020000;
        public static final int app_android=0x7f020001;
        public static final int app_bg=0x7f020002;
        public static final int app_icon=0x7f020003;
        public static final int app_logo=0x7f020004;
        public static final int app_new=0x7f020005;
        public static final int bar_bg=0x7f020006;
        public static final int bar_pressed=0x7f020007;
        public static final int bottom_bg=0x7f020008;
        public static final int bottom_bg3=0x7f020009;
        public static final int box_border=0x7f02000a;
        public static final int btn_action=0x7f02000b;
        public static final int btn_action_state=0x7f02000c;
        public static final int btn_camera=0x7f02000d;
        public static final int btn_close=0x7f02000e;
        public static final int btn_close_pressed=0x7f02000f;
        public static final int btn_close_state=0x7f020010;
        public static final int btn_done=0x7f020011;
        public static final int btn_facebook=0x7f020012;
        public static final int btn_folder=0x7f020013;
        public static final int btn_gallery=0x7f020014;
        public static final int btn_gift=0x7f020015;
        public static final int btn_google=0x7f020016;
        public static final int btn_gplus=0x7f020017;
        public static final int btn_help=0x7f020018;
        public static final int btn_hlight=0x7f020019;
        public static final int btn_insta=0x7f02001a;
        public static final int btn_item_state=0x7f02001b;
        public static final int btn_left=0x7f02001c;
        public static final int btn_left_pressed=0x7f02001d;
        public static final int btn_left_state=0x7f02001e;
        public static final int btn_menu=0x7f02001f;
        public static final int btn_menu_pressed=0x7f020020;
        public static final int btn_menu_state=0x7f020021;
        public static final int btn_normal_state=0x7f020022;
        public static final int btn_pressed=0x7f020023;
        public static final int btn_right=0x7f020024;
        public static final int btn_right_pressed=0x7f020025;
        public static final int btn_right_state=0x7f020026;
        public static final int btn_select_state=0x7f020027;
        public static final int btn_sketch_state=0x7f020028;
        public static final int btn_undo=0x7f020029;
        public static final int checkbox_selected=0x7f02002a;
        public static final int checkbox_up=0x7f02002b;
        public static final int circle_mask=0x7f02002c;
        public static final int close=0x7f02002d;
        public static final int color_select=0x7f02002e;
        public static final int com_facebook_button_blue=0x7f02002f;
        public static final int com_facebook_button_blue_focused=0x7f020030;
        public static final int com_facebook_button_blue_normal=0x7f020031;
        public static final int com_facebook_button_blue_pressed=0x7f020032;
        public static final int com_facebook_button_check=0x7f020033;
        public static final int com_facebook_button_check_off=0x7f020034;
        public static final int com_facebook_button_check_on=0x7f020035;
        public static final int com_facebook_button_grey_focused=0x7f020036;
        public static final int com_facebook_button_grey_normal=0x7f020037;
        public static final int com_facebook_button_grey_pressed=0x7f020038;
        public static final int com_facebook_button_like=0x7f020039;
        public static final int com_facebook_button_like_background=0x7f02003a;
        public static final int com_facebook_button_like_background_selected=0x7f02003b;
        public static final int com_facebook_button_like_icon=0x7f02003c;
        public static final int com_facebook_button_like_icon_selected=0x7f02003d;
        public static final int com_facebook_button_like_pressed=0x7f02003e;
        public static final int com_facebook_button_like_selected=0x7f02003f;
        public static final int com_facebook_close=0x7f020040;
        public static final int com_facebook_inverse_icon=0x7f020041;
        public static final int com_facebook_list_divider=0x7f020042;
        public static final int com_facebook_list_section_header_background=0x7f020043;
        public static final int com_facebook_loginbutton_silver=0x7f020044;
        public static final int com_facebook_logo=0x7f020045;
        public static final int com_facebook_picker_default_separator_color=0x7f0200d9;
        public static final int com_facebook_picker_item_background=0x7f020046;
        public static final int com_facebook_picker_list_focused=0x7f020047;
        public static final int com_facebook_picker_list_longpressed=0x7f020048;
        public static final int com_facebook_picker_list_pressed=0x7f020049;
        public static final int com_facebook_picker_list_selector=0x7f02004a;
        public static final int com_facebook_picker_list_selector_background_transition=0x7f02004b;
        public static final int com_facebook_picker_list_selector_disabled=0x7f02004c;
        public static final int com_facebook_picker_magnifier=0x7f02004d;
        public static final int com_facebook_picker_top_button=0x7f02004e;
        public static final int com_facebook_place_default_icon=0x7f02004f;
        public static final int com_facebook_profile_default_icon=0x7f020050;
        public static final int com_facebook_profile_picture_blank_portrait=0x7f020051;
        public static final int com_facebook_profile_picture_blank_square=0x7f020052;
        public static final int com_facebook_tooltip_black_background=0x7f020053;
        public static final int com_facebook_tooltip_black_bottomnub=0x7f020054;
        public static final int com_facebook_tooltip_black_topnub=0x7f020055;
        public static final int com_facebook_tooltip_black_xout=0x7f020056;
        public static final int com_facebook_tooltip_blue_background=0x7f020057;
        public static final int com_facebook_tooltip_blue_bottomnub=0x7f020058;
        public static final int com_facebook_tooltip_blue_topnub=0x7f020059;
        public static final int com_facebook_tooltip_blue_xout=0x7f02005a;
        public static final int com_facebook_top_background=0x7f02005b;
        public static final int com_facebook_top_button=0x7f02005c;
        public static final int com_facebook_usersettingsfragment_background_gradient=0x7f02005d;
        public static final int common_signin_btn_icon_dark=0x7f02005e;
        public static final int common_signin_btn_icon_disabled_dark=0x7f02005f;
        public static final int common_signin_btn_icon_disabled_focus_dark=0x7f020060;
        public static final int common_signin_btn_icon_disabled_focus_light=0x7f020061;
        public static final int common_signin_btn_icon_disabled_light=0x7f020062;
        public static final int common_signin_btn_icon_focus_dark=0x7f020063;
        public static final int common_signin_btn_icon_focus_light=0x7f020064;
        public static final int common_signin_btn_icon_light=0x7f020065;
        public static final int common_signin_btn_icon_normal_dark=0x7f020066;
        public static final int common_signin_btn_icon_normal_light=0x7f020067;
        public static final int common_signin_btn_icon_pressed_dark=0x7f020068;
        public static final int common_signin_btn_icon_pressed_light=0x7f020069;
        public static final int common_signin_btn_text_dark=0x7f02006a;
        public static final int common_signin_btn_text_disabled_dark=0x7f02006b;
        public static final int common_signin_btn_text_disabled_focus_dark=0x7f02006c;
        public static final int common_signin_btn_text_disabled_focus_light=0x7f02006d;
        public static final int common_signin_btn_text_disabled_light=0x7f02006e;
        public static final int common_signin_btn_text_focus_dark=0x7f02006f;
        public static final int common_signin_btn_text_focus_light=0x7f020070;
        public static final int common_signin_btn_text_light=0x7f020071;
        public static final int common_signin_btn_text_normal_dark=0x7f020072;
        public static final int common_signin_btn_text_normal_light=0x7f020073;
        public static final int common_signin_btn_text_pressed_dark=0x7f020074;
        public static final int common_signin_btn_text_pressed_light=0x7f020075;
        public static final int container_border=0x7f020076;
        public static final int crop_height=0x7f020077;
        public static final int crop_width=0x7f020078;
        public static final int dialog_bar=0x7f020079;
        public static final int dialog_skin=0x7f02007a;
        public static final int dropshadow=0x7f02007b;
        public static final int fb_avatar=0x7f02007c;
        public static final int footer_bg=0x7f02007d;
        public static final int ibt_facebook=0x7f02007e;
        public static final int ibt_gplus=0x7f02007f;
        public static final int ibt_home=0x7f020080;
        public static final int ibt_more=0x7f020081;
        public static final int ibt_share=0x7f020082;
        public static final int ibt_view=0x7f020083;
        public static final int ic_back_small=0x7f020084;
        public static final int ic_back_small2=0x7f020085;
        public static final int ic_crop=0x7f020086;
        public static final int ic_editor=0x7f020087;
        public static final int ic_inside=0x7f020088;
        public static final int ic_loading=0x7f020089;
        public static final int ic_none=0x7f02008a;
        public static final int ic_outside=0x7f02008b;
        public static final int ic_plusone_medium_off_client=0x7f02008c;
        public static final int ic_plusone_small_off_client=0x7f02008d;
        public static final int ic_plusone_standard_off_client=0x7f02008e;
        public static final int ic_plusone_tall_off_client=0x7f02008f;
        public static final int ic_scale=0x7f020090;
        public static final int ic_select=0x7f020091;
        public static final int ic_slim=0x7f020092;
        public static final int ic_taller=0x7f020093;
        public static final int ic_tone=0x7f020094;
        public static final int icon=0x7f020095;
        public static final int icon_about=0x7f020096;
        public static final int icon_basic=0x7f020097;
        public static final int icon_bs1=0x7f020098;
        public static final int icon_bs2=0x7f020099;
        public static final int icon_bs3=0x7f02009a;
        public static final int icon_bs4=0x7f02009b;
        public static final int icon_contact=0x7f02009c;
        public static final int icon_crop=0x7f02009d;
        public static final int icon_effect=0x7f02009e;
        public static final int icon_facebook=0x7f02009f;
        public static final int icon_fbuser=0x7f0200a0;
        public static final int icon_frame=0x7f0200a1;
        public static final int icon_friends=0x7f0200a2;
        public static final int icon_glike=0x7f0200a3;
        public static final int icon_google=0x7f0200a4;
        public static final int icon_gplus=0x7f0200a5;
        public static final int icon_guser=0x7f0200a6;
        public static final int icon_help=0x7f0200a7;
        public static final int icon_insta=0x7f0200a8;
        public static final int icon_invite=0x7f0200a9;
        public static final int icon_like=0x7f0200aa;
        public static final int icon_moreapps=0x7f0200ab;
        public static final int icon_options=0x7f0200ac;
        public static final int icon_pen1=0x7f0200ad;
        public static final int icon_pen2=0x7f0200ae;
        public static final int icon_pen3=0x7f0200af;
        public static final int icon_pen4=0x7f0200b0;
        public static final int icon_pencil=0x7f0200b1;
        public static final int icon_reset=0x7f0200b2;
        public static final int icon_save=0x7f0200b3;
        public static final int icon_selfie=0x7f0200b4;
        public static final int icon_share=0x7f0200b5;
        public static final int icon_sharewall=0x7f0200b6;
        public static final int icon_signout=0x7f0200b7;
        public static final int icon_skip=0x7f0200b8;
        public static final int icon_softgrow=0x7f0200b9;
        public static final int icon_softgrow2=0x7f0200ba;
        public static final int icon_star=0x7f0200bb;
        public static final int icon_state_pressed=0x7f0200bc;
        public static final int icon_tool=0x7f0200bd;
        public static final int image_none=0x7f0200be;
        public static final int indicator_autocrop=0x7f0200bf;
        public static final int item_pressed=0x7f0200c0;
        public static final int item_state_pressed=0x7f0200c1;
        public static final int layout_border=0x7f0200c2;
        public static final int layout_row_border=0x7f0200c3;
        public static final int logo=0x7f0200c4;
        public static final int no_media=0x7f0200c5;
        public static final int pn_status_icon=0x7f0200c6;
        public static final int progress_loading=0x7f0200c7;
        public static final int sb_primary=0x7f0200c8;
        public static final int sb_progress=0x7f0200c9;
        public static final int sb_secondary=0x7f0200ca;
        public static final int seekbar_skin=0x7f0200cb;
        public static final int share_border=0x7f0200cc;
        public static final int sketch_bg=0x7f0200cd;
        public static final int slider_bg=0x7f0200ce;
        public static final int slider_thumb=0x7f0200cf;
        public static final int slider_thumb2=0x7f0200d0;
        public static final int spark_red=0x7f0200d1;
        public static final int spark_yellow=0x7f0200d2;
        public static final int star2_blue=0x7f0200d3;
        public static final int star2_red=0x7f0200d4;
        public static final int star2_yellow=0x7f0200d5;
        public static final int top_bar=0x7f0200d6;
        public static final int top_bar3=0x7f0200d7;
        public static final int light_black_=0x7f0200d8;
    }
    public static final class id {
        public static final int adsLayout=0x7f080029;
        public static final int appsLayout=0x7f080054;
        public static final int barLayout=0x7f080044;
        public static final int bottom=0x7f08000a;
        public static final int box_count=0x7f080009;
        public static final int btAbout=0x7f08005e;
        public static final int btCancel=0x7f08001b;
        public static final int btClose=0x7f080014;
        public static final int btContact=0x7f080060;
        public static final int btCrop=0x7f080064;
        public static final int btEditCancel=0x7f080089;
        public static final int btEditOK=0x7f08008d;
        public static final int btFacebook=0x7f08001f;
        public static final int btFbFans=0x7f080057;
        public static final int btFbShare=0x7f080096;
        public static final int btGFans=0x7f080056;
        public static final int btGPlus=0x7f080020;
        public static final int btGShare=0x7f080095;
        public static final int btGift=0x7f08001e;
        public static final int btHelp=0x7f08005d;
        public static final int btHome=0x7f080062;
        public static final int btInsta=0x7f08005b;
        public static final int btMoreApps=0x7f08005f;
        public static final int btNewsFeed=0x7f080025;
        public static final int btNo=0x7f08001c;
        public static final int btOK=0x7f08001d;
        public static final int btOptions=0x7f080026;
        public static final int btRateUs=0x7f08005c;
        public static final int btReset=0x7f080061;
        public static final int btSave=0x7f080069;
        public static final int btSavePath=0x7f080055;
        public static final int btShare=0x7f080048;
        public static final int btSkip=0x7f080068;
        public static final int btTaker=0x7f080066;
        public static final int btView=0x7f080063;
        public static final int button=0x7f080008;
        public static final int cbEdtBlur=0x7f08008b;
        public static final int center=0x7f08000d;
        public static final int chkTick=0x7f080053;
        public static final int com_facebook_body_frame=0x7f08003c;
        public static final int com_facebook_button_xout=0x7f08003e;
        public static final int com_facebook_login_activity_progress_bar=0x7f08002c;
        public static final int com_facebook_picker_activity_circle=0x7f08002b;
        public static final int com_facebook_picker_checkbox=0x7f08002e;
        public static final int com_facebook_picker_checkbox_stub=0x7f080032;
        public static final int com_facebook_picker_divider=0x7f080036;
        public static final int com_facebook_picker_done_button=0x7f080035;
        public static final int com_facebook_picker_image=0x7f08002f;
        public static final int com_facebook_picker_list_section_header=0x7f080033;
        public static final int com_facebook_picker_list_view=0x7f08002a;
        public static final int com_facebook_picker_profile_pic_stub=0x7f080030;
        public static final int com_facebook_picker_row_activity_circle=0x7f08002d;
        public static final int com_facebook_picker_search_text=0x7f08003b;
        public static final int com_facebook_picker_title=0x7f080031;
        public static final int com_facebook_picker_title_bar=0x7f080038;
        public static final int com_facebook_picker_title_bar_stub=0x7f080037;
        public static final int com_facebook_picker_top_bar=0x7f080034;
        public static final int com_facebook_search_bar_view=0x7f08003a;
        public static final int com_facebook_tooltip_bubble_view_bottom_pointer=0x7f080040;
        public static final int com_facebook_tooltip_bubble_view_text_body=0x7f08003f;
        public static final int com_facebook_tooltip_bubble_view_top_pointer=0x7f08003d;
        public static final int com_facebook_usersettingsfragment_login_button=0x7f080043;
        public static final int com_facebook_usersettingsfragment_logo_image=0x7f080041;
        public static final int com_facebook_usersettingsfragment_profile_name=0x7f080042;
        public static final int contentLayout=0x7f080019;
        public static final int etText=0x7f080049;
        public static final int generalLayout=0x7f08004e;
        public static final int gridView=0x7f080047;
        public static final int hybrid=0x7f080004;
        public static final int inline=0x7f08000b;
        public static final int ivBox=0x7f08004b;
        public static final int ivIcon=0x7f080012;
        public static final int ivLogo=0x7f080017;
        public static final int ivPhoto=0x7f08004a;
        public static final int ivPromo=0x7f080098;
        public static final int large=0x7f080006;
        public static final int left=0x7f08000e;
        public static final int mainLayout=0x7f080010;
        public static final int none=0x7f080000;
        public static final int normal=0x7f080001;
        public static final int picker_subtitle=0x7f080039;
        public static final int plusLayout=0x7f080021;
        public static final int prgBar=0x7f08004d;
        public static final int progressBar=0x7f080050;
        public static final int right=0x7f08000f;
        public static final int rowLayout=0x7f080051;
        public static final int satellite=0x7f080002;
        public static final int sbBasicVal=0x7f080075;
        public static final int sbBright=0x7f080071;
        public static final int sbConst=0x7f080072;
        public static final int sbEditVal=0x7f08008c;
        public static final int sbEffVal=0x7f08006b;
        public static final int sbPencilVal=0x7f08007c;
        public static final int sbSat=0x7f080073;
        public static final int small=0x7f080005;
        public static final int standard=0x7f080007;
        public static final int terrain=0x7f080003;
        public static final int top=0x7f08000c;
        public static final int tvEditTitle=0x7f08008a;
        public static final int tvFacebook=0x7f080059;
        public static final int tvFooter=0x7f080028;
        public static final int tvGPlus=0x7f080058;
        public static final int tvHeader=0x7f080046;
        public static final int tvInsta=0x7f08005a;
        public static final int tvLabel=0x7f080052;
        public static final int tvMessage=0x7f08001a;
        public static final int tvNote=0x7f08004c;
        public static final int tvText1=0x7f080015;
        public static final int tvText2=0x7f080018;
        public static final int tvTitle=0x7f080013;
        public static final int tvVer=0x7f080016;
        public static final int vAdsBar=0x7f080027;
        public static final int vBack=0x7f080045;
        public static final int vBasic=0x7f08008f;
        public static final int vBasicBar=0x7f080074;
        public static final int vBasicLayout=0x7f080076;
        public static final int vBlurColor=0x7f080078;
        public static final int vBlurSketch=0x7f080077;
        public static final int vBoldColor=0x7f080081;
        public static final int vCamera=0x7f080022;
        public static final int vCameraLayout=0x7f080065;
        public static final int vCrop=0x7f080083;
        public static final int vDrawColor=0x7f08007a;
        public static final int vDrawing=0x7f080079;
        public static final int vEdit=0x7f080093;
        public static final int vEditBar=0x7f080082;
        public static final int vEffect=0x7f080091;
        public static final int vEffectBar=0x7f08006a;
        public static final int vEffectLayout=0x7f08006c;
        public static final int vFacebook=0x7f080024;
        public static final int vFrame=0x7f080092;
        public static final int vFrameBar=0x7f08006d;
        public static final int vFrameBox=0x7f08006e;
        public static final int vFrameLayout=0x7f08006f;
        public static final int vGPlus=0x7f080094;
        public static final int vGallery=0x7f080023;
        public static final int vInstagram=0x7f080097;
        public static final int vMainBar=0x7f08008e;
        public static final int vPencil=0x7f080090;
        public static final int vPencilBar=0x7f08007b;
        public static final int vPencilBold=0x7f080080;
        public static final int vPencilColor=0x7f08007f;
        public static final int vPencilLayout=0x7f08007d;
        public static final int vPhotoLayout=0x7f080067;
        public static final int vScale=0x7f080086;
        public static final int vSlight=0x7f08007e;
        public static final int vSlim=0x7f080085;
        public static final int vSubEditBar=0x7f080088;
        public static final int vTaller=0x7f080084;
        public static final int vTitleBar=0x7f080011;
        public static final int vTone=0x7f080087;
        public static final int vToneBar=0x7f080070;
        public static final int webLayout=0x7f08004f;
    }
    public static final class integer {
        public static final int google_play_services_version=0x7f0a0000;
    }
    public static final class layout {
        public static final int about_dialog=0x7f030000;
        public static final int app_dialog=0x7f030001;
        public static final int app_main=0x7f030002;
        public static final int com_facebook_friendpickerfragment=0x7f030003;
        public static final int com_facebook_login_activity_layout=0x7f030004;
        public static final int com_facebook_picker_activity_circle_row=0x7f030005;
        public static final int com_facebook_picker_checkbox=0x7f030006;
        public static final int com_facebook_picker_image=0x7f030007;
        public static final int com_facebook_picker_list_row=0x7f030008;
        public static final int com_facebook_picker_list_section_header=0x7f030009;
        public static final int com_facebook_picker_search_box=0x7f03000a;
        public static final int com_facebook_picker_title_bar=0x7f03000b;
        public static final int com_facebook_picker_title_bar_stub=0x7f03000c;
        public static final int com_facebook_placepickerfragment=0x7f03000d;
        public static final int com_facebook_placepickerfragment_list_row=0x7f03000e;
        public static final int com_facebook_search_bar_layout=0x7f03000f;
        public static final int com_facebook_tooltip_bubble=0x7f030010;
        public static final int com_facebook_usersettingsfragment=0x7f030011;
        public static final int facebook_photos=0x7f030012;
        public static final int facebook_share_dialog=0x7f030013;
        public static final int grid_image_item=0x7f030014;
        public static final int insta_dialog=0x7f030015;
        public static final int list_item=0x7f030016;
        public static final int loading_dialog=0x7f030017;
        public static final int more_apps_dialog=0x7f030018;
        public static final int options_dialog=0x7f030019;
        public static final int save_share_dialog=0x7f03001a;
        public static final int sketch_camera=0x7f03001b;
        public static final int sketch_crop=0x7f03001c;
        public static final int sketch_editor=0x7f03001d;
        public static final int sketch_options=0x7f03001e;
        public static final int splash_screen=0x7f03001f;
        public static final int xpromo_dialog=0x7f030020;
    }
    public static final class raw {
        public static final int click=0x7f060000;
        public static final int done=0x7f060001;
        public static final int nice=0x7f060002;
        public static final int texdata=0x7f060003;
    }
    public static final class string {
        public static final int alert_wifi=0x7f09001f;
        public static final int app_cpright=0x7f09001e;
        public static final int app_header=0x7f09001d;
        public static final int app_name=0x7f09001b;
        public static final int app_ver=0x7f09001c;
        public static final int auth_client_needs_enabling_title=0x7f090015;
        public static final int auth_client_needs_installation_title=0x7f090016;
        public static final int auth_client_needs_update_title=0x7f090017;
        public static final int auth_client_play_services_err_notification_msg=0x7f090018;
        public static final int auth_client_requested_by_msg=0x7f090019;
        public static final int auth_client_using_bad_version_title=0x7f090014;
        public static final int com_facebook_choose_friends=0x7f090035;
        public static final int com_facebook_dialogloginactivity_ok_button=0x7f090024;
        public static final int com_facebook_image_download_unknown_error=0x7f090040;
        public static final int com_facebook_internet_permission_error_message=0x7f090039;
        public static final int com_facebook_internet_permission_error_title=0x7f090038;
        public static final int com_facebook_like_button_liked=0x7f090026;
        public static final int com_facebook_like_button_not_liked=0x7f090025;
        public static final int com_facebook_loading=0x7f090037;
        public static final int com_facebook_loginview_cancel_action=0x7f09002c;
        public static final int com_facebook_loginview_log_in_button=0x7f090028;
        public static final int com_facebook_loginview_log_out_action=0x7f09002b;
        public static final int com_facebook_loginview_log_out_button=0x7f090027;
        public static final int com_facebook_loginview_logged_in_as=0x7f090029;
        public static final int com_facebook_loginview_logged_in_using_facebook=0x7f09002a;
        public static final int com_facebook_logo_content_description=0x7f09002d;
        public static final int com_facebook_nearby=0x7f090036;
        public static final int com_facebook_picker_done_button_text=0x7f090034;
        public static final int com_facebook_placepicker_subtitle_catetory_only_format=0x7f090032;
        public static final int com_facebook_placepicker_subtitle_format=0x7f090031;
        public static final int com_facebook_placepicker_subtitle_were_here_only_format=0x7f090033;
        public static final int com_facebook_requesterror_password_changed=0x7f09003c;
        public static final int com_facebook_requesterror_permissions=0x7f09003e;
        public static final int com_facebook_requesterror_reconnect=0x7f09003d;
        public static final int com_facebook_requesterror_relogin=0x7f09003b;
        public static final int com_facebook_requesterror_web_login=0x7f09003a;
        public static final int com_facebook_tooltip_default=0x7f09003f;
        public static final int com_facebook_usersettingsfragment_log_in_button=0x7f09002e;
        public static final int com_facebook_usersettingsfragment_logged_in=0x7f09002f;
        public static final int com_facebook_usersettingsfragment_not_logged_in=0x7f090030;
        public static final int common_google_play_services_enable_button=0x7f090006;
        public static final int common_google_play_services_enable_text=0x7f090005;
        public static final int common_google_play_services_enable_title=0x7f090004;
        public static final int common_google_play_services_install_button=0x7f090003;
        public static final int common_google_play_services_install_text_phone=0x7f090001;
        public static final int common_google_play_services_install_text_tablet=0x7f090002;
        public static final int common_google_play_services_install_title=0x7f090000;
        public static final int common_google_play_services_invalid_account_text=0x7f09000c;
        public static final int common_google_play_services_invalid_account_title=0x7f09000b;
        public static final int common_google_play_services_network_error_text=0x7f09000a;
        public static final int common_google_play_services_network_error_title=0x7f090009;
        public static final int common_google_play_services_unknown_issue=0x7f09000d;
        public static final int common_google_play_services_unsupported_date_text=0x7f090010;
        public static final int common_google_play_services_unsupported_text=0x7f09000f;
        public static final int common_google_play_services_unsupported_title=0x7f09000e;
        public static final int common_google_play_services_update_button=0x7f090011;
        public static final int common_google_play_services_update_text=0x7f090008;
        public static final int common_google_play_services_update_title=0x7f090007;
        public static final int common_signin_button_text=0x7f090012;
        public static final int common_signin_button_text_long=0x7f090013;
        public static final int facebook_app_id=0x7f090022;
        public static final int game_api_app_id=0x7f090023;
        public static final int location_client_powered_by_google=0x7f09001a;
        public static final int noSoftKeyDescription=0x7f090021;
        public static final int noSoftKeyLabel=0x7f090020;
    }
    public static final class style {
        public static final int LightboxTheme_NoTitleBar=0x7f0b0005;
        public static final int Theme_Prinotra_Transparent=0x7f0b0006;
        public static final int activity_transparent=0x7f0b0000;
        public static final int dialog_style=0x7f0b0001;
        public static final int com_facebook_loginview_default_style=0x7f0b0002;
        public static final int com_facebook_loginview_silver_style=0x7f0b0003;
        public static final int tooltip_bubble_text=0x7f0b0004;
    }
    public static final class styleable {
        public static final int[] AdsAttrs = new int[]{
0x7f010000,
0x7f010001,
0x7f010002
        };
        public static final int AdsAttrs_adSize=0;
        public static final int AdsAttrs_adSizes=1;
        public static final int AdsAttrs_adUnitId=2;

        public static final int[] MapAttrs = {
                        0x7f010003,
                        0x7f010004,
                        0x7f010005,
                        0x7f010006,
                        0x7f010007,
                        0x7f010008,
                        0x7f010009,
                        0x7f01000a,
                        0x7f01000b,
                        0x7f01000c,
                        0x7f01000d,
                        0x7f01000e,
                        0x7f01000f,
                        0x7f010010};
        public static final int MapAttrs_cameraBearing=1;
        public static final int MapAttrs_cameraTargetLat=2;
        public static final int MapAttrs_cameraTargetLng=3;
        public static final int MapAttrs_cameraTilt=4;
        public static final int MapAttrs_cameraZoom=5;
        public static final int MapAttrs_mapType=0;
        public static final int MapAttrs_uiCompass=6;
        public static final int MapAttrs_uiRotateGestures=7;
        public static final int MapAttrs_uiScrollGestures=8;
        public static final int MapAttrs_uiTiltGestures=9;
        public static final int MapAttrs_uiZoomControls=10;
        public static final int MapAttrs_uiZoomGestures=11;
        public static final int MapAttrs_useViewLifecycle=12;
        public static final int MapAttrs_zOrderOnTop=13;
        public static final int[] com_facebook_friend_picker_fragment = {
                        0x7f010018};
        public static final int com_facebook_friend_picker_fragment_multi_select=0;
        public static final int[] com_facebook_like_view = {
                        0x7f010023,
                        0x7f010024,
                        0x7f010025,
                        0x7f010026,
                        0x7f010027};
        public static final int com_facebook_like_view_auxiliary_view_position=3;
        public static final int com_facebook_like_view_foreground_color=0;
        public static final int com_facebook_like_view_horizontal_alignment=4;
        public static final int com_facebook_like_view_object_id=1;
        public static final int com_facebook_like_view_style=2;
        public static final int[] com_facebook_login_view = {
                        0x7f01001d,
                        0x7f01001e,
                        0x7f01001f,
                        0x7f010020};
        public static final int com_facebook_login_view_confirm_logout=0;
        public static final int com_facebook_login_view_fetch_user_info=1;
        public static final int com_facebook_login_view_login_text=2;
        public static final int com_facebook_login_view_logout_text=3;
        public static final int[] com_facebook_picker_fragment = {
                        0x7f010011,
                        0x7f010012,
                        0x7f010013,
                        0x7f010014,
                        0x7f010015,
                        0x7f010016,
                        0x7f010017};
        public static final int com_facebook_picker_fragment_done_button_background=6;
        public static final int com_facebook_picker_fragment_done_button_text=4;
        public static final int com_facebook_picker_fragment_extra_fields=1;
        public static final int com_facebook_picker_fragment_show_pictures=0;
        public static final int com_facebook_picker_fragment_show_title_bar=2;
        public static final int com_facebook_picker_fragment_title_bar_background=5;
        public static final int com_facebook_picker_fragment_title_text=3;
        public static final int[] com_facebook_place_picker_fragment = {
                        0x7f010019,
                        0x7f01001a,
                        0x7f01001b,
                        0x7f01001c};
        public static final int com_facebook_place_picker_fragment_radius_in_meters=0;
        public static final int com_facebook_place_picker_fragment_results_limit=1;
        public static final int com_facebook_place_picker_fragment_search_text=2;
        public static final int com_facebook_place_picker_fragment_show_search_box=3;
        public static final int[] com_facebook_profile_picture_view = {
                        0x7f010021,
                        0x7f010022};
        public static final int com_facebook_profile_picture_view_is_cropped=1;
        public static final int com_facebook_profile_picture_view_preset_size=0;
    }
    public static final class xml {
        public static final int ecommerce_tracker=0x7f050000;
        public static final int global_tracker=0x7f050001;
    }
}
