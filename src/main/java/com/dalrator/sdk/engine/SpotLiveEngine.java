/*
 * Maps numeric screen type codes to module class names and builds those modules by reflection. It
 * also holds the process-wide state that screens share: the "next_ui" prefs, the DAOs of the local
 * database, a GPS adapter and the set of open item levels. The static initializer fills the code
 * table once when the class loads; moduleName reads it, with one layout-based exception for type
 * 1, and makeModuleTypeInstance turns the name into a module through its Context constructor. A
 * screen gets the singleton through getInstance, calls start to record its task tag, load the
 * prefs and open the DAOs, and calls stop to drop the tasks under that tag. The static fields stay
 * null until start or openDaos has run, so anything reading them earlier sees null.
 */
package com.dalrator.sdk.engine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;

import com.alibaba.fastjson.JSON;
import com.dalrator.myapp.config.AppConfig;
import com.dalrator.sdk.adapter.DalratorGpsAdapter;
import com.dalrator.sdk.beans.handler.GpsLocation;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.DaoMaster;
import com.dalrator.sdk.ormdb.entities.CoreData.DaoSession;
import com.dalrator.sdk.ormdb.entities.CoreData.FollowingDao;
import com.dalrator.sdk.ormdb.entities.CoreData.ItemDao;
import com.dalrator.sdk.ormdb.entities.CoreData.RatingsDao;
import com.dalrator.sdk.ormdb.entities.CoreData.VarSettingDao;
import com.dalrator.sdk.tools.ayshare.ShareBody;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.task.BaseTask;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The engine of the shell: the app variant, the local item tree (DAOs), the hand-off prefs
 * "next_ui", the GPS adapter and the registry type code -> module class name. Modules are built
 * by reflection and hosted by UIViewAcitivity.
 */
public class SpotLiveEngine {

	/** The variant's app key and id (set by the application from the manifest setting). */
	public static String SecretKey;
	public static String AppId;

	/**
	 * Holds the engine that getInstance creates on its first call; being public and static, it can
	 * also be read or replaced directly.
	 */
	public static SpotLiveEngine instance;

	/** Prefs "next_ui": itemId, parentId, type, theme, spotlayout of the screen to open. */
	public static SharedPreferences userInfo;

	public static String deviceImei;

	/**
	 * Null until openDaos runs; this session and the four DAOs below are assigned together and
	 * never reset, so one session serves the whole process.
	 */
	public static DaoSession daoSession;
	public static ItemDao itemDao;
	public static VarSettingDao varSettingDao;
	public static FollowingDao followingDao;
	public static RatingsDao ratingsDao;

	/**
	 * Created when the class loads, so it exists even before getInstance or start is called, and
	 * every screen shares this one set of open levels.
	 */
	public static SpotliveModelHandler spotliveModelHandler = new SpotliveModelHandler();

	/**
	 * Name of the SQLite database file that the DAO helper opens, or creates on first use, in the
	 * app's private database storage.
	 */
	private static final String DB_NAME = "dalrator-db";
	/**
	 * Named by string and resolved with Class.forName, so a missing host class shows up only at
	 * runtime, as the IllegalStateException in getLevelTypeInstanceClass.
	 */
	private static final String HOST_ACTIVITY = "com.dalrator.sdk.ui.stage.base.UIViewAcitivity";
	/**
	 * Set on the Intent with setClassName(Context, String), which resolves it inside the calling
	 * context's own package.
	 */
	private static final String SHARE_ACTIVITY = "com.dalrator.sdk.ui.stage.base.ShareActivity";

	/**
	 * Filled only by the static initializer below; as a HashMap it keeps just the last name put
	 * for a code, so the order of register calls matters only when a code repeats.
	 */
	private static final Map<Integer, String> moduleNames = new HashMap<Integer, String>();

