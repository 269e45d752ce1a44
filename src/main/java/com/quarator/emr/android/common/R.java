package com.quarator.emr.android.common;

public final class R {
    public static final class drawable {
        public static final int default_img=0x7f020147;
        public static final int empty_image_big=0x7f02017f;
        public static final int empty_image_small=0x7f020180;
		public static final int ee_1 = 0x7f020159;
		public static final int ee_2 = 0x7f020164;
		public static final int ee_3 = 0x7f02016f;
		public static final int ee_4 = 0x7f020176;
		public static final int ee_5 = 0x7f020177;
		public static final int ee_6 = 0x7f020178;
		public static final int ee_7 = 0x7f020179;
		public static final int ee_8 = 0x7f02017a;
		public static final int ee_9 = 0x7f02017b;
		public static final int ee_10 = 0x7f02015a;
		public static final int ee_11 = 0x7f02015b;
		public static final int ee_12 = 0x7f02015c;
		public static final int ee_13 = 0x7f02015d;
		public static final int ee_14 = 0x7f02015e;
		public static final int ee_15 = 0x7f02015f;
		public static final int ee_16 = 0x7f020160;
		public static final int ee_17 = 0x7f020161;
		public static final int ee_18 = 0x7f020162;
		public static final int ee_19 = 0x7f020163;
		public static final int ee_20 = 0x7f020165;
		public static final int ee_21 = 0x7f020166;
		public static final int ee_22 = 0x7f020167;
		public static final int ee_23 = 0x7f020168;
		public static final int ee_24 = 0x7f020169;
		public static final int ee_25 = 0x7f02016a;
		public static final int ee_26 = 0x7f02016b;
		public static final int ee_27 = 0x7f02016c;
		public static final int ee_28 = 0x7f02016d;
		public static final int ee_29 = 0x7f02016e;
		public static final int ee_30 = 0x7f020170;
		public static final int ee_31 = 0x7f020171;
		public static final int ee_32 = 0x7f020172;
		public static final int ee_33 = 0x7f020173;
		public static final int ee_34 = 0x7f020174;
		public static final int ee_35 = 0x7f020175;
    }
    public static final class id {
    	public static final int head_contentLayout=0x7f0602b2;
        public static final int startDatePicker = 0x7f06022e;
        public static final int TimePicker = 0x7f060230;
		public static final int apply = 0x7f06022f;
		public static final int head_progressBar = 0x7f0602b3;
		public static final int head_tipsTextView = 0x7f0602b4;
    }
    public static final class layout {
		public static final int custom_date_dialog = 0x7f030055;
		public static final int custom_time_dialog = 0x7f030056;
		public static final int pull_chat_list_head = 0x7f030086;
    }
    public static final class string {
        public static final int app_name=0x7f0b000d;
        public static final int register_fail=0x7f0b000e;
        public static final int register_sucess=0x7f0b000f;
        public static final int changepwd_fail=0x7f0b0010;
        public static final int changepwd_sucess=0x7f0b0011;
        public static final int login_fail=0x7f0b0012;
        public static final int get_pin_fail=0x7f0b0013;
        public static final int get_pin_success=0x7f0b0014;
        public static final int get_user_profile_fail=0x7f0b0015;
        public static final int get_user_profile_success=0x7f0b0016;
        public static final int update_user_profile_fail=0x7f0b0017;
        public static final int update_user_profile_success=0x7f0b0018;
        public static final int get_patient_fail=0x7f0b001a;
        public static final int get_patient_success=0x7f0b001b;
        public static final int network_fail=0x7f0b0019;
        public static final int update_patient_fail=0x7f0b001c;
        public static final int update_patient_success=0x7f0b001d;
        public static final int create_patient_fail = 0x7f0b001e;
        public static final int create_patient_success=0x7f0b001f;
        public static final int delete_patient_fail=0x7f0b0020;
        public static final int delete_patient_success=0x7f0b0021;
        public static final int delete_success=0x7f0b0022;
        public static final int delete_fail=0x7f0b0023;
        public static final int save_success=0x7f0b0025;
        public static final int save_fail=0x7f0b0024;
        public static final int get_success=0x7f0b0027;
        public static final int get_fail=0x7f0b0026;
        public static final int operate_success=0x7f0b002a;
        public static final int operate_fail=0x7f0b002b;
        public static final int create_document_fail=0x7f0b0028;
        public static final int update_document_fail=0x7f0b0029;
		public static final int rest_error_code_401=0x7f0b002c;
		public static final int rest_error_code_1001=0x7f0b002d;
		public static final int rest_error_code_1002=0x7f0b002e;
		public static final int rest_error_code_1003=0x7f0b002f;
		public static final int rest_error_code_1004=0x7f0b0030;
		public static final int rest_error_code_1005=0x7f0b0031;
		public static final int rest_error_code_1006=0x7f0b0032;
		public static final int rest_error_code_1007=0x7f0b0033;
		public static final int rest_error_code_1008=0x7f0b0034;
		public static final int rest_error_code_1009=0x7f0b0035;
		public static final int rest_error_code_2001=0x7f0b0036;
		public static final int rest_error_code_2002=0x7f0b0037;
		public static final int rest_error_code_2003=0x7f0b0038;
		public static final int rest_error_code_2004=0x7f0b0039;
		public static final int rest_error_code_2005=0x7f0b003a;
		public static final int rest_error_code_2006=0x7f0b003b;
		public static final int rest_error_code_2007=0x7f0b003c;
		public static final int rest_error_code_2101=0x7f0b003d;
		public static final int rest_error_code_2102=0x7f0b003e;
		public static final int rest_error_code_2103=0x7f0b003f;
		public static final int rest_error_code_2105=0x7f0b0040;
		public static final int rest_error_code_2106=0x7f0b0041;
		public static final int rest_error_code_2107=0x7f0b0042;
		public static final int rest_error_code_2109=0x7f0b0043;
		public static final int rest_error_code_2110=0x7f0b0044;
		public static final int rest_error_code_2111=0x7f0b0045;
		public static final int rest_error_code_2112=0x7f0b0046;
		public static final int rest_error_code_2202=0x7f0b0047;
		public static final int rest_error_code_2203=0x7f0b0048;
		public static final int rest_error_code_2205=0x7f0b0049;
		public static final int rest_error_code_2206=0x7f0b004a;
		public static final int rest_error_code_2207=0x7f0b004b;
		public static final int rest_error_code_2208=0x7f0b004c;
		public static final int rest_error_code_6010=0x7f0b004d;
		public static final int rest_error_code_6011=0x7f0b004e;
		public static final int rest_error_code_6012=0x7f0b004f;
		public static final int rest_error_code_6013=0x7f0b0050;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f0c0083;
        public static final int AppTheme=0x7f0c0084;
    }
    public static final class dimen {
   		public static final int activity_horizontal_margin=0x7f090011;
   		public static final int activity_vertical_margin=0x7f090012;
    }
}
