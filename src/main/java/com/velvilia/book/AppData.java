/*
 * Holds process-wide static state and wraps two preference stores behind typed getter and setter
 * pairs. PreferencesManager backs the user profile, shelf, search, ad-list and book settings.
 * PreferencesManager2 backs the timestamped network caches, paging state and API call times, and
 * it is the only store that clear() acts on. Every method fetches a store through
 * getInstance(context) and makes one call on it, so a pair must agree on store, group and key for
 * a saved value to be read back. Many keys append a caller-supplied id with String.format, which
 * gives one entry per id.
 */
package com.velvilia.book;

import android.content.Context;

import com.velvilia.book.manager.PreferencesManager;
import com.velvilia.book.manager.PreferencesManager2;
import com.velvilia.book.model.ShelfModel;

import java.util.ArrayList;
import java.util.Locale;

/**
 * All members are static and there is no instance state; the Context argument is only passed
 * through to the stores' getInstance.
 */
public class AppData {

    /**
     * Foreground flag shared with BookBaseActivity. Its delayed onPause check writes the result of
     * the process-importance test here, and onResume reads the flag to decide whether to broadcast
     * a config update before setting it back to true. It starts true, so the first resume after
     * launch sends no broadcast.
     */
    public static boolean IS_FROND = true;
    /**
     * Kept in memory only; nothing in this class writes or persists these three values.
     * ANDROID_DOWNLOAD starts null and the two version strings start empty.
     */
    public static String ANDROID_DOWNLOAD;
    public static String MIN_ANDROID_VERSION = "";
    public static String MAX_ANDROID_VERSION = "";

    /**
     * Shelf lists held in memory for the life of the process. They are separate from the strings
     * that saveShelfGroupList and its siblings store: those methods take already serialized text,
     * so keeping the two forms in step is up to callers.
     */
    public static ArrayList<ShelfModel> SHELF_GROUP_LIST = new ArrayList<ShelfModel>();
    public static ArrayList<ShelfModel> SHELF_BOOK_LIST = new ArrayList<ShelfModel>();
    public static ArrayList<ShelfModel> SHELF_COMMEND_LIST = new ArrayList<ShelfModel>();

    //user-------------------------------------------------------------------------------------------------------------------------------
    //性别
    public static void saveSex(Context context, int sex) {
        // Stored in the persistent "user" group; sex() passes 0 as the default for a value that
        // was never saved.
        PreferencesManager pref = PreferencesManager.getInstance(context);
        pref.setIntValue("user", "sex", sex);
    }

    public static int sex(Context context) {
        PreferencesManager pref = PreferencesManager.getInstance(context);
        return pref.getIntValue("user", "sex", 0);
    }

    //用户名
    public static void saveUserName(Context context, String username) {
        // The current user name, stored under "username"; preusername is a separate key, so saving
        // one never changes the other.
        PreferencesManager pref = PreferencesManager.getInstance(context);
        pref.setStringValue("user", "username", username);
    }

    public static String userName(Context context) {
        PreferencesManager pref = PreferencesManager.getInstance(context);
        // Passes "" as the default, so an empty result also covers the case where nothing was
        // saved.
        return pref.getStringValue("user", "username", "");
    }

    //密码
    public static void savePwd(Context context, String pwd) {
        // The string is passed to the store exactly as given; this method does no transformation.
        PreferencesManager pref = PreferencesManager.getInstance(context);
        pref.setStringValue("user", "pwd", pwd);
    }

    public static String Pwd(Context context) {
        PreferencesManager pref = PreferencesManager.getInstance(context);
        // Reads the value that savePwd wrote under the same "user"/"pwd" key, with "" as the
        // default.
        return pref.getStringValue("user", "pwd", "");
    }



    //搜索历史
    public static void saveSearchHistory(Context context, String searchHistory) {
        // The whole history is kept as one string under one key, so any list structure inside it
        // is the caller's to build and parse.
        PreferencesManager pref = PreferencesManager.getInstance(context);
        pref.setStringValue("user", "searchHistory", searchHistory);
    }

    public static String searchHistory(Context context) {
        PreferencesManager pref = PreferencesManager.getInstance(context);
        return pref.getStringValue("user", "searchHistory", "");
    }

