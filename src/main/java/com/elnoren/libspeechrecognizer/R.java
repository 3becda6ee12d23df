package com.elnoren.libspeechrecognizer;

public final class R {
    public static final class color {
        public static final int customer_dialog_bg_color = 2131099937;
        public static final int normal_blue = 2131100235;
        public static final int trans_black = 2131100388;
    }

    public static final class drawable {
        public static final int customer_dialog_bg = 2131231776;
        public static final int icon_audio_record = 2131233103;
        public static final int icon_audio_record_disable = 2131233104;
        public static final int voice_input_more_1 = 2131235319;
        public static final int voice_input_more_2 = 2131235320;
        public static final int voice_input_more_3 = 2131235321;
    }

    public static final class id {
        public static final int btnRecordLeft = 2131296666;
        public static final int btnRecordRight = 2131296667;
        public static final int ll_panel = 2131298895;
        public static final int rbvRecord = 2131299685;
        public static final int tvTime = 2131301614;
        public static final int tvVoiceText = 2131301697;
    }

    public static final class layout {
        public static final int layout_record_panel = 2131428976;
    }

    public static final class string {
        public static final int app_name = 2131689624;
        public static final int button_pushtotalk = 2131689885;
        public static final int can_speak_times = 2131689904;
        public static final int cancel = 2131689905;
        public static final int clear = 2131690105;
        public static final int finish = 2131691065;
        public static final int no_content = 2131692197;
        public static final int please_speak = 2131692923;
        public static final int send = 2131693320;
        public static final int yes = 2131694393;
    }

    public static final class style {
        public static final int record_recognizer_dialog = 2131755687;
    }
}
