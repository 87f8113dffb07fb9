/*
 * Collects the app's remote addresses as public static String fields: the API and update
 * endpoints, the RSS feed, splash and per-screen pictures in small and big variants, four audio
 * tracks with matching pictures, and one SharedPreferences key name. The fields are not final, so
 * any code can reassign them at run time and every later reader then sees the new value. The
 * picture fragments pick a Big or Small field from the screen size class. ForthFragment picks a
 * track field from its hidden title text.
 */
package OtherClasses;

public class Constants {

    public static  String FunctionGetUrl = "http://www.radio-station.example/MobileApp/api.php";
    public static  String FunctionUpdateApp = "http://www.radio-station.example/MobileApp/androidVersion.php";//this is update link
    public static  String RssFeedUrl = "http://www.radio-station.example/MobileApp/rss.xml";
    /**
     * Unlike its neighbours, this holds a preference key name, not an address.
     */
    public static  String RadioUrlSharedpreference = "url_radio_link";
    /**
     * Small variants go to every screen size class except large; the Big fields below are used
     * only when the layout is exactly large.
     */
    public static String SplashScreenImageSmall = "http://www.radio-station.example/MobileApp/Pictures/main-small";
    public static String FirstFragmentImageSmall = "http://radio-station.example/MobileApp/Pictures/screen1-small";
    public static String SecondFragmentImageSmall = "http://radio-station.example/MobileApp/Pictures/screen2-small";
    public static String ThirdFragmentImageSmall = "http://radio-station.example/MobileApp/Pictures/screen3-small";
    public static String BackgroundImageSmall = "http://radio-station.example/MobileApp/Pictures/screen4-small";

    public static String SplashScreenImageBig = "http://www.radio-station.example/MobileApp/Pictures/main-big";
    public static String FirstFragmentImageBig = "http://radio-station.example/MobileApp/Pictures/screen1-big";
    public static String SecondFragmentImageBig = "http://radio-station.example/MobileApp/Pictures/screen2-big";
    public static String ThirdFragmentImageBig = "http://radio-station.example/MobileApp/Pictures/screen3-big";
    public static String BackgroundImageBig = "http://radio-station.example/MobileApp/Pictures/screen4-big";

    public static  String FarahUrl = "http://radio-station.example/MobileApp/Music/farah";
    public static  String HezenUrl = "http://radio-station.example/MobileApp/Music/hezen";
    public static  String MajedUrl = "http://radio-station.example/MobileApp/Music/majed";
    public static  String NourUrl = "http://radio-station.example/MobileApp/Music/nour";

    public static  String FarahImage = "http://radio-station.example/MobileApp/Asrar/farah";
    public static  String HezenImage = "http://radio-station.example/MobileApp/Asrar/hezen";
    public static  String MajedImage = "http://radio-station.example/MobileApp/Asrar/majed";
    public static  String NourImage = "http://radio-station.example/MobileApp/Asrar/nour";

    public static String StoreLink = "";

}