    //书架分组
    public static void saveShelfGroupList(Context context, String shelfList) {
        PreferencesManager pref = PreferencesManager.getInstance(context);
        // The key text is "shelfgroupList", all in lower case after "shelf"; the reader below must
        // use the identical string to find the value.
        pref.setStringValue("user", "shelfgroupList", shelfList);
    }

    public static String shelfGroupList(Context context) {
        PreferencesManager pref = PreferencesManager.getInstance(context);
        // The default "[]" is the text of an empty array, so a caller parsing this value before
        // anything is saved gets an empty list instead of an empty string.
        return pref.getStringValue("user", "shelfgroupList", "[]");
    }

    //书架书籍
    public static void saveShelfBookCaseList(Context context, String shelfList) {
        PreferencesManager pref = PreferencesManager.getInstance(context);
        // Replaces the stored book-case text under "shelfbookcaseList"; like the group list, the
        // reader falls back to "[]".
        pref.setStringValue("user", "shelfbookcaseList", shelfList);
    }

    public static String shelfBookCaseList(Context context) {
        PreferencesManager pref = PreferencesManager.getInstance(context);
        return pref.getStringValue("user", "shelfbookcaseList", "[]");
    }

    //书架推荐
    public static void saveShelfBookRecommondList(Context context, String shelfList) {
        PreferencesManager pref = PreferencesManager.getInstance(context);
        // Uses the key "shelfbookrecommondList"; both methods of this pair must keep that spelling
        // for the value to round-trip.
        pref.setStringValue("user", "shelfbookrecommondList", shelfList);
    }

    public static String shelfBookRecommondList(Context context) {
        PreferencesManager pref = PreferencesManager.getInstance(context);
        return pref.getStringValue("user", "shelfbookrecommondList", "[]");
    }

    //书单草稿
    public static void saveBookListDraftList(Context context, String shelfList) {
        PreferencesManager pref = PreferencesManager.getInstance(context);
        // Draft book lists are stored in the persistent "user" group, not in the cache store, so
        // clear() does not remove them.
        pref.setStringValue("user", "bookListDraftList", shelfList);
    }

    public static String bookListDraftList(Context context) {
        PreferencesManager pref = PreferencesManager.getInstance(context);
        return pref.getStringValue("user", "bookListDraftList", "[]");
    }

    //广告
    public static void saveAd1List(Context context, String adList) {
        PreferencesManager pref = PreferencesManager.getInstance(context);
        // There are three ad slots, each with a separate female variant, giving six independent
        // keys: AdList1 to AdList3 and AdList1Female to AdList3Female. Nothing in this class links
        // them to sex().
        pref.setStringValue("user", "AdList1", adList);
    }

    public static String Ad1List(Context context) {
        PreferencesManager pref = PreferencesManager.getInstance(context);
        // Returns "[]" when slot 1 has never been saved, in the same way as the other five ad-list
        // readers.
        return pref.getStringValue("user", "AdList1", "[]");
    }

    public static void saveAd2List(Context context, String adList) {
        PreferencesManager pref = PreferencesManager.getInstance(context);
        pref.setStringValue("user", "AdList2", adList);
    }

    public static String Ad2List(Context context) {
        PreferencesManager pref = PreferencesManager.getInstance(context);
        return pref.getStringValue("user", "AdList2", "[]");
    }

    public static void saveAd3List(Context context, String adList) {
        PreferencesManager pref = PreferencesManager.getInstance(context);
        pref.setStringValue("user", "AdList3", adList);
    }

    public static String Ad3List(Context context) {
        PreferencesManager pref = PreferencesManager.getInstance(context);
        return pref.getStringValue("user", "AdList3", "[]");
    }

    public static void saveAd1FemaleList(Context context, String adList) {
        PreferencesManager pref = PreferencesManager.getInstance(context);
        // The female variant of slot 1 has its own key, AdList1Female, so writing it leaves
        // AdList1 unchanged.
        pref.setStringValue("user", "AdList1Female", adList);
    }

