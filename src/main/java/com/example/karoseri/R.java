package com.example.karoseri;

public final class R {
    private R() {}

    public static final class color {
        public static int black = 0x7f050021;
        public static int gas_accent = 0x7f050069;
        public static int gas_accent_light = 0x7f05006a;
        public static int gas_background = 0x7f05006b;
        public static int gas_blob = 0x7f05006c;
        public static int gas_card_bg = 0x7f05006d;
        public static int gas_divider = 0x7f05006e;
        public static int gas_gradient_end = 0x7f05006f;
        public static int gas_gradient_mid = 0x7f050070;
        public static int gas_gradient_start = 0x7f050071;
        public static int gas_input_bg = 0x7f050072;
        public static int gas_input_stroke = 0x7f050073;
        public static int gas_primary = 0x7f050074;
        public static int gas_secondary = 0x7f050075;
        public static int gas_surface = 0x7f050076;
        public static int gas_text_hint = 0x7f050077;
        public static int gas_text_primary = 0x7f050078;
        public static int gas_text_secondary = 0x7f050079;
        public static int ic_logo_background = 0x7f05007c;
        public static int nav_icon_tint = 0x7f0503b6;
        public static int nav_text_color = 0x7f0503b7;
        public static int navy_cyan = 0x7f0503b8;
        public static int navy_deep = 0x7f0503b9;
        public static int navy_gold = 0x7f0503ba;
        public static int navy_light = 0x7f0503bb;
        public static int navy_mid = 0x7f0503bc;
        public static int navy_success = 0x7f0503bd;
        public static int navy_surface = 0x7f0503be;
        public static int navy_text_primary = 0x7f0503bf;
        public static int navy_text_secondary = 0x7f0503c0;
        public static int white = 0x7f0503d9;

        private color() {}
    }

    public static final class drawable {
        public static int bg_accent_bar = 0x7f07007a;
        public static int bg_accent_bar_vertical = 0x7f07007b;
        public static int bg_avatar_glow = 0x7f07007c;
        public static int bg_avatar_ring = 0x7f07007d;
        public static int bg_back_btn = 0x7f07007e;
        public static int bg_badge_kantor = 0x7f07007f;
        public static int bg_blob_circle = 0x7f070080;
        public static int bg_btn_accent = 0x7f070081;
        public static int bg_header_navy = 0x7f070082;
        public static int bg_header_profile = 0x7f070083;
        public static int bg_login_gradient = 0x7f070084;
        public static int bg_logo_circle = 0x7f070085;
        public static int bg_logo_glow = 0x7f070086;
        public static int bg_map_label = 0x7f070087;
        public static int bg_menu_card = 0x7f070088;
        public static int bg_menu_icon_accent = 0x7f070089;
        public static int bg_menu_icon_primary = 0x7f07008a;
        public static int bg_menu_icon_secondary = 0x7f07008b;
        public static int bg_profile_ring = 0x7f07008c;
        public static int bg_rounded_black_transparent = 0x7f07008d;
        public static int bg_status_dot = 0x7f07008e;
        public static int bg_status_online = 0x7f07008f;
        public static int defaultuser = 0x7f0700ab;
        public static int fragment_profile = 0x7f0700b1;
        public static int ic_error = 0x7f0700bd;
        public static int ic_launcher_background = 0x7f0700c1;
        public static int ic_launcher_foreground = 0x7f0700c2;
        public static int ic_lock_outline = 0x7f0700c3;
        public static int ic_nav_beranda = 0x7f0700cc;
        public static int ic_nav_logout = 0x7f0700cd;
        public static int ic_nav_profil = 0x7f0700ce;
        public static int ic_nfo = 0x7f0700cf;
        public static int ic_person_outline = 0x7f0700d0;
        public static int kartu = 0x7f0700d2;
        public static int logogas = 0x7f0700d3;
        public static int navy_surface = 0x7f070110;

        private drawable() {}
    }

    public static final class font {
        public static int poppins_bold = 0x7f080000;
        public static int poppins_medium = 0x7f080001;
        public static int poppins_regular = 0x7f080002;
        public static int poppins_semibold = 0x7f080003;

        private font() {}
    }

