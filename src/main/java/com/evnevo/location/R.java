package com.evnevo.location;

public final class R {
    public static final class attr {
        public static final int adSize = 2130772000;
        public static final int adSizes = 2130772001;
        public static final int adUnitId = 2130772002;
        public static final int imageAspectRatioAdjust = 2130772015;
        public static final int imageAspectRatio = 2130772016;
        public static final int circleCrop = 2130772017;
        public static final int mapType = 2130772018;
        public static final int cameraBearing = 2130772019;
        public static final int cameraTargetLat = 2130772020;
        public static final int cameraTargetLng = 2130772021;
        public static final int cameraTilt = 2130772022;
        public static final int cameraZoom = 2130772023;
        public static final int liteMode = 2130772024;
        public static final int uiCompass = 2130772025;
        public static final int uiRotateGestures = 2130772026;
        public static final int uiScrollGestures = 2130772027;
        public static final int uiTiltGestures = 2130772028;
        public static final int uiZoomControls = 2130772029;
        public static final int uiZoomGestures = 2130772030;
        public static final int useViewLifecycle = 2130772031;
        public static final int zOrderOnTop = 2130772032;
        public static final int uiMapToolbar = 2130772033;
    }
    public static final class color {
        public static final int common_action_bar_splitter = 2131296285;
        public static final int common_signin_btn_dark_text_default = 2131296286;
        public static final int common_signin_btn_dark_text_disabled = 2131296287;
        public static final int common_signin_btn_dark_text_focused = 2131296288;
        public static final int common_signin_btn_dark_text_pressed = 2131296289;
        public static final int common_signin_btn_default_background = 2131296290;
        public static final int common_signin_btn_light_text_default = 2131296291;
        public static final int common_signin_btn_light_text_disabled = 2131296292;
        public static final int common_signin_btn_light_text_focused = 2131296293;
        public static final int common_signin_btn_light_text_pressed = 2131296294;
        public static final int common_signin_btn_text_dark = 2131296369;
        public static final int common_signin_btn_text_light = 2131296370;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin = 2131361829;
        public static final int activity_vertical_margin = 2131361830;
    }
    public static final class drawable {
        public static final int common_full_open_on_phone = 2130837681;
        public static final int common_ic_googleplayservices = 2130837682;
        public static final int common_signin_btn_icon_dark = 2130837683;
        public static final int common_signin_btn_icon_disabled_dark = 2130837684;
        public static final int common_signin_btn_icon_disabled_focus_dark = 2130837685;
        public static final int common_signin_btn_icon_disabled_focus_light = 2130837686;
        public static final int common_signin_btn_icon_disabled_light = 2130837687;
        public static final int common_signin_btn_icon_focus_dark = 2130837688;
        public static final int common_signin_btn_icon_focus_light = 2130837689;
        public static final int common_signin_btn_icon_light = 2130837690;
        public static final int common_signin_btn_icon_normal_dark = 2130837691;
        public static final int common_signin_btn_icon_normal_light = 2130837692;
        public static final int common_signin_btn_icon_pressed_dark = 2130837693;
        public static final int common_signin_btn_icon_pressed_light = 2130837694;
        public static final int common_signin_btn_text_dark = 2130837695;
        public static final int common_signin_btn_text_disabled_dark = 2130837696;
        public static final int common_signin_btn_text_disabled_focus_dark = 2130837697;
        public static final int common_signin_btn_text_disabled_focus_light = 2130837698;
        public static final int common_signin_btn_text_disabled_light = 2130837699;
        public static final int common_signin_btn_text_focus_dark = 2130837700;
        public static final int common_signin_btn_text_focus_light = 2130837701;
        public static final int common_signin_btn_text_light = 2130837702;
        public static final int common_signin_btn_text_normal_dark = 2130837703;
        public static final int common_signin_btn_text_normal_light = 2130837704;
        public static final int common_signin_btn_text_pressed_dark = 2130837705;
        public static final int common_signin_btn_text_pressed_light = 2130837706;
        public static final int ic_plusone_medium_off_client = 2130837726;
        public static final int ic_plusone_small_off_client = 2130837727;
        public static final int ic_plusone_standard_off_client = 2130837728;
        public static final int ic_plusone_tall_off_client = 2130837729;
        public static final int powered_by_google_dark = 2130837821;
        public static final int powered_by_google_light = 2130837822;
    }
    public static final class id {
        public static final int adjust_height = 2131427368;
        public static final int adjust_width = 2131427369;
        public static final int btnCancel = 2131427699;
        public static final int btnOk = 2131427698;
        public static final int hybrid = 2131427370;
        public static final int none = 2131427360;
        public static final int normal = 2131427356;
        public static final int satellite = 2131427371;
        public static final int terrain = 2131427372;
        public static final int txtMessage = 2131427614;
        public static final int txtTitle = 2131427428;
    }
    public static final class integer {
        public static final int google_play_services_version = 2131492865;
    }
    public static final class layout {
        public static final int mtel_beacon_dialog = 2130903180;
    }
    public static final class raw {
        public static final int gtm_analytics = 2131099649;
    }
    public static final class string {
        public static final int accept = 2131558686;
        public static final int app_name = 2131558688;
        public static final int common_android_wear_notification_needs_update_text = 2131558795;
        public static final int common_android_wear_update_text = 2131558796;
        public static final int common_android_wear_update_title = 2131558797;
        public static final int common_google_play_services_enable_button = 2131558798;
        public static final int common_google_play_services_enable_text = 2131558799;
        public static final int common_google_play_services_enable_title = 2131558800;
        public static final int common_google_play_services_error_notification_requested_by_msg = 2131558801;
        public static final int common_google_play_services_install_button = 2131558802;
        public static final int common_google_play_services_install_text_phone = 2131558803;
        public static final int common_google_play_services_install_text_tablet = 2131558804;
        public static final int common_google_play_services_install_title = 2131558805;
        public static final int common_google_play_services_invalid_account_text = 2131558806;
        public static final int common_google_play_services_invalid_account_title = 2131558807;
        public static final int common_google_play_services_needs_enabling_title = 2131558808;
        public static final int common_google_play_services_network_error_text = 2131558809;
        public static final int common_google_play_services_network_error_title = 2131558810;
        public static final int common_google_play_services_notification_needs_installation_title = 2131558811;
        public static final int common_google_play_services_notification_needs_update_title = 2131558812;
        public static final int common_google_play_services_notification_ticker = 2131558813;
        public static final int common_google_play_services_unknown_issue = 2131558814;
        public static final int common_google_play_services_unsupported_text = 2131558815;
        public static final int common_google_play_services_unsupported_title = 2131558816;
        public static final int common_google_play_services_update_button = 2131558817;
        public static final int common_google_play_services_update_text = 2131558818;
        public static final int common_google_play_services_update_title = 2131558819;
        public static final int common_open_on_phone = 2131558820;
        public static final int common_signin_button_text = 2131558821;
        public static final int common_signin_button_text_long = 2131558822;
        public static final int create_calendar_message = 2131558831;
        public static final int create_calendar_title = 2131558832;
        public static final int decline = 2131558833;
        public static final int store_picture_message = 2131559108;
        public static final int store_picture_title = 2131559109;
    }
    public static final class style {
        public static final int Theme_IAPTheme = 2131624115;
    }
    public static final class styleable {
        /** Attributes that can be used with a com_google_android_gms_ads_AdsAttrs.
           @see #AdsAttrs_adSize
           @see #AdsAttrs_adSizes
           @see #AdsAttrs_adUnitId
         */
        public static final int[] AdsAttrs = {
            2130772000, 2130772001, 2130772002
        };
        /**
           <p>This symbol is the offset where the {@link com.evnevo.location.R.attr#adSize}
           attribute's value can be found in the {@link #AdsAttrs} array.
         */
        public static final int AdsAttrs_adSize = 0;
        /**
           <p>This symbol is the offset where the {@link com.evnevo.location.R.attr#adSizes}
           attribute's value can be found in the {@link #AdsAttrs} array.
         */
        public static final int AdsAttrs_adSizes = 1;
        /**
           <p>This symbol is the offset where the {@link com.evnevo.location.R.attr#adUnitId}
           attribute's value can be found in the {@link #AdsAttrs} array.
         */
        public static final int AdsAttrs_adUnitId = 2;
        /**
            Attributes that can be used with a LoadingImageView.
           @see #LoadingImageView_circleCrop
           @see #LoadingImageView_imageAspectRatio
           @see #LoadingImageView_imageAspectRatioAdjust
         */
        public static final int[] LoadingImageView = {
            2130772015, 2130772016, 2130772017
        };
        /**
           <p>This symbol is the offset where the {@link com.evnevo.location.R.attr#circleCrop}
           attribute's value can be found in the {@link #LoadingImageView} array.
         */
        public static final int LoadingImageView_circleCrop = 2;
        /**
           <p>This symbol is the offset where the {@link com.evnevo.location.R.attr#imageAspectRatio}
           attribute's value can be found in the {@link #LoadingImageView} array.
         */
        public static final int LoadingImageView_imageAspectRatio = 1;
        /**
           <p>This symbol is the offset where the {@link com.evnevo.location.R.attr#imageAspectRatioAdjust}
           attribute's value can be found in the {@link #LoadingImageView} array.
         */
        public static final int LoadingImageView_imageAspectRatioAdjust = 0;
        /**
           Attributes that can be used with a MapFragment or MapView.
           @see #MapAttrs_cameraBearing
           @see #MapAttrs_cameraTargetLat
           @see #MapAttrs_cameraTargetLng
           @see #MapAttrs_cameraTilt
           @see #MapAttrs_cameraZoom
           @see #MapAttrs_liteMode
           @see #MapAttrs_mapType
           @see #MapAttrs_uiCompass
           @see #MapAttrs_uiRotateGestures
           @see #MapAttrs_uiScrollGestures
           @see #MapAttrs_uiTiltGestures
           @see #MapAttrs_uiZoomControls
           @see #MapAttrs_uiZoomGestures
           @see #MapAttrs_useViewLifecycle
           @see #MapAttrs_zOrderOnTop
           @see #MapAttrs_uiMapToolbar
         */
        public static final int[] MapAttrs = {
            2130772018, 2130772019, 2130772020, 2130772021, 2130772022,
            2130772023, 2130772024, 2130772025, 2130772026, 2130772027,
            2130772028, 2130772029, 2130772030, 2130772031, 2130772032,
            2130772033
        };
        /**
           <p>This symbol is the offset where the {@link com.evnevo.location.R.attr#cameraBearing}
           attribute's value can be found in the {@link #MapAttrs} array.
         */
        public static final int MapAttrs_cameraBearing = 1;
        /**
           <p>This symbol is the offset where the {@link com.evnevo.location.R.attr#cameraTargetLat}
           attribute's value can be found in the {@link #MapAttrs} array.
         */
        public static final int MapAttrs_cameraTargetLat = 2;
        /**
           <p>This symbol is the offset where the {@link com.evnevo.location.R.attr#cameraTargetLng}
           attribute's value can be found in the {@link #MapAttrs} array.
         */
        public static final int MapAttrs_cameraTargetLng = 3;
        /**
           <p>This symbol is the offset where the {@link com.evnevo.location.R.attr#cameraTilt}
           attribute's value can be found in the {@link #MapAttrs} array.
         */
        public static final int MapAttrs_cameraTilt = 4;
        /**
           <p>This symbol is the offset where the {@link com.evnevo.location.R.attr#cameraZoom}
           attribute's value can be found in the {@link #MapAttrs} array.
         */
        public static final int MapAttrs_cameraZoom = 5;
        /**
           <p>This symbol is the offset where the {@link com.evnevo.location.R.attr#liteMode}
           attribute's value can be found in the {@link #MapAttrs} array.
         */
        public static final int MapAttrs_liteMode = 6;
        /**
           <p>This symbol is the offset where the {@link com.evnevo.location.R.attr#mapType}
           attribute's value can be found in the {@link #MapAttrs} array.
         */
        public static final int MapAttrs_mapType = 0;
        /**
           <p>This symbol is the offset where the {@link com.evnevo.location.R.attr#uiCompass}
           attribute's value can be found in the {@link #MapAttrs} array.
         */
        public static final int MapAttrs_uiCompass = 7;
        /**
           <p>This symbol is the offset where the {@link com.evnevo.location.R.attr#uiMapToolbar}
           attribute's value can be found in the {@link #MapAttrs} array.
         */
        public static final int MapAttrs_uiMapToolbar = 15;
        /**
           <p>This symbol is the offset where the {@link com.evnevo.location.R.attr#uiRotateGestures}
           attribute's value can be found in the {@link #MapAttrs} array.
         */
        public static final int MapAttrs_uiRotateGestures = 8;
        /**
           <p>This symbol is the offset where the {@link com.evnevo.location.R.attr#uiScrollGestures}
           attribute's value can be found in the {@link #MapAttrs} array.
         */
        public static final int MapAttrs_uiScrollGestures = 9;
        /**
           <p>This symbol is the offset where the {@link com.evnevo.location.R.attr#uiTiltGestures}
           attribute's value can be found in the {@link #MapAttrs} array.
         */
        public static final int MapAttrs_uiTiltGestures = 10;
        /**
           <p>This symbol is the offset where the {@link com.evnevo.location.R.attr#uiZoomControls}
           attribute's value can be found in the {@link #MapAttrs} array.
         */
        public static final int MapAttrs_uiZoomControls = 11;
        /**
           <p>This symbol is the offset where the {@link com.evnevo.location.R.attr#uiZoomGestures}
           attribute's value can be found in the {@link #MapAttrs} array.
         */
        public static final int MapAttrs_uiZoomGestures = 12;
        /**
           <p>This symbol is the offset where the {@link com.evnevo.location.R.attr#useViewLifecycle}
           attribute's value can be found in the {@link #MapAttrs} array.
         */
        public static final int MapAttrs_useViewLifecycle = 13;
        /**
           <p>This symbol is the offset where the {@link com.evnevo.location.R.attr#zOrderOnTop}
           attribute's value can be found in the {@link #MapAttrs} array.
         */
        public static final int MapAttrs_zOrderOnTop = 14;
    }
}