    public static String Ad1FemaleList(Context context) {
        PreferencesManager pref = PreferencesManager.getInstance(context);
        return pref.getStringValue("user", "AdList1Female", "[]");
    }

    public static void saveAd2FemaleList(Context context, String adList) {
        PreferencesManager pref = PreferencesManager.getInstance(context);
        pref.setStringValue("user", "AdList2Female", adList);
    }

    public static String Ad2FemaleList(Context context) {
        PreferencesManager pref = PreferencesManager.getInstance(context);
        return pref.getStringValue("user", "AdList2Female", "[]");
    }

    public static void saveAd3FemaleList(Context context, String adList) {
        PreferencesManager pref = PreferencesManager.getInstance(context);
        pref.setStringValue("user", "AdList3Female", adList);
    }

    public static String Ad3FemaleList(Context context) {
        PreferencesManager pref = PreferencesManager.getInstance(context);
        return pref.getStringValue("user", "AdList3Female", "[]");
    }


    public static void saveUserKey(Context context, String userKey) {
        PreferencesManager pref = PreferencesManager.getInstance(context);
        // Stored under "UserKey", with a capital U and K, in the "user" group; UserKey(context)
        // reads it back with "" as the default.
        pref.setStringValue("user", "UserKey", userKey);
    }

    public static String UserKey(Context context) {
        PreferencesManager pref = PreferencesManager.getInstance(context);
        return pref.getStringValue("user", "UserKey", "");
    }

    public static void saveUserID(Context context, String userID) {
        PreferencesManager pref = PreferencesManager.getInstance(context);
        // The id is kept as a String, not an int, so whatever text the caller passes is stored
        // unchanged.
        pref.setStringValue("user", "userID", userID);
    }

    public static String userID(Context context) {
        PreferencesManager pref = PreferencesManager.getInstance(context);
        return pref.getStringValue("user", "userID", "");
    }

    public static void savePreUserName(Context context, String username) {
        PreferencesManager pref = PreferencesManager.getInstance(context);
        // preusername is kept apart from username, so both names can be held at the same time.
        pref.setStringValue("user", "preusername", username);
    }

    public static String preUserName(Context context) {
        PreferencesManager pref = PreferencesManager.getInstance(context);
        return pref.getStringValue("user", "preusername", "");
    }

    //cache-------------------------------------------------------------------------------------------------------------------------------
    //推荐缓存开始时间
    public static void saveRecommCacheTime(Context context, String key, long data) {
        PreferencesManager2 pref = PreferencesManager2.getInstance(context);
        // The key is "recomm_" followed by the caller's key, in group "cache": key "home" gives
        // "recomm_home". A null key formats as "null", giving "recomm_null". recommCacheTime must
        // be given the same key to find the value.
        pref.setLongValue("cache", String.format(Locale.CHINA, "recomm_%s", key), data);
    }

    public static long recommCacheTime(Context context, String key) {
        PreferencesManager2 pref = PreferencesManager2.getInstance(context);
        // getLongValue is called without a default, so the value returned for a key that was never
        // saved is whatever PreferencesManager2 gives back.
        return pref.getLongValue("cache", String.format(Locale.CHINA, "recomm_%s", key));
    }

    //推荐编辑整荐数据缓存
    public static void saveRecommEditListCache(Context context, String key, String data) {
        PreferencesManager2 pref = PreferencesManager2.getInstance(context);
        // The list text is stored at recomm_edit_list_<key>, apart from its timestamp at
        // recomm_<key>. The two are written by separate calls, so saving only one of them leaves
        // the other as it was.
        pref.setStringValue("cache", String.format(Locale.CHINA, "recomm_edit_list_%s", key), data);
    }

    public static String recommEditListCache(Context context, String key) {
        PreferencesManager2 pref = PreferencesManager2.getInstance(context);
        // Falls back to "[]" for a key with no saved list, even when a timestamp for that key
        // exists.
        return pref.getStringValue("cache", String.format(Locale.CHINA, "recomm_edit_list_%s", key), "[]");
    }

