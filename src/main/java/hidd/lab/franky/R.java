package hidd.lab.franky;

public final class R {
    private R() {}

    public static final class anim {
        private anim() {}

        public static int add_photo_click_animation = 0x7f01000c;
        public static int click_animation = 0x7f010019;
        public static int gift_list_appear_animation = 0x7f01001f;
        public static int item_animation_fall_down = 0x7f010020;
        public static int layout_animation = 0x7f010021;
        public static int left_back_in = 0x7f010022;
        public static int left_back_out = 0x7f010023;
        public static int left_in = 0x7f010024;
        public static int left_out = 0x7f010025;
        public static int recreate_enter = 0x7f010029;
        public static int recreate_exit = 0x7f01002a;
        public static int shake = 0x7f01002b;
    }

    public static final class array {
        private array() {}

        public static int colors = 0x7f030000;
        public static int gifts = 0x7f030001;
        public static int icons = 0x7f030002;
        public static int language_entries = 0x7f030003;
        public static int language_entryValues = 0x7f030004;
        public static int notifications_in_advance_entries = 0x7f030005;
        public static int notifications_in_advance_entryValues = 0x7f030006;
        public static int premium_congrats = 0x7f030007;
        public static int premium_gifts = 0x7f030008;
        public static int regular_congrats = 0x7f030009;
        public static int time_for_notifications_in_advance_entries = 0x7f03000a;
        public static int time_for_notifications_in_advance_entryValues = 0x7f03000b;
    }

    public static final class attr {
        private attr() {}

        public static int sub_gifts_popup = 0x7f040316;
    }

    public static final class color {
        private color() {}

        public static int colorBackAlpha = 0x7f060032;
        public static int colorBeige = 0x7f060033;
        public static int colorBlack = 0x7f060034;
        public static int colorBlue = 0x7f060035;
        public static int colorBlueNew = 0x7f060036;
        public static int colorDarkGrey = 0x7f060037;
        public static int colorDirtOrange = 0x7f060038;
        public static int colorGreen = 0x7f060039;
        public static int colorGrey = 0x7f06003a;
        public static int colorLightBlue = 0x7f06003b;
        public static int colorLightGrey = 0x7f06003c;
        public static int colorMarine = 0x7f06003d;
        public static int colorOrange = 0x7f06003e;
        public static int colorPink = 0x7f06003f;
        public static int colorWhite = 0x7f060040;
        public static int colorYellow = 0x7f060041;
        public static int cropBlack = 0x7f06004d;
        public static int cropDarkGrey = 0x7f06004e;
        public static int cropLightGrey = 0x7f06004f;
        public static int ic_launcher_background = 0x7f060080;
        public static int ucrop_color_active_controls_color = 0x7f0600f2;
        public static int ucrop_color_crop_background = 0x7f0600f5;
        public static int ucrop_color_default_crop_frame = 0x7f0600f6;
        public static int ucrop_color_inactive_controls_color = 0x7f0600fd;
        public static int ucrop_color_statusbar = 0x7f0600ff;
        public static int ucrop_color_toolbar = 0x7f060100;
        public static int ucrop_color_toolbar_widget = 0x7f060101;
        public static int ucrop_color_widget_active = 0x7f060104;
        public static int ucrop_color_widget_background = 0x7f060105;
    }

    public static final class dimen {
        private dimen() {}

        public static int gallery_picker_square = 0x7f070328;
        public static int gift_popup_button_min_width = 0x7f070329;
        public static int gift_popup_lined_text_max_height = 0x7f07032a;
        public static int gift_popup_lined_text_min_width = 0x7f07032b;
        public static int import_text_size = 0x7f070333;
        public static int photo_picker_square = 0x7f0703fe;
    }

    public static final class drawable {
        private drawable() {}

