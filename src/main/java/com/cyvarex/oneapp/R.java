package com.cyvarex.oneapp;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class attr {
    }
    public static final class color {
        public static final int list_text=0x7f070000;
    }
    public static final class drawable {
        public static final int app=0x7f020000;
        public static final int arrow=0x7f020001;
        public static final int bar=0x7f020002;
        public static final int border=0x7f020003;
        public static final int dot=0x7f020004;
        public static final int ic_action_search=0x7f020005;
        public static final int ic_launcher=0x7f020006;
        public static final int ic_launcher2=0x7f020007;
        public static final int one=0x7f020008;
        public static final int oneapp=0x7f020009;
        public static final int oneapp_logo=0x7f02000a;
        public static final int oneapp_skin=0x7f02000b;
        public static final int oneapp_skin2=0x7f02000c;
        public static final int settingsone=0x7f02000d;
        public static final int settingsthree=0x7f02000e;
        public static final int settingstwo=0x7f02000f;
        public static final int setup=0x7f020010;
        public static final int three=0x7f020011;
        public static final int two=0x7f020012;
        public static final int widgetimage=0x7f020013;
        public static final int widgetimage1=0x7f020014;
    }
    public static final class id {
        public static final int ButtonSend=0x7f090020;
        public static final int EditUSSDCode=0x7f09001f;
        public static final int Editussdname=0x7f09001e;
        public static final int Fpassback=0x7f09002d;
        public static final int Fpassgotosite=0x7f09002e;
        public static final int HeadingOne=0x7f090016;
        public static final int Imagetwo=0x7f090019;
        public static final int Regback=0x7f090036;
        public static final int Reggotosite=0x7f090035;
        public static final int addnewussd=0x7f090030;
        public static final int addnewussdback=0x7f090029;
        public static final int addnewussdgotosite=0x7f090028;
        public static final int bResults=0x7f09000a;
        public static final int btextone=0x7f090018;
        public static final int btexttwo=0x7f09001a;
        public static final int btnCreateNewUssd=0x7f090011;
        public static final int btnForgotPassword=0x7f09000c;
        public static final int btnGoRegister=0x7f09000b;
        public static final int btnRegisterSubmit=0x7f090015;
        public static final int btnSend=0x7f090004;
        public static final int bttextthree=0x7f09001c;
        public static final int checkBox1=0x7f090009;
        public static final int childname=0x7f090000;
        public static final int container=0x7f090021;
        public static final int edtPassEmail=0x7f090003;
        public static final int edtUssdCode=0x7f090010;
        public static final int edtUssdName=0x7f09000f;
        public static final int etEmail=0x7f090013;
        public static final int etPassword=0x7f090008;
        public static final int etUsername=0x7f090007;
        public static final int exit=0x7f09002f;
        public static final int favaddnewussd=0x7f09002a;
        public static final int favback=0x7f09002c;
        public static final int favgotosite=0x7f09002b;
        public static final int favouritesImage=0x7f090001;
        public static final int foorgotPasswordImage=0x7f090002;
        public static final int gotosite=0x7f090032;
        public static final int groupname=0x7f090005;
        public static final int imageOne=0x7f090017;
        public static final int imageView1=0x7f090024;
        public static final int imageView2=0x7f090025;
        public static final int imageView3=0x7f090026;
        public static final int imageView4=0x7f090027;
        public static final int imagethree=0x7f09001b;
        public static final int layout_4_2=0x7f090022;
        public static final int logOut=0x7f090034;
        public static final int loginImage=0x7f090006;
        public static final int mainImage=0x7f09000d;
        public static final int newussdImage=0x7f09000e;
        public static final int registerImage=0x7f090012;
        public static final int relativeLayout1=0x7f090023;
        public static final int suggestussd=0x7f090033;
        public static final int suggestussdImage=0x7f09001d;
        public static final int suggestussdback=0x7f090038;
        public static final int suggestussdgotosite=0x7f090037;
        public static final int verify_pssword=0x7f090014;
        public static final int viewFav=0x7f090031;
    }
    public static final class layout {
        public static final int child_row=0x7f030000;
        public static final int favourites=0x7f030001;
        public static final int forgotpassword=0x7f030002;
        public static final int group_row=0x7f030003;
        public static final int login=0x7f030004;
        public static final int main=0x7f030005;
        public static final int newussd=0x7f030006;
        public static final int register=0x7f030007;
        public static final int settingascreen=0x7f030008;
        public static final int suggestussd=0x7f030009;
        public static final int userinput=0x7f03000a;
        public static final int widget_one=0x7f03000b;
        public static final int widget_ussd_dialer=0x7f03000c;
    }
    public static final class menu {
        public static final int addnewussd=0x7f080000;
        public static final int favourites=0x7f080001;
        public static final int forgotpassword=0x7f080002;
        public static final int login=0x7f080003;
        public static final int main=0x7f080004;
        public static final int register=0x7f080005;
        public static final int suggestussd=0x7f080006;
        public static final int widget=0x7f080007;
    }
    public static final class string {
        public static final int app_name=0x7f050000;
        public static final int hello_world=0x7f050001;
        public static final int menu_settings=0x7f050002;
        public static final int verify=0x7f050003;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f060000;
        public static final int AppTheme=0x7f060001;
    }
    public static final class xml {
        public static final int widget_one=0x7f040000;
    }
}