    //推荐常销缓存数据缓存
    public static void saveRecommChangXiaoListCache(Context context, String key, String data) {
        PreferencesManager2 pref = PreferencesManager2.getInstance(context);
        // Uses the prefix recomm_changxiao_list_, so key "home" gives
        // "recomm_changxiao_list_home", separate from the edit list for the same key.
        pref.setStringValue("cache", String.format(Locale.CHINA, "recomm_changxiao_list_%s", key), data);
    }

    public static String recommChangXiaoListCache(Context context, String key) {
        PreferencesManager2 pref = PreferencesManager2.getInstance(context);
        return pref.getStringValue("cache", String.format(Locale.CHINA, "recomm_changxiao_list_%s", key), "[]");
    }

    //booklist
    //书单缓存开始时间
    public static long booklistCacheTime(Context context, String categoryID) {
        PreferencesManager2 pref = PreferencesManager2.getInstance(context);
        // String.format without a Locale gives the same result for a %s of a String: categoryID
        // "7" gives "booklist_7".
        return pref.getLongValue("cache", String.format("booklist_%s", categoryID));
    }

    public static void saveBookListCacheTime(Context context, String categoryID, long data) {
        PreferencesManager2 pref = PreferencesManager2.getInstance(context);
        // Writes the time at which the book-list cache for one category was filled;
        // booklistCacheTime reads it back with the same category id.
        pref.setLongValue("cache", String.format("booklist_%s", categoryID), data);
    }

    //最热书单
    public static void saveBookListHotListCache(Context context, String data) {
        PreferencesManager2 pref = PreferencesManager2.getInstance(context);
        // A fixed key with no id, so one hot list is shared by every category, while the cache
        // time above is kept per category.
        pref.setStringValue("cache", "booklist_hot_list", data);
    }

    public static String bookListHotCache(Context context) {
        PreferencesManager2 pref = PreferencesManager2.getInstance(context);
        return pref.getStringValue("cache", "booklist_hot_list", "[]");
    }

    //我发起的书单列表
    public static void saveBookListPublishListCache(Context context, String data) {
        PreferencesManager2 pref = PreferencesManager2.getInstance(context);
        // A fixed key, "booklist_publish_list", in the cache store, so clear() can drop this list
        // along with the other cache entries.
        pref.setStringValue("cache", "booklist_publish_list", data);
    }

    public static String bookListPublishCache(Context context) {
        PreferencesManager2 pref = PreferencesManager2.getInstance(context);
        return pref.getStringValue("cache", "booklist_publish_list", "[]");
    }

    //收藏的书单列表
    public static void saveBookListCollectListCache(Context context, String data) {
        PreferencesManager2 pref = PreferencesManager2.getInstance(context);
        // Follows the same single-key pattern as the publish list, under "booklist_collect_list".
        pref.setStringValue("cache", "booklist_collect_list", data);
    }

    public static String bookListCollectCache(Context context) {
        PreferencesManager2 pref = PreferencesManager2.getInstance(context);
        return pref.getStringValue("cache", "booklist_collect_list", "[]");
    }

    //好友缓存开始时间
    public static long friendsCacheTime(Context context, String key) {
        PreferencesManager2 pref = PreferencesManager2.getInstance(context);
        // The friends timestamp uses friends_<key> and the list uses friends_list_<key>; the same
        // key must be passed to all four methods.
        return pref.getLongValue("cache", String.format(Locale.CHINA, "friends_%s", key));
    }

    public static void saveFriendsCacheTime(Context context, String key, long data) {
        PreferencesManager2 pref = PreferencesManager2.getInstance(context);
        pref.setLongValue("cache", String.format(Locale.CHINA, "friends_%s", key), data);
    }

    public static void saveFriendsListCache(Context context, String key, String data) {
        PreferencesManager2 pref = PreferencesManager2.getInstance(context);
        // Key "all" stores the list at "friends_list_all", which friendsCache("all") reads back.
        pref.setStringValue("cache", String.format(Locale.CHINA, "friends_list_%s", key), data);
    }

    public static String friendsCache(Context context, String key) {
        PreferencesManager2 pref = PreferencesManager2.getInstance(context);
        return pref.getStringValue("cache", String.format(Locale.CHINA, "friends_list_%s", key), "[]");
    }