	static {
		// codes the code names (TYPE_CODES.md)
		register(10010, "com.dalrator.sdk.ui.module.FavoriteItemsModule");
		// Several codes can share one class, as 10010, 10014 and 10015 do here; each still needs
		// its own register call because lookup is by the exact code.
		register(10014, "com.dalrator.sdk.ui.module.FavoriteItemsModule");
		register(10015, "com.dalrator.sdk.ui.module.FavoriteItemsModule");
		register(10016, "com.dalrator.sdk.ui.module.AyQrcodeModule");
		register(10019, "com.dalrator.sdk.ui.module.SpotliveMessageModuleNew");
		register(10020, "com.dalrator.sdk.tools.ayshare.Items.AyEmailModule");
		register(10021, "com.dalrator.sdk.tools.ayshare.Items.AySMSModule");
		register(10029, "com.dalrator.sdk.ui.module.userinfo.edit.EditUserInfoModule");
		register(10032, "com.dalrator.sdk.pay.CartSpitByBoothModule");
		register(10033, "com.dalrator.sdk.pay.PayModule");
		register(10037, "com.dalrator.sdk.ui.module.mmdj.MMDJFavoriteProductModule");
		register(10048, "com.dalrator.sdk.ui.module.ShowHtmlModule");
		register(10061, "com.dalrator.sdk.ui.module.zizhuan.fragment.ZZLableOnTitle");
		register(10070, "com.dalrator.sdk.ui.module.userinfo.UserInfoCouponListModule");
		register(10072, "com.dalrator.sdk.ui.module.html.HtmlDescModule");
		register(10074, "com.dalrator.sdk.ui.module.lvkuang.M_DriverAudit");
		register(10076, "com.dalrator.sdk.ui.module.wuliushijie.WLSJBoothDetailsModule");
		register(10079, "com.dalrator.sdk.ui.module.wuliushijie.WuliushijieBuyerBids");
		register(10080, "com.dalrator.sdk.ui.module.wuliushijie.WuliushijieBidding");
		register(10086, "com.dalrator.sdk.ui.module.wallet.WLSJCashToAlipayModule");
		register(10087, "com.dalrator.sdk.ui.module.wallet.WLSJCashToYinlianModule");
		register(10088, "com.dalrator.sdk.ui.module.wallet.WLSJCashRecord");
		register(10090, "com.dalrator.sdk.ui.module.miaomu.MMMerchantsDetailsModule");
		register(10093, "com.dalrator.sdk.ui.module.miaomu.MMReleaseGoodsModule");
		register(10096, "com.dalrator.sdk.ui.module.lazyboss.LazyBossSearchProductsModule");
		register(10097, "com.dalrator.sdk.forum.ForumRatingModule");
		register(10099, "com.dalrator.sdk.ui.module.yxbb.YXBBOrderModule");
		register(10100, "com.dalrator.sdk.pay.PayCallBackModule");
		register(10115, "com.dalrator.sdk.forum.FollowersModule");
		register(10116, "com.dalrator.sdk.forum.FollowersModule");
		register(10120, "com.dalrator.sdk.ui.module.sanjinxing.Sanjinxing_BuyerBidsModule");
		register(10122, "com.dalrator.sdk.ui.module.sanjinxing.SanjinxingPayProductOfDriverModule");
		register(10123, "com.dalrator.sdk.ui.module.lazyboss.LazyBossTwoLevelCateModule");
		register(10124, "com.dalrator.sdk.ui.module.sanjinxing.Sanjinxing_OrderDetailsModule");
		register(10125, "com.dalrator.sdk.ui.module.quanminmianfei.QuanminAppointmentNewModule");
		register(10127, "com.dalrator.sdk.ui.module.chucheng.ChuchengReleaseProductModule");
		register(10130, "com.dalrator.sdk.ui.module.sape.SapeReleaseProductModule");
		register(10137, "com.dalrator.sdk.pay.SimplePayModule");
		register(10138, "com.dalrator.sdk.ui.module.yixiang.YXAsaMemberModule");
		register(10139, "com.dalrator.sdk.ui.module.zhaohuoer.M_Zhaohuoer_Release_product");
		register(10146, "com.dalrator.sdk.ui.module.jixie.JXProductDetailsModule");
		register(10148, "com.dalrator.sdk.ui.module.jixie.JXProductDetailsModule");
		register(10157, "com.dalrator.sdk.ui.module.quanminmianfei.order.M_QuanminBaodanDetails");
		register(10158, "com.dalrator.sdk.ui.module.quanminmianfei.M_Quanmin_Maidan");
		register(10164, "com.dalrator.sdk.ui.module.zizhuan.tuiguang.M_Mission_Details");
		register(10165, "com.dalrator.sdk.ui.module.zizhuan.M_Zizhuan_AdDetails");
		// Codes are keys, not positions, so registering 10162 and 10163 after 10165 changes
		// nothing.
		register(10162, "com.dalrator.sdk.ui.module.zizhuan.M_Zizhuan_chongzhi");
		register(10163, "com.dalrator.sdk.ui.module.zizhuan.M_Zizhuan_PayList");
		register(10166, "com.dalrator.sdk.ui.module.zizhuan.M_Zizhuan_PayCallBack");
		register(10169, "com.dalrator.sdk.ui.module.zizhuan.tuiguang.M_Tuiguang_Pay");
		register(10174, "com.dalrator.sdk.ui.module.lvkuang.M_ShowH5ByUrl");
		register(10176, "com.dalrator.sdk.ui.module.zizhuan.wallet.M_ZZ_Cash2Alipay");
		register(10177, "com.dalrator.sdk.ui.module.zizhuan.wallet.M_ZZ_Cash2Yinlian");
		register(10183, "com.dalrator.sdk.ui.module.kayidai.M_KYDCard_Details");
		register(10184, "com.dalrator.sdk.ui.module.kayidai.M_KYD_Jilu");
		register(10185, "com.dalrator.sdk.ui.module.ruide.M_RuiDe_Psd");
		register(10186, "com.dalrator.sdk.ui.module.ruide.M_Ruide_ChoosePayWay");
		// modules opened from the item tree only: one ordered list from 10200 up
		String[] listed = {
				"com.dalrator.sdk.forum.ForumMDModule",
				"com.dalrator.sdk.forum.PersonalForumModule",
				"com.dalrator.sdk.forum.PersonalSpaceModule",
				"com.dalrator.sdk.juhe.model.ToutiaoListModule",
				"com.dalrator.sdk.juhe.model.WeixinListModule",
				"com.dalrator.sdk.ui.module.SpotliveFlyerModule",
				"com.dalrator.sdk.ui.module.abreast.ProductsCateModule",
				"com.dalrator.sdk.ui.module.base.ChooseZappCityModule",
				"com.dalrator.sdk.ui.module.base.merchants.BaseBoothSearchListViewModule",
				"com.dalrator.sdk.ui.module.base.merchants.BaseBoothSyncListViewModule",
				"com.dalrator.sdk.ui.module.base.merchants.BaseMobinauteAssetListViewModule",
				"com.dalrator.sdk.ui.module.base.merchants.BaseProductSearchListViewModule",
				"com.dalrator.sdk.ui.module.base.merchants.BaseProductSyncByFilterGridViewModule",
				"com.dalrator.sdk.ui.module.base.merchants.BaseProductsOfDriverListViewModule",
				"com.dalrator.sdk.ui.module.base.refreshlist.BoothListViewModule",
				"com.dalrator.sdk.ui.module.base.refreshlist.ProductListViewModule",
				"com.dalrator.sdk.ui.module.business_sales.BusinessSaleModule",
				"com.dalrator.sdk.ui.module.chucheng.ChuchengBoothDetailsModule",
				"com.dalrator.sdk.ui.module.dianlan.ProductListByLevelModule",
				"com.dalrator.sdk.ui.module.dianlan.ShowItemsByLevelModule",
				"com.dalrator.sdk.ui.module.jixie.JXNearByProductModule",
				"com.dalrator.sdk.ui.module.jixie.fragment.JXLableOnTitle",
				"com.dalrator.sdk.ui.module.kayidai.M_KYDCard_List",
				"com.dalrator.sdk.ui.module.kayidai.M_Kyd_Flyer",
				"com.dalrator.sdk.ui.module.kayidai.M_Kyd_PayList",
				"com.dalrator.sdk.ui.module.kayidai.M_SimpleBuyProduct",
				"com.dalrator.sdk.ui.module.lable.LableModule",
				"com.dalrator.sdk.ui.module.lazyboss.LazyBossBoothListModule",
				"com.dalrator.sdk.ui.module.lazyboss.LazyBossOrderDetailsModule",
				"com.dalrator.sdk.ui.module.lazyboss.LazyBossSaleCatesModule",
				"com.dalrator.sdk.ui.module.lazyboss.LazyBossSearchBoothsModule",
				"com.dalrator.sdk.ui.module.lvkuang.M_Drivers_nearby",
				"com.dalrator.sdk.ui.module.lvkuang.M_Lvkuang_Qiangdan",
				"com.dalrator.sdk.ui.module.lvkuang.order.M_LvkuangOrders",
				"com.dalrator.sdk.ui.module.miaomu.MMMerchantsProductDetailsModule",
				"com.dalrator.sdk.ui.module.miaomu.MMProductManagerModule",
				"com.dalrator.sdk.ui.module.mmdj.MMDJMerchantsProductFavoriteModule",
				"com.dalrator.sdk.ui.module.qipeibaishitong.QP_Second_ListModule",
				"com.dalrator.sdk.ui.module.qipeibaishitong.QiPeiMerchantModule",
				"com.dalrator.sdk.ui.module.quanminmianfei.M_QuanminBoothList",
				"com.dalrator.sdk.ui.module.quanminmianfei.M_Quanmin_PointAndMoney_PD",
				"com.dalrator.sdk.ui.module.quanminmianfei.QuanminAppointmentModule",
				"com.dalrator.sdk.ui.module.quanminmianfei.order.M_QuanminBaodanList",
				"com.dalrator.sdk.ui.module.ruide.M_RuiDe_Chongzhi",
				"com.dalrator.sdk.ui.module.ruide.M_Ruide_OrderDetails",
				"com.dalrator.sdk.ui.module.sanjinxing.SanjinxingDriverAuditModule",
				"com.dalrator.sdk.ui.module.sanjinxing.SanjinxingFetchOrderModule",
				"com.dalrator.sdk.ui.module.sanjinxing.SanjinxingMobinauteAssetModule",
				"com.dalrator.sdk.ui.module.sape.SapeOrderDetailsModule",
				"com.dalrator.sdk.ui.module.sape.SapeReleaseBoothModule",
				"com.dalrator.sdk.ui.module.shangchengguanjia.MerchantsHtmlModule",
				"com.dalrator.sdk.ui.module.shangchengguanjia.SCGJServiceModule",
				"com.dalrator.sdk.ui.module.shangchengguanjia.SCSHPayCostModule",
				"com.dalrator.sdk.ui.module.subsidy.order.M_YangcheNewOrderList",
				"com.dalrator.sdk.ui.module.suyun.OrderAllocationModule",
				"com.dalrator.sdk.ui.module.wallet.BaseCashTo",
				"com.dalrator.sdk.ui.module.wallet.WLSJPaymentDetailsModule",
				"com.dalrator.sdk.ui.module.wuliushijie.WLSJLinesModule",
				"com.dalrator.sdk.ui.module.wuliushijie.WLSJ_DriversNearByModule",
				"com.dalrator.sdk.ui.module.wuliushijie.WuliushijieGoodsNearBy",
				"com.dalrator.sdk.ui.module.wuliushijie.WuliushijieTixianModule",
				"com.dalrator.sdk.ui.module.wuliushijie.lable.WLSJ_LableOnTitleModule",
				"com.dalrator.sdk.ui.module.yixiang.Flyer_FengongsiModule",
				"com.dalrator.sdk.ui.module.yixiang.YXBoothDetailsModule",
				"com.dalrator.sdk.ui.module.yixiang.YXBoothMangerListModule",
				"com.dalrator.sdk.ui.module.yixiang.YXCheckConsumerCode",
				"com.dalrator.sdk.ui.module.yixiang.YXConsumptionModule",
				"com.dalrator.sdk.ui.module.yixiang.YXFreeEntryModule",
				"com.dalrator.sdk.ui.module.yixiang.YXInputVoucherModule",
				"com.dalrator.sdk.ui.module.yixiang.YXKoubeiModule",
				"com.dalrator.sdk.ui.module.yixiang.YXManageBooth",
				"com.dalrator.sdk.ui.module.yixiang.YXOrderManagerModule",
				"com.dalrator.sdk.ui.module.yixiang.YXReplyModule",
				"com.dalrator.sdk.ui.module.yixiang.YXTuangoulistModule",
				"com.dalrator.sdk.ui.module.yixiang.base.BaseFlyerModule",
				"com.dalrator.sdk.ui.module.yuemei.YuemeiShoppersModule",
				"com.dalrator.sdk.ui.module.zhaohuoer.M_Zhaohuoer_Release_Booth",
				"com.dalrator.sdk.ui.module.zizhuan.M_Mission_Fanwei",
				"com.dalrator.sdk.ui.module.zizhuan.M_ZizhuanShares",
				"com.dalrator.sdk.ui.module.zizhuan.M_Zizhuan_AdDetails",
				"com.dalrator.sdk.ui.module.zizhuan.ZizhuanShareModule",
				"com.dalrator.sdk.ui.module.zizhuan.mytudi.M_ZZ_MyTudi",
				"com.dalrator.sdk.ui.module.zizhuan.reward.M_ZZ_RewardDetails",
				"com.dalrator.sdk.ui.module.zizhuan.tuiguang.M_Mission_Details",
				"com.dalrator.sdk.ui.module.zizhuan.tuiguang.M_Mission_Hall",
				"com.dalrator.sdk.ui.module.fastorder.FastOrderModule",
				"com.dalrator.sdk.pay.CheckOrderModule" };
		// Codes come from array position: the 87 entries take 10200 to 10286, e.g. index 0 is
		// 10200 and the last entry is 10286. Inserting or removing an entry shifts the code of
		// every entry after it. If the list grew past 90 entries it would reach 10290, and those
		// codes would be replaced by the explicit registrations that run below.
		for (int i = 0; i < listed.length; i++)
			register(10200 + i, listed[i]);
		// codes the rating, booth and product hand-offs name
		register(10290, "com.dalrator.sdk.ui.module.rate.RateWithImageModule");
		register(10291, "com.dalrator.sdk.ui.module.rate.products.RateProductsModule");
		register(10292, "com.dalrator.sdk.ui.module.yixiang.YXProductDetailsModule");
		register(10293, "com.dalrator.sdk.ui.module.base.merchants.BoothDetailsWithGridProductModule");
		register(10294, "com.dalrator.sdk.ui.module.lazyboss.LazyBossBoothDetailsModule");
		register(10295, "com.dalrator.sdk.ui.module.quanminmianfei.M_QuanminBoothDetails");
		register(10296, "com.dalrator.sdk.ui.module.chucheng.ChuchengBoothDetailsModule");
		register(10297, "com.dalrator.sdk.ui.module.yixiang.YXBoothDetailsModule");
		// modules written later, from 10300 up
		register(10300, "com.dalrator.sdk.ui.module.yxbb.YXBBGrowingUpModule");
		register(10301, "com.dalrator.sdk.ui.module.SearchModule");
		register(10302, "com.dalrator.sdk.ui.module.touchset.ThemeTouchSetModule");
		register(10303, "com.dalrator.sdk.ui.module.miaomu.MMReleaseMerchantsModule");
		register(10304, "com.dalrator.sdk.ui.module.userinfo.UserInfoModule");
		register(10305, "com.dalrator.sdk.ui.module.userinfo.UserInfo_Zizhuan");
		register(10306, "com.dalrator.sdk.ui.module.userinfo.UserInfo_weidao");
		// codes the user centre's rows name
		register(10350, "com.dalrator.sdk.ui.module.zizhuan.reward.M_ZZ_RewardDetails");
		register(10351, "com.dalrator.sdk.ui.module.zizhuan.mytudi.M_ZZ_MyTudi");
		register(10352, "com.dalrator.sdk.ui.module.yuemei.YuemeiShoppersModule");
		register(10353, "com.dalrator.sdk.ui.module.zizhuan.M_ZizhuanShares");
		register(10354, "com.dalrator.sdk.ui.module.suyun.SuyunOrderListModule");
		// These 10307 to 10309 entries sit among the 10350 group only in source order; the map
		// lookup does not depend on it.
		register(10307, "com.dalrator.sdk.ui.module.lazyboss.LazyBossBoothsWithCateModule");
		register(10308, "com.dalrator.sdk.ui.module.lazyboss.LazyBossReleaseBoothModule");
		register(10309, "com.dalrator.sdk.ui.module.lazyboss.LazyBossLogisticsOrderModule");
		// codes the lazyboss and yixiang pages name
		register(10330, "com.dalrator.sdk.ui.module.lazyboss.LazyBossOrderDetailsModule");
		register(10331, "com.dalrator.sdk.ui.module.lazyboss.LazyBossReleaseProductModule");
		register(10332, "com.dalrator.sdk.ui.module.yixiang.YXManageBooth");
		register(10333, "com.dalrator.sdk.ui.module.yixiang.YXReplyModule");
		register(10334, "com.dalrator.sdk.ui.module.yixiang.YXCheckConsumerCode");
		register(10360, "com.dalrator.sdk.ui.module.suyun.OrderAllocationModule");
		register(10361, "com.dalrator.sdk.ui.module.wuliushijie.WuliushijiePostGoods");
		register(10362, "com.dalrator.sdk.ui.module.wallet.WuliushijieWalletModule");
		register(10363, "com.dalrator.sdk.ui.module.suyun.SuyunOrderStep1Module");
		register(10370, "com.dalrator.sdk.ui.module.SpotliveVideoModule");
	}