        public static int background_splash = 0x7f08005a;
        public static int bck_button_apply = 0x7f08005b;
        public static int bck_button_disabled = 0x7f08005c;
        public static int bck_button_gift_gen = 0x7f08005d;
        public static int bck_button_import = 0x7f08005e;
        public static int bck_button_next = 0x7f08005f;
        public static int bck_button_skip_contact_import = 0x7f080060;
        public static int bck_button_subscribe_without_internet = 0x7f080061;
        public static int bck_button_undo = 0x7f080062;
        public static int bck_congrat_and_gift = 0x7f080063;
        public static int bck_congrat_refresh = 0x7f080064;
        public static int bck_date = 0x7f080065;
        public static int bck_edit_text = 0x7f080066;
        public static int bck_edit_text_disabled = 0x7f080067;
        public static int bck_gift_popup_dark = 0x7f080068;
        public static int bck_gift_popup_light = 0x7f080069;
        public static int bck_list_element_card = 0x7f08006a;
        public static int bck_list_element_card_birthday = 0x7f08006b;
        public static int bck_list_element_card_in_advance = 0x7f08006c;
        public static int bck_sex_switcher_female = 0x7f08006d;
        public static int bck_sex_switcher_male = 0x7f08006e;
        public static int bck_subscription_top = 0x7f08006f;
        public static int congrat_send = 0x7f08008b;
        public static int gift_add = 0x7f080092;
        public static int ic_launcher_background = 0x7f080099;
        public static int ic_launcher_foreground = 0x7f08009a;
        public static int icon_crown = 0x7f0800a0;
        public static int icon_giftbox = 0x7f0800a1;
        public static int icon_google_contacts = 0x7f0800a2;
        public static int icon_google_main = 0x7f0800a3;
        public static int icon_has_gift_notes = 0x7f0800a4;
        public static int icon_has_no_gift_notes = 0x7f0800a5;
        public static int icon_invisible_not_contact = 0x7f0800a6;
        public static int icon_notification = 0x7f0800a7;
        public static int icon_premium_advantage = 0x7f0800a8;
        public static int icon_sdcard = 0x7f0800a9;
        public static int icon_sim = 0x7f0800aa;
        public static int icon_undo = 0x7f0800ab;
        public static int img_camera = 0x7f0800ac;
        public static int img_default_contact = 0x7f0800ad;
        public static int img_muffin = 0x7f0800ae;
        public static int img_muffin_splash = 0x7f0800af;
        public static int img_welcome1 = 0x7f0800b0;
        public static int img_welcome2 = 0x7f0800b1;
        public static int img_welcome3 = 0x7f0800b2;
        public static int img_welcome4 = 0x7f0800b3;
        public static int img_welcome5 = 0x7f0800b4;
        public static int menu = 0x7f0800bc;
        public static int menu_add = 0x7f0800bd;
        public static int menu_congrat = 0x7f0800be;
        public static int menu_import_contacts = 0x7f0800bf;
        public static int menu_list = 0x7f0800c0;
        public static int menu_settings = 0x7f0800c1;
        public static int photo_remover = 0x7f0800d8;
        public static int sex_female = 0x7f0800db;
        public static int sex_male = 0x7f0800dc;
    }

    public static final class font {
        private font() {}

        public static int custom_font_family = 0x7f090000;
        public static int manrope = 0x7f090001;
    }

    public static final class id {
        private id() {}

