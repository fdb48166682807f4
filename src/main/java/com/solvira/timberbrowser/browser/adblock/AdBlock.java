/*
 * Keeps one shared ad filter for the browser in static fields. A background thread reads hosts,
 * CSS patterns and site flags from Realm into static sets, and assembles a JavaScript sweep string
 * for injection. isAd checks request hosts against those sets on whichever thread calls it.
 * initialize must run before getInstance returns anything but null. The constructor starts a
 * reload only when the host set is empty or the sweep script is missing, so later instances reuse
 * what earlier ones loaded. setCPPADString builds a javascript: URL that inserts a clickable image
 * banner into one of three page layouts.
 */
package com.solvira.timberbrowser.browser.adblock;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.solvira.timberbrowser.R;
import com.solvira.timberbrowser.browser.Browser;
import com.solvira.timberbrowser.browser.realm.CSS_Common;
import com.solvira.timberbrowser.browser.realm.CSS_Site;
import com.solvira.timberbrowser.browser.realm.CSS_Site_Exception;
import com.solvira.timberbrowser.browser.realm.Hosts;
import com.solvira.timberbrowser.browser.realm.Sites;
import com.solvira.timberbrowser.menu.setting.Site;

import io.realm.Realm;
import io.realm.RealmResults;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class AdBlock {
    // Concurrent sets: the loader thread refills them while isAd reads them on the UI thread.
    private final static Set<String> adHosts = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
    private final static Set<String> whiteList = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
    /**
     * Marker that loadAdBlockList strips from stored host entries after trimming and lowercasing,
     * e.g. " Ads.Example.com@timber@" becomes "ads.example.com"; since the marker is already
     * lowercase, lowercasing first does not stop the replace.
     */
    public static final String ONLY_TIMBER  = "@timber@";
    private final static Set<String> pendingHosts = new HashSet<>();
    /**
     * These three JavaScript fragments are rebuilt on every load and spliced into mAdSweepString
     * between the two resource halves.
     */
    private static String commonPatterns = null;
    private static String sitesScript = null;
    private static String exceptionsScript = null;
    /**
     * Captured once when the class loads; both the stored hosts and the hosts looked up in isAd
     * are lowercased with it, so the two sides compare alike.
     */
    private static final Locale locale = Locale.getDefault();
    /**
     * Replaced on each initialize call; the static sets and scripts outlive any single instance.
     */
    private static AdBlock instance;
    private boolean adBlockOn;
    /**
     * Null until the loader thread finishes, and set back to null at the start of each load, so
     * readers can see null during a reload; the constructor also treats null as a reason to load
     * again.
     */
    public static String mAdSweepString = null;
    public static String mCPPADString = null;
    /**
     * Filled at most once per process, by the first constructor that finds it null.
     */
    public static String mAnti_Anti_AdBlockString = null;
    /**
     * Cache for loadSavePassword; stays null until that method reads the resource successfully.
     */
    public static String autofillpasswordStr = null;
    private SharedPreferences preferences;
    public static void initialize(Context context) {
        instance = new AdBlock(context);
    }
    /**
     * Returns null until initialize has run.
     */
    public static AdBlock getInstance() { return instance; }

    public AdBlock(Context context) {
        Browser.Log("AdBlock", "AdBlock start ");
        // Loading is asynchronous, so the constructor returns before adHosts or mAdSweepString are
        // filled; callers must tolerate empty sets and a null sweep string for a while.
        if(adHosts.isEmpty() || mAdSweepString == null) {
            Browser.Log("AdBlock", "AdBlock load start ");
            loadAdBlockList(context);
        }

        if(mAnti_Anti_AdBlockString==null) {
            String adSweep = "";

            // Read anti_antiadblock script from resources
            InputStream adReader = context.getResources().openRawResource(R.raw.anti_antiadblock);
            if (adReader != null) {
                StringBuilder adSweepSB = new StringBuilder();
                BufferedReader br;

                try {
                    br = new BufferedReader(new InputStreamReader(adReader, "UTF-8"));
                    String line;
                    while ((line = br.readLine()) != null) {
                        // Skips blank lines and lines that begin exactly with "//"; an indented
                        // comment line is kept, and every kept line is ended with "\n".
                        if ((line.length() > 0) && !line.startsWith("//")) {
                            adSweepSB.append(line).append("\n");
                        }
                    }
                } catch (IOException e) {
                    Browser.Log("AdSweep", "Unable to load AdSweep: " + e.getMessage());
                } finally {
                    try {
                        adReader.close();
                    } catch (IOException e) {
                        Browser.Log("AdSweep", "Unable to load AdSweep: " + e.getMessage());
                    }
                }

                // On an IOException whatever was read before the failure is still used, so the
                // script may be truncated but is never null.
                adSweep = adSweepSB.toString();
            }
            mAnti_Anti_AdBlockString = adSweep;

        }
        preferences = context.getSharedPreferences("device", Context.MODE_PRIVATE);
        // Any non-empty value, whatever its text, turns blocking on; a missing or empty value
        // turns it off.
        String adblock_onoff = preferences.getString("AdBlock","");
        if(!TextUtils.isEmpty(adblock_onoff))
            adBlockOn = true;
        else
            adBlockOn = false;
    }

    /**
     * Re-reads the same preference the constructor reads, so a settings change takes effect
     * without building a new instance.
     */
    public void updatePreference() {
        if(preferences!=null) {
            String adblock_onoff = preferences.getString("AdBlock", "");
            if (!TextUtils.isEmpty(adblock_onoff))
                adBlockOn = true;
            else
                adBlockOn = false;
        }
    }
    /**
     * Returns the cached script when present. If the resource stream is null it returns "" without
     * caching, so the next call tries the resource again.
     */
    public String  loadSavePassword(Context context){
        if(autofillpasswordStr==null) {
            // Read autofillpassword script from resources
            InputStream autofillReader = context.getResources().openRawResource(R.raw.autofillpassword);
            if (autofillReader != null) {
                StringBuilder autofillSB = new StringBuilder();
                BufferedReader br;

                try {
                    br = new BufferedReader(new InputStreamReader(autofillReader, "UTF-8"));
                    String line;
                    while ((line = br.readLine()) != null) {
                        if ((line.length() > 0) && !line.startsWith("//")) {
                            autofillSB.append(line).append("\n");
                        }
                    }
                } catch (IOException e) {
                    Browser.Log("AdSweep", "Unable to load AdSweep: " + e.getMessage());
                } finally {
                    try {
                        autofillReader.close();
                    } catch (IOException e) {
                        Browser.Log("AdSweep", "Unable to load AdSweep: " + e.getMessage());
                    }
                }

                autofillpasswordStr = autofillSB.toString();
                return autofillpasswordStr;
            }
            return "";
        }
        else
            return autofillpasswordStr;
    }
    /**
     * Runs entirely on a new thread and opens and closes its own Realm there, because Realm
     * instances are tied to the thread that opened them. Any exception is only printed, which can
     * leave the sets and scripts partly rebuilt.
     */
    private void loadAdBlockList(final Context context) {
        Browser.Log("AdBlock","loadADBlockList start ");
        new Thread(new Runnable() {
            @Override
            public void run() {
                Realm realm =null;
                try {
                    realm = Browser.getRealm(context);
                    // Only rows whose val2 equals "i" are loaded as hosts and common patterns; the
                    // site and exception tables are loaded whole.
                    RealmResults<Hosts> savedHosts = realm.where(Hosts.class).equalTo("val2","i").findAll();                            //유저 셋팅 호스트
                    RealmResults<CSS_Common> css_common = realm.where(CSS_Common.class).equalTo("val2","i").findAll();                  //셋팅되어 있는 common 광고 관련 url
                    RealmResults<CSS_Site> css_site = realm.where(CSS_Site.class).findAll();                                            //css site url
                    RealmResults<CSS_Site_Exception> css_exception = realm.where(CSS_Site_Exception.class).findAll();                   //예외 url
                    RealmResults<Sites> allSites = realm.where(Sites.class).findAll();



                    // Seeds the default site table on first run, when it has no rows. Every seeded
                    // row is flagged "black", so none of them ends up in the white list. The last
                    // argument groups the rows into types 0, 1 and 2.
                    if(allSites.size()==0) {                                                                                                          //each site setting data
                        realm.beginTransaction();

                        ArrayList<Site> sltArr = new ArrayList<>();

                        sltArr.add(new Site("joongang.joins.com", "중앙일보", "black",0));
                        sltArr.add(new Site("mt.co.kr", "머니투데이", "black",0));
                        sltArr.add(new Site("mk.co.kr", "매일경제", "black",0));
                        sltArr.add(new Site("sbs.co.kr", "SBS", "black",0));
                        sltArr.add(new Site("asiae.co.kr", "아시아경제", "black",0));
                        sltArr.add(new Site("newsis.com", "뉴시스", "black",0));
                        sltArr.add(new Site("news1.kr", "NEWS1", "black",0));
                        sltArr.add(new Site("khan.co.kr", "경향신문", "black",0));
                        sltArr.add(new Site("sisainlive.com", "시사인", "black",0));
                        sltArr.add(new Site("vop.co.kr", "민중의소리", "black",0));
                        sltArr.add(new Site("segye.com", "세계일보", "black",0));
                        sltArr.add(new Site("hani.co.kr", "한겨레", "black",0));
                        sltArr.add(new Site("ohmynews.com", "오마이뉴스", "black",0));
                        sltArr.add(new Site("hankookilbo.com", "한국일보", "black",0));
                        sltArr.add(new Site("hankyung.com", "한국경제", "black",0));
                        sltArr.add(new Site("jtbc.joins.com", "JTBC뉴스", "black",0));
                        sltArr.add(new Site("ytn.co.kr", "YTN", "black",0));
                        sltArr.add(new Site("huffingtonpost.kr", "허밍턴포스트코리아", "black",0));
                        sltArr.add(new Site("wikitree.co.kr", "WIKITREE", "black",0));
                        sltArr.add(new Site("insight.co.kr", "인사이트", "black",0));
                        sltArr.add(new Site("newdaily.co.kr", "뉴데일리", "black",0));
                        sltArr.add(new Site("munhwa.com", "문화일보", "black",0));
                        sltArr.add(new Site("cbs.co.kr", "CBS", "black",0));
                        sltArr.add(new Site("kyeongin.com", "경인일보", "black",0));
                        sltArr.add(new Site("dailypharm.com", "데일리팜", "black",0));
                        sltArr.add(new Site("chosun.com", "조선닷컴", "black",0));
                        sltArr.add(new Site("ddanzi.com", "딴지일보", "black",0));
                        sltArr.add(new Site("sports.chosun.com", "스포츠조선", "black",0));
                        sltArr.add(new Site("yonhapnews.co.kr", "연합뉴스", "black",0));
                        sltArr.add(new Site("etnews.com", "전자신문", "black",0));
                        sltArr.add(new Site("newsen.com", "뉴스엔", "black",0));
                        sltArr.add(new Site("daily.hankooki.com", "데일리한국", "black",0));
                        sltArr.add(new Site("nocutnews.co.kr", "노컷뉴스", "black",0));
                        sltArr.add(new Site("dt.co.kr", "디지털타임스", "black",0));
                        sltArr.add(new Site("sundayjournalusa.com", "선데이저널", "black",0));
                        sltArr.add(new Site("isplus.joins.com", "일간스포츠", "black",0));
                        sltArr.add(new Site("media.daum.net", "미디어다음", "black",0));
                        sltArr.add(new Site("ruliweb.com", "루리웹", "black",1));
                        sltArr.add(new Site("inven.co.kr", "인벤", "black",1));
                        sltArr.add(new Site("gamemeca.com", "게임메카", "black",1));
                        sltArr.add(new Site("dcinside.com", "디시인사이드", "black",1));
                        sltArr.add(new Site("seeko.co.kr", "시코", "black",1));
                        sltArr.add(new Site("ppomppu.co.kr", "뽐뿌", "black",1));
                        sltArr.add(new Site("humoruniv.com", "웃긴대학", "black",1));
                        sltArr.add(new Site("clien.net", "클리앙", "black",1));
                        sltArr.add(new Site("slrclub.com", "SLR클럽", "black",1));
                        sltArr.add(new Site("pann.nate.com", "네이트판", "black",1));
                        sltArr.add(new Site("dogdrip.net", "개드립", "black",1));
                        sltArr.add(new Site("bobaedream.co.kr", "보배드림", "black",1));
                        sltArr.add(new Site("hungryapp.co.kr", "헝그리앱", "black",1));
                        sltArr.add(new Site("agora.media.daum.net", "아고라", "black",1));
                        sltArr.add(new Site("simsimhe.com", "심심해닷컴", "black",1));
                        sltArr.add(new Site("yepan.net", "예판넷", "black",1));
                        sltArr.add(new Site("kr.youtube.com", "유튜브", "black",2));
                        sltArr.add(new Site("tvcast.naver.com", "네이버tv캐스트", "black",2));
                        sltArr.add(new Site("tvpot.daum.net", "다음tv팟", "black",2));
                        sltArr.add(new Site("pandora.tv", "판도라tv", "black",2));
                        sltArr.add(new Site("moncast.com", "몬캐스트", "black",2));
                        sltArr.add(new Site("gomtv.com", "GOMTV", "black",2));

                        // createObject needs the transaction opened above; each row copies flag,
                        // name, url and type from the plain Site value.
                        for(Site site : sltArr){
                            final Sites siteRow = realm.createObject(Sites.class);
                            siteRow.setFlag(site.flag);
                            siteRow.setSite_name(site.site_name);
                            siteRow.setSite_url(site.site_url);
                            siteRow.setType(site.type);
                        }

                        realm.commitTransaction();
                    }

                    // Sets are cleared before being refilled, so until refilling ends isAd sees
                    // empty sets and blocks nothing.
                    adHosts.clear();
                    whiteList.clear();
                    mAdSweepString = null;
                    // Starting from "" instead of null keeps the concatenation of mAdSweepString
                    // from containing the text "null" when a table has no rows.
                    commonPatterns = "";
                    sitesScript = "";
                    exceptionsScript = "";

                    // The white list follows the stored flags: anything but "black" is left alone.
                    for(Sites site : allSites){
                        // A site counts as white-listed for any flag other than "black", including
                        // a null flag.
                        if(!"black".equals(site.getFlag()))
                            whiteList.add(site.getSite_url());
                    }

                    //host
                    for(Hosts hosts : savedHosts){
                        if(hosts.getVal1().contains(ONLY_TIMBER))
                            adHosts.add(hosts.getVal1().trim().toLowerCase(locale).replace(ONLY_TIMBER,""));
                        else
                            adHosts.add(hosts.getVal1().trim().toLowerCase(locale));
                    }

                    //Ad hosts 추가
                    adHosts.add("gwk.adlibr.com");
                    adHosts.add("dspx.adlibr.com");
                    adHosts.add("stmk.adlibr.com");

                    //common css
                    int count = css_common.size();
                    int idx = 1;
                    for(CSS_Common cc : css_common){
                        if(idx==1) commonPatterns = "var common_ad_patterns = '";
                        commonPatterns += cc.getVal1().trim()+(idx==count ? "';\n" : ",");
                        idx++;
                    }


                    //css site
                    int idx1 = 1;
                    for(CSS_Site site : css_site){
                        // One assignment per row. Key "k" and value " v " give
                        // "sites['k']='v';\n"; only the value is trimmed, and neither part is
                        // escaped. Assigning on the first row has the same effect as appending to
                        // "".
                        if(idx1 ==1) sitesScript = "sites['"+site.getVal1()+"']='"+site.getVal2().trim()+"';\n";
                        else  sitesScript += "sites['"+site.getVal1()+"']='"+site.getVal2().trim()+"';\n";
                        idx1++;
                    }


                    //css exception
                    int idx2 = 1;
                    for(CSS_Site_Exception exc :  css_exception){
                        // Same shape as the sites script, writing into css_exceptions.
                        if(idx2 ==1) exceptionsScript = "css_exceptions['"+exc.getVal1()+"']='"+exc.getVal2().trim()+"';\n";
                        else exceptionsScript += "css_exceptions['"+exc.getVal1()+"']='"+exc.getVal2().trim()+"';\n";
                        idx2++;
                    }

                    String adSweep = "";
                    String adSweep1 = "";

                    // Read adsweep_top script from resources
                    InputStream adReader = context.getResources().openRawResource(R.raw.adsweep_top);
                    if (adReader != null) {
                        StringBuilder adSweepSB = new StringBuilder();
                        BufferedReader br;

                        try {
                            br = new BufferedReader(new InputStreamReader(adReader, "UTF-8"));
                            String line;
                            while ((line = br.readLine()) != null) {
                                if ((line.length() > 0) && !line.startsWith("//")) {
                                    adSweepSB.append(line).append("\n");
                                }
                            }
                        } catch (IOException e) {
                            Browser.Log("AdSweep", "Unable to load AdSweep: " + e.getMessage());
                        } finally {
                            try {
                                adReader.close();
                            } catch (IOException e) {
                                Browser.Log("AdSweep", "Unable to load AdSweep: " + e.getMessage());
                            }
                        }

                        adSweep = adSweepSB.toString();
                    }



                    // Read adsweep_bottom script from resources
                    InputStream adReader1 = context.getResources().openRawResource(R.raw.adsweep_bottom);
                    if (adReader1 != null) {
                        StringBuilder adSweepSB1 = new StringBuilder();
                        BufferedReader br1;

                        try {
                            br1 = new BufferedReader(new InputStreamReader(adReader1, "UTF-8"));
                            String line1;
                            while ((line1 = br1.readLine()) != null) {
                                if ((line1.length() > 0) && !line1.startsWith("//")) {
                                    adSweepSB1.append(line1).append("\n");
                                }
                            }
                        } catch (IOException e) {
                            Browser.Log("AdSweep", "Unable to load AdSweep: " + e.getMessage());
                        } finally {
                            try {
                                adReader1.close();
                            } catch (IOException e) {
                                Browser.Log("AdSweep", "Unable to load AdSweep: " + e.getMessage());
                            }
                        }

                        adSweep1 = adSweep1+adSweepSB1.toString();
                    }

                    // Order is top resource, exceptions, sites, common patterns, bottom resource;
                    // the generated statements sit between the two halves.
                    mAdSweepString = adSweep + exceptionsScript + sitesScript + commonPatterns + adSweep1;


                }catch (Exception e){
                    e.printStackTrace();
                }
                finally {
                    if(realm!=null)
                        realm.close();
                }
            }
        }).start();



    }

    public boolean isAdBlockOn() {
        return adBlockOn;
    }

    /**
     * May return null before the first load finishes, or while a reload is running.
     */
    public String getAdSweepString(){
        return mAdSweepString;
    }

    public String getCPPADString(){
        return mCPPADString;
    }

    public String getAnti_Anti_AdBlockString(){
        return mAnti_Anti_AdBlockString;
    }


    public boolean isAd(String originalUrl, String url, Context context) {
        if(adBlockOn) {
            String host;
            String originalHost;

            try {
                host = extractHost(url);
                Browser.Log("AdBlock", "domain  URL '" + host);
                originalHost = extractHost(originalUrl);
                Browser.Log("AdBlock", "originalDomain  URL '" + originalHost);
            } catch (URISyntaxException e) {
                Browser.Log("AdBlock", "URL '" + url + "' is invalid", e);
                return false;
            }


            // Checks the page that issued the request, not the request itself, so a white-listed
            // page loads all of its resources.
            for (String entry : whiteList) {
                if (originalHost.contains(entry.toLowerCase())) {
                    Browser.Log("AdBlock", "URL '" + url + "' is whitelist");
                    return false;
                }
            }
            boolean isAd = adHosts.contains(host.toLowerCase(locale));
            if (isAd) Browser.Log("AdBlock", "URL '" + url + "' is an ad");
            return isAd;
        }
            return false;
        }


    /**
     * Returns the backing set itself, so changes made through it affect isAd at once.
     */
    public Set<String> getWhiteList() {
        return whiteList;
    }

    // Falls back to the truncated url when it has no host part
    private static String extractHost(String url) throws URISyntaxException {
        int slashIndex = url.indexOf('/', 8);
        if (slashIndex != -1)
            url = url.substring(0, slashIndex);
        String host = new URI(url).getHost();
        if (host == null)
            return url;
        if (host.startsWith("www."))
            host = host.substring(4);
        return host;
    }


    /**
     * Stores a prebuilt script as given and returns it.
     */
    public String setCPPADString(String cppad){
        mCPPADString = cppad;
        return  mCPPADString;
    }

    // Encodes a value for use inside a quoted JavaScript string literal
    private static String escapeJsString(String value) {
        if (value == null)
            return "null";
        StringBuilder sb = new StringBuilder(value.length() + 16);
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '\\' || c == '"' || c == '\'' || c == '<' || c == '>' || c == '&'
                    || c == '%' || c < 0x20 || c == 0x7f || c == '\u2028' || c == '\u2029') {
                // Locale.US keeps the hex digits ASCII whatever the device locale is.
                sb.append(String.format(Locale.US, "\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }



    /**
     * Builds the banner script from four values that are escaped for JavaScript and a layout
     * selector, stores it in mCPPADString and returns it. site 0 and 1 pick specific containers,
     * and any other value falls back to the third layout.
     */
    public  String setCPPADString(String imgurl, String aid, String directUrl, String background, int site){
        String checkUrlFunction;
        String sendAid;
        String cppImage;
        //해당 페이지에 광고를 집어넣을 영역지정
        if(site==0) {
            checkUrlFunction = "function checkUrl(childObj){\n" +
                    "var x = document.getElementById(\"container\");\n" +
                    "x.insertBefore(childObj, x.childNodes[0]);\n" +
                    "}\n";
        }
        else if(site==1) {
            checkUrlFunction = "function checkUrl(childObj){\n" +
                    "var x = document.getElementsByClassName(\"_cy\")[0];\n" +
                    "x.appendChild(childObj);\n" +
                    "}\n";
        }
        else {
            checkUrlFunction = "function checkUrl(childObj){\n" +
                    "var x = document.getElementById(\"daumContent\");\n" +
                    "x.insertBefore(childObj, x.childNodes[0]);\n" +
                    "}\n";
        }


        // aid 보내기
        sendAid = "function gotourl() {\n"+
                "window.timberbrowser.sendAid(\""+escapeJsString(aid)+"\",\""+escapeJsString(directUrl)+"\");\n"
                + "      " +
                "location.href = \""+escapeJsString(directUrl)+"\";\n"+
                "    }\n";

        //cppimages
        cppImage = "function setAD() {\n" +
                    "var childObj1 = null;\n" +
                    "var imgObj1 = null;\n" +
                    "imgObj1 = document.createElement(\"img\");\n" +
                    "imgObj1.style.width = \"80%\";\n" +
                    "imgObj1.style.height = \"90%\";\n" +
                    "imgObj1.style.margin = \"0.8% 0 0% 10%\";\n" +
                    "imgObj1.src=\""+escapeJsString(imgurl)+"\";\n" +
                    "childObj1 = document.createElement(\"div\");\n" +
                    "childObj1.id ='cppimage';\n" +
                    "childObj1.style.width = \"100%\";\n" +
                    "childObj1.style.height = \"48px\";\n" +
                    "childObj1.style.position=\"relative \";\n" +
                    "childObj1.style.top=\"0px\";\n" +
                    "childObj1.style.background = \""+escapeJsString(background)+"\";\n" +
                    "childObj1.addEventListener(\"click\", gotourl, false );\n" +
                    "childObj1.appendChild(imgObj1);\n" +
                    "checkUrl(childObj1);\n"+
                    "}\n";

        // 이미지가 없으면 이미지를 만든다.
        String checkDomCall =  "function checkDOM(){\n" +
                "var cppimage=document.querySelectorAll('[id*=\"cppimage\"]');\n" +
                "if(cppimage.length==0){\n" +
                "setAD();\n" +
                "}\n" +
                "}\n"+
                "checkDOM();\n"+
                "})()";


        StringBuilder cppadString = new StringBuilder();

        // Opens a function expression that checkDomCall closes with "})()". checkDomCall must
        // therefore be appended last.
        cppadString.append("javascript:(function() {\n");
        if (sendAid != null) {
            cppadString.append(sendAid);
        }
        if (cppImage != null) {
            cppadString.append(cppImage);
        }

        // Function declarations are hoisted within the wrapping function, so checkUrl may come
        // after setAD. Only the closing checkDomCall has to be last.
        cppadString.append(checkUrlFunction);
        cppadString.append(checkDomCall);
        Browser.Log("AdBlock","cppString result===="+cppadString.toString());
        mCPPADString = cppadString.toString();


        return mCPPADString;
    }
}