	/**
	 * Checks nothing: a code already present gets the new name, and codes are not held to any
	 * range.
	 */
	private static void register(int type, String moduleClassName) {
		moduleNames.put(type, moduleClassName);
	}

	/**
	 * Tag given by the latest start call; stop deletes queued tasks under it. If start never ran
	 * it stays null and stop does nothing.
	 */
	private String taskTag;
	/**
	 * Created by the constructor when it gets an Activity, otherwise lazily by start or
	 * mountGpsAdapter; readLastKnownLocation and stopUpdateGps handle it being null.
	 */
	private DalratorGpsAdapter gpsAdapter;

	public SpotLiveEngine(Activity activity) {
		// A null activity leaves the adapter unset rather than failing, so getInstance(null) still
		// yields an engine, without GPS until start or mountGpsAdapter.
		if (activity != null)
			gpsAdapter = new DalratorGpsAdapter(activity);
	}

	public static SpotLiveEngine getInstance(Activity activity) {
		// Lazy and unsynchronized: only the first call's activity is used, and later calls return
		// the same engine whatever activity they pass.
		if (instance == null)
			instance = new SpotLiveEngine(activity);
		return instance;
	}

	/**
	 * Each screen may call this again; every call overwrites taskTag, while the prefs, DAOs and
	 * adapter are created only by the first call that finds them missing.
	 */
	public void start(Context context, String taskTag) {
		this.taskTag = taskTag;
		if (userInfo == null)
			userInfo = context.getSharedPreferences("next_ui", Context.MODE_PRIVATE);
		openDaos(context);
		// Uses a plain Context here, so an engine built with a null activity gets its adapter at
		// this point.
		if (gpsAdapter == null)
			gpsAdapter = new DalratorGpsAdapter(context);
	}

