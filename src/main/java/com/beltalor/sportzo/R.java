package com.beltalor.sportzo;

public final class R {
    private R() {}

    public static final class anim {
        public static int splash_pop = 2130772018;

        private anim() {}
    }

    public static final class color {
        public static int accent = 2131099673;
        public static int accent2 = 2131099674;
        public static int bg = 2131099683;
        public static int black = 2131099684;
        public static int bottom_nav_colors = 2131099685;
        public static int card = 2131099700;
        public static int drawer_item_color = 2131099758;
        public static int liveRed = 2131099772;
        public static int nav_indicator = 2131100427;
        public static int nav_item_color = 2131100428;
        public static int panel = 2131100432;
        public static int panel2 = 2131100433;
        public static int stroke = 2131100448;
        public static int strokeSoft = 2131100449;
        public static int text = 2131100456;
        public static int textDim = 2131100457;
        public static int white = 2131100460;

        private color() {}
    }

    public static final class drawable {
        public static int bg_badge_circle = 2131230842;
        public static int bg_badge_red = 2131230843;
        public static int bg_banner_pill = 2131230844;
        public static int bg_bottom_gradient = 2131230845;
        public static int bg_bottom_nav = 2131230846;
        public static int bg_chip_round = 2131230847;
        public static int bg_chip_selected = 2131230848;
        public static int bg_chip_unselected = 2131230849;
        public static int bg_circle_button = 2131230850;
        public static int bg_circle_button_big = 2131230851;
        public static int bg_circle_inner = 2131230852;
        public static int bg_circle_unselected = 2131230853;
        public static int bg_dialog_fav = 2131230854;
        public static int bg_drawer = 2131230855;
        public static int bg_drawer_item = 2131230856;
        public static int bg_error_pill = 2131230857;
        public static int bg_glass_bottom = 2131230858;
        public static int bg_group_pill = 2131230859;
        public static int bg_live_badge = 2131230860;
        public static int bg_nav_item = 2131230861;
        public static int bg_pill_black = 2131230862;
        public static int bg_play_big = 2131230863;
        public static int bg_segment_container = 2131230864;
        public static int bg_segment_selected = 2131230865;
        public static int bg_segment_unselected = 2131230866;
        public static int bg_server_chip_selected = 2131230867;
        public static int bg_server_chip_unselected = 2131230868;
        public static int bg_title_pill = 2131230869;
        public static int bg_top_gradient = 2131230870;
        public static int ic_all = 2131230986;
        public static int ic_aspect = 2131230988;
        public static int ic_aspect_fill = 2131230989;
        public static int ic_aspect_fit = 2131230990;
        public static int ic_aspect_mini = 2131230991;
        public static int ic_back = 2131230992;
        public static int ic_brightness = 2131230993;
        public static int ic_close = 2131231002;
        public static int ic_copyright = 2131231003;
        public static int ic_deployed = 2131231004;
        public static int ic_email = 2131231005;
        public static int ic_empty_face = 2131231006;
        public static int ic_exit = 2131231007;
        public static int ic_fullscreen = 2131231008;
        public static int ic_fwd_15 = 2131231009;
        public static int ic_home = 2131231010;
        public static int ic_join = 2131231011;
        public static int ic_launcher_background = 2131231013;
        public static int ic_launcher_foreground = 2131231014;
        public static int ic_lock = 2131231015;
        public static int ic_lock_open = 2131231016;
        public static int ic_logo = 2131231017;
        public static int ic_menu = 2131231021;
        public static int ic_motion_play = 2131231022;
        public static int ic_notice = 2131231027;
        public static int ic_pause = 2131231029;
        public static int ic_pip = 2131231030;
        public static int ic_play = 2131231031;
        public static int ic_rew_5 = 2131231032;
        public static int ic_search = 2131231033;
        public static int ic_settings = 2131231035;
        public static int ic_share = 2131231036;
        public static int ic_star = 2131231037;
        public static int ic_update = 2131231038;
        public static int ic_volume = 2131231039;
        public static int ic_volume_off = 2131231040;
        public static int nevbarlogo = 2131231101;
        public static int splash_bg = 2131231115;
        public static int splash_glow = 2131231116;