        public static int adView = 0x7f0a0044;
        public static int add_contacts_import = 0x7f0a0046;
        public static int add_container_scroll = 0x7f0a0047;
        public static int add_new = 0x7f0a0048;
        public static int birth_date = 0x7f0a005c;
        public static int btn_import_contacts = 0x7f0a0065;
        public static int btn_next = 0x7f0a0066;
        public static int btn_skip_import = 0x7f0a0067;
        public static int btn_subscribe = 0x7f0a0068;
        public static int button_text = 0x7f0a006a;
        public static int card_activity_parent = 0x7f0a006d;
        public static int card_list = 0x7f0a006e;
        public static int card_view = 0x7f0a006f;
        public static int card_view_photo = 0x7f0a0070;
        public static int cgl_generated_gift_list = 0x7f0a0074;
        public static int cgl_get_gifts_btn = 0x7f0a0075;
        public static int cgl_gift_notes = 0x7f0a0076;
        public static int cgl_sex_picker = 0x7f0a0077;
        public static int checked_counter_tv = 0x7f0a007c;
        public static int circle_menu = 0x7f0a0084;
        public static int congrat_text = 0x7f0a008c;
        public static int congrat_title = 0x7f0a008d;
        public static int contact_checkbox = 0x7f0a008e;
        public static int contact_name = 0x7f0a008f;
        public static int contact_thumbnail = 0x7f0a0090;
        public static int contact_thumbnail_wrapper = 0x7f0a0091;
        public static int contact_type = 0x7f0a0092;
        public static int contacts_import_constraint_layout = 0x7f0a0093;
        public static int content = 0x7f0a0095;
        public static int darken_bck_view = 0x7f0a009f;
        public static int days14and7 = 0x7f0a00a1;
        public static int days7and3 = 0x7f0a00a2;
        public static int daysExplanation = 0x7f0a00a3;
        public static int daysRadioGroup = 0x7f0a00a4;
        public static int days_to_birthday = 0x7f0a00a5;
        public static int edit_container_scroll = 0x7f0a00c0;
        public static int empty_contacts = 0x7f0a00c2;
        public static int et_name = 0x7f0a00c7;
        public static int gallery_picker = 0x7f0a00d6;
        public static int generate_gifts_btn = 0x7f0a00d7;
        public static int gift_list = 0x7f0a00da;
        public static int gift_text = 0x7f0a00db;
        public static int how_to_cancel_subscription = 0x7f0a00ec;
        public static int indicator = 0x7f0a00fb;
        public static int invisible_contact_id = 0x7f0a00fe;
        public static int list_view_import_contacts = 0x7f0a0110;
        public static int loadingPanel = 0x7f0a0111;
        public static int main_empty_import = 0x7f0a0112;
        public static int multi_complete_congrat_text = 0x7f0a0149;
        public static int multi_complete_gift_list = 0x7f0a014a;
        public static int name = 0x7f0a014c;
        public static int photo_picker = 0x7f0a0164;
        public static int photo_remover = 0x7f0a0165;
        public static int popup_edit_title = 0x7f0a0167;
        public static int popup_et_name = 0x7f0a0168;
        public static int popup_info_message = 0x7f0a0169;
        public static int popup_info_title = 0x7f0a016a;
        public static int popup_reminder_schedule_switch = 0x7f0a016b;
        public static int popup_reminder_title = 0x7f0a016c;
        public static int popup_time_format_switch = 0x7f0a016d;
        public static int popup_time_picker = 0x7f0a016e;
        public static int privacy_policy = 0x7f0a0171;
        public static int recycler_loading_tv = 0x7f0a0177;
        public static int rv_congrat = 0x7f0a0181;
        public static int rv_generated_gift_list = 0x7f0a0182;
        public static int select_all_checkbox = 0x7f0a019a;
        public static int send = 0x7f0a019e;
        public static int send_block = 0x7f0a019f;
        public static int separator = 0x7f0a01a0;
        public static int sex_picker = 0x7f0a01a1;
        public static int sub_adv_icon1 = 0x7f0a01c5;
        public static int sub_adv_icon2 = 0x7f0a01c6;
        public static int sub_adv_icon3 = 0x7f0a01c7;
        public static int sub_adv_icon4 = 0x7f0a01c8;
        public static int sub_adv_icon5 = 0x7f0a01c9;
        public static int sub_adv_icon6 = 0x7f0a01ca;
        public static int sub_close = 0x7f0a01cb;
        public static int sub_how_it_works = 0x7f0a01cc;
        public static int sub_main_text = 0x7f0a01cd;
        public static int sub_price = 0x7f0a01ce;
        public static int sub_view_scroll = 0x7f0a01cf;
        public static int suggested_gifts = 0x7f0a01d2;
        public static int time13 = 0x7f0a01f9;
        public static int time15 = 0x7f0a01fa;
        public static int time18 = 0x7f0a01fb;
        public static int time9 = 0x7f0a01fc;
        public static int timeExplanation = 0x7f0a01fd;
        public static int timeRadioGroup1 = 0x7f0a01fe;
        public static int timeRadioGroup2 = 0x7f0a01ff;
        public static int title = 0x7f0a0200;
        public static int undo_button = 0x7f0a0215;
        public static int update = 0x7f0a0219;
        public static int view_pager = 0x7f0a021e;
        public static int welcome_content = 0x7f0a0225;
        public static int year_old = 0x7f0a022f;
    }

