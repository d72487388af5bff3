/*
 * Identifies which app build is running, mostly by comparing SpotLiveEngine.SecretKey with one
 * fixed key per predicate, and in a few cases by comparing AppConfig.packageName with fixed
 * package names. Every predicate is static and re-reads the shared value on each call, so nothing
 * is cached and results follow whatever value is set at that moment. Because equals is invoked on
 * SecretKey and packageName, both must be non-null before any check runs. The last few predicates
 * combine earlier ones into feature switches rather than reading keys themselves.
 */
package com.dalrator.sdk.engine;

import com.dalrator.apps.main.AppFlags;
import com.dalrator.myapp.config.AppConfig;

/**
 * Each single-key predicate compares against a different string, so at most one of them is true
 * for a given SecretKey. The two-key predicates and the packageName checks can be true alongside
 * one of them.
 */
public class CurrentApp {
    /**
     * Pattern shared by every key predicate: an exact, case-sensitive String.equals. A key that
     * differs by whitespace or letter case matches nothing, and every predicate returns false for
     * it.
     */
    public static boolean cAisMaicailai() {
        return SpotLiveEngine.SecretKey.equals("YOUR_APP_KEY_01");
    }

    public static boolean cAisHunqing() {
        return SpotLiveEngine.SecretKey.equals("YOUR_APP_KEY_02");
    }

    public static boolean cAisAijiazhuangshi() {
        return SpotLiveEngine.SecretKey.equals("YOUR_APP_KEY_03");
    }

    public static boolean cAisKafeiwu() {
        return SpotLiveEngine.SecretKey.equals("YOUR_APP_KEY_04");
    }

    public static boolean cAisSaomiaoqi() {
        return SpotLiveEngine.SecretKey.equals("YOUR_APP_KEY_05");
    }

    public static boolean cAisShoushi() {
        return SpotLiveEngine.SecretKey.equals("YOUR_APP_KEY_06");
    }

    public static boolean cAisKeleme() {
        return SpotLiveEngine.SecretKey.equals("YOUR_APP_KEY_07");
    }

    public static boolean cAisWuliuyunshu() {
        return SpotLiveEngine.SecretKey.equals("YOUR_APP_KEY_08");
    }

    public static boolean cAisChishenm() {
        return SpotLiveEngine.SecretKey.equals("YOUR_APP_KEY_09");
    }

    public static boolean cAisChuangyigongshe() {
        return SpotLiveEngine.SecretKey.equals("YOUR_APP_KEY_10");
    }

    public static boolean cAisDuolacaiquan() {
        return SpotLiveEngine.SecretKey.equals("YOUR_APP_KEY_11");
    }

    public static boolean cAisTongshengmuying() {
        return SpotLiveEngine.SecretKey.equals("YOUR_APP_KEY_12");
    }

    public static boolean cAisJiazhuangxiu() {
        return SpotLiveEngine.SecretKey.equals("YOUR_APP_KEY_13");
    }

    public static boolean cAisRuide() {
        return SpotLiveEngine.SecretKey.equals("YOUR_APP_KEY_14");
    }

    public static boolean cAisYipinju() {
        return SpotLiveEngine.SecretKey.equals("YOUR_APP_KEY_15");
    }

    public static boolean cAisWELLFAR() {
        return SpotLiveEngine.SecretKey.equals("YOUR_APP_KEY_16");
    }

    public static boolean cAisKayidai() {
        return SpotLiveEngine.SecretKey.equals("YOUR_APP_KEY_17");
    }

    public static boolean cAisLeyingou() {
        return SpotLiveEngine.SecretKey.equals("YOUR_APP_KEY_18");
    }

    public static boolean cAisYeezy350() {
        return SpotLiveEngine.SecretKey.equals("YOUR_APP_KEY_19");
    }

    public static boolean cAisLeshengTechan() {
        return SpotLiveEngine.SecretKey.equals("YOUR_APP_KEY_20");
    }

    /**
     * DataEngine.syncData consults this check. For item type "1" with spot layout 6, sync deepness
     * becomes 2 only when this returns true.
     */
    public static boolean cAisZhainan() {
        return SpotLiveEngine.SecretKey.equals("YOUR_APP_KEY_21");
    }

    /**
     * cAisLvkuangcz and cAisLvkuang compare against different keys, so the two are never both
     * true.
     */
    public static boolean cAisLvkuangcz() {
        return SpotLiveEngine.SecretKey.equals("YOUR_APP_KEY_22");
    }

    public static boolean cAisLvkuang() {
        return SpotLiveEngine.SecretKey.equals("YOUR_APP_KEY_23");
    }