    //书评
    public static long bookCommandCacheTime(Context context, String key) {
        PreferencesManager2 pref = PreferencesManager2.getInstance(context);
        // The prefix "bookcommand_" differs from "book_commond_" in bookCommondCacheTime, so these
        // two timestamp families never share an entry.
        return pref.getLongValue("cache", String.format(Locale.CHINA, "bookcommand_%s", key));
    }

    public static void saveBookCommandCacheTime(Context context, String key, long data) {
        PreferencesManager2 pref = PreferencesManager2.getInstance(context);
        pref.setLongValue("cache", String.format(Locale.CHINA, "bookcommand_%s", key), data);
    }

    public static void saveBookCommandListCache(Context context, String key, String data) {
        PreferencesManager2 pref = PreferencesManager2.getInstance(context);
        // The list for a key is stored at bookcommand_list_<key>, apart from its time at
        // bookcommand_<key>.
        pref.setStringValue("cache", String.format(Locale.CHINA, "bookcommand_list_%s", key), data);
    }

    public static String bookCommandCache(Context context, String key) {
        PreferencesManager2 pref = PreferencesManager2.getInstance(context);
        return pref.getStringValue("cache", String.format(Locale.CHINA, "bookcommand_list_%s", key), "[]");
    }

    //讨论
    public static long disscussCacheTime(Context context, String key) {
        PreferencesManager2 pref = PreferencesManager2.getInstance(context);
        // The prefix is spelled "disscuss_"; the writer, the reader and the list keys all use this
        // same spelling.
        return pref.getLongValue("cache", String.format(Locale.CHINA, "disscuss_%s", key));
    }

    public static void saveDisscussCacheTime(Context context, String key, long data) {
        PreferencesManager2 pref = PreferencesManager2.getInstance(context);
        pref.setLongValue("cache", String.format(Locale.CHINA, "disscuss_%s", key), data);
    }

    public static void saveDisscussListCache(Context context, String key, String data) {
        PreferencesManager2 pref = PreferencesManager2.getInstance(context);
        // Stores the discussion list for one key at disscuss_list_<key>, in the cache store.
        pref.setStringValue("cache", String.format(Locale.CHINA, "disscuss_list_%s", key), data);
    }

    public static String disscussCache(Context context, String key) {
        PreferencesManager2 pref = PreferencesManager2.getInstance(context);
        return pref.getStringValue("cache", String.format(Locale.CHINA, "disscuss_list_%s", key), "[]");
    }

    //帮助
    public static long helpCacheTime(Context context, String key) {
        PreferencesManager2 pref = PreferencesManager2.getInstance(context);
        // The help timestamps follow the same time-plus-list layout: help_<key> and
        // help_list_<key>.
        return pref.getLongValue("cache", String.format(Locale.CHINA, "help_%s", key));
    }

    public static void saveHelpCacheTime(Context context, String key, long data) {
        PreferencesManager2 pref = PreferencesManager2.getInstance(context);
        pref.setLongValue("cache", String.format(Locale.CHINA, "help_%s", key), data);
    }

    public static void saveHelpListCache(Context context, String key, String data) {
        PreferencesManager2 pref = PreferencesManager2.getInstance(context);
        pref.setStringValue("cache", String.format(Locale.CHINA, "help_list_%s", key), data);
    }

    public static String helpCache(Context context, String key) {
        PreferencesManager2 pref = PreferencesManager2.getInstance(context);
        return pref.getStringValue("cache", String.format(Locale.CHINA, "help_list_%s", key), "[]");
    }

    //book---------------------------------------------------------------------------
    //预加载
    public static boolean preLoad(Context context) {
        PreferencesManager pref = PreferencesManager.getInstance(context);
        // Defaults to true, so preloading is on until savePreLoad(false) is stored. The value
        // lives in PreferencesManager, so clear() does not reset it.
        return pref.getBooleanValue("book", "preLoad", true);
    }

    public static void savePreLoad(Context context, boolean data) {
        PreferencesManager pref = PreferencesManager.getInstance(context);
        pref.setBooleanValue("book", "preLoad", data);
    }

