/*
 * Holds integer ids for drawable images as public static final int constants, one per name, with
 * nothing else in the class. Values start at 0x7f020000 and climb by one down the list with no gap
 * or repeat, ending at 0x7f02014e for wifi, 335 in all, while the names run in ascending character
 * order. Because each field is a compile-time constant, javac copies its value into every class
 * that reads it, so a changed value here reaches those classes only when they are compiled again.
 */
package com.rallenex;

/**
 * final stops subclassing; with no constructor written the class still gets the default public
 * one, though every member is static.
 */
public final class DrawableIds {
    /**
     * First value; a name's offset from here is its place in the list counting from zero, e.g.
     * add_to_group at 0x7f020070 is entry 112.
     */
    public static final int aboutbackground=       0x7f020000;
    /**
     * abs__ names fill 0x7f020001 to 0x7f02006f, 111 entries. Many come as _dark and _light pairs
     * on adjacent values with dark first, e.g. abs__ab_solid_dark_holo 0x7f020008 and
     * abs__ab_solid_light_holo 0x7f020009. This breaks where another name sorts between them, as
     * abs__ab_bottom_solid_inverse_holo (0x7f020002) does between the bottom_solid dark and light
     * entries (0x7f020001, 0x7f020003).
     */
    public static final int abs__ab_bottom_solid_dark_holo=        0x7f020001;
    public static final int abs__ab_bottom_solid_inverse_holo=     0x7f020002;
    public static final int abs__ab_bottom_solid_light_holo=       0x7f020003;
    public static final int abs__ab_bottom_transparent_dark_holo=  0x7f020004;
    public static final int abs__ab_bottom_transparent_light_holo= 0x7f020005;
    public static final int abs__ab_share_pack_holo_dark=          0x7f020006;
    public static final int abs__ab_share_pack_holo_light=         0x7f020007;
    public static final int abs__ab_solid_dark_holo=               0x7f020008;
    public static final int abs__ab_solid_light_holo=              0x7f020009;
    public static final int abs__ab_solid_shadow_holo=             0x7f02000a;
    public static final int abs__ab_stacked_solid_dark_holo=       0x7f02000b;
    public static final int abs__ab_stacked_solid_light_holo=      0x7f02000c;
    public static final int abs__ab_stacked_transparent_dark_holo= 0x7f02000d;
    public static final int abs__ab_stacked_transparent_light_holo=        0x7f02000e;
    public static final int abs__ab_transparent_dark_holo=         0x7f02000f;
    public static final int abs__ab_transparent_light_holo=        0x7f020010;
    public static final int abs__activated_background_holo_dark=   0x7f020011;
    public static final int abs__activated_background_holo_light=  0x7f020012;
    public static final int abs__btn_cab_done_default_holo_dark=   0x7f020013;
    public static final int abs__btn_cab_done_default_holo_light=  0x7f020014;
    public static final int abs__btn_cab_done_focused_holo_dark=   0x7f020015;
    public static final int abs__btn_cab_done_focused_holo_light=  0x7f020016;
    /**
     * Sorting places abs__btn_cab_done_holo_dark after the _focused_ entries, at 0x7f020017,
     * rather than next to abs__btn_cab_done_default_holo_dark at 0x7f020013.
     */
    public static final int abs__btn_cab_done_holo_dark=    0x7f020017;
    public static final int abs__btn_cab_done_holo_light=   0x7f020018;
    public static final int abs__btn_cab_done_pressed_holo_dark=   0x7f020019;
    public static final int abs__btn_cab_done_pressed_holo_light=  0x7f02001a;
    public static final int abs__cab_background_bottom_holo_dark=  0x7f02001b;
    public static final int abs__cab_background_bottom_holo_light= 0x7f02001c;
    public static final int abs__cab_background_top_holo_dark=     0x7f02001d;
    public static final int abs__cab_background_top_holo_light=    0x7f02001e;
    public static final int abs__dialog_full_holo_dark=      0x7f02001f;
    public static final int abs__dialog_full_holo_light=     0x7f020020;
    public static final int abs__ic_ab_back_holo_dark=       0x7f020021;
    public static final int abs__ic_ab_back_holo_light=      0x7f020022;
    public static final int abs__ic_cab_done_holo_dark=      0x7f020023;
    public static final int abs__ic_cab_done_holo_light=     0x7f020024;
    public static final int abs__ic_clear=         0x7f020025;
    public static final int abs__ic_clear_disabled=0x7f020026;
    public static final int abs__ic_clear_holo_light=       0x7f020027;
    public static final int abs__ic_clear_normal=  0x7f020028;
    public static final int abs__ic_clear_search_api_disabled_holo_light=  0x7f020029;
    public static final int abs__ic_clear_search_api_holo_light=    0x7f02002a;
    public static final int abs__ic_go=    0x7f02002b;
    public static final int abs__ic_go_search_api_holo_light=       0x7f02002c;
    public static final int abs__ic_menu_moreoverflow_holo_dark=   0x7f02002d;
    public static final int abs__ic_menu_moreoverflow_holo_light=  0x7f02002e;
    public static final int abs__ic_menu_moreoverflow_normal_holo_dark=    0x7f02002f;
    public static final int abs__ic_menu_moreoverflow_normal_holo_light=   0x7f020030;
    public static final int abs__ic_menu_share_holo_dark=    0x7f020031;
    public static final int abs__ic_menu_share_holo_light=   0x7f020032;
    public static final int abs__ic_search=0x7f020033;
    public static final int abs__ic_search_api_holo_light=  0x7f020034;
    public static final int abs__ic_voice_search=  0x7f020035;
    public static final int abs__ic_voice_search_api_holo_light=    0x7f020036;
    public static final int abs__item_background_holo_dark=0x7f020037;
    public static final int abs__item_background_holo_light=       0x7f020038;
    public static final int abs__list_activated_holo=0x7f020039;
    public static final int abs__list_divider_holo_dark=    0x7f02003a;
    public static final int abs__list_divider_holo_light=   0x7f02003b;
    public static final int abs__list_focused_holo=0x7f02003c;
    public static final int abs__list_longpressed_holo=     0x7f02003d;
    public static final int abs__list_pressed_holo_dark=   0x7f02003e;
    public static final int abs__list_pressed_holo_light= 0x7f02003f;
    public static final int abs__list_selector_background_transition_holo_dark=    0x7f020040;
    public static final int abs__list_selector_background_transition_holo_light=   0x7f020041;
    public static final int abs__list_selector_disabled_holo_dark=0x7f020042;
    public static final int abs__list_selector_disabled_holo_light= 0x7f020043;
    public static final int abs__list_selector_holo_dark=  0x7f020044;
    public static final int abs__list_selector_holo_light= 0x7f020045;
    public static final int abs__menu_dropdown_panel_holo_dark=   0x7f020046;
    public static final int abs__menu_dropdown_panel_holo_light=  0x7f020047;
    public static final int abs__progress_bg_holo_dark=     0x7f020048;
    public static final int abs__progress_bg_holo_light=    0x7f020049;
    public static final int abs__progress_horizontal_holo_dark=    0x7f02004a;
    public static final int abs__progress_horizontal_holo_light=   0x7f02004b;
    public static final int abs__progress_medium_holo=        0x7f02004c;
    public static final int abs__progress_primary_holo_dark=        0x7f02004d;
    public static final int abs__progress_primary_holo_light=       0x7f02004e;
    public static final int abs__progress_secondary_holo_dark=      0x7f02004f;
    public static final int abs__progress_secondary_holo_light=     0x7f020050;
    public static final int abs__search_dropdown_dark=     0x7f020051;
    public static final int abs__search_dropdown_light=    0x7f020052;
    /**
     * The abs__spinner_48 entries come before abs__spinner_ab because the digit 4 sorts below the
     * letter a.
     */
    public static final int abs__spinner_48_inner_holo=              0x7f020053;
    public static final int abs__spinner_48_outer_holo=              0x7f020054;
    public static final int abs__spinner_ab_default_holo_dark=       0x7f020055;
    public static final int abs__spinner_ab_default_holo_light=      0x7f020056;
    public static final int abs__spinner_ab_disabled_holo_dark=      0x7f020057;
    public static final int abs__spinner_ab_disabled_holo_light=     0x7f020058;
    public static final int abs__spinner_ab_focused_holo_dark=       0x7f020059;
    public static final int abs__spinner_ab_focused_holo_light=      0x7f02005a;
    public static final int abs__spinner_ab_holo_dark=               0x7f02005b;
    public static final int abs__spinner_ab_holo_light=              0x7f02005c;
    public static final int abs__spinner_ab_pressed_holo_dark=       0x7f02005d;
    public static final int abs__spinner_ab_pressed_holo_light=      0x7f02005e;
    public static final int abs__tab_indicator_ab_holo= 0x7f02005f;
    public static final int abs__tab_selected_focused_holo=  0x7f020060;
    public static final int abs__tab_selected_holo=0x7f020061;
    public static final int abs__tab_selected_pressed_holo=  0x7f020062;
    public static final int abs__tab_unselected_pressed_holo=       0x7f020063;
    public static final int abs__textfield_search_default_holo_dark=       0x7f020064;
    public static final int abs__textfield_search_default_holo_light=      0x7f020065;
    public static final int abs__textfield_search_right_default_holo_dark= 0x7f020066;
    public static final int abs__textfield_search_right_default_holo_light=        0x7f020067;
    public static final int abs__textfield_search_right_selected_holo_dark=        0x7f020068;
    public static final int abs__textfield_search_right_selected_holo_light=       0x7f020069;
    public static final int abs__textfield_search_selected_holo_dark=      0x7f02006a;
    public static final int abs__textfield_search_selected_holo_light=     0x7f02006b;
    public static final int abs__textfield_searchview_holo_dark=    0x7f02006c;
    public static final int abs__textfield_searchview_holo_light=   0x7f02006d;
    public static final int abs__textfield_searchview_right_holo_dark=     0x7f02006e;
    public static final int abs__textfield_searchview_right_holo_light=    0x7f02006f;
    /**
     * From here the list mixes unprefixed names with the common_, ic_ and vpi__ groups, all in the
     * same sorted order and one-step spacing.
     */
    public static final int add_to_group=      0x7f020070;
    public static final int applicationicon=     0x7f020071;
    public static final int applicationicon2=    0x7f020072;
    public static final int appwidget1=          0x7f020073;
    public static final int appwidget2=          0x7f020074;
    /**
     * appwidget4 follows appwidget2 at 0x7f020075, one step on although the digit in the name
     * jumps by two, and appwidget8 follows at 0x7f020076; adding the name's number to appwidget1
     * does not give these values.
     */
    public static final int appwidget4=          0x7f020075;
    public static final int appwidget8=          0x7f020076;
    public static final int appwidgetstatus=           0x7f020077;
    public static final int attachmentclip=     0x7f020078;
    /**
     * available0 to available3 take 0x7f020079 to 0x7f02007c, so availableN equals available0 + N
     * for N from 0 to 3.
     */
    public static final int available0=         0x7f020079;
    public static final int available1=         0x7f02007a;
    public static final int available2=         0x7f02007b;
    public static final int available3=         0x7f02007c;
    public static final int back=          0x7f02007d;
    /**
     * bat0 to bat3 follow the same pattern from 0x7f02007e; batcritical and batfull come after
     * bat3 because digits sort below letters.
     */
    public static final int bat0=          0x7f02007e;
    public static final int bat1=          0x7f02007f;
    public static final int bat2=          0x7f020080;
    public static final int bat3=          0x7f020081;
    public static final int batcritical= 0x7f020082;
    public static final int batfull=   0x7f020083;
    public static final int border=            0x7f020084;
    public static final int bortrest24=       0x7f020085;
    public static final int btn_dropdown=        0x7f020086;
    public static final int btn_dropdown_disabled=         0x7f020087;
    public static final int btn_dropdown_disabled_focused= 0x7f020088;
    public static final int btn_dropdown_normal= 0x7f020089;
    public static final int btn_dropdown_pressed=          0x7f02008a;
    public static final int btn_dropdown_selected=         0x7f02008b;
    public static final int bubble_darkgrey=   0x7f02008c;
    public static final int bubble_green=      0x7f02008d;
    public static final int bubble_lightgrey=  0x7f02008e;
    public static final int bubble_yellow=     0x7f02008f;
    /**
     * call, call_green and callog stay in this order because the underscore sorts below lowercase
     * letters.
     */
    public static final int call=        0x7f020090;
    public static final int call_green=       0x7f020091;
    public static final int callog=        0x7f020092;
    public static final int chat_left=            0x7f020093;
    public static final int chat_right=           0x7f020094;
    public static final int chatbubbles=            0x7f020095;
    public static final int chatbubblesgroup=  0x7f020096;
    public static final int chatnotification=  0x7f020097;
    public static final int chatselected=      0x7f020098;
    public static final int chatunselected=    0x7f020099;
    public static final int checkbox=          0x7f02009a;
    public static final int clear=         0x7f02009b;
    public static final int clear_red=             0x7f02009c;
    public static final int colleguesintnr=     0x7f02009d;
    /**
     * common_ names fill 0x7f02009e to 0x7f0200b7.
     */
    public static final int common_full_open_on_phone=     0x7f02009e;
    public static final int common_ic_googleplayservices=  0x7f02009f;
    /**
     * The signin icon and text entries have the same 12 suffixes in the same order, so a text id
     * is its icon id + 12, e.g. common_signin_btn_icon_dark 0x7f0200a0 and
     * common_signin_btn_text_dark 0x7f0200ac.
     */
    public static final int common_signin_btn_icon_dark=   0x7f0200a0;
    public static final int common_signin_btn_icon_disabled_dark=  0x7f0200a1;
    public static final int common_signin_btn_icon_disabled_focus_dark=    0x7f0200a2;
    public static final int common_signin_btn_icon_disabled_focus_light=   0x7f0200a3;
    public static final int common_signin_btn_icon_disabled_light= 0x7f0200a4;
    public static final int common_signin_btn_icon_focus_dark= 0x7f0200a5;
    public static final int common_signin_btn_icon_focus_light=    0x7f0200a6;
    public static final int common_signin_btn_icon_light=  0x7f0200a7;
    public static final int common_signin_btn_icon_normal_dark=    0x7f0200a8;
    public static final int common_signin_btn_icon_normal_light=   0x7f0200a9;
    public static final int common_signin_btn_icon_pressed_dark=   0x7f0200aa;
    public static final int common_signin_btn_icon_pressed_light=  0x7f0200ab;
    public static final int common_signin_btn_text_dark=   0x7f0200ac;
    public static final int common_signin_btn_text_disabled_dark=  0x7f0200ad;
    public static final int common_signin_btn_text_disabled_focus_dark=    0x7f0200ae;
    public static final int common_signin_btn_text_disabled_focus_light=   0x7f0200af;
    public static final int common_signin_btn_text_disabled_light= 0x7f0200b0;
    public static final int common_signin_btn_text_focus_dark= 0x7f0200b1;
    public static final int common_signin_btn_text_focus_light=    0x7f0200b2;
    public static final int common_signin_btn_text_light=  0x7f0200b3;
    public static final int common_signin_btn_text_normal_dark=    0x7f0200b4;
    public static final int common_signin_btn_text_normal_light=   0x7f0200b5;
    public static final int common_signin_btn_text_pressed_dark=   0x7f0200b6;
    public static final int common_signin_btn_text_pressed_light=  0x7f0200b7;
    public static final int conference=        0x7f0200b8;
    public static final int connected=         0x7f0200b9;
    public static final int contacts=          0x7f0200ba;
    public static final int counterback=     0x7f0200bb;
    public static final int counterbackgreen=    0x7f0200bc;
    /**
     * ctsercervoice sorts before ctserver because its sixth letter c comes before v, so it and
     * ctservervoice are not adjacent: 0x7f0200bd and 0x7f0200bf.
     */
    public static final int ctsercervoice=                    0x7f0200bd;
    public static final int ctserver=         0x7f0200be;
    public static final int ctservervoice=          0x7f0200bf;
    public static final int dail=          0x7f0200c0;
    public static final int deskphoneincomingcallsource=           0x7f0200c1;
    public static final int disconnected=      0x7f0200c2;
    public static final int egendef=         0x7f0200c3;
    public static final int email=         0x7f0200c4;
    /**
     * exit2_64, exit2_64_g and exit2_64_r take three consecutive values, 0x7f0200c5 to 0x7f0200c7.
     */
    public static final int exit2_64=             0x7f0200c5;
    public static final int exit2_64_g=           0x7f0200c6;
    public static final int exit2_64_r=           0x7f0200c7;
    public static final int favoritestar=    0x7f0200c8;
    public static final int favoritestarborder=       0x7f0200c9;
    public static final int folderattachment=  0x7f0200ca;
    public static final int greenarrow=        0x7f0200cb;
    public static final int greenmex=          0x7f0200cc;
    public static final int hanvisa24=        0x7f0200cd;
    /**
     * hidden, hiddenno, hiddenoff and hiddenprivat take 0x7f0200ce to 0x7f0200d1 in that order.
     */
    public static final int hidden=        0x7f0200ce;
    public static final int hiddenno=        0x7f0200cf;
    public static final int hiddenoff=        0x7f0200d0;
    public static final int hiddenprivat=        0x7f0200d1;
    public static final int huntgroup=         0x7f0200d2;
    /**
     * ic_ names fill 0x7f0200d3 to 0x7f0200d7, five entries.
     */
    public static final int ic_contact_picture=    0x7f0200d3;
    public static final int ic_plusone_medium_off_client=  0x7f0200d4;
    public static final int ic_plusone_small_off_client=   0x7f0200d5;
    public static final int ic_plusone_standard_off_client=        0x7f0200d6;
    public static final int ic_plusone_tall_off_client=    0x7f0200d7;
    /**
     * in is an ordinary identifier in Java, not a keyword, so it is valid as a field name.
     */
    public static final int in=            0x7f0200d8;
    public static final int info=          0x7f0200d9;
    public static final int konference24=     0x7f0200da;
    public static final int list_selector=       0x7f0200db;
    public static final int list_selectorc=      0x7f0200dc;
    public static final int list_selectord=      0x7f0200dd;
    public static final int listitem_trans_focused=        0x7f0200de;
    public static final int listitem_trans_normal= 0x7f0200df;
    public static final int listitem_trans_pressed=        0x7f0200e0;
    public static final int listitem_trans_selected=       0x7f0200e1;
    public static final int listitemfocused=   0x7f0200e2;
    public static final int listitemnormal=     0x7f0200e3;
    public static final int listitempressed=    0x7f0200e4;
    public static final int listitemselected=   0x7f0200e5;
    public static final int lunch24=        0x7f0200e6;
    public static final int map_overlay=       0x7f0200e7;
    /**
     * me, me_small and meeting keep this order because the underscore sorts below e.
     */
    public static final int me=                 0x7f0200e8;
    public static final int me_small=                 0x7f0200e9;
    public static final int meeting=           0x7f0200ea;
    public static final int minimera24=        0x7f0200eb;
    public static final int missedcall=        0x7f0200ec;
    public static final int missing=           0x7f0200ed;
    public static final int msg_circle= 0x7f0200ee;
    public static final int my_bubble= 0x7f0200ef;
    public static final int my_bubble_dark= 0x7f0200f0;
    public static final int my_bubble_light= 0x7f0200f1;
    public static final int myprofileselected= 0x7f0200f2;
    public static final int myprofileunselected= 0x7f0200f3;
    public static final int nomcb=            0x7f0200f4;
    public static final int notification_icon=           0x7f0200f5;
    /**
     * nr0plus sits between nr0 and nr1, so nrN for N from 1 to 9 equals nr0 + N + 1, e.g. nr9 =
     * 0x7f0200f6 + 10 = 0x7f020100.
     */
    public static final int nr0=            0x7f0200f6;
    public static final int nr0plus=            0x7f0200f7;
    public static final int nr1=            0x7f0200f8;
    public static final int nr2=            0x7f0200f9;
    public static final int nr3=            0x7f0200fa;
    public static final int nr4=            0x7f0200fb;
    public static final int nr5=            0x7f0200fc;
    public static final int nr6=            0x7f0200fd;
    public static final int nr7=            0x7f0200fe;
    public static final int nr8=            0x7f0200ff;
    public static final int nr9=            0x7f020100;
    /**
     * off24 and on24 come before their letter-suffixed neighbours because digits sort below
     * letters.
     */
    public static final int off24=           0x7f020101;
    public static final int offhook=             0x7f020102;
    public static final int offline=           0x7f020103;
    public static final int on24=           0x7f020104;
    public static final int onhook=           0x7f020105;
    public static final int online=            0x7f020106;
    public static final int personal=          0x7f020107;
    public static final int pin=               0x7f020108;
    public static final int plussign=          0x7f020109;
    public static final int position=          0x7f02010a;
    public static final int powered_by_google_dark=        0x7f02010b;
    public static final int powered_by_google_light=       0x7f02010c;
    public static final int privat=         0x7f02010d;
    public static final int profnormal=    0x7f02010e;
    public static final int profsilent=    0x7f02010f;
    public static final int recordaudio=         0x7f020110;
    public static final int recordvideo=         0x7f020111;
    public static final int redarrow=             0x7f020112;
    public static final int redmex=             0x7f020113;
    public static final int ring24=           0x7f020114;
    public static final int ringing=              0x7f020115;
    /**
     * rostbrevlada_newwm and rostbrevladanewwm are separate names with separate values, 0x7f020117
     * and 0x7f020118.
     */
    public static final int rostbrevlada24=    0x7f020116;
    public static final int rostbrevlada_newwm= 0x7f020117;
    public static final int rostbrevladanewwm= 0x7f020118;
    public static final int rostdbrevlada24= 0x7f020119;
    /**
     * row_selector, row_selectorc, row_selectorc_trans and row_selectord take 0x7f02011a to
     * 0x7f02011d.
     */
    public static final int row_selector=        0x7f02011a;
    public static final int row_selectorc=       0x7f02011b;
    public static final int row_selectorc_trans=           0x7f02011c;
    public static final int row_selectord=       0x7f02011d;
    public static final int rules=        0x7f02011e;
    public static final int save=          0x7f02011f;
    public static final int searchdirectoryselected=       0x7f020120;
    public static final int searchfavouriteselected=       0x7f020121;
    public static final int searchfavouriteunselected=     0x7f020122;
    public static final int searchphonebookselected=       0x7f020123;
    public static final int semester24=      0x7f020124;
    public static final int send_msg=            0x7f020125;
    public static final int sjuk24=       0x7f020126;
    public static final int smartphonegrey= 0x7f020127;
    public static final int smartphonegreyremote= 0x7f020128;
    public static final int starwhite=         0x7f020129;
    public static final int starwhite76=       0x7f02012a;
    public static final int systemphone24=     0x7f02012b;
    /**
     * The tab_ entries, 0x7f02012c to 0x7f02012f, precede tabcollegues because the underscore
     * sorts below c.
     */
    public static final int tab_bg_selected= 0x7f02012c;
    public static final int tab_bg_selector= 0x7f02012d;
    public static final int tab_bg_unselected= 0x7f02012e;
    public static final int tab_text_selector= 0x7f02012f;
    /**
     * The tab pairs here list selected first, so in each of the four pairs from here to
     * tabmystatusunselected the unselected id is the selected id + 1, e.g. 0x7f020130 and
     * 0x7f020131.
     */
    public static final int tabcolleguesselected=0x7f020130;
    public static final int tabcolleguesunselected=        0x7f020131;
    public static final int tabdialpadselected= 0x7f020132;
    public static final int tabdialpadunselected= 0x7f020133;
    public static final int tabhanvisaselected=           0x7f020134;
    public static final int tabhanvisaunselected=   0x7f020135;
    public static final int tabmystatusselected=           0x7f020136;
    public static final int tabmystatusunselected=         0x7f020137;
    public static final int taborthanvisning24=    0x7f020138;
    public static final int takeaphoto=        0x7f020139;
    public static final int threeribbons=      0x7f02013a;
    public static final int tillbakaden24=    0x7f02013b;
    public static final int tillbakakl24=    0x7f02013c;
    /**
     * twinningoff precedes twinningon because f sorts below n.
     */
    public static final int twinningoff=          0x7f02013d;
    public static final int twinningon=          0x7f02013e;
    public static final int upptagen24=       0x7f02013f;
    public static final int user=          0x7f020140;
    public static final int ute24=        0x7f020141;
    public static final int vab24=        0x7f020142;
    public static final int vidarekoppling24= 0x7f020143;
    /**
     * vpi__ names fill 0x7f020144 to 0x7f02014a, seven entries.
     */
    public static final int vpi__tab_indicator=  0x7f020144;
    public static final int vpi__tab_selected_focused_holo= 0x7f020145;
    public static final int vpi__tab_selected_holo=0x7f020146;
    public static final int vpi__tab_selected_pressed_holo= 0x7f020147;
    public static final int vpi__tab_unselected_focused_holo=       0x7f020148;
    public static final int vpi__tab_unselected_holo=0x7f020149;
    public static final int vpi__tab_unselected_pressed_holo=       0x7f02014a;
    public static final int whitemex=              0x7f02014b;
    public static final int whitestar=         0x7f02014c;
    public static final int widgettext=      0x7f02014d;
    /**
     * Last and highest value, 0x7f02014e, which is 334 steps above aboutbackground.
     */
    public static final int wifi=          0x7f02014e;
}