    public static final class integer {
        private integer() {}

        public static int compat_notification_summary = 0x7f0b0005;
        public static int main_list_view_thumbnail = 0x7f0b000b;
    }

    public static final class layout {
        private layout() {}

        public static int activity_add_card = 0x7f0d001c;
        public static int activity_card = 0x7f0d001d;
        public static int activity_congrat = 0x7f0d001e;
        public static int activity_contact_import_view_start_screen = 0x7f0d001f;
        public static int activity_edit = 0x7f0d0020;
        public static int activity_settings = 0x7f0d0021;
        public static int activity_subscribe = 0x7f0d0022;
        public static int activity_welcome = 0x7f0d0023;
        public static int card_view_card_item = 0x7f0d0027;
        public static int congrat_item = 0x7f0d0029;
        public static int congrat_refresh_item = 0x7f0d002a;
        public static int contact_item_with_checkbox = 0x7f0d002b;
        public static int gift_item = 0x7f0d003e;
        public static int gift_item_on_popup = 0x7f0d003f;
        public static int gifts_popup = 0x7f0d0040;
        public static int undo_button_layout = 0x7f0d00a5;
        public static int welcome_screen1 = 0x7f0d00a6;
        public static int welcome_screen2 = 0x7f0d00a7;
        public static int welcome_screen3 = 0x7f0d00a8;
        public static int welcome_screen4_notification_day = 0x7f0d00a9;
        public static int welcome_screen5_notification_time = 0x7f0d00aa;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int ic_launcher = 0x7f0f0000;
        public static int ic_launcher_foreground = 0x7f0f0001;
        public static int ic_launcher_round = 0x7f0f0002;
    }

    public static final class string {
        private string() {}