    public static final class id {
        public static int barChartHarian = 0x7f09005f;
        public static int bottomAppBar = 0x7f090068;
        public static int bottomNavigationView = 0x7f090069;
        public static int btnAksiDialog = 0x7f09006e;
        public static int btnBack = 0x7f09006f;
        public static int btnBackDashboard = 0x7f090070;
        public static int btnBackDraft = 0x7f090071;
        public static int btnBackGallery = 0x7f090072;
        public static int btnBackPanduan = 0x7f090073;
        public static int btnBackPenyerahan = 0x7f090074;
        public static int btnBackProfile = 0x7f090075;
        public static int btnBackScanner = 0x7f090076;
        public static int btnCapture = 0x7f090077;
        public static int btnCariAwb = 0x7f090078;
        public static int btnCloseCamera = 0x7f090079;
        public static int btnEditFoto = 0x7f09007a;
        public static int btnFilter = 0x7f09007b;
        public static int btnFilterPeriode = 0x7f09007c;
        public static int btnFlashlight = 0x7f09007d;
        public static int btnGrantPermission = 0x7f09007e;
        public static int btnHapusDraft = 0x7f09007f;
        public static int btnLogin = 0x7f090080;
        public static int btnManualBarcode = 0x7f090081;
        public static int btnMenuDraft = 0x7f090082;
        public static int btnMenuPanduan = 0x7f090083;
        public static int btnMenuRiwayat = 0x7f090084;
        public static int btnResetBarcode = 0x7f090085;
        public static int btnRetakeImage = 0x7f090086;
        public static int btnRotate = 0x7f090087;
        public static int btnRotateImage = 0x7f090088;
        public static int btnScanQr = 0x7f090089;
        public static int btnSelesaiSj = 0x7f09008a;
        public static int btnSimpanPassword = 0x7f09008b;
        public static int btnSimpanTujuan = 0x7f09008c;
        public static int btnTutupDialog = 0x7f09008d;
        public static int cbRememberMe = 0x7f090093;
        public static int etAwb = 0x7f0900e4;
        public static int etIdPengguna = 0x7f0900e5;
        public static int etPassword = 0x7f0900e6;
        public static int etPasswordBaru = 0x7f0900e7;
        public static int etPasswordLama = 0x7f0900e8;
        public static int fabPenyerahan = 0x7f0900ec;
        public static int imgCeklis = 0x7f09011b;
        public static int imgExpandIcon = 0x7f09011c;
        public static int imgFotoBast = 0x7f09011d;
        public static int imgFotoItem = 0x7f09011e;
        public static int imgFotoPenerima = 0x7f09011f;
        public static int imgFotoPlang = 0x7f090120;
        public static int imgProfile = 0x7f090121;
        public static int imgProfilePicture = 0x7f090122;
        public static int imgStatusSelesai = 0x7f090123;
        public static int imgThumbnail = 0x7f090124;
        public static int imgToggleExpand = 0x7f090125;
        public static int layoutBarcodeInfo = 0x7f090132;
        public static int layoutBottom = 0x7f090133;
        public static int layoutBottomSelesai = 0x7f090134;
        public static int layoutDetailPanduan = 0x7f090135;
        public static int layoutEndDate = 0x7f090136;
        public static int layoutHeader = 0x7f090137;
        public static int layoutHeaderPanduan = 0x7f090138;
        public static int layoutHeaderSekolah = 0x7f090139;
        public static int layoutKontenDashboard = 0x7f09013a;
        public static int layoutKontenDetail = 0x7f09013b;
        public static int layoutSearch = 0x7f09013c;
        public static int layoutStartDate = 0x7f09013d;
        public static int mapFragment = 0x7f090148;
        public static int nav_dashboard = 0x7f090183;
        public static int nav_logout = 0x7f090184;
        public static int nav_placeholder = 0x7f090185;
        public static int nav_profile = 0x7f090186;
        public static int pbDashboard = 0x7f0901bc;
        public static int pbUpload = 0x7f0901bd;
        public static int pbUploadFoto = 0x7f0901be;
        public static int photoViewFullscreen = 0x7f0901c2;
        public static int photoViewMain = 0x7f0901c3;
        public static int pieChartStatus = 0x7f0901c4;
        public static int progressBar = 0x7f0901c9;
        public static int progressBarGallery = 0x7f0901ca;
        public static int rvDraft = 0x7f0901d9;
        public static int rvFotoUnitSekolah = 0x7f0901da;
        public static int rvPanduan = 0x7f0901db;
        public static int rvRiwayat = 0x7f0901dc;
        public static int rvThumbnails = 0x7f0901dd;
        public static int rvTujuanSuratJalan = 0x7f0901de;
        public static int tvAwbDraft = 0x7f090253;
        public static int tvBarcodeResult = 0x7f090254;
        public static int tvCardName = 0x7f090255;
        public static int tvCardNumber = 0x7f090256;
        public static int tvCardOffice = 0x7f090257;
        public static int tvDetailKeterangan = 0x7f090258;
        public static int tvDetailPelanggan = 0x7f090259;
        public static int tvDetailRute = 0x7f09025a;
        public static int tvEmailHp = 0x7f09025b;
        public static int tvEmailProfile = 0x7f09025c;
        public static int tvEmpty = 0x7f09025d;
        public static int tvEmptyDraft = 0x7f09025e;
        public static int tvEndDate = 0x7f09025f;
        public static int tvHpProfile = 0x7f090260;
        public static int tvInfoFotoDraft = 0x7f090261;
        public static int tvInfoKantor = 0x7f090262;
        public static int tvInfoStatusSekolah = 0x7f090263;
        public static int tvIsiPanduan = 0x7f090264;
        public static int tvJudulPanduan = 0x7f090265;
        public static int tvLabelFotoItem = 0x7f090266;
        public static int tvLabelFotoUnit = 0x7f090267;
        public static int tvNamaLengkap = 0x7f090268;
        public static int tvNamaSekolah = 0x7f090269;
        public static int tvPelanggan = 0x7f09026a;
        public static int tvPelangganDraft = 0x7f09026b;
        public static int tvPeriode = 0x7f09026c;
        public static int tvProgressPercent = 0x7f09026d;
        public static int tvProgressStatus = 0x7f09026e;
        public static int tvProgressTitle = 0x7f09026f;
        public static int tvQtyDraft = 0x7f090270;
        public static int tvQtyUnit = 0x7f090271;
        public static int tvRuteDraft = 0x7f090272;
        public static int tvRuteRiwayat = 0x7f090273;
        public static int tvSjRiwayat = 0x7f090274;
        public static int tvStartDate = 0x7f090275;
        public static int tvTglSerah = 0x7f090276;
        public static int tvTitleGallery = 0x7f090277;
        public static int tvTotalFoto = 0x7f090278;
        public static int tvTotalTugas = 0x7f090279;
        public static int tvTugasSelesai = 0x7f09027a;
        public static int tvTujuanRiwayat = 0x7f09027b;
        public static int txtInfo = 0x7f09027c;
        public static int txtheader = 0x7f09027d;
        public static int viewFinder = 0x7f090285;
        public static int viewOverlay = 0x7f090286;
        public static int zxing_barcode_scanner = 0x7f09029c;
        public static int zxing_barcode_surface = 0x7f09029d;
        public static int zxing_viewfinder_view = 0x7f0902a7;

