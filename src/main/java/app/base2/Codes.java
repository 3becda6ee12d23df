package app.base2;

/**
 * Each constant's value equals its numeric suffix, so CODE_7 is 7. The fields are public and not
 * final: any caller can reassign one at run time, and every later reader then sees the new value.
 * Values sit in the range 1 to 63 with no gaps or duplicates.
 */
public class Codes {
    public static int CODE_23 = 23;
    public static int CODE_24 = 24;
    public static int CODE_25 = 25;
    public static int CODE_26 = 26;
    public static int CODE_27 = 27;
    public static int CODE_28 = 28;
    public static int CODE_29 = 29;
    public static int CODE_30 = 30;
    public static int CODE_31 = 31;
    public static int CODE_32 = 32;
    public static int CODE_33 = 33;
    public static int CODE_34 = 34;
    public static int CODE_35 = 35;
    public static int CODE_36 = 36;
    public static int CODE_37 = 37;
    public static int CODE_38 = 38;
    public static int CODE_39 = 39;
    public static int CODE_40 = 40;
    public static int CODE_41 = 41;
    public static int CODE_42 = 42;
    public static int CODE_43 = 43;
    public static int CODE_44 = 44;
    public static int CODE_45 = 45;
    public static int CODE_46 = 46;
    public static int CODE_47 = 47;
    public static int CODE_48 = 48;
    /**
     * The EXTRA_FROM keys are strings, declared interleaved with the numeric codes. Declaration
     * order has no effect on the values.
     */
    public static String EXTRA_FROM = "extra_from";
    public static int CODE_49 = 49;
    public static String EXTRA_FROM2 = "extra_from2";
    public static int CODE_50 = 50;
    public static String EXTRA_FROM3 = "extra_from3";
    public static int CODE_51 = 51;
    public static String EXTRA_FROM4 = "extra_from4";
    public static int CODE_52 = 52;
    /**
     * CODE_1 through CODE_22 are declared after the higher codes. This ordering is only textual;
     * each value still matches its name.
     */
    public static int CODE_1 = 1;
    public static int CODE_53 = 53;
    public static int CODE_2 = 2;
    public static int CODE_54 = 54;
    public static int CODE_3 = 3;
    public static int CODE_55 = 55;
    public static int CODE_4 = 4;
    public static int CODE_56 = 56;
    public static int CODE_5 = 5;
    public static int CODE_57 = 57;
    public static int CODE_6 = 6;
    public static int CODE_58 = 58;
    public static int CODE_7 = 7;
    public static int CODE_59 = 59;
    public static int CODE_8 = 8;
    public static int CODE_60 = 60;
    public static int CODE_9 = 9;
    public static int CODE_61 = 61;
    public static int CODE_10 = 10;
    public static int CODE_62 = 62;
    public static int CODE_11 = 11;
    public static int CODE_63 = 63;
    public static int CODE_12 = 12;
    public static int CODE_13 = 13;
    public static int CODE_14 = 14;
    public static int CODE_15 = 15;
    public static int CODE_16 = 16;
    public static int CODE_17 = 17;
    public static int CODE_18 = 18;
    public static int CODE_19 = 19;
    public static int CODE_20 = 20;
    public static int CODE_21 = 21;
    public static int CODE_22 = 22;
}
