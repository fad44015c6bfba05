package au.com.melrivio.unlocktheringfree;

public final class R
{

    public static final class attr
    {
        public static final int adSize       = 0x7f010000;
        public static final int adSizes      = 0x7f010001;
        public static final int adUnitId     = 0x7f010002;
        public static final int mapType      = 0x7f010003;
        public static final int cameraBearing        = 0x7f010004;
        public static final int cameraTargetLat      = 0x7f010005;
        public static final int cameraTargetLng      = 0x7f010006;
        public static final int cameraTilt           = 0x7f010007;
        public static final int cameraZoom           = 0x7f010008;
        public static final int uiCompass            = 0x7f010009;
        public static final int uiRotateGestures     = 0x7f01000a;
        public static final int uiScrollGestures     = 0x7f01000b;
        public static final int uiTiltGestures       = 0x7f01000c;
        public static final int uiZoomControls       = 0x7f01000d;
        public static final int uiZoomGestures       = 0x7f01000e;
        public static final int useViewLifecycle     = 0x7f01000f;
        public static final int zOrderOnTop          = 0x7f010010;
    }

    public static final class color
    {
        public static final int black_transparent        = 0x7f05000a;
        public static final int common_action_bar_splitter = 0x7f050009;
        public static final int common_signin_btn_dark_text_default = 0x7f050000;
        public static final int common_signin_btn_dark_text_disabled = 0x7f050002;
        public static final int common_signin_btn_dark_text_focused = 0x7f050003;
        public static final int common_signin_btn_dark_text_pressed = 0x7f050001;
        public static final int common_signin_btn_default_background = 0x7f050008;
        public static final int common_signin_btn_light_text_default = 0x7f050004;
        public static final int common_signin_btn_light_text_disabled = 0x7f050006;
        public static final int common_signin_btn_light_text_focused = 0x7f050007;
        public static final int common_signin_btn_light_text_pressed = 0x7f050005;
        public static final int common_signin_btn_text_dark = 0x7f05000c;
        public static final int common_signin_btn_text_light = 0x7f05000d;
        public static final int help_text                = 0x7f05000b;
    }

    public static final class drawable
    {
        public static final int common_signin_btn_icon_dark = 0x7f020000;
        public static final int common_signin_btn_icon_disabled_dark = 0x7f020001;
        public static final int common_signin_btn_icon_disabled_focus_dark = 0x7f020002;
        public static final int common_signin_btn_icon_disabled_focus_light = 0x7f020003;
        public static final int common_signin_btn_icon_disabled_light = 0x7f020004;
        public static final int common_signin_btn_icon_focus_dark = 0x7f020005;
        public static final int common_signin_btn_icon_focus_light = 0x7f020006;
        public static final int common_signin_btn_icon_light = 0x7f020007;
        public static final int common_signin_btn_icon_normal_dark = 0x7f020008;
        public static final int common_signin_btn_icon_normal_light = 0x7f020009;
        public static final int common_signin_btn_icon_pressed_dark = 0x7f02000a;
        public static final int common_signin_btn_icon_pressed_light = 0x7f02000b;
        public static final int common_signin_btn_text_dark = 0x7f02000c;
        public static final int common_signin_btn_text_disabled_dark = 0x7f02000d;
        public static final int common_signin_btn_text_disabled_focus_dark = 0x7f02000e;
        public static final int common_signin_btn_text_disabled_focus_light = 0x7f02000f;
        public static final int common_signin_btn_text_disabled_light = 0x7f020010;
        public static final int common_signin_btn_text_focus_dark = 0x7f020011;
        public static final int common_signin_btn_text_focus_light = 0x7f020012;
        public static final int common_signin_btn_text_light = 0x7f020013;
        public static final int common_signin_btn_text_normal_dark = 0x7f020014;
        public static final int common_signin_btn_text_normal_light = 0x7f020015;
        public static final int common_signin_btn_text_pressed_dark = 0x7f020016;
        public static final int common_signin_btn_text_pressed_light = 0x7f020017;
        public static final int ic_launcher              = 0x7f020018;
        public static final int ic_plusone_medium_off_client = 0x7f020019;
        public static final int ic_plusone_small_off_client = 0x7f02001a;
        public static final int ic_plusone_standard_off_client = 0x7f02001b;
        public static final int ic_plusone_tall_off_client = 0x7f02001c;
        public static final int logo                     = 0x7f02001d;
        public static final int ring                     = 0x7f02001e;
    }

