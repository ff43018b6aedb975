/*
 * Static holder of server base addresses and endpoint file names that callers join, for example
 * host or hostssl + uploadID. Upload picks the base by API level.
 */
package com.melroto.testmode;

public class Urls {
    public static String host = "http://srv.company.example/wm/";
    public static String hostssl = "https://company.example/wm/";
    public static String board = "192.168.4.1";

    public static String login = "agentLogin.php";
    public static String create = "agentCreate.php";
    public static String uploadID = "agentSendID.php";
    public static String uploadTerms = "agentSendTerms.php";
    public static String otp = "https://api.kavenegar.com/v1/YOUR_API_KEY/verify/lookup.json";
}