        private drawable() {}
    }

    public static final class id {
        public static int action_categoriesFragment_to_channelsFragment = 2131361852;
        public static int backChip = 2131361886;
        public static int bottomBar = 2131361895;
        public static int bottom_nav = 2131361896;
        public static int bottom_nav_container = 2131361897;
        public static int btnAdd = 2131361907;
        public static int btnBack = 2131361908;
        public static int btnCancel = 2131361909;
        public static int btnFav = 2131361910;
        public static int btnFullscreen = 2131361911;
        public static int btnFwd = 2131361912;
        public static int btnGoogleLogin = 2131362480;
        public static int btnLater = 2131361913;
        public static int btnLock = 2131361914;
        public static int btnMenu = 2131361915;
        public static int btnPip = 2131361916;
        public static int btnPlayPause = 2131361917;
        public static int btnRew = 2131361918;
        public static int btnSearch = 2131361919;
        public static int btnSearchClose = 2131361920;
        public static int btnSearchFav = 2131361921;
        public static int btnSettings = 2131361922;
        public static int btnSignOut = 2131362481;
        public static int btnSound = 2131361923;
        public static int btnStarFav = 2131361924;
        public static int btnUpdate = 2131361925;
        public static int btnWeb = 2131361926;
        public static int card = 2131361932;
        public static int categoriesFragment = 2131361934;
        public static int centerControls = 2131361936;
        public static int channelsFragment = 2131361944;
        public static int circleRoot = 2131361948;
        public static int dialogRoot = 2131361985;
        public static int drawer = 2131362002;
        public static int emptyLayout = 2131362013;
        public static int etSearch = 2131362020;
        public static int favouritesFragment = 2131362075;
        public static int highlightsFragment = 2131362107;
        public static int homeFragment = 2131362110;
        public static int img = 2131362121;
        public static int imgAway = 2131362122;
        public static int imgEmpty = 2131362123;
        public static int imgHome = 2131362124;
        public static int imgIcon = 2131362125;
        public static int imgLogo = 2131362126;
        public static int main = 2131362152;
        public static int nav_copyright = 2131362215;
        public static int nav_email = 2131362216;
        public static int nav_exit = 2131362217;
        public static int nav_graph = 2131362218;
        public static int nav_host = 2131362219;
        public static int nav_join = 2131362221;
        public static int nav_notice = 2131362222;
        public static int nav_share = 2131362223;
        public static int nav_update = 2131362224;
        public static int nav_view = 2131362225;
        public static int playerView = 2131362282;
        public static int profile = 2131362482;
        public static int progress = 2131362287;
        public static int progressBar = 2131362288;
        public static int rbTeam1 = 2131362293;
        public static int rbTeam2 = 2131362294;
        public static int rgTeams = 2131362298;
        public static int rightIcons = 2131362300;
        public static int ring = 2131362304;
        public static int root = 2131362305;
        public static int rowTeams = 2131362307;
        public static int rvCategories = 2131362310;
        public static int rvChannels = 2131362311;
        public static int rvChips = 2131362312;
        public static int rvFav = 2131362313;
        public static int rvHighlights = 2131362314;
        public static int rvMatches = 2131362315;
        public static int rvServers = 2131362316;
        public static int searchContainer = 2131362327;
        public static int seekBar = 2131362338;
        public static int segAll = 2131362339;
        public static int segLive = 2131362340;
        public static int segRecent = 2131362341;
        public static int segRoot = 2131362342;
        public static int segUpcoming = 2131362343;
        public static int soundChip = 2131362363;
        public static int swipeCat = 2131362391;
        public static int swipeChannels = 2131362392;
        public static int swipeHighlights = 2131362393;
        public static int swipeRefresh = 2131362394;
        public static int tabFav = 2131362395;
        public static int topBar = 2131362435;
        public static int topFavBar = 2131362436;
        public static int tvApp = 2131362450;
        public static int tvAway = 2131362451;
        public static int tvBadge = 2131362452;
        public static int tvBanner = 2131362453;
        public static int tvChip = 2131362454;
        public static int tvDate = 2131362455;
        public static int tvDur = 2131362456;
        public static int tvEmpty = 2131362457;
        public static int tvEmptyCat = 2131362458;
        public static int tvEmptyChannels = 2131362459;
        public static int tvEmptyFav = 2131362460;
        public static int tvError = 2131362461;
        public static int tvFavTitle = 2131362462;
        public static int tvFooter = 2131362463;
        public static int tvGestureOverlay = 2131362464;
        public static int tvHome = 2131362465;
        public static int tvLeague = 2131362466;
        public static int tvLive = 2131362467;
        public static int tvLoginMessage = 2131362483;
        public static int tvLoginTitle = 2131362484;
        public static int tvLogo = 2131362468;
        public static int tvMsg = 2131362469;
        public static int tvName = 2131362470;
        public static int tvPoints = 2131362471;
        public static int tvPos = 2131362472;
        public static int tvSeekOverlay = 2131362473;
        public static int tvTag = 2131362474;
        public static int tvTime = 2131362475;
        public static int tvTitle = 2131362476;
        public static int tvUserEmail = 2131362485;
        public static int tvVS = 2131362477;
        public static int tvVersion = 2131362478;
        public static int tvVs = 2131362479;