    public static final class id
    {
        public static final int avMain        = 0x7f090007;
        public static final int butBack       = 0x7f090009;
        public static final int butHelp       = 0x7f090024;
        public static final int butNavLeft    = 0x7f090018;
        public static final int butNavRight   = 0x7f090019;
        public static final int butPlayNormal = 0x7f090012;
        public static final int butPlaySymbols = 0x7f090013;
        public static final int butSound      = 0x7f09000a;
        public static final int butSoundMenu  = 0x7f090014;
        public static final int butTheme      = 0x7f090015;
        public static final int hybrid        = 0x7f090000;
        public static final int ivHelpHlL     = 0x7f090020;
        public static final int ivHelpHlR     = 0x7f090021;
        public static final int ivLogo        = 0x7f090006;
        public static final int ivTitleBottom = 0x7f090010;
        public static final int ivTitleTop    = 0x7f09000e;
        public static final int llHelpHl      = 0x7f09001f;
        public static final int llMenuButtons = 0x7f090011;
        public static final int llTitle       = 0x7f09000d;
        public static final int none          = 0x7f090001;
        public static final int normal        = 0x7f090002;
        public static final int rlAnimations  = 0x7f090008;
        public static final int rlGameRings   = 0x7f09000b;
        public static final int rlHelp        = 0x7f09001e;
        public static final int rlLevelSelect = 0x7f090017;
        public static final int rlMainMenu    = 0x7f09000c;
        public static final int rlWait        = 0x7f090005;
        public static final int satellite     = 0x7f090003;
        public static final int svpLevelSelect = 0x7f09001d;
        public static final int terrain       = 0x7f090004;
        public static final int tvHelp1       = 0x7f090022;
        public static final int tvHelp2       = 0x7f090023;
        public static final int tvPagerGameType = 0x7f09001b;
        public static final int tvPagerNav    = 0x7f09001c;
        public static final int tvPagerTitle  = 0x7f09001a;
        public static final int tvTitle       = 0x7f09000f;
        public static final int tvVersion     = 0x7f090016;
    }

    public static final class integer
    {
        public static final int google_play_services_version = 0x7f070000;
    }

    public static final class layout
    {
        public static final int activity_main = 0x7f030000;
    }

    public static final class raw
    {
        public static final int bomb = 0x7f040000;
        public static final int grind = 0x7f040001;
        public static final int win  = 0x7f040002;
    }