    public static boolean cAisZizhuan() {
        return SpotLiveEngine.SecretKey.equals("YOUR_APP_KEY_24");
    }
    public static boolean cAisMufan() {
        return SpotLiveEngine.SecretKey.equals("YOUR_APP_KEY_25");
    }

    public static boolean cAisYoupin() {
        return SpotLiveEngine.SecretKey.equals("YOUR_APP_KEY_26");
    }

    public static boolean cAisEJina() {
        return SpotLiveEngine.SecretKey.equals("YOUR_APP_KEY_27");
    }

    public static boolean cAisJixie() {
        return SpotLiveEngine.SecretKey.equals("YOUR_APP_KEY_28");
    }

    /**
     * The booth variant has its own key, distinct from the one cAisZhaohuoer checks. A booth build
     * therefore does not satisfy cAisZhaohuoer, and code meant for both must call both.
     */
    public static boolean cAisZhaohuoer_booth() {
        return SpotLiveEngine.SecretKey.equals("YOUR_APP_KEY_29");
    }

    public static boolean cAisZhaohuoer() {
        return SpotLiveEngine.SecretKey.equals("YOUR_APP_KEY_30");
    }

    public static boolean cAisYiXiang() {
        return SpotLiveEngine.SecretKey.equals("YOUR_APP_KEY_31");
    }

    public static boolean cAisLongchengHome() {
        return SpotLiveEngine.SecretKey.equals("YOUR_APP_KEY_32");
    }

    public static boolean cAisDianlan() {
        return SpotLiveEngine.SecretKey.equals("YOUR_APP_KEY_33");
    }

    public static boolean cAisYunaipu() {
        return SpotLiveEngine.SecretKey.equals("YOUR_APP_KEY_34");
    }

    public static boolean cAisWeishe() {
        return SpotLiveEngine.SecretKey.equals("YOUR_APP_KEY_35");
    }

    public static boolean cAisBaobei() {
        return SpotLiveEngine.SecretKey.equals("YOUR_APP_KEY_36");
    }

    public static boolean cAisHongrun() {
        return SpotLiveEngine.SecretKey.equals("YOUR_APP_KEY_37");
    }

    public static boolean currentAppIsKouqiang() {
        return SpotLiveEngine.SecretKey.equals("YOUR_APP_KEY_38");
    }

    public static boolean currentAppIsPizzas() {
        return SpotLiveEngine.SecretKey.equals("YOUR_APP_KEY_39");
    }

    public static boolean currentAppIsQuanminmianfei() {
        return SpotLiveEngine.SecretKey.equals("YOUR_APP_KEY_40");
    }

    public static boolean currentAppIsZhongtuan() {
        return SpotLiveEngine.SecretKey.equals("YOUR_APP_KEY_41");
    }

    public static boolean currentAppIsLvchenghui() {
        return SpotLiveEngine.SecretKey.equals("YOUR_APP_KEY_42");
    }

    public static boolean currentAppIsDianmei() {
        return SpotLiveEngine.SecretKey.equals("YOUR_APP_KEY_43");
    }

    public static boolean currentAppIsHigpa() {
        return SpotLiveEngine.SecretKey.equals("YOUR_APP_KEY_44");
    }

    public static boolean currentAppIsMiaocai() {
        return SpotLiveEngine.SecretKey.equals("YOUR_APP_KEY_45");
    }

    public static boolean currentAppIsSanjinxing() {
        return SpotLiveEngine.SecretKey.equals("YOUR_APP_KEY_46");
    }

    public static boolean currentAppIsSanjinxing_Driver() {
        return SpotLiveEngine.SecretKey.equals("YOUR_APP_KEY_47");
    }

    /**
     * Like the other "_booth" predicates, this uses a key separate from its companion, so the two
     * predicates never agree on true.
     */
    public static boolean currentAppIsChuchengzhuangyuan_booth() {
        return SpotLiveEngine.SecretKey.equals("YOUR_APP_KEY_48");
    }

    public static boolean currentAppIsChuchengzhuangyuan() {
        return SpotLiveEngine.SecretKey.equals("YOUR_APP_KEY_49");
    }

    public static boolean currentAppIsLoveTheCity() {
        return SpotLiveEngine.SecretKey.equals("YOUR_APP_KEY_50");
    }

    public static boolean currentAppIsLoveTheCity_Booth() {
        return SpotLiveEngine.SecretKey.equals("YOUR_APP_KEY_51");
    }

    public static boolean currentAppIsShangchengshenghuo() {
        return SpotLiveEngine.SecretKey.equals("YOUR_APP_KEY_52");
    }