        private id() {}
    }

    public static final class layout {
        public static int activity_channel_play = 2131558428;
        public static int activity_highlights_player = 2131558429;
        public static int activity_main = 2131558430;
        public static int activity_player = 2131558431;
        public static int activity_splash = 2131558432;
        public static int activity_topbar = 2131558433;
        public static int dialog_add_favourites = 2131558452;
        public static int dialog_update = 2131558453;
        public static int drawer_header = 2131558454;
        public static int fragment_channel_categories = 2131558465;
        public static int fragment_channels = 2131558466;
        public static int fragment_favourites = 2131558467;
        public static int fragment_highlights = 2131558468;
        public static int fragment_home = 2131558469;
        public static int fragment_login = 2131558551;
        public static int item_category = 2131558472;
        public static int item_category_chip = 2131558473;
        public static int item_channel = 2131558474;
        public static int item_fav_match = 2131558475;
        public static int item_highlight = 2131558476;
        public static int item_match_live = 2131558477;
        public static int item_server_chip = 2131558478;
        public static int top_bar = 2131558550;

        private layout() {}
    }

    public static final class menu {
        public static int menu_bottom = 2131689472;
        public static int menu_drawer = 2131689473;

        private menu() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 2131755008;
        public static int ic_launcher_round = 2131755009;

        private mipmap() {}
    }

    public static final class navigation {
        public static int nav_graph = 2131820544;

        private navigation() {}
    }

    public static final class string {
        public static int app_name = 2132017180;
        public static int firebase_database_url = 2132017280;
        public static int gcm_defaultSenderId = 2132017281;
        public static int google_api_key = 2132017282;
        public static int google_app_id = 2132017283;
        public static int google_crash_reporting_api_key = 2132017284;
        public static int google_storage_bucket = 2132017285;
        public static int google_web_client_id = 2132017407;
        public static int hello_blank_fragment = 2132017286;
        public static int project_id = 2132017406;

        private string() {}
    }

    public static final class style {
        public static int Base_Theme_Sportzo = 2132082808;
        public static int FavDialogTheme = 2132083011;
        public static int NavActiveIndicatorStyle = 2132083032;
        public static int NavIndicatorShape = 2132083033;
        public static int Theme_Sportzo = 2132083357;
        public static int Theme_Sportzo_Splash = 2132083358;

        private style() {}
    }

    public static final class xml {
        public static int backup_rules = 2132213760;
        public static int data_extraction_rules = 2132213761;

        private xml() {}
    }
}