	/**
	 * Opens the local database and its DAOs once.
	 */
	public static synchronized void openDaos(Context context) {
		// Checked under the class lock, so concurrent callers open the database only once and
		// later calls return at once.
		if (daoSession != null)
			return;
		// The application context keeps the helper from holding the caller's activity;
		// getWritableDatabase opens or creates the file on the calling thread.
		SQLiteDatabase db = new DaoMaster.DevOpenHelper(context.getApplicationContext(), DB_NAME, null)
				.getWritableDatabase();
		// All four DAOs below are taken from this one session.
		daoSession = new DaoMaster(db).newSession();
		itemDao = daoSession.getItemDao();
		varSettingDao = daoSession.getVarSettingDao();
		followingDao = daoSession.getFollowingDao();
		ratingsDao = daoSession.getRatingsDao();
	}

	/**
	 * Drops the queued tasks of the screen that started the engine.
	 */
	public void stop() {
		// Without a tag stored by start there is nothing to delete, so the call does nothing.
		if (taskTag != null)
			BaseTask.deleteTaskByTag(taskTag);
	}

	public void mountGpsAdapter(Activity activity) {
		// Builds the adapter on demand, so mounting works even when the engine was made with a
		// null activity.
		if (gpsAdapter == null)
			gpsAdapter = new DalratorGpsAdapter(activity);
		// mountAdapter runs on every call, including when the adapter already existed.
		gpsAdapter.mountAdapter(activity);
	}

