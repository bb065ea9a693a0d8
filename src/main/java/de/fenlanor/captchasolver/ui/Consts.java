package de.fenlanor.captchasolver.ui;

public class Consts {
    public static String PRIVACYPOLICY = "PRIVACYPOLICY";
    public static String PAYPALMAIL = "PaypalMail";
    public static String PREFERENCES = "Animal";
    //Is the name of the UserSAVE ApiKey
    public static String APIKEY = "APIKey";
    //The USER ID SAVE ANME
    public static String USERID = "userID";
    //The Backend-URL with trailing slash
    public static String BACKENDBASEURL = "https://service.example:5005/api/";
    //Time for Login Bonus in Seconds
    public static int LAST_LOGIN = 86400;
    //Time for Video Bonus in Seconds
    public static int LAST_VIDEO = 3600;
    //Facebook BANNER ID
    public static String FACEBOOKBANNER = "YOUR_FACEBOOK_BANNER_PLACEMENT_ID";
    //Facebook SCRATCH ID
    public static String FACEBOOKSCRATCH = "YOUR_FACEBOOK_SCRATCH_PLACEMENT_ID";
    //Facebook DAILY ID
    public static String FACEBOOKDAILY = "YOUR_FACEBOOK_DAILY_PLACEMENT_ID";
    //Facebook HOURLY ID
    public static String FacebookHourly = "YOUR_FACEBOOK_HOURLY_PLACEMENT_ID";
}
