package com.bradalor.android.map;

public final class R {

    public static final class color {
        public static final int common_action_bar_splitter = 2131165251;
        public static final int common_signin_btn_dark_text_default = 2131165242;
        public static final int common_signin_btn_dark_text_disabled = 2131165244;
        public static final int common_signin_btn_dark_text_focused = 2131165245;
        public static final int common_signin_btn_dark_text_pressed = 2131165243;
        public static final int common_signin_btn_default_background = 2131165250;
        public static final int common_signin_btn_light_text_default = 2131165246;
        public static final int common_signin_btn_light_text_disabled = 2131165248;
        public static final int common_signin_btn_light_text_focused = 2131165249;
        public static final int common_signin_btn_light_text_pressed = 2131165247;
        public static final int common_signin_btn_text_dark = 2131165342;
        public static final int common_signin_btn_text_light = 2131165343;
        public static final int web_map_bg = 2131165252;
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131427402;
        public static final int activity_vertical_margin = 2131427403;
    }

    public static final class drawable {
        public static final int bg_bubble = 2130837692;
        public static final int bg_bubble2 = 2130837693;
        public static final int common_signin_btn_icon_dark = 2130837784;
        public static final int common_signin_btn_icon_disabled_dark = 2130837785;
        public static final int common_signin_btn_icon_disabled_focus_dark = 2130837786;
        public static final int common_signin_btn_icon_disabled_focus_light = 2130837787;
        public static final int common_signin_btn_icon_disabled_light = 2130837788;
        public static final int common_signin_btn_icon_focus_dark = 2130837789;
        public static final int common_signin_btn_icon_focus_light = 2130837790;
        public static final int common_signin_btn_icon_light = 2130837791;
        public static final int common_signin_btn_icon_normal_dark = 2130837792;
        public static final int common_signin_btn_icon_normal_light = 2130837793;
        public static final int common_signin_btn_icon_pressed_dark = 2130837794;
        public static final int common_signin_btn_icon_pressed_light = 2130837795;
        public static final int common_signin_btn_text_dark = 2130837796;
        public static final int common_signin_btn_text_disabled_dark = 2130837797;
        public static final int common_signin_btn_text_disabled_focus_dark = 2130837798;
        public static final int common_signin_btn_text_disabled_focus_light = 2130837799;
        public static final int common_signin_btn_text_disabled_light = 2130837800;
        public static final int common_signin_btn_text_focus_dark = 2130837801;
        public static final int common_signin_btn_text_focus_light = 2130837802;
        public static final int common_signin_btn_text_light = 2130837803;
        public static final int common_signin_btn_text_normal_dark = 2130837804;
        public static final int common_signin_btn_text_normal_light = 2130837805;
        public static final int common_signin_btn_text_pressed_dark = 2130837806;
        public static final int common_signin_btn_text_pressed_light = 2130837807;
        public static final int custom_info_bubble = 2130837812;
        public static final int ic_launcher = 2130837868;
        public static final int ic_plusone_medium_off_client = 2130837869;
        public static final int ic_plusone_small_off_client = 2130837870;
        public static final int ic_plusone_standard_off_client = 2130837871;
        public static final int ic_plusone_tall_off_client = 2130837872;
        public static final int ic_trips_arrow = 2130837877;
    }

    public static final class id {
        public static final int action_settings = 2131100630;
        public static final int badge_in = 2131100303;
        public static final int bradalor_map = 2131100173;
        public static final int hybrid = 2131099707;
        public static final int map_container = 2131100413;
        public static final int native_map = 2131100414;
        public static final int none = 2131099665;
        public static final int normal = 2131099660;
        public static final int satellite = 2131099705;
        public static final int terrain = 2131099706;
        public static final int test = 2131100174;
        public static final int title = 2131099832;
        public static final int web_map = 2131100415;
    }

    public static final class integer {
        public static final int google_play_services_version = 2131230763;
    }

    public static final class layout {
        public static final int activity_main = 2130903152;
        public static final int custom_info_contents = 2130903227;
        public static final int custom_info_window = 2130903228;
        public static final int fragment_map = 2130903280;
    }

    public static final class menu {
        public static final int main = 2131558413;
    }

    public static final class raw {
        public static final int ic_trips_arrow = 2131034120;
        public static final int icon_map_green_location = 2131034122;
        public static final int infobubble = 2131034123;
        public static final int map = 2131034124;
    }

