/*
 * Lists the experiment flags the app can query, each constant bound to a fixed lowercase
 * snake_case id that getExperimentId returns for the Experiment interface. The constants carry no
 * defaults or values of their own; only the id string is stored. Ids mostly equal the constant
 * name in lowercase, so a flag in code is easy to match to its id, with one exception noted below.
 */
package ar.com.daldatix.simplealarm.experimentation;

public enum SimpleAlarmExperiment implements framework.experiments.core.api.Experiment {
    PREFETCH_ADS_COUNT("prefetch_ads_count"),
    PRO_PRODUCT_NUMBER("pro_product_number"),
    FADE_IN_SECONDS("fade_in_seconds"),
    SHOW_NATIVE_ADVANCED_ADS("show_native_advanced_ads"),
    SHOW_BANNER_ADS("show_banner_ads"),
    BANNER_AD_SIZE_WIDTH("banner_ad_size_width"),
    BANNER_AD_SIZE_HEIGHT("banner_ad_size_height"),
    AD_BANNER_NUMBER("ad_banner_number"),
    DONT_RING_OLDER_THAN_X_HOURS("dont_ring_older_than_x_hours"),
    GOOGLE_VOICE("google_voice"),
    SHOW_RATE_APP_WITH_GOOGLE_IN_APP("show_rate_app_with_google_in_app"),
    SHOW_OPEN_IN_RINGING_NOTIFICATION("show_open_in_ringing_notification"),
    SHOW_SNOOZE_IN_RINGING_NOTIFICATION("show_snooze_in_ringing_notification"),
    SHOW_STOP_IN_RINGING_NOTIFICATION("show_stop_in_ringing_notification"),
    SHOW_STOP_IN_RINGING_NOTIFICATION_IF_ONE_STOP("show_stop_in_ringing_notification_if_one_stop"),
    LONG_OPEN_TEXT_IN_RINGING_NOTIFICATION("long_open_text_in_ringing_notification"),
    TOUCH_ANIMATIONS("touch_animations"),
    RESCHEDULE_COULDNT_RING_VOLUME("reschedule_couldnt_ring_volume"),
    RESCHEDULE_NOT_PAUSE_ON_PLAYER_ERROR("reschedule_not_pause_on_player_error"),
    /**
     * The id here is use_new_native_ad_unit, not use_new_ad_unit, so renaming this constant or
     * deriving ids from constant names would change which id it reports.
     */
    USE_NEW_AD_UNIT("use_new_native_ad_unit"),
    FETCH_ADS_BACKGROUND("fetch_ads_background"),
    SHOW_ONBOARDING_INTRODUCTION("show_onboarding_introduction"),
    COPY_RINGTONE_OR_SONG_TO_PRIVATE_DIR("copy_ringtone_or_song_to_private_dir"),
    GDPR_CONSENT_REQUEST("gdpr_consent_request"),
    OFFER_SUBSCRIPTION("offer_subscription"),
    ADD_GROUPING_BY_DAYS("add_grouping_by_days"),
    NUMBER_OF_ALARMS_TO_SHOW_RATE_DIALOG("number_of_alarms_to_show_rate_dialog"),
    NUMBER_OF_ALARMS_TO_SHOW_GO_PRO_DIALOG("number_of_alarms_to_show_go_pro_dialog"),
    SHOW_RATE_OWN_APP_REVIEW("show_rate_own_app_review"),
    SHOW_LOADING_STATE("show_loading_state"),
    SHOW_TIME_LEFT_NEXT_ALARM("show_time_left_next_alarm"),
    QUICK_SCREEN("quick_screen"),
    OFFER_SUBSCRIPTION_OPTIONS_NUMBER("offer_subscription_options_number"),
    LIGHT_DARK_SETTING("light_dark_setting"),
    VIBRATION_AND_SILENT_OPTIONS("vibration_and_silent_options"),
    NEW_LAYOUT_FOR_NEW_ALARM("new_layout_for_new_alarm"),
    TIME_LEFT_PREVIEW_WHILE_CREATING("time_left_preview_while_creating"),
    SHORTCUT_REPEAT_DAYS_INSIDE_NEW_LAYOUT("shortcut_repeat_days_inside_new_layout"),
    NEW_LAYOUT_RINGING_SCREEN("new_layout_ringing_screen"),
    NEW_WAYS_TO_STOP_ALARM("new_ways_to_stop_alarm"),
    SHOW_SAVE_ICON_ON_THE_MENU("show_save_icon_on_the_menu"),
    NEW_EMPTY_ALARMS_VIEW("new_empty_alarms_view"),
    SHOW_WIDGETS("show_widgets"),
    USE_WHITE_PAUSE_BUTTON("use_white_pause_button"),
    SHOW_GO_PRO_EXPLANATION("show_go_pro_explanation"),
    SUGGEST_GOING_PRO("suggest_going_pro"),
    DONT_RELEASE_WAKE_LOCK("dont_release_wake_lock"),
    SHOW_PAUSE_BUTTON_ALIGN("show_pause_button_align"),
    SHOW_CARD_AROUND_TIME_NEW_ALARM("show_card_around_time_new_alarm"),
    /**
     * COMPLETE_DATABASE_STORAGE and COMPLETE_DATABASE_STORAGE_FINAL have distinct ids, so they are
     * separate experiments even though one name extends the other.
     */
    COMPLETE_DATABASE_STORAGE("complete_database_storage"),
    COMPLETE_DATABASE_STORAGE_FINAL("complete_database_storage_final"),
    SHOW_SAVE_BUTTON_NEW_ALARM("show_save_button_new_alarm"),
    TOOLTIP_NEW_ALARM("tooltip_new_alarm"),
    DIALOG_CHECK_USER_WANT_SAVE_ALARM("dialog_check_user_want_save_alarm"),
    SHOW_MEDIA_EXPLANATION("show_media_explanation"),
    HANDLE_COMPETING_AUDIO("handle_competing_audio"),
    RINGING_NOTIF_ACTIONS_UPDATE_CURRENT("ringing_notif_actions_update_current"),
    RESCHEDULE_ON_APP_KILL("reschedule_on_app_kill"),
    DONT_REMOVE_PREVIOUS_SCHEDULED_TIME("dont_remove_previous_scheduled_time"),
    DONT_RESCHEDULE_SAME_ALARM("dont_reschedule_same_alarm"),
    SHOW_NIGHT_CLOCK("show_night_clock"),
    I_AM_AWAKE_TODAY("i_am_awake_today"),
    SHOW_NOTIFICATION_IN_ADVANCE("show_notification_in_advance"),
    USE_TABS("use_tabs");

    /**
     * Set once in the constructor and never reassigned in this enum; it is the only state each
     * constant holds.
     */
    private String experimentId;

    SimpleAlarmExperiment(String experimentId) {
        this.experimentId = experimentId;
    }

    /**
     * Returns the id given at declaration, so two constants sharing an id string would be
     * indistinguishable to anything keyed on it; every id listed here differs.
     */
    @Override
    public String getExperimentId() {
        return experimentId;
    }
}
