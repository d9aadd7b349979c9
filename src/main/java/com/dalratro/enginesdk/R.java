package com.dalratro.enginesdk;

public final class R {
    private R() {
    }

    public static final class color {
        public static final int Black = 2131034112;
        public static final int Red = 2131034113;
        public static final int black_20 = 2131034148;
        public static final int black_60 = 2131034150;
        public static final int black_70 = 2131034152;
        public static final int black_80 = 2131034153;
        public static final int colorAccent = 2131034175;
        public static final int colorPrimary = 2131034176;
        public static final int colorPrimaryDark = 2131034177;
        public static final int warmPink = 2131034323;
        public static final int white = 2131034325;

        private color() {
        }
    }

    public static final class drawable {
        public static final int grey_rect = 2131165409;
        public static final int iphone_temp = 2131165429;
        public static final int on_back_calibtare = 2131165464;
        public static final int on_bottom_calibrate = 2131165470;
        public static final int on_front_calibrate = 2131165471;
        public static final int on_left_calibrate = 2131165472;
        public static final int on_right_calibrate = 2131165473;
        public static final int on_top_calibrate = 2131165474;
        public static final int red_circle = 2131165492;
        public static final int red_rect = 2131165493;
        public static final int x_adress = 2131165567;

        private drawable() {
        }
    }

    public static final class font {
        public static final int montserrat_bold = 2131230720;
        public static final int montserrat_light = 2131230721;
        public static final int montserrat_medium = 2131230722;
        public static final int montserrat_regular = 2131230723;

        private font() {
        }
    }

    public static final class id {
        public static final int activity_sensor_details = 2131296317;
        public static final int calibrationActivityDoneText = 2131296349;
        public static final int calibrationActivityDoneTitle = 2131296350;
        public static final int calibrationActivityInstruction = 2131296351;
        public static final int calibrationActivityTitle = 2131296352;
        public static final int close_btn = 2131296372;
        public static final int on_calibration_finished = 2131296633;
        public static final int x_down = 2131296917;
        public static final int x_down_x = 2131296918;
        public static final int x_down_x_layout = 2131296919;
        public static final int x_down_x_text = 2131296920;
        public static final int x_up = 2131296921;
        public static final int x_up_x = 2131296922;
        public static final int x_up_x_layout = 2131296923;
        public static final int x_up_x_text = 2131296924;
        public static final int y_down = 2131296925;
        public static final int y_down_x = 2131296926;
        public static final int y_down_x_layout = 2131296927;
        public static final int y_down_x_text = 2131296928;
        public static final int y_up = 2131296929;
        public static final int y_up_x = 2131296930;
        public static final int y_up_x_layout = 2131296931;
        public static final int y_up_x_text = 2131296932;
        public static final int z_down = 2131296933;
        public static final int z_down_x = 2131296934;
        public static final int z_down_x_layout = 2131296935;
        public static final int z_down_x_text = 2131296936;
        public static final int z_up = 2131296937;
        public static final int z_up_x = 2131296938;
        public static final int z_up_x_layout = 2131296939;
        public static final int z_up_x_text = 2131296940;

        private id() {
        }
    }

    public static final class layout {
        public static final int activity_calibration = 2131492892;

        private layout() {
        }
    }

    public static final class mipmap {
        public static final int ic_launcher = 2131558400;
        public static final int ic_launcher_round = 2131558401;

        private mipmap() {
        }
    }

    public static final class raw {
        public static final int measure_beep = 2131623938;
        public static final int measure_tick = 2131623939;

        private raw() {
        }
    }

    public static final class string {
        public static final int app_name = 2131689499;
        public static final int calibration_before_discarding_calibration_values = 2131689502;
        public static final int calibration_device_toast = 2131689503;
        public static final int calibration_done = 2131689504;
        public static final int calibration_done_screen_headline = 2131689505;
        public static final int calibration_done_screen_text = 2131689506;
        public static final int calibration_headline = 2131689507;
        public static final int calibration_text = 2131689508;
        public static final int sensor_details_activity_x_down_orientation_text = 2131689881;
        public static final int sensor_details_activity_x_up_orientation_text = 2131689882;
        public static final int sensor_details_activity_y_down_orientation_text = 2131689883;
        public static final int sensor_details_activity_y_up_orientation_text = 2131689884;
        public static final int sensor_details_activity_z_down_orientation_text = 2131689885;
        public static final int sensor_details_activity_z_up_orientation_text = 2131689886;

        private string() {
        }
    }
}