	public void stopUpdateGps() {
		// Does nothing when no adapter exists, so it can be called before any mount.
		if (gpsAdapter != null)
			gpsAdapter.stopUpdateGps();
	}

	/**
	 * The last fix, or the one saved by the previous run ("0" before any).
	 */
	public GpsLocation readLastKnownLocation() {
		// Null when no adapter exists; otherwise the adapter's currentLocation field as it stands,
		// without waiting for a new fix.
		return gpsAdapter == null ? null : gpsAdapter.currentLocation;
	}

	/**
	 * The activity that hosts a screen of this type: every module runs in UIViewAcitivity.
	 */
	public Class<?> getLevelTypeInstanceClass(int type) {
		// The type is ignored: every code yields the same host class.
		try {
			return Class.forName(HOST_ACTIVITY);
		} catch (ClassNotFoundException e) {
			// A missing host class is treated as a broken build, unlike makeModuleTypeInstance,
			// which returns null for a missing module class.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Builds the module registered for the type; null when no module is registered or its class
	 * is not in the build.
	 */
	public SpotliveModule makeModuleTypeInstance(int type, String theme, Long spotLayout,
			Context context) {
		String name = moduleName(type, spotLayout);
		// An unknown code ends here with null before any reflection is attempted.
		if (name == null)
			return null;
		try {
			// Each module needs a public constructor taking a Context. A missing constructor, one
			// that throws, or a class that is not a SpotliveModule all end in the RuntimeException
			// below.
			return (SpotliveModule) Class.forName(name).getConstructor(Context.class).newInstance(context);
		} catch (ClassNotFoundException e) {
			// A registered name whose class is not in this build is reported like an unregistered
			// code, so callers test for null in both cases.
			return null;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * The module class registered for the type, null when none is.
	 */
	public static String moduleName(int type, Long spotLayout) {
		// Type 1 items pick their form by spotLayout: 169 to 173 are the machinery post forms.
		if (type == 1 && spotLayout != null && spotLayout >= 169 && spotLayout <= 173)
			return "com.dalrator.sdk.ui.module.jixie.release.JXReleaseModule";
		// Every other case, including type 1 with another or no layout, falls through to the
		// table. Type 1 itself is not registered, so type 1 with layout 170 gives JXReleaseModule
		// while layout 168 gives null.
		return moduleNames.get(type);
	}

	public static void startShareActivity(Context context, ShareBody shareBody) {
		Intent intent = new Intent().setClassName(context, SHARE_ACTIVITY);
		// The body travels as a JSON string under "tag_shareBody" rather than as a Parcelable or
		// Serializable extra.
		intent.putExtra("tag_shareBody", JSON.toJSONString(shareBody));
		MousekeTools.startActivity(context, intent);
	}

	/**
	 * Shares an item page; null ids share the app itself.
	 */
	public static void startShareActivity(Context context, String itemId, String parentId) {
		Intent intent = new Intent().setClassName(context, SHARE_ACTIVITY);
		// Each id is handled on its own: null falls back to AppConfig.defaultItemId, and any other
		// value must be a decimal long, or parseLong throws NumberFormatException before the
		// activity opens. E.g. itemId "42" with parentId null sends 42 and the default id.
		long item = itemId == null ? AppConfig.defaultItemId : Long.parseLong(itemId);
		long parent = parentId == null ? AppConfig.defaultItemId : Long.parseLong(parentId);
		// Stored as long extras, so the receiving side has to read them as longs.
		intent.putExtra("tag_itemId", item);
		intent.putExtra("tag_parentId", parent);
		MousekeTools.startActivity(context, intent);
	}

	/**
	 * The levels of the item tree that screens show.
	 */
	public static class SpotliveModelHandler {

		/**
		 * Keys are "transactionId/parentId" strings, so a level registered twice is kept once.
		 */
		private final Set<String> levels = new HashSet<String>();

		public synchronized void registerLevel(AyTransaction transaction) {
			// Both methods lock the handler, so screens on different threads can register and
			// unregister levels concurrently.
			levels.add(key(transaction));
		}

		public synchronized void unRegisterLevel(AyTransaction transaction) {
			// A null transaction is ignored here. Removing a key that was never added does
			// nothing, and one call removes a level however many times it was registered.
			if (transaction != null)
				levels.remove(key(transaction));
		}

		private String key(AyTransaction transaction) {
			// Joins the two ids with a slash, e.g. transaction 42 under parent 7 gives "42/7"; the
			// slash keeps pairs such as 4 under 27 and 42 under 7 apart.
			return transaction.getTransactionId() + "/" + transaction.getParentId();
		}
	}

}
