package com.vellafen.galagasefree;

public final class R {
    public static final class attr {
        public static final int adSize = 0x7f010000;
        public static final int adSizes = 0x7f010001;
        public static final int adUnitId = 0x7f010002;
        public static final int buttonSize = 0x7f01000a;
        public static final int circleCrop = 0x7f010005;
        public static final int colorScheme = 0x7f01000b;
        public static final int imageAspectRatio = 0x7f010004;
        public static final int imageAspectRatioAdjust = 0x7f010003;
        public static final int layoutManager = 0x7f010006;
        public static final int reverseLayout = 0x7f010008;
        public static final int spanCount = 0x7f010007;
        public static final int stackFromEnd = 0x7f010009;
        public static final int scopeUris = 0x7f01000c;
    }
    public static final class color {
        public static final int common_google_signin_btn_text_dark = 0x7f08000a;
        public static final int common_google_signin_btn_text_dark_default = 0x7f080000;
        public static final int common_google_signin_btn_text_dark_disabled = 0x7f080001;
        public static final int common_google_signin_btn_text_dark_focused = 0x7f080002;
        public static final int common_google_signin_btn_text_dark_pressed = 0x7f080003;
        public static final int common_google_signin_btn_text_light = 0x7f08000b;
        public static final int common_google_signin_btn_text_light_default = 0x7f080004;
        public static final int common_google_signin_btn_text_light_disabled = 0x7f080005;
        public static final int common_google_signin_btn_text_light_focused = 0x7f080006;
        public static final int common_google_signin_btn_text_light_pressed = 0x7f080007;
        public static final int mmadsdk_inline_video_controls_background = 0x7f080008;
        public static final int mmadsdk_lightbox_curtain_background = 0x7f080009;
    }
    public static final class dimen {
        public static final int item_touch_helper_max_drag_scroll_per_frame = 0x7f070011;
        public static final int item_touch_helper_swipe_escape_max_velocity = 0x7f070012;
        public static final int item_touch_helper_swipe_escape_velocity = 0x7f070013;
        public static final int mmadsdk_ad_button_height = 0x7f070000;
        public static final int mmadsdk_ad_button_padding_left = 0x7f070001;
        public static final int mmadsdk_ad_button_width = 0x7f070002;
        public static final int mmadsdk_control_button_height = 0x7f070003;
        public static final int mmadsdk_control_button_max_width_height = 0x7f070014;
        public static final int mmadsdk_control_button_min_width_height = 0x7f070015;
        public static final int mmadsdk_control_button_width = 0x7f070004;
        public static final int mmadsdk_lightbox_bottom_margin = 0x7f070005;
        public static final int mmadsdk_lightbox_fullscreen_companion_top_margin = 0x7f070006;
        public static final int mmadsdk_lightbox_height = 0x7f070007;
        public static final int mmadsdk_lightbox_minimize_button_height = 0x7f070008;
        public static final int mmadsdk_lightbox_minimize_button_right_margin = 0x7f070009;
        public static final int mmadsdk_lightbox_minimize_button_top_margin = 0x7f07000a;
        public static final int mmadsdk_lightbox_minimize_button_width = 0x7f07000b;
        public static final int mmadsdk_lightbox_replay_button_height = 0x7f07000c;
        public static final int mmadsdk_lightbox_replay_button_width = 0x7f07000d;
        public static final int mmadsdk_lightbox_right_margin = 0x7f07000e;
        public static final int mmadsdk_lightbox_top_margin = 0x7f07000f;
        public static final int mmadsdk_lightbox_width = 0x7f070010;
        public static final int mmadsdk_mraid_resize_close_area_size = 0x7f070016;
    }
    public static final class drawable {
        public static final int common_full_open_on_phone = 0x7f020000;
        public static final int common_google_signin_btn_icon_dark = 0x7f020001;
        public static final int common_google_signin_btn_icon_dark_disabled = 0x7f020002;
        public static final int common_google_signin_btn_icon_dark_focused = 0x7f020003;
        public static final int common_google_signin_btn_icon_dark_normal = 0x7f020004;
        public static final int common_google_signin_btn_icon_dark_pressed = 0x7f020005;
        public static final int common_google_signin_btn_icon_light = 0x7f020006;
        public static final int common_google_signin_btn_icon_light_disabled = 0x7f020007;
        public static final int common_google_signin_btn_icon_light_focused = 0x7f020008;
        public static final int common_google_signin_btn_icon_light_normal = 0x7f020009;
        public static final int common_google_signin_btn_icon_light_pressed = 0x7f02000a;
        public static final int common_google_signin_btn_text_dark = 0x7f02000b;
        public static final int common_google_signin_btn_text_dark_disabled = 0x7f02000c;
        public static final int common_google_signin_btn_text_dark_focused = 0x7f02000d;
        public static final int common_google_signin_btn_text_dark_normal = 0x7f02000e;
        public static final int common_google_signin_btn_text_dark_pressed = 0x7f02000f;
        public static final int common_google_signin_btn_text_light = 0x7f020010;
        public static final int common_google_signin_btn_text_light_disabled = 0x7f020011;
        public static final int common_google_signin_btn_text_light_focused = 0x7f020012;
        public static final int common_google_signin_btn_text_light_normal = 0x7f020013;
        public static final int common_google_signin_btn_text_light_pressed = 0x7f020014;
        public static final int icon = 0x7f020015;
        public static final int mmadsdk_close = 0x7f020016;
        public static final int mmadsdk_expand_collapse = 0x7f020017;
        public static final int mmadsdk_fullscreen = 0x7f020018;
        public static final int mmadsdk_inline_video_progress_bar = 0x7f020019;
        public static final int mmadsdk_lightbox_down = 0x7f02001a;
        public static final int mmadsdk_lightbox_replay = 0x7f02001b;
        public static final int mmadsdk_mute_unmute = 0x7f02001c;
        public static final int mmadsdk_no_sound = 0x7f02001d;
        public static final int mmadsdk_pause = 0x7f02001e;
        public static final int mmadsdk_play = 0x7f02001f;
        public static final int mmadsdk_play_pause = 0x7f020020;
        public static final int mmadsdk_sound = 0x7f020021;
        public static final int mmadsdk_unfullscreen = 0x7f020022;
        public static final int mmadsdk_vast_close = 0x7f020023;
        public static final int mmadsdk_vast_opacity = 0x7f020024;
        public static final int mmadsdk_vast_replay = 0x7f020025;
        public static final int mmadsdk_vast_skip = 0x7f020026;
    }
    public static final class id {
        public static final int adjust_height = 0x7f090005;
        public static final int adjust_width = 0x7f090006;
        public static final int auto = 0x7f09000b;
        public static final int bButtonConfirm = 0x7f090015;
        public static final int bButtonExternal = 0x7f090014;
        public static final int bButtonInternal = 0x7f090013;
        public static final int dark = 0x7f09000c;
        public static final int icon_only = 0x7f090008;
        public static final int item_touch_helper_previous_elevation = 0x7f090000;
        public static final int ivBusyStateIcon = 0x7f09000f;
        public static final int light = 0x7f09000d;
        public static final int llHorizontalLayout = 0x7f090012;
        public static final int mmadsdk_inline_video_mute_unmute_button = 0x7f090001;
        public static final int mmadsdk_inline_video_play_pause_button = 0x7f090002;
        public static final int mmadsdk_light_box_video_view = 0x7f090003;
        public static final int mmadsdk_vast_video_control_buttons = 0x7f090004;
        public static final int none = 0x7f090007;
        public static final int pbBusyStateProgress = 0x7f090011;
        public static final int standard = 0x7f090009;
        public static final int tvBusyStateActionText = 0x7f090017;
        public static final int tvBusyStateInfoText = 0x7f090010;
        public static final int tvBusyStateProgressText = 0x7f090016;
        public static final int tvBusyStateTitle = 0x7f09000e;
        public static final int wide = 0x7f09000a;
    }
    public static final class integer {
        public static final int google_play_services_version = 0x7f0a0000;
    }
    public static final class layout {
        public static final int busy_state = 0x7f030000;
        public static final int main = 0x7f030001;
    }
    public static final class raw {
        public static final int rm_adc = 0x7f050000;
    }
    public static final class string {
        public static final int BUTTON_OK = 0x7f06001b;
        public static final int IAP_PURCHASE_FAILED_CONTENT = 0x7f06001c;
        public static final int IAP_PURCHASE_FAILED_TITLE = 0x7f06001d;
        public static final int IAP_PURCHASE_SUCCESSFULL_CONTENT = 0x7f06001e;
        public static final int IAP_PURCHASE_SUCCESSFULL_TITLE = 0x7f06001f;
        public static final int IAP_RESTORE_SUCCESSFULL_CONTENT = 0x7f060020;
        public static final int IAP_RESTORE_SUCCESSFULL_TITLE = 0x7f060021;
        public static final int NETWORK_ERROR_CONTENT = 0x7f060022;
        public static final int NETWORK_ERROR_TITLE = 0x7f060023;
        public static final int accept = 0x7f060000;
        public static final int app_id = 0x7f060024;
        public static final int app_name = 0x7f060025;
        public static final int ask_permissions_msg = 0x7f060026;
        public static final int ask_permissions_title = 0x7f060027;
        public static final int com_crashlytics_android_build_id = 0x7f060028;
        public static final int common_google_play_services_enable_button = 0x7f060001;
        public static final int common_google_play_services_enable_text = 0x7f060002;
        public static final int common_google_play_services_enable_title = 0x7f060003;
        public static final int common_google_play_services_install_button = 0x7f060004;
        public static final int common_google_play_services_install_text = 0x7f060005;
        public static final int common_google_play_services_install_title = 0x7f060006;
        public static final int common_google_play_services_notification_ticker = 0x7f060007;
        public static final int common_google_play_services_unknown_issue = 0x7f060008;
        public static final int common_google_play_services_unsupported_text = 0x7f060009;
        public static final int common_google_play_services_update_button = 0x7f06000a;
        public static final int common_google_play_services_update_text = 0x7f06000b;
        public static final int common_google_play_services_update_title = 0x7f06000c;
        public static final int common_google_play_services_updating_text = 0x7f06000d;
        public static final int common_google_play_services_wear_update_text = 0x7f06000e;
        public static final int common_open_on_phone = 0x7f06000f;
        public static final int common_signin_button_text = 0x7f060010;
        public static final int common_signin_button_text_long = 0x7f060011;
        public static final int create_calendar_message = 0x7f060012;
        public static final int create_calendar_title = 0x7f060013;
        public static final int debug_menu_ad_information = 0x7f060014;
        public static final int debug_menu_creative_preview = 0x7f060015;
        public static final int debug_menu_title = 0x7f060016;
        public static final int debug_menu_troubleshooting = 0x7f060017;
        public static final int decline = 0x7f060018;
        public static final int dlg_msg_payment_cancelled = 0x7f060029;
        public static final int dlg_msg_payment_success = 0x7f06002a;
        public static final int dlg_title_payment_cancelled = 0x7f06002b;
        public static final int dlg_title_payment_error = 0x7f06002c;
        public static final int dlg_title_payment_success = 0x7f06002d;
        public static final int dlg_title_samsungaccount_authentication = 0x7f06002e;
        public static final int in_app_purchase = 0x7f06002f;
        public static final int invalid_iap_package = 0x7f060030;
        public static final int mmadsdk_app_name = 0x7f060031;
        public static final int msg_authentication_has_been_cancelled = 0x7f060032;
        public static final int msg_failed_to_initialize_iap = 0x7f060033;
        public static final int msg_failed_to_load_list_of_product = 0x7f060034;
        public static final int msg_failed_to_load_list_of_purchase = 0x7f060035;
        public static final int msg_iap_is_not_installed = 0x7f060036;
        public static final int msg_iap_service_bind_failed = 0x7f060037;
        public static final int msg_iap_upgrade_is_requred = 0x7f060038;
        public static final int msg_invalid_purchase = 0x7f060039;
        public static final int msg_item_owned = 0x7f06003a;
        public static final int msg_nokia_iap_unavailable = 0x7f06003b;
        public static final int msg_nokia_no_billing = 0x7f06003c;
        public static final int msg_nokia_no_simcard = 0x7f06003d;
        public static final int msg_payment_was_not_processed_successfully = 0x7f06003e;
        public static final int removeads_description = 0x7f06003f;
        public static final int removeads_price = 0x7f060040;
        public static final int removeads_title = 0x7f060041;
        public static final int store_picture_message = 0x7f060019;
        public static final int store_picture_title = 0x7f06001a;
        public static final int tag_name_trial_host = 0x7f060042;
        public static final int tag_name_trial_time_limit = 0x7f060043;
        public static final int tag_value_time_limit = 0x7f060044;
        public static final int tag_value_trial_host = 0x7f060045;
        public static final int waiting_ing = 0x7f060046;
    }
    public static final class style {
        public static final int DialogAlertHolo = 0x7f0b0000;
        public static final int DialogAlertMaterial = 0x7f0b0001;
        public static final int Theme_IAPTheme = 0x7f0b0002;
        public static final int Theme_MMTransparent = 0x7f0b0003;
    }
    public static final class styleable {
        /** Attributes that can be used with a AdsAttrs.
           @see #AdsAttrs_adSize
           @see #AdsAttrs_adSizes
           @see #AdsAttrs_adUnitId
         */
        public static final int[] AdsAttrs = {
            0x7f010000, 0x7f010001, 0x7f010002
        };
        /**
          <p>This symbol is the offset where the {@link com.vellafen.galagasefree.R.attr#adSize}
          attribute's value can be found in the {@link #AdsAttrs} array.
         */
        public static final int AdsAttrs_adSize = 0;
        /**
          <p>This symbol is the offset where the {@link com.vellafen.galagasefree.R.attr#adSizes}
          attribute's value can be found in the {@link #AdsAttrs} array.
         */
        public static final int AdsAttrs_adSizes = 1;
        /**
          <p>This symbol is the offset where the {@link com.vellafen.galagasefree.R.attr#adUnitId}
          attribute's value can be found in the {@link #AdsAttrs} array.
         */
        public static final int AdsAttrs_adUnitId = 2;
        /** Attributes used with the LoadingImageView.
           @see #LoadingImageView_imageAspectRatioAdjust
           @see #LoadingImageView_imageAspectRatio
           @see #LoadingImageView_circleCrop
         */
        public static final int[] LoadingImageView = {
            0x7f010003, 0x7f010004, 0x7f010005
        };
        /**
          <p>This symbol is the offset where the {@link com.vellafen.galagasefree.R.attr#circleCrop}
          attribute's value can be found in the {@link #LoadingImageView} array.
         */
        public static final int LoadingImageView_circleCrop = 2;
        /**
          <p>This symbol is the offset where the {@link com.vellafen.galagasefree.R.attr#imageAspectRatio}
          attribute's value can be found in the {@link #LoadingImageView} array.
         */
        public static final int LoadingImageView_imageAspectRatio = 1;
        /**
          <p>This symbol is the offset where the {@link com.vellafen.galagasefree.R.attr#imageAspectRatioAdjust}
          attribute's value can be found in the {@link #LoadingImageView} array.
         */
        public static final int LoadingImageView_imageAspectRatioAdjust = 0;
        /** Attributes that can be used with a RecyclerView.
           @see #RecyclerView_android_orientation
           @see #RecyclerView_android_descendantFocusability
           @see #RecyclerView_layoutManager
           @see #RecyclerView_reverseLayout
           @see #RecyclerView_spanCount
           @see #RecyclerView_stackFromEnd
         */
        public static final int[] RecyclerView = {
            0x010100c4, 0x010100f1, 0x7f010006, 0x7f010007,
            0x7f010008, 0x7f010009
        };
        /**
          <p>This symbol is the offset where the {@link android.R.attr#descendantFocusability}
          attribute's value can be found in the {@link #RecyclerView} array.
         */
        public static final int RecyclerView_android_descendantFocusability = 1;
        /**
          <p>This symbol is the offset where the {@link android.R.attr#orientation}
          attribute's value can be found in the {@link #RecyclerView} array.
         */
        public static final int RecyclerView_android_orientation = 0;
        /**
          <p>This symbol is the offset where the {@link com.vellafen.galagasefree.R.attr#layoutManager}
          attribute's value can be found in the {@link #RecyclerView} array.
         */
        public static final int RecyclerView_layoutManager = 2;
        /**
          <p>This symbol is the offset where the {@link com.vellafen.galagasefree.R.attr#reverseLayout}
          attribute's value can be found in the {@link #RecyclerView} array.
         */
        public static final int RecyclerView_reverseLayout = 4;
        /**
          <p>This symbol is the offset where the {@link com.vellafen.galagasefree.R.attr#spanCount}
          attribute's value can be found in the {@link #RecyclerView} array.
         */
        public static final int RecyclerView_spanCount = 3;
        /**
          <p>This symbol is the offset where the {@link com.vellafen.galagasefree.R.attr#stackFromEnd}
          attribute's value can be found in the {@link #RecyclerView} array.
         */
        public static final int RecyclerView_stackFromEnd = 5;
        /** Attributes that can be used with a SignInButton.
           @see #SignInButton_buttonSize
           @see #SignInButton_colorScheme
           @see #SignInButton_scopeUris
         */
        public static final int[] SignInButton = {
            0x7f01000a, 0x7f01000b, 0x7f01000c
        };
        /**
          <p>This symbol is the offset where the {@link com.vellafen.galagasefree.R.attr#buttonSize}
          attribute's value can be found in the {@link #SignInButton} array.
         */
        public static final int SignInButton_buttonSize = 0;
        /**
          <p>This symbol is the offset where the {@link com.vellafen.galagasefree.R.attr#colorScheme}
          attribute's value can be found in the {@link #SignInButton} array.
         */
        public static final int SignInButton_colorScheme = 1;
        /**
          <p>This symbol is the offset where the {@link com.vellafen.galagasefree.R.attr#scopeUris}
          attribute's value can be found in the {@link #SignInButton} array.
         */
        public static final int SignInButton_scopeUris = 2;
    }
    public static final class xml {
        public static final int build_settings = 0x7f040000;
        public static final int iap_products = 0x7f040001;
        public static final int iap_settings = 0x7f040002;
    }
}