        private id() {}
    }

    public static final class layout {
        public static int activity_camera_capture = 0x7f0c001c;
        public static int activity_custom_scanner = 0x7f0c001d;
        public static int activity_dashboard = 0x7f0c001e;
        public static int activity_draft = 0x7f0c001f;
        public static int activity_gallery = 0x7f0c0020;
        public static int activity_login = 0x7f0c0021;
        public static int activity_main = 0x7f0c0022;
        public static int activity_panduan = 0x7f0c0023;
        public static int activity_penyerahan = 0x7f0c0024;
        public static int activity_permission = 0x7f0c0025;
        public static int activity_profile = 0x7f0c0026;
        public static int activity_riwayat = 0x7f0c0027;
        public static int custom_barcode_scanner = 0x7f0c0028;
        public static int dialog_danger = 0x7f0c0039;
        public static int dialog_fullscreen = 0x7f0c003a;
        public static int dialog_info = 0x7f0c003b;
        public static int dialog_progress_upload = 0x7f0c003c;
        public static int dialog_sukses = 0x7f0c003d;
        public static int item_draft = 0x7f0c0040;
        public static int item_foto_unit = 0x7f0c0041;
        public static int item_panduan = 0x7f0c0042;
        public static int item_riwayat = 0x7f0c0043;
        public static int item_thumbnail = 0x7f0c0044;
        public static int item_tujuan_sekolah = 0x7f0c0045;

        private layout() {}
    }

    public static final class menu {
        public static int menu_bottom_nav = 0x7f0e0000;

        private menu() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 0x7f0f0000;
        public static int ic_launcher_round = 0x7f0f0001;
        public static int ic_logo = 0x7f0f0002;
        public static int ic_logo_foreground = 0x7f0f0003;
        public static int ic_logo_round = 0x7f0f0004;

        private mipmap() {}
    }

    public static final class string {
        public static int alert_login_empty = 0x7f12001b;
        public static int alert_permission_denied = 0x7f12001c;
        public static int app_name = 0x7f12001e;
        public static int base_url_api = 0x7f1200da;
        public static int btn_grant_permission = 0x7f120026;
        public static int btn_login = 0x7f120027;
        public static int cb_remember_me = 0x7f12002f;
        public static int desc_permission = 0x7f120047;
        public static int footer_version = 0x7f12004d;
        public static int google_maps_api_key = 0x7f12004e;
        public static int hint_idpengguna = 0x7f120050;
        public static int hint_password = 0x7f120051;
        public static int perm_camera = 0x7f1200cd;
        public static int perm_location = 0x7f1200ce;
        public static int perm_storage = 0x7f1200cf;
        public static int server_gambar = 0x7f1200d4;
        public static int title_login = 0x7f1200d8;
        public static int title_permission = 0x7f1200d9;

        private string() {}
    }

    public static final class style {
        public static int CircleImageView = 0x7f130125;
        public static int Theme_Karoseri = 0x7f13026c;

        private style() {}
    }

    public static final class xml {
        public static int backup_rules = 0x7f150000;
        public static int data_extraction_rules = 0x7f150001;
        public static int file_paths = 0x7f150002;

        private xml() {}
    }
}