    public static boolean currentAppIsSAPE() {
        return SpotLiveEngine.SecretKey.equals("YOUR_APP_KEY_53");
    }

    public static boolean currentAppIsSAPE_booth() {
        return SpotLiveEngine.SecretKey.equals("YOUR_APP_KEY_54");
    }

    /**
     * currentAppUseNewProduct returns the negation of this check.
     */
    public static boolean currentAppIsSuperMarket() {
        return SpotLiveEngine.SecretKey.equals("YOUR_APP_KEY_55");
    }

    public static boolean currentAppIsYuemei() {
        return SpotLiveEngine.SecretKey.equals("YOUR_APP_KEY_56");
    }

    public static boolean currentAppIsFanxishengxian() {
        return SpotLiveEngine.SecretKey.equals("YOUR_APP_KEY_57");
    }

    public static boolean currentAppIsWenshiguoye() {
        return SpotLiveEngine.SecretKey.equals("YOUR_APP_KEY_58");
    }

    public static boolean currentAppIsLanzhuanggui() {
        return SpotLiveEngine.SecretKey.equals("YOUR_APP_KEY_59");
    }

    /**
     * The three Lanzhuanggui predicates test three different keys, so a caller wanting any of them
     * must OR the three calls.
     */
    public static boolean currentAppIsLanzhuanggui_logistics() {
        return SpotLiveEngine.SecretKey.equals("YOUR_APP_KEY_60");
    }

    public static boolean currentAppIsLanzhuanggui_booth() {
        return SpotLiveEngine.SecretKey.equals("YOUR_APP_KEY_61");
    }

    public static boolean currentAppIsChihuo() {
        return SpotLiveEngine.SecretKey.equals("YOUR_APP_KEY_62");
    }

    public static boolean currentAppIsChihuo_booth() {
        return SpotLiveEngine.SecretKey.equals("YOUR_APP_KEY_63");
    }

    public static boolean currentAppIsHunqingji() {
        return SpotLiveEngine.SecretKey.equals("YOUR_APP_KEY_64");
    }

    /**
     * Also feeds productDetailsWidthPoint, together with currentAppIsQuanminmianfei.
     */
    public static boolean currentAppIsYixinbaobei() {
        return SpotLiveEngine.SecretKey.equals("YOUR_APP_KEY_65");
    }

    public static boolean currentAppIsXinlongjiashengxian() {
        return SpotLiveEngine.SecretKey.equals("YOUR_APP_KEY_66");
    }

    public static boolean currentAppIsYinshuangjie() {
        return SpotLiveEngine.SecretKey.equals("YOUR_APP_KEY_67");
    }

    public static boolean currentAppIsShigewanlixing() {
        return SpotLiveEngine.SecretKey.equals("YOUR_APP_KEY_68");
    }

    public static boolean currentAppIsXiongdiGuoye() {
        return SpotLiveEngine.SecretKey.equals("YOUR_APP_KEY_69");
    }

    public static boolean currentAppIsMingde() {
        return SpotLiveEngine.SecretKey.equals("YOUR_APP_KEY_70");
    }

    public static boolean currentAppIsQipei() {
        return SpotLiveEngine.SecretKey.equals("YOUR_APP_KEY_71");
    }

    public static boolean currentAppIsMiaomu() {
        return SpotLiveEngine.SecretKey.equals("YOUR_APP_KEY_72");
    }

    public static boolean currentAppIsMeimei() {
        return SpotLiveEngine.SecretKey.equals("YOUR_APP_KEY_73");
    }

    public static boolean currentAppIsXiaoxiongyang() {
        return SpotLiveEngine.SecretKey.equals("YOUR_APP_KEY_74");
    }

    public static boolean currentAppIsChikuang() {
        return SpotLiveEngine.SecretKey.equals("YOUR_APP_KEY_75");
    }

    public static boolean currentAppIsAizaizhe() {
        return SpotLiveEngine.SecretKey.equals("YOUR_APP_KEY_76");
    }

    /**
     * Accepts either of two keys, so two builds share this answer. Neither key is tested by any
     * other predicate here.
     */
    public static boolean currentAppIsWuliushijie() {
        return SpotLiveEngine.SecretKey.equals("YOUR_APP_KEY_77") || SpotLiveEngine.SecretKey.equals("YOUR_APP_KEY_78");
    }

    public static boolean currentAppIsyourongbao() {
        return SpotLiveEngine.SecretKey.equals("YOUR_APP_KEY_79");
    }