    //浏览记录
    public static void saveBrowseList(Context context, String shelfList) {
        PreferencesManager pref = PreferencesManager.getInstance(context);
        // Stored in the "user" group of the persistent store, even though it sits in the book
        // section.
        pref.setStringValue("user", "browseList", shelfList);
    }

    public static String browseList(Context context) {
        PreferencesManager pref = PreferencesManager.getInstance(context);
        return pref.getStringValue("user", "browseList", "[]");
    }

    //排行榜
    public static long rankingCacheTime(Context context, String key) {
        PreferencesManager2 pref = PreferencesManager2.getInstance(context);
        // Ranking data is keyed per ranking: time at ranking_<key>, list at ranking_list_<key>.
        return pref.getLongValue("cache", String.format(Locale.CHINA, "ranking_%s", key));
    }

    public static void saveRankingCacheTime(Context context, String key, long data) {
        PreferencesManager2 pref = PreferencesManager2.getInstance(context);
        pref.setLongValue("cache", String.format(Locale.CHINA, "ranking_%s", key), data);
    }

    public static void saveRankingListCache(Context context, String key, String data) {
        PreferencesManager2 pref = PreferencesManager2.getInstance(context);
        pref.setStringValue("cache", String.format(Locale.CHINA, "ranking_list_%s", key), data);
    }

    public static String rankingCache(Context context, String key) {
        PreferencesManager2 pref = PreferencesManager2.getInstance(context);
        return pref.getStringValue("cache", String.format(Locale.CHINA, "ranking_list_%s", key), "[]");
    }

    //category
    public static long categoryManCacheTime(Context context) {
        PreferencesManager2 pref = PreferencesManager2.getInstance(context);
        // The only category timestamp is the fixed key "categoryman"; the woman list below has no
        // timestamp of its own in this class.
        return pref.getLongValue("cache", "categoryman");
    }

    public static void saveCategoryManCacheTime(Context context, long data) {
        PreferencesManager2 pref = PreferencesManager2.getInstance(context);
        pref.setLongValue("cache", "categoryman", data);
    }

    public static void saveCategoryManListCache(Context context, String data) {
        PreferencesManager2 pref = PreferencesManager2.getInstance(context);
        // Uses a fixed key with no id, so saving replaces the one stored man-category list.
        pref.setStringValue("cache", "category_man_list", data);
    }

    public static String categoryManCache(Context context) {
        PreferencesManager2 pref = PreferencesManager2.getInstance(context);
        return pref.getStringValue("cache", "category_man_list", "[]");
    }

    public static void saveCategoryWoManListCache(Context context, String data) {
        PreferencesManager2 pref = PreferencesManager2.getInstance(context);
        // Saved and read independently of the man list, under "category_woman_list".
        pref.setStringValue("cache", "category_woman_list", data);
    }

    public static String categoryWoManCache(Context context) {
        PreferencesManager2 pref = PreferencesManager2.getInstance(context);
        return pref.getStringValue("cache", "category_woman_list", "[]");
    }

    //category    book
    public static long categoryBookCacheTime(Context context, String categoryID) {
        PreferencesManager2 pref = PreferencesManager2.getInstance(context);
        // One timestamp per category id covers the hot, new and command lists below, which are
        // saved by three separate calls.
        return pref.getLongValue("cache", String.format("categorybook_%s", categoryID));
    }

    public static void saveCategoryBookCacheTime(Context context, String categoryID, long data) {
        PreferencesManager2 pref = PreferencesManager2.getInstance(context);
        pref.setLongValue("cache", String.format("categorybook_%s", categoryID), data);
    }

    //最热
    public static void saveCategoryBookListHotCache(Context context, String categoryID, String data) {
        PreferencesManager2 pref = PreferencesManager2.getInstance(context);
        // Key "category_book_list_hot_<id>": id "3" gives "category_book_list_hot_3".
        pref.setStringValue("cache", String.format("category_book_list_hot_%s", categoryID), data);
    }

    public static String categoryBookListHotCache(Context context, String categoryID) {
        PreferencesManager2 pref = PreferencesManager2.getInstance(context);
        return pref.getStringValue("cache", String.format("category_book_list_hot_%s", categoryID), "[]");
    }