    public static final class string {
        public static final int action_settings = 2131361986;
        public static final int app_name = 2131361955;
        public static final int auth_client_needs_enabling_title = 2131361981;
        public static final int auth_client_needs_installation_title = 2131361982;
        public static final int auth_client_needs_update_title = 2131361983;
        public static final int auth_client_play_services_err_notification_msg = 2131361984;
        public static final int auth_client_requested_by_msg = 2131361985;
        public static final int auth_client_using_bad_version_title = 2131361980;
        public static final int common_google_play_services_enable_button = 2131361966;
        public static final int common_google_play_services_enable_text = 2131361965;
        public static final int common_google_play_services_enable_title = 2131361964;
        public static final int common_google_play_services_install_button = 2131361963;
        public static final int common_google_play_services_install_text_phone = 2131361961;
        public static final int common_google_play_services_install_text_tablet = 2131361962;
        public static final int common_google_play_services_install_title = 2131361960;
        public static final int common_google_play_services_invalid_account_text = 2131361972;
        public static final int common_google_play_services_invalid_account_title = 2131361971;
        public static final int common_google_play_services_network_error_text = 2131361970;
        public static final int common_google_play_services_network_error_title = 2131361969;
        public static final int common_google_play_services_unknown_issue = 2131361973;
        public static final int common_google_play_services_unsupported_date_text = 2131361976;
        public static final int common_google_play_services_unsupported_text = 2131361975;
        public static final int common_google_play_services_unsupported_title = 2131361974;
        public static final int common_google_play_services_update_button = 2131361977;
        public static final int common_google_play_services_update_text = 2131361968;
        public static final int common_google_play_services_update_title = 2131361967;
        public static final int common_signin_button_text = 2131361978;
        public static final int common_signin_button_text_long = 2131361979;
        public static final int hello_world = 2131361987;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131493008;
        public static final int AppTheme = 2131493007;
    }

    public static final class attr {
        public static final int adSize = 2130772314;
        public static final int adUnitId = 2130772315;
        public static final int cameraBearing = 2130772317;
        public static final int cameraTargetLat = 2130772318;
        public static final int cameraTargetLng = 2130772319;
        public static final int cameraTilt = 2130772320;
        public static final int cameraZoom = 2130772321;
        public static final int mapType = 2130772316;
        public static final int uiCompass = 2130772322;
        public static final int uiRotateGestures = 2130772323;
        public static final int uiScrollGestures = 2130772324;
        public static final int uiTiltGestures = 2130772325;
        public static final int uiZoomControls = 2130772326;
        public static final int uiZoomGestures = 2130772327;
        public static final int useViewLifecycle = 2130772328;
        public static final int zOrderOnTop = 2130772329;
    }

    public static final class styleable {
        public static final int[] AdsAttrs = {2130772314, R.attr.adUnitId};
        public static final int AdsAttrs_adSize = 0;
        public static final int AdsAttrs_adUnitId = 1;
        public static final int[] MapAttrs = {R.attr.mapType, R.attr.cameraBearing, R.attr.cameraTargetLat, R.attr.cameraTargetLng, R.attr.cameraTilt, R.attr.cameraZoom, R.attr.uiCompass, R.attr.uiRotateGestures, R.attr.uiScrollGestures, R.attr.uiTiltGestures, R.attr.uiZoomControls, R.attr.uiZoomGestures, R.attr.useViewLifecycle, R.attr.zOrderOnTop};
        public static final int MapAttrs_cameraBearing = 1;
        public static final int MapAttrs_cameraTargetLat = 2;
        public static final int MapAttrs_cameraTargetLng = 3;
        public static final int MapAttrs_cameraTilt = 4;
        public static final int MapAttrs_cameraZoom = 5;
        public static final int MapAttrs_mapType = 0;
        public static final int MapAttrs_uiCompass = 6;
        public static final int MapAttrs_uiRotateGestures = 7;
        public static final int MapAttrs_uiScrollGestures = 8;
        public static final int MapAttrs_uiTiltGestures = 9;
        public static final int MapAttrs_uiZoomControls = 10;
        public static final int MapAttrs_uiZoomGestures = 11;
        public static final int MapAttrs_useViewLifecycle = 12;
        public static final int MapAttrs_zOrderOnTop = 13;
    }
}