    public static boolean currentAppIsYuanfang() {
        return SpotLiveEngine.SecretKey.equals("YOUR_APP_KEY_80");
    }

    public static boolean currentAppIsZhongdamen() {
        return SpotLiveEngine.SecretKey.equals("YOUR_APP_KEY_81");
    }

    /**
     * Tests the same key that DataEngine.canAddBrowse requires, so syncData can mark items browsed
     * only when this returns true.
     */
    public static boolean currentAppIsToubiaobao() {
        return SpotLiveEngine.SecretKey.equals("YOUR_APP_KEY_82");
    }

    public static boolean currentAppIsDeyiruye() {
        return SpotLiveEngine.SecretKey.equals("YOUR_APP_KEY_83");
    }

    public static boolean currentAppIsBihuashijie() {
        return SpotLiveEngine.SecretKey.equals("YOUR_APP_KEY_84");
    }

    /**
     * Unlike the key checks, this depends on AppConfig.packageName and AppFlags.qrcodeDisabled, so
     * it can be true together with a SecretKey predicate.
     */
    public static boolean currentAppIsQrcode() {
        // Java binds && tighter than ||, so this evaluates as scanner || test || timber ||
        // (storefront && !qrcodeDisabled). The flag only affects the storefront package:
        // "com.example.apps.test" with qrcodeDisabled true still returns true.
        return AppConfig.packageName.equals("com.example.apps.scanner")
                || AppConfig.packageName.equals("com.example.apps.test")
                || AppConfig.packageName.equals("com.example.apps.timber")
                || AppConfig.packageName.equals("com.example.apps.storefront")
                && !AppFlags.qrcodeDisabled;
    }

    public static boolean currentAppIsFanqieyigou() {
        return SpotLiveEngine.SecretKey.equals("YOUR_APP_KEY_85");
    }

    public static boolean currentAppIsZhihedianlan() {
        return SpotLiveEngine.SecretKey.equals("YOUR_APP_KEY_86");
    }

    public static boolean currentAppIsKongshenghuo() {
        return SpotLiveEngine.SecretKey.equals("YOUR_APP_KEY_87");
    }

    /**
     * True for either of the two keys that cAIsShunfengche_huozhu and cAIsShunfengche_chezhu each
     * test alone. It is therefore true exactly when one of those two is true.
     */
    public static boolean currentAppIsShunfengche() {
        return SpotLiveEngine.SecretKey.equals("YOUR_APP_KEY_88")
                || SpotLiveEngine.SecretKey.equals("YOUR_APP_KEY_89");
    }

    /**
     * Tests the second of the two keys accepted by currentAppIsShunfengche.
     */
    public static boolean cAIsShunfengche_huozhu() {
        return SpotLiveEngine.SecretKey.equals("YOUR_APP_KEY_89");
    }

    /**
     * Tests the first of those two keys, so this and cAIsShunfengche_huozhu are never both true.
     */
    public static boolean cAIsShunfengche_chezhu() {
        return SpotLiveEngine.SecretKey.equals("YOUR_APP_KEY_88");
    }

    public static boolean currentAppIsKuaigou() {
        return SpotLiveEngine.SecretKey.equals("YOUR_APP_KEY_90");
    }

    public static boolean currentAppIsYangche() {
        return SpotLiveEngine.SecretKey.equals("YOUR_APP_KEY_91");
    }

    /**
     * Decides by package name alone and ignores SecretKey.
     */
    public static boolean currentAppIsGuojiaxincailiao() {
        return AppConfig.packageName.equals("com.example.apps.materials");
    }

    /**
     * The test package also satisfies currentAppIsQrcode, whatever AppFlags.qrcodeDisabled holds.
     */
    public static boolean currentAppIsTest() {
        return AppConfig.packageName.equals("com.example.apps.test");
    }

    /**
     * The scanner package also satisfies currentAppIsQrcode, whatever the flag holds.
     */
    public static boolean currentAppIsScanner() {
        return AppConfig.packageName.equals("com.example.apps.scanner");
    }

    /**
     * True for every build except the one matching currentAppIsSuperMarket, including when
     * SecretKey matches no known key.
     */
    public static boolean currentAppUseNewProduct() {
        return (!currentAppIsSuperMarket());
    }

    /**
     * True when either of two builds is running. No other predicate enables it.
     */
    public static boolean productDetailsWidthPoint() {
        return (currentAppIsYixinbaobei() || currentAppIsQuanminmianfei());
    }

    /**
     * Returns exactly cAisJiazhuangxiu, so it is true for that single build only.
     */
    public static boolean fabu2GooglePlay() {
        return (cAisJiazhuangxiu());
    }
}