    //最新
    public static void saveCategoryBookListNewCache(Context context, String categoryID, String data) {
        PreferencesManager2 pref = PreferencesManager2.getInstance(context);
        // The newest-books list for a category sits next to the hot list, under a "new" infix in
        // the key.
        pref.setStringValue("cache", String.format("category_book_list_new_%s", categoryID), data);
    }

    public static String categoryBookListNewCache(Context context, String categoryID) {
        PreferencesManager2 pref = PreferencesManager2.getInstance(context);
        return pref.getStringValue("cache", String.format("category_book_list_new_%s", categoryID), "[]");
    }

    //推荐
    public static void saveCategoryBookListCommandCache(Context context, String categoryID, String data) {
        PreferencesManager2 pref = PreferencesManager2.getInstance(context);
        // The command list for a category uses "category_book_list_command_<id>", separate from
        // the hot and new lists.
        pref.setStringValue("cache", String.format("category_book_list_command_%s", categoryID), data);
    }

    public static String categoryBookListCommandCache(Context context, String categoryID) {
        PreferencesManager2 pref = PreferencesManager2.getInstance(context);
        return pref.getStringValue("cache", String.format("category_book_list_command_%s", categoryID), "[]");
    }

    //经典书籍缓存开始时间
    public static long classicBookCacheTime(Context context, String categoryID) {
        PreferencesManager2 pref = PreferencesManager2.getInstance(context);
        // The reader and the writer here have different method names (classicBookCacheTime and
        // saveClassicCacheTime) but build the same key, "classicbook_<id>".
        return pref.getLongValue("cache", String.format("classicbook_%s", categoryID));
    }

    public static void saveClassicCacheTime(Context context, String categoryID, long data) {
        PreferencesManager2 pref = PreferencesManager2.getInstance(context);
        pref.setLongValue("cache", String.format("classicbook_%s", categoryID), data);
    }

    //缓存经典书籍
    public static void saveClassicBookListCache(Context context, String categoryID, String data) {
        PreferencesManager2 pref = PreferencesManager2.getInstance(context);
        // The classic list lives at "classic_book_list_<id>"; its reader returns "[]" for a
        // category that was never cached.
        pref.setStringValue("cache", String.format("classic_book_list_%s", categoryID), data);
    }

    public static String classicBookListCache(Context context, String categoryID) {
        PreferencesManager2 pref = PreferencesManager2.getInstance(context);
        return pref.getStringValue("cache", String.format("classic_book_list_%s", categoryID), "[]");
    }

    //书籍阅读percent
    public static void saveBookRetention(Context context, String bookID, float data) {
        PreferencesManager pref = PreferencesManager.getInstance(context);
        // One float per book under retention_<bookID> in the persistent "book" group: bookID "42"
        // uses the key "retention_42". bookRetetion returns 0 for a book that was never saved.
        pref.setFloatValue("book", String.format("retention_%s", bookID), data);
    }

    public static float bookRetetion(Context context, String bookID) {
        PreferencesManager pref = PreferencesManager.getInstance(context);
        return pref.getFloatValue("book", String.format("retention_%s", bookID), 0);
    }

    public static boolean adSave(Context context, String url) {
        PreferencesManager pref = PreferencesManager.getInstance(context);
        // Returns true only after saveAd was called with the same url; the whole url text becomes
        // part of the key after "ad_". The default is false.
        return pref.getBooleanValue("book", String.format(Locale.CHINA, "ad_%s", url), false);
    }

    public static void saveAd(Context context, String url) {
        PreferencesManager pref = PreferencesManager.getInstance(context);
        // Only ever writes true; no method in this class sets the flag back to false.
        pref.setBooleanValue("book", String.format(Locale.CHINA, "ad_%s", url), true);
    }

    public static void saveCacheIsEndPage(Context context, String key, boolean data) {
        PreferencesManager2 pref = PreferencesManager2.getInstance(context);
        // Written to PreferencesManager2 under group "book", not "cache", so this flag sits in the
        // store that clear() acts on.
        pref.setBooleanValue("book", String.format("cache_page_is_end_%s", key), data);
    }