        public static int about_us_dialog_button = 0x7f12001b;
        public static int about_us_dialog_text = 0x7f12001c;
        public static int about_us_title_and_summary = 0x7f12001d;
        public static int add_button = 0x7f12001e;
        public static int add_gift_resource = 0x7f12001f;
        public static int added = 0x7f120020;
        public static int app_name = 0x7f120022;
        public static int application_group = 0x7f120024;
        public static int back_to_exit = 0x7f120025;
        public static int backup_dialog_button = 0x7f120026;
        public static int backup_dialog_summary = 0x7f120027;
        public static int backup_dialog_text = 0x7f120028;
        public static int backup_summary = 0x7f120029;
        public static int backup_title = 0x7f12002a;
        public static int birthday_in_future = 0x7f12002b;
        public static int birthday_less_than_year = 0x7f12002c;
        public static int birthday_today = 0x7f12002d;
        public static int birthday_undefined = 0x7f12002e;
        public static int button_gift_gen = 0x7f120030;
        public static int camera_permission_ask_msg = 0x7f120031;
        public static int cancel_subscription = 0x7f120032;
        public static int cgl_warn_sex_picker = 0x7f120033;
        public static int cgl_warn_show_gifts = 0x7f120034;
        public static int channel_description_ad = 0x7f120035;
        public static int channel_description_bd = 0x7f120036;
        public static int channel_name_ad = 0x7f120037;
        public static int channel_name_bd = 0x7f120038;
        public static int compat_summary_brd = 0x7f120050;
        public static int compat_summary_iad = 0x7f120051;
        public static int congrat_title = 0x7f120052;
        public static int contact_birth_added = 0x7f120053;
        public static int contact_import_date_picker_text = 0x7f120054;
        public static int contact_import_later_btn = 0x7f120055;
        public static int contact_import_now_btn = 0x7f120056;
        public static int contacts_permission_ask_msg = 0x7f120057;
        public static int content_description_camera = 0x7f120058;
        public static int content_description_close_subsciption_popup = 0x7f120059;
        public static int content_description_contact_logo = 0x7f12005a;
        public static int content_description_contact_type_logo = 0x7f12005b;
        public static int content_description_gallery = 0x7f12005c;
        public static int content_description_gift_ideas = 0x7f12005d;
        public static int content_description_item_logo = 0x7f12005e;
        public static int content_description_premium_advantage = 0x7f12005f;
        public static int content_description_premium_crown = 0x7f120060;
        public static int content_description_remove_photo = 0x7f120061;
        public static int content_description_send_congrat = 0x7f120062;
        public static int content_description_suggested_gifts = 0x7f120063;
        public static int content_description_undo = 0x7f120064;
        public static int content_description_welcome_image1 = 0x7f120065;
        public static int content_description_welcome_image2 = 0x7f120066;
        public static int content_description_welcome_image3 = 0x7f120067;
        public static int content_description_welcome_image4 = 0x7f120068;
        public static int content_description_welcome_image5 = 0x7f120069;
        public static int days_to_bd_postfix = 0x7f12006c;
        public static int empty_contact_list = 0x7f12006d;
        public static int et_name_hint = 0x7f12006f;
        public static int frag_edit = 0x7f120077;
        public static int frag_info = 0x7f120078;
        public static int frag_reminder = 0x7f120079;
        public static int general_group = 0x7f12007a;
        public static int image_cropper_title = 0x7f12007d;
        public static int import_contacts_summary = 0x7f12007e;
        public static int import_contacts_text = 0x7f12007f;
        public static int import_contacts_title = 0x7f120080;
        public static int imported_count = 0x7f120081;
        public static int in_advance_days_dialog_title = 0x7f120082;
        public static int in_advance_days_summary = 0x7f120083;
        public static int in_advance_days_title = 0x7f120084;
        public static int in_advance_time_dialog_title = 0x7f120085;
        public static int in_advance_time_summary = 0x7f120086;
        public static int in_advance_time_title = 0x7f120087;
        public static int language_dialog_title = 0x7f120089;
        public static int language_title = 0x7f12008a;
        public static int load_others = 0x7f12008b;
        public static int mc_gift_list_hint = 0x7f120099;
        public static int next = 0x7f1200c0;
        public static int no_internet_error = 0x7f1200c1;
        public static int notification_bd_msg = 0x7f1200c3;
        public static int notification_bd_msg_without_year = 0x7f1200c4;
        public static int notification_in_ad_msg = 0x7f1200c5;
        public static int notification_permission_ask_msg = 0x7f1200c6;
        public static int notifications_in_advance_default = 0x7f1200c7;
        public static int others_group = 0x7f1200cf;
        public static int permission_not_ask_msg = 0x7f1200d5;
        public static int picked_date = 0x7f1200d6;
        public static int popup_reminder_trigger_text = 0x7f1200d7;
        public static int popup_time_format_text = 0x7f1200d8;
        public static int popup_update_button = 0x7f1200d9;
        public static int premium_main_text = 0x7f1200db;
        public static int premium_period = 0x7f1200dc;
        public static int premium_period_sub_text = 0x7f1200dd;
        public static int premium_sub_text = 0x7f1200de;
        public static int premium_summary = 0x7f1200df;
        public static int premium_title = 0x7f1200e0;
        public static int privacy_policy = 0x7f1200e1;
        public static int read_ext_st_permission_ask_msg = 0x7f1200e2;
        public static int recycler_loading = 0x7f1200e3;
        public static int rmd_and_cgl_toast_saved = 0x7f1200e4;
        public static int rmd_not_scheduled_yet = 0x7f1200e5;
        public static int rmd_scheduled = 0x7f1200e6;
        public static int rmd_toast_scheduled = 0x7f1200e7;
        public static int settings_about_us_key = 0x7f1200f0;
        public static int settings_about_us_key_common = 0x7f1200f1;
        public static int settings_backup_key = 0x7f1200f2;
        public static int settings_backup_key_common = 0x7f1200f3;
        public static int settings_column_count_common = 0x7f1200f4;
        public static int settings_column_count_key = 0x7f1200f5;
        public static int settings_import_contacts_common = 0x7f1200f6;
        public static int settings_import_contacts_key = 0x7f1200f7;
        public static int settings_language_key = 0x7f1200f8;
        public static int settings_language_key_common = 0x7f1200f9;
        public static int settings_notifications_in_advance_key = 0x7f1200fa;
        public static int settings_notifications_in_advance_key_common = 0x7f1200fb;
        public static int settings_premium_key = 0x7f1200fc;
        public static int settings_premium_key_common = 0x7f1200fd;
        public static int settings_theme_key = 0x7f1200fe;
        public static int settings_theme_key_common = 0x7f1200ff;
        public static int settings_time_for_notifications_in_advance_key = 0x7f120100;
        public static int settings_time_for_notifications_in_advance_key_common = 0x7f120101;
        public static int settings_write_us_key = 0x7f120102;
        public static int settings_write_us_key_common = 0x7f120103;
        public static int sub_button = 0x7f120105;
        public static int sub_how_it_works = 0x7f120106;
        public static int sub_popup_adv1 = 0x7f120107;
        public static int sub_popup_adv2 = 0x7f120108;
        public static int sub_popup_adv3 = 0x7f120109;
        public static int sub_popup_adv4 = 0x7f12010a;
        public static int sub_popup_adv5 = 0x7f12010b;
        public static int sub_popup_adv6 = 0x7f12010c;
        public static int successfully_imported = 0x7f12010d;
        public static int summary_brd_title = 0x7f12010e;
        public static int summary_iad_title = 0x7f120110;
        public static int thank_you = 0x7f120111;
        public static int theme_summary_active = 0x7f120112;
        public static int theme_summary_inactive = 0x7f120113;
        public static int theme_title = 0x7f120114;
        public static int time_for_notifications_in_advance_default = 0x7f120115;
        public static int title_activity_main = 0x7f120116;
        public static int title_text = 0x7f120117;
        public static int tutorial_button = 0x7f120118;
        public static int tutorial_content = 0x7f120119;
        public static int tutorial_content2 = 0x7f12011a;
        public static int tutorial_content3 = 0x7f12011b;
        public static int tutorial_content4 = 0x7f12011c;
        public static int tutorial_title = 0x7f12011d;
        public static int tv_pick_date_text = 0x7f12011e;
        public static int two_column_summary_active = 0x7f12011f;
        public static int two_column_summary_inactive = 0x7f120120;
        public static int two_column_title = 0x7f120121;
        public static int ucrop_rotate = 0x7f120128;
        public static int ucrop_scale = 0x7f120129;
        public static int warn_25mb_limit = 0x7f12012c;
        public static int warn_congrat_empty = 0x7f12012d;
        public static int warn_date_empty = 0x7f12012e;
        public static int warn_name_empty = 0x7f12012f;
        public static int warn_out_of_space = 0x7f120130;
        public static int warn_quantity_limit = 0x7f120131;
        public static int warn_subscription = 0x7f120132;
        public static int warn_time_gt_curr = 0x7f120133;
        public static int warn_undo_contact = 0x7f120134;
        public static int warn_write_us_no_activity_to_handle = 0x7f120135;
        public static int welcome_content1 = 0x7f120137;
        public static int welcome_content2 = 0x7f120138;
        public static int welcome_content3 = 0x7f120139;
        public static int welcome_header1 = 0x7f12013a;
        public static int welcome_header2 = 0x7f12013b;
        public static int welcome_header3 = 0x7f12013c;
        public static int write_us_mail_subject = 0x7f12013d;
        public static int write_us_summary = 0x7f12013e;
        public static int write_us_title = 0x7f12013f;
        public static int year_old_postfix = 0x7f120140;
        public static int year_old_postfix2 = 0x7f120141;
        public static int years_old_postfix = 0x7f120142;
    }

    public static final class style {
        private style() {}

        public static int AppTheme = 0x7f130008;
        public static int AppThemeDark = 0x7f13000c;
        public static int AppTheme_AppBarOverlay = 0x7f130009;
        public static int AppTheme_NoActionBar = 0x7f13000a;
        public static int AppTheme_PopupOverlay = 0x7f13000b;
        public static int DialogAnimation = 0x7f1300ec;
        public static int SplashTheme = 0x7f13014b;
        public static int TimePickerSpinner = 0x7f13022e;
    }

    public static final class xml {
        private xml() {}

        public static int backup_rules = 0x7f150000;
        public static int fragment_settings = 0x7f150002;
        public static int fragment_settings_upto23_support = 0x7f150003;
        public static int fragment_settings_upto23_support_xlarge_only = 0x7f150004;
        public static int fragment_settings_xlarge_only = 0x7f150005;
        public static int provider_paths = 0x7f150007;
    }

}
