package ch.ethz.bachelorthesis;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class array {
        public static final int digits=0x7f040000;
    }
    public static final class attr {
    }
    public static final class color {
        public static final int alert=0x7f050005;
        public static final int busy=0x7f050007;
        public static final int disable=0x7f050002;
        public static final int focus=0x7f050000;
        public static final int grey1=0x7f050003;
        public static final int grey1T=0x7f050008;
        public static final int grey2=0x7f050004;
        public static final int grey2T=0x7f050009;
        public static final int press=0x7f050001;
        public static final int ready=0x7f050006;
    }
    public static final class dimen {
        public static final int s_title_size=0x7f060000;
        public static final int title_size=0x7f060001;
        public static final int text_size=0x7f060002;
        public static final int thinline_height=0x7f060003;
        public static final int thickline_height=0x7f060004;
    }
    public static final class drawable {
        public static final int activity_background=0x7f020000;
        public static final int btn_capture=0x7f020001;
        public static final int general_button=0x7f020002;
        public static final int general_button_text=0x7f020003;
        public static final int icon=0x7f020004;
        public static final int thickline=0x7f020005;
        public static final int thinline=0x7f020006;
    }
    public static final class id {
        public static final int SettingsTitle=0x7f09001a;
        public static final int b_OK=0x7f090003;
        public static final int b_cancel=0x7f090002;
        public static final int b_capture=0x7f090009;
        public static final int b_focus=0x7f09000b;
        public static final int b_info=0x7f090011;
        public static final int b_settings=0x7f09000c;
        public static final int layout_debugInfo=0x7f09000d;
        public static final int layout_info=0x7f090008;
        public static final int layout_preview=0x7f090013;
        public static final int layout_previews=0x7f090005;
        public static final int main_layout=0x7f090006;
        public static final int s_angleText=0x7f090027;
        public static final int s_angleTitle=0x7f090026;
        public static final int s_cameraTitle=0x7f09001b;
        public static final int s_flash=0x7f09001d;
        public static final int s_flashTitle=0x7f09001c;
        public static final int s_flash_auto=0x7f090020;
        public static final int s_flash_off=0x7f09001e;
        public static final int s_flash_on=0x7f09001f;
        public static final int s_generalTitle=0x7f090040;
        public static final int s_gps=0x7f090049;
        public static final int s_gpsBox=0x7f09004b;
        public static final int s_gpsText=0x7f09004c;
        public static final int s_gpsTitle=0x7f09004a;
        public static final int s_mode=0x7f090041;
        public static final int s_modeBox=0x7f090043;
        public static final int s_modeText=0x7f090044;
        public static final int s_modeTitle=0x7f090042;
        public static final int s_orig=0x7f090045;
        public static final int s_origBox=0x7f090047;
        public static final int s_origText=0x7f090048;
        public static final int s_origTitle=0x7f090046;
        public static final int s_pitchX=0x7f090028;
        public static final int s_pitchX2=0x7f09002b;
        public static final int s_pitchXBar=0x7f09002e;
        public static final int s_pitchXL=0x7f09002c;
        public static final int s_pitchXR=0x7f09002d;
        public static final int s_pitchXText=0x7f09002f;
        public static final int s_pitchXTitle=0x7f090029;
        public static final int s_pitchXValue=0x7f09002a;
        public static final int s_pitchY=0x7f090030;
        public static final int s_pitchY2=0x7f090033;
        public static final int s_pitchYBar=0x7f090036;
        public static final int s_pitchYL=0x7f090034;
        public static final int s_pitchYR=0x7f090035;
        public static final int s_pitchYText=0x7f090037;
        public static final int s_pitchYTitle=0x7f090031;
        public static final int s_pitchYValue=0x7f090032;
        public static final int s_restoreButton=0x7f09004d;
        public static final int s_roll=0x7f090038;
        public static final int s_roll2=0x7f09003b;
        public static final int s_rollBar=0x7f09003e;
        public static final int s_rollL=0x7f09003c;
        public static final int s_rollR=0x7f09003d;
        public static final int s_rollText=0x7f09003f;
        public static final int s_rollTitle=0x7f090039;
        public static final int s_rollValue=0x7f09003a;
        public static final int s_size=0x7f090021;
        public static final int s_sizeButton=0x7f090024;
        public static final int s_sizeChosenSize=0x7f090023;
        public static final int s_sizeText=0x7f090025;
        public static final int s_sizeTitle=0x7f090022;
        public static final int settingsLayout=0x7f090019;
        public static final int settings_main=0x7f090018;
        public static final int t_choose=0x7f090001;
        public static final int t_info=0x7f09000a;
        public static final int t_mode=0x7f090012;
        public static final int t_pitch=0x7f09000f;
        public static final int t_roll=0x7f09000e;
        public static final int t_yaw=0x7f090010;
        public static final int v_bottom=0x7f090015;
        public static final int v_left=0x7f090016;
        public static final int v_right=0x7f090017;
        public static final int v_top=0x7f090014;
        public static final int v_scroll=0x7f090004;
        public static final int vidlay=0x7f090007;
        public static final int whole_layout=0x7f090000;
    }
    public static final class layout {
        public static final int choosing=0x7f030000;
        public static final int main=0x7f030001;
        public static final int preview=0x7f030002;
        public static final int settings=0x7f030003;
    }
    public static final class string {
        public static final int app_name=0x7f070000;
    }
    public static final class style {
        public static final int ButtonStyle=0x7f080000;
        public static final int CustomButton=0x7f080001;
    }
}
