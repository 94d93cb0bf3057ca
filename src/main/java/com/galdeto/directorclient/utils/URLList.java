/*
 * Holds the relative page names and preset server addresses used to build request URLs, plus two
 * helpers that join a base, a page and alternating query names and values into one address. parse
 * puts URL_ROOT in front of the page, while loginParse takes the server root as an argument and
 * appends a fixed login page.
 */
package com.galdeto.directorclient.utils;

import android.util.Log;

/**
 * 请求链接集合类.
 *
 */
public class URLList {

    /**
     * Relative page names; parse prepends URL_ROOT to them, so they carry no host or leading
     * slash.
     */
    public static String URL_TJBB_MAIN = "yz2.aspx";
    public static String URL_TJBB_NEXT1 = "yz2_1.aspx";
    public static String URL_TJBB_NEXT2 = "yz2_2.aspx";
    public static String URL_JSKP_MAIN = "yz3.aspx";
    public static String URL_JSKP_NEXT1 = "yz3_1.aspx";
    public static String URL_JSKP_NEXT2 = "yz3_2.aspx";
    public static String URL_JSKP_NEXT3 = "yz3_3_1.aspx";
    public static String URL_JSKP_NEXT4 = "yz3_6.aspx";
    public static String URL_JSKP_NEXT5 = "yz3_7.aspx";
    public static String URL_JLCX_MAIN = "yz4.aspx";
    public static String URL_JLCX_NEXT1 = "yz4_1.aspx";
    public static String URL_JLCX_NEXT2 = "yz4_2.aspx";
    public static String URL_JLCX_NEXT3 = "yz4_3_1.aspx";
    public static String URL_JZZT_NEXT1 = "yz_12.aspx";
    public static String URL_ZYJK_MAIN = "yz5.aspx";
    public static String URL_ZYJK_NEXT = "yz5_1.aspx";
    public static String URL_JRSX_MAIN = "yz6.aspx";
    public static String URL_JRSX_NEXT = "yz6_1.aspx";
    public static String URL_CZDA_MAIN = "yz7.aspx";
    public static String URL_CZDA_NEXT1 = "yz7_1.aspx";
    public static String URL_CZDA_NEXT2 = "yz7_2.aspx";
    public static String URL_XYGG_MAIN = "yz8.aspx";
    public static String URL_XYGG_NEXT1 = "yz8_1.aspx";
    public static String URL_XYGG_NEXT2 = "yz8_2.aspx";
    public static String URL_XYGG_NEXT3 = "yz8_3.aspx";
    public static String URL_JZJY_MAIN = "yz9.aspx";
    public static String URL_JZJY_NEXT1 = "yz9_1.aspx";
    public static String URL_JZJY_NEXT2 = "yz9_2.aspx";
    public static String URL_KPRZ_MAIN = "yz10.aspx";
    public static String URL_KPRZ_NEXT1 = "yz10_1.aspx";
    public static String URL_KPRZ_NEXT2 = "yz10_2.aspx";
    public static final String URL_JYGY_MAIN = "yz_11.aspx";
    public static final String URL_JYGY_NEXT = "stu_3_1.aspx";
    public static final String URL_JYGY_N_MAIN = "yz_11_1.aspx";
    public static final String URL_JYGY_PICUPLOAD = "stu_3_3.aspx";
    public static final String URL_JYGY_SHOW = "stu_3_2.aspx";
    public static final String URL_JYGY_SHOW_ADP = "school/web/upload/";
    public static String URL_MZSP_DATE = "yz_13_1.aspx";
    public static String URL_MZSP_NEXT = "yz_13_2.aspx";
    public static String URL_MZSP_LIST = "yz_13_3.aspx";
    public static String URL_MZSP_SAVE = "yz_13_4.aspx";
    public static String URL_MZSP_MAIN = "yz_11_1.aspx";
    //设置
    public static String URL_SZ_GYWM = "/jk/galdeto_jj.aspx?jkflag=1";
    public static String URL_SZ_XGMM = "modpwd.aspx";
    public static String URL_SZ_SCTX = "modimg.aspx";
    /**
     * Ends with an empty query value, so an id appended directly completes the address.
     */
    public static String URL_TZ = "http://www.server1.example:8000/jk/app_gg.aspx?xjid=";
    //预存字段
    public static final String URL_LOGIN_1 = "http://www.server1.example:8000/";
    public static final String URL_LOGIN_2 = "http://203.0.113.10:8000/";
    public static final String URL_LOGIN_3 = "http://www.server2.example:8000/";
    public static final String URL_TP = "http://203.0.113.20:8000/school_p/app/ico_launcher.png";

    /**
     * Empty until assigned at runtime; parse joins URL_ROOT to the target as is, so it must hold a
     * root ending in a slash before parse yields a full address.
     */
    public static String URL_LOGIN = "";
    public static String URL_ROOT= "";




    /**
     * 请求链接的解析.
     *
     * @param target ：目标目录
     * @param params ：解析的参数（第一个为url参数名，而后参数名与数据轮流出现）
     * @return 含有参数的最终url
     */
    public static String parse(String target,String... params){
        // params needs at least one element, the first query name. Example: parse("yz2.aspx",
        // "id", "5", "page", "2") gives URL_ROOT + "yz2.aspx?id=5&page=2".
        String url = URL_ROOT + target + '?' + params[0] + '=';
        // Odd indices are values written after '=', even indices open a new "&name=" pair, so an
        // odd number of params leaves the last name with an empty value; values are appended
        // without URL encoding.
        for(int i = 1; i < params.length; i++){
            if(i % 2 == 0) {
                url += "&" + params[i] + '=';
            }else{
                url += params[i];
            }
        }
        Log.i("targetUrl------->", url);
        return url;
    }

    /**
     * 请求链接的解析.
     *
     * @param target ：服务器根地址
     * @param params 解析的参数（第一个为url参数名，而后参数名与数据轮流出现）
     * @return 生成并返回含有参数的最终url
     */
    public static String loginParse(String target,String... params){
        // Same alternating scheme as parse, e.g. loginParse(URL_LOGIN_1, "u", "a", "p", "b") gives
        // that root followed by jk/login_yz.aspx?u=a&p=b.
        String url = target + "jk/login_yz.aspx?" + params[0] + '=';
        for(int i = 1; i < params.length; i++){
            if(i % 2 == 0) {
                url += "&"+ params[i] + '=';
            }else{
                url += params[i];
            }
        }
        Log.i("targetUrl------->", url);
        return url;
    }
}