    public static boolean cacheIsEndPage(Context context, String key) {
        PreferencesManager2 pref = PreferencesManager2.getInstance(context);
        // Defaults to true, so a key that was never saved reads as already at the last page.
        return pref.getBooleanValue("book", String.format("cache_page_is_end_%s", key), true);
    }

    //缓存页码
    public static int cachePage(Context context, String key) {
        PreferencesManager2 pref = PreferencesManager2.getInstance(context);
        // Returns 0 for a key with no saved page, and uses the key "cache_page_<key>" in
        // PreferencesManager2.
        return pref.getIntValue("book", String.format(Locale.CHINA, "cache_page_%s", key), 0);
    }

    public static void saveCachePage(Context context, String key, int page) {
        PreferencesManager2 pref = PreferencesManager2.getInstance(context);
        // Stores the page number that cachePage reads back; it must be given the same key string
        // as cachePage.
        pref.setIntValue("book", String.format(Locale.CHINA, "cache_page_%s", key), page);
    }

    public static long bookCommondCacheTime(Context context, String key) {
        PreferencesManager2 pref = PreferencesManager2.getInstance(context);
        // The timestamp key is book_commond_<key>, but the matching list methods below use the
        // prefix book_shelf_command_.
        return pref.getLongValue("cache", String.format(Locale.CHINA, "book_commond_%s", key));
    }

    public static void saveBookCommondCacheTime(Context context, String key, long data) {
        PreferencesManager2 pref = PreferencesManager2.getInstance(context);
        pref.setLongValue("cache", String.format(Locale.CHINA, "book_commond_%s", key), data);
    }

    public static void saveBookCommondListCache(Context context, String categoryID, String data) {
        PreferencesManager2 pref = PreferencesManager2.getInstance(context);
        // The list is stored at "book_shelf_command_<id>"; its reader returns "[]" when nothing is
        // stored.
        pref.setStringValue("cache", String.format("book_shelf_command_%s", categoryID), data);
    }

    public static String bookCommondListCache(Context context, String categoryID) {
        PreferencesManager2 pref = PreferencesManager2.getInstance(context);
        return pref.getStringValue("cache", String.format("book_shelf_command_%s", categoryID), "[]");
    }

    public static int screenWidth(Context context) {
        PreferencesManager pref = PreferencesManager.getInstance(context);
        // The pattern "phone_width" has no format specifier, so the extra "" argument is ignored
        // and the key is always "phone_width". A result of 0 means no width was saved.
        return pref.getIntValue("book", String.format(Locale.CHINA, "phone_width", ""), 0);
    }

    public static void saveScreenWidth(Context context, int width) {
        PreferencesManager pref = PreferencesManager.getInstance(context);
        // Saved in the persistent store, so the width survives clear().
        pref.setIntValue("book", String.format(Locale.CHINA, "phone_width", ""), width);
    }

    /**
     * Calls clear() only on PreferencesManager2. Values written through PreferencesManager, such
     * as the user fields, preLoad, retention, ad flags and screen width, are not touched by this
     * method.
     */
    public static void clear(Context context) {
        PreferencesManager2 pref = PreferencesManager2.getInstance(context);
        pref.clear();
    }

    //配置接口调用时间
    public static long configApiTime(Context context) {
        PreferencesManager2 pref = PreferencesManager2.getInstance(context);
        // Group "api" lives in PreferencesManager2, the same store that clear() acts on; like the
        // other long readers, no default is passed.
        return pref.getLongValue("api", "configApiTime");
    }

    public static void saveConfigApiTime(Context context, long data) {
        PreferencesManager2 pref = PreferencesManager2.getInstance(context);
        pref.setLongValue("api", "configApiTime", data);
    }

    //登录接口调用时间
    public static long loginApiTime(Context context) {
        PreferencesManager2 pref = PreferencesManager2.getInstance(context);
        // Mirrors configApiTime for the login call, under the key "loginApiTime".
        return pref.getLongValue("api", "loginApiTime");
    }

    public static void saveLoginApiTime(Context context, long data) {
        PreferencesManager2 pref = PreferencesManager2.getInstance(context);
        pref.setLongValue("api", "loginApiTime", data);
    }
}