    public static final class string
    {
        public static final int ad_id_interstitial               = 0x7f06001c;
        public static final int ad_id_main                       = 0x7f06001b;
        public static final int app_name                         = 0x7f06001d;
        public static final int auth_client_needs_enabling_title = 0x7f060015;
        public static final int auth_client_needs_installation_title = 0x7f060016;
        public static final int auth_client_needs_update_title   = 0x7f060017;
        public static final int auth_client_play_services_err_notification_msg = 0x7f060018;
        public static final int auth_client_requested_by_msg     = 0x7f060019;
        public static final int auth_client_using_bad_version_title = 0x7f060014;
        public static final int button_back                      = 0x7f06001e;
        public static final int button_menu                      = 0x7f06001f;
        public static final int button_next_level                = 0x7f060020;
        public static final int button_replay                    = 0x7f060021;
        public static final int button_sound                     = 0x7f060022;
        public static final int common_google_play_services_enable_button = 0x7f060006;
        public static final int common_google_play_services_enable_text = 0x7f060005;
        public static final int common_google_play_services_enable_title = 0x7f060004;
        public static final int common_google_play_services_install_button = 0x7f060003;
        public static final int common_google_play_services_install_text_phone = 0x7f060001;
        public static final int common_google_play_services_install_text_tablet = 0x7f060002;
        public static final int common_google_play_services_install_title = 0x7f060000;
        public static final int common_google_play_services_invalid_account_text = 0x7f06000c;
        public static final int common_google_play_services_invalid_account_title = 0x7f06000b;
        public static final int common_google_play_services_network_error_text = 0x7f06000a;
        public static final int common_google_play_services_network_error_title = 0x7f060009;
        public static final int common_google_play_services_unknown_issue = 0x7f06000d;
        public static final int common_google_play_services_unsupported_date_text = 0x7f060010;
        public static final int common_google_play_services_unsupported_text = 0x7f06000f;
        public static final int common_google_play_services_unsupported_title = 0x7f06000e;
        public static final int common_google_play_services_update_button = 0x7f060011;
        public static final int common_google_play_services_update_text = 0x7f060008;
        public static final int common_google_play_services_update_title = 0x7f060007;
        public static final int common_signin_button_text         = 0x7f060012;
        public static final int common_signin_button_text_long    = 0x7f060013;
        public static final int difficulty_easy                  = 0x7f060023;
        public static final int difficulty_hard                  = 0x7f060025;
        public static final int difficulty_medium                = 0x7f060024;
        public static final int difficulty_veryhard              = 0x7f060026;
        public static final int help_button                      = 0x7f060027;
        public static final int help_image                       = 0x7f060028;
        public static final int help_text1                       = 0x7f060029;
        public static final int help_text2                       = 0x7f06002a;
        public static final int highscore                        = 0x7f06002b;
        public static final int highscore_not_available          = 0x7f06002c;
        public static final int level                            = 0x7f06002d;
        public static final int location_client_powered_by_google = 0x7f06001a;
        public static final int logo                             = 0x7f06002e;
        public static final int message_highscore                = 0x7f06002f;
        public static final int message_highscore_extra          = 0x7f060030;
        public static final int message_loss                     = 0x7f060031;
        public static final int message_not_highscore            = 0x7f060032;
        public static final int nav_left                         = 0x7f060033;
        public static final int nav_right                        = 0x7f060034;
        public static final int play_normal                      = 0x7f060035;
        public static final int play_symbols                     = 0x7f060036;
        public static final int score                            = 0x7f060037;
        public static final int sound                            = 0x7f060038;
        public static final int theme                            = 0x7f060039;
        public static final int title                            = 0x7f06003e;
        public static final int title_highscore                  = 0x7f06003a;
        public static final int title_image                      = 0x7f06003d;
        public static final int title_loss                       = 0x7f06003b;
        public static final int title_not_highscore              = 0x7f06003c;
    }

    public static final class style
    {
        public static final int AppBaseTheme = 0x7f080000;
        public static final int AppTheme     = 0x7f080001;
    }

    public static final class styleable
    {
        public static final int[] AdsAttrs  = { 0x7f010000, 0x7f010001, 0x7f010002 };

        public static final int AdsAttrs_adSize       = 0;
        public static final int AdsAttrs_adSizes      = 1;
        public static final int AdsAttrs_adUnitId     = 2;

        public static final int[] MapAttrs  = { 0x7f010003, 0x7f010004, 0x7f010005, 0x7f010006, 0x7f010007, 0x7f010008,
                0x7f010009, 0x7f01000a, 0x7f01000b, 0x7f01000c, 0x7f01000d, 0x7f01000e, 0x7f01000f, 0x7f010010 };

        public static final int MapAttrs_mapType        = 0;
        public static final int MapAttrs_cameraBearing  = 1;
        public static final int MapAttrs_cameraTargetLat = 2;
        public static final int MapAttrs_cameraTargetLng = 3;
        public static final int MapAttrs_cameraTilt     = 4;
        public static final int MapAttrs_cameraZoom     = 5;
        public static final int MapAttrs_uiCompass      = 6;
        public static final int MapAttrs_uiRotateGestures = 7;
        public static final int MapAttrs_uiScrollGestures = 8;
        public static final int MapAttrs_uiTiltGestures = 9;
        public static final int MapAttrs_uiZoomControls = 10;
        public static final int MapAttrs_uiZoomGestures = 11;
        public static final int MapAttrs_useViewLifecycle = 12;
        public static final int MapAttrs_zOrderOnTop    = 13;
    }
}
