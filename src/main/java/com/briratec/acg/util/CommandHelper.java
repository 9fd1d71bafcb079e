/*
 * Wraps the app's calls to one JSON web API in static methods. Each method builds a URL from a
 * format template or a form map, sends it through AQuery, and parses the reply with fastjson
 * inside an AjaxCallback. Results go to the caller's IResponse.onBoardCast. The first argument is
 * RESULT_SUCCESS, WHAT_ERROR or WHAT_NETWORK_ERROR, and most methods add the unformatted URL
 * constant as a tag. Login, register and code-request replies store their cookies in
 * PreferencesUtil as "name,value" strings. setCookie reads those strings back onto later requests,
 * so session-bound calls depend on one of those replies having arrived first. Several list methods
 * keep their first page in private files through saveObject and fall back to readObject when the
 * body is null, and BaseApplication.userModel and ActivityManager broadcasts carry the rest of the
 * shared state.
 */
package com.briratec.acg.util;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.briratec.acg.ActivityManager;
import com.briratec.acg.BaseApplication;
import com.briratec.acg.download.DownloadConfig;
import com.briratec.acg.interfaces.IResponse;
import com.briratec.acg.model.AdvertModel;
import com.briratec.acg.model.AroundModel;
import com.briratec.acg.model.FirstLoginModel;
import com.briratec.acg.model.InformationModel;
import com.briratec.acg.model.LabelModel;
import com.briratec.acg.model.MessageModel;
import com.briratec.acg.model.MomoModel;
import com.briratec.acg.model.NewsModel;
import com.briratec.acg.model.PhotoWallModel;
import com.briratec.acg.model.PostModel;
import com.briratec.acg.model.SpeciesModel;
import com.briratec.acg.model.SystemNewsModel;
import com.briratec.acg.model.TagsModel;
import com.briratec.acg.model.TaskModel;
import com.briratec.acg.model.TitleModel;
import com.briratec.acg.model.UserInfoModel;
import com.briratec.acg.model.UserModel;
import com.briratec.acg.model.VideoModel;
import com.lidroid.xutils.util.PreferencesCookieStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;

/**
 * Has no fields other than constants, and every method is static. The state its methods share
 * lives in PreferencesUtil (stored cookies and two flags), in the cache files, and in
 * BaseApplication.userModel. Listeners read results by argument position, and that order differs
 * from method to method. Changing what a callback passes to onBoardCast therefore means changing
 * the listener that unpacks it.
 */
public class CommandHelper {

    /**
     * Codes sent as the first argument of IResponse.onBoardCast. In this class, WHAT_ERROR is sent
     * when a reply does not parse. WHAT_NETWORK_ERROR is sent when AQuery hands back a null body
     * and no usable cache exists.
     */
    public static final int WHAT_NETWORK_TIP = 0;
    public static final int WHAT_REFRESH_DATA = 1;
    public static final int WHAT_ERROR = 2;// 请求异常
    public static final int WHAT_NETWORK_ERROR = 3;// 网络异常
    /**
     * Has the value 4, the same literal that getHomepageDataList sends when dataQx is not 1. A
     * listener that switches on these codes therefore receives both under one case.
     */
    public static final int WHAT_ONE_ENTER = 4;

    /**
     * First argument of each successful onBoardCast here, cached results included. Its value 1
     * equals WHAT_REFRESH_DATA, so the number alone does not tell the two apart.
     */
    public static final int RESULT_SUCCESS = 1;
    public static final int RESULT_ERROR = -1;

    /**
     * Base that every endpoint constant below is concatenated onto when the class loads, except
     * UPDATE_URL, which names its own host. addCookie writes this host's domain as a literal, so a
     * host change must be made there too.
     */
    private static final String SERVERURL = "https://api.service.example";

    /**
     * Key names used to walk replies. Most replies nest as {"data":{"dataList":{"datas":[...]}}}.
     * Some endpoints instead send dataList as the array itself, or put their fields directly under
     * data, so each callback uses its own path.
     */
    public static final String PAGE = "page";
    public static final String LIMIT = "limit";
    public static final String PAGE_SIZE = "pageSize";
    public static final String PAGE_INDEX = "pageIndex";
    public static final String ACTION = "action";
    public static final String STATUS = "status";
    public static final String DATA = "data";
    public static final String DATAS = "datas";
    public static final String DATA_LIST = "dataList";
    public static final String USER_INFO = "userInfo";
    public static final String SHOW_LIST = "showList";
    public static final String MSG = "msg";
    public static final String IS_NEW_USER = "is_new_user";
    public static final String NUM = "num";

    /**
     * File names for the serialised caches that saveObject writes and readObject reads. Each is a
     * file in the app's private files directory, and each save replaces it whole.
     */
    public static final String POST_DATA_LIST = "post_data_list";
    public static final String WIKI_DATA_LIST = "wiki_data_list";
    public static final String SHOW_DATA_LIST = "show_data_ist";
    /**
     * getSpeciesList uses this name as is. getHotLabelList appends its type number, so a hot-label
     * call with type 2 writes to this name followed by 2. That is a separate file from the species
     * list, and the two hold different model classes.
     */
    public static final String SPECIES_DATA_LIST = "SPECIES_data_ist";
    /**
     * Opens the query string with '?', so it fits only a URL that has no query yet. getDeviceId
     * fills it with CommonUtil.getUUID().
     */
    public static final String URL_DEVICE_ID = "?device_id=%s";
    /**
     * Starts with '&', so the URL passed to aqueryAjax must already contain a query. The language
     * is the first slot and the device id the second, matching the argument order of the format
     * call there.
     */
    public static final String URL_LANGUAGE = "&lang=%s&device_id=%s";

    /**
     * Evaluated once, when the class is first initialised. The channel PreferencesUtil returns at
     * that moment stays frozen in the string for the rest of the process.
     */
    public static final String UPDATE_URL = "http://mobile.service.example/client/strategyUpdate?channel="
            + PreferencesUtil.getChannel() + "&type=acg";
    /**
     * Requested with no parameters by getMomoAppInfo, which also uses it as the tag of its success
     * broadcast.
     */
    public static final String MOMOAPP = SERVERURL + "/strategy/momo";

    /**
     * Templates filled by String.format, and each template fixes its own slot order. This one
     * takes page then limit, while POST_LIST_URL takes limit then page, so each call site passes
     * pageIndex and pageSize in its template's order. Callbacks broadcast the template rather than
     * the URL that was requested, so listeners compare against the constant.
     */
    public static final String URL_VIDEO_LIST = SERVERURL
            + "/post/gaoneng?page=%d&limit=%d";
    /**
     * Filled by the getLike overload that takes an int type: post id, then
     * PreferencesUtil.getUUID(), then the type value.
     */
    public static final String LIKE_COMMIT_URL = SERVERURL
            + "/post/zan?id=%s&device_id=%s&zan=%s";

    public static final String FEEDBACK_URL = SERVERURL + "/question/index";

    public static final String ADD_COMMENT_URL = SERVERURL
            + "/comment/addcomment";
    /**
     * cid is a %s slot and type a %d slot. getCollect passes its string id and int type in that
     * order.
     */
    public static final String POST_COLLECT_URL = SERVERURL
            + "/post/collect?cid=%s&type=%d";

    public static final String POST_DETAIL_URL = SERVERURL
            + "/post/view?post_id=%s";

    /**
     * Used by the getLike overload that takes a PostModel. Only the id is in the URL; the user
     * comes from the attached cookies.
     */
    public static final String POST_LIKE_URL = SERVERURL
            + "/post/zan20?id=%s";

    /**
     * getLikeNum formats it with the post id and PreferencesUtil.getUUID(), so the device rather
     * than a cookie is sent here.
     */
    public static final String LIKE_URL = SERVERURL + "/post/zanlist?id=%s&device_id=%s";

    public static final String LOG_DOWNLOADAPP = SERVERURL + "/log/downloadApp_128";

    /**
     * Requested by getShareTask with no parameters, with the stored cookies attached.
     */
    public static final String SHARE_TASK_URL = SERVERURL+"/task/fenxiang";	

	/**
	 * Both slots are %d, filled from the int id and type of sendVideoLog.
	 */
	public static final String LOG_LOOK_VIDEO = SERVERURL
            + "/post/viewcount?id=%d&type=%d";

    /**
     * Both code endpoints take a posted mobile field. getSMSCode uses the first and
     * getForgotSMSCode the second, and both store the cookies of their reply.
     */
    public static final String URL_SEND_CODE = SERVERURL + "/user/sendCode";
    public static final String URL_SEND_CODE2 = SERVERURL + "/user/sendCode2";
    public static final String URL_LOGIN = SERVERURL + "/user/login";
    public static final String URL_REGISTER = SERVERURL + "/user/register";
    public static final String URL_LOGOUT = SERVERURL + "/user/logout";
    public static final String URL_INIT = SERVERURL + "/user/init";
    public static final String URL_SET_PASSWORD = SERVERURL + "/user/password";

    public static final String URL_LOGIN_WEIXIN = SERVERURL + "/user/weixin";

    public static final String URL_LOGIN_WEIBO = SERVERURL + "/user/sinawb";
    public static final String URL_LOGIN_QQ = SERVERURL + "/user/qq";


    public static final String ADD_POST_URL = SERVERURL + "/post/createpost";

    /**
     * status is a %s slot, so the type string given to getPublishPost is placed after page and
     * limit as is.
     */
    public static final String PUBLICH_POST_URL = SERVERURL + "/post/myposts?page=%d&limit=%d&status=%s";

    /**
     * followTagList fills the slot with its tag_ids argument minus the final character.
     */
    public static final String URL_FOLLOW_TAG_LIST = SERVERURL + "/follow/tagsfollow?tag_ids=%s";


    public static final String URL_ALTER = SERVERURL + "/user/setting";

    public static final String URL_UP_LOADING_PHOTO = SERVERURL + "/user/photo";
    public static final String URL_DELETE_PHOTO = SERVERURL + "/user/delphoto?id=%d";
    /**
     * lng, lat and locate_info are %s slots that take the strings as passed. sex and distance are
     * %d slots filled from int parameters.
     */
    public static final String URL_LOOK_AROUND = SERVERURL + "/user/finduser?lng=%s&lat=%s&locate_info=%s&sex=%d&distance=%d";

    /**
     * Takes keyword, limit, page. SEARCH_TYPE_LIST_URL below takes keyword, type, page, limit, and
     * the two getSearchList overloads pass pageSize and pageIndex in these differing orders.
     */
    public static final String SEARCH_LIST_URL = SERVERURL
            + "/post/search?keyword=%s&limit=%d&page=%d";
    public static final String SEARCH_TYPE_LIST_URL = SERVERURL
            + "/search?keyword=%s&type=%d&page=%d&limit=%d";

    /**
     * limit comes before page here, so getPostList formats pageSize first.
     */
    public static final String POST_LIST_URL = SERVERURL
            + "/post/list20?limit=%d&page=%d";

    /**
     * The catalog id is fixed in the template; only page and limit vary.
     */
    public static final String WIKI_POST_LIST_URL = SERVERURL
            + "/post/postList?catalog_id=22&page=%d&limit=%d";

    /**
     * Slots in order: topic id (%s), type, page, limit. getCommentList passes pageIndex before
     * pageSize to match.
     */
    public static final String COMMENT_URL = SERVERURL
            + "/comment/list?topic_id=%s&type=%d&page=%d&limit=%d";
    /**
     * Ends with "id=" and has no format slot, so an id has to be concatenated on rather than
     * formatted in.
     */
    public static final String HUODONG_DETAILS_URL = SERVERURL
            + "/post2/view?id=";

    /**
     * type is the first slot here, before page and limit.
     */
    public static final String COLLECT_LIST_URL = SERVERURL + "/post/mycollect?type=%d&page=%d&limit=%d";
    public static final String SYSTEM_MESSAGE_URL = SERVERURL + "/message/system?page=%d&limit=%d";

    public static final String USER_MESSAGE_URL = SERVERURL + "/dynamic?page=%d&limit=%d";

    /**
     * Only a count is sent; randomly chosen posts have no paging.
     */
    public static final String RAND_POST_LIST_URL = SERVERURL + "/post/randpost?nums=%d";

    /**
     * type picks the label set and num caps the count. getHotLabelList uses type again to name its
     * cache file.
     */
    public static final String URL_HOT_LABEL = SERVERURL
            + "/tag/gettags?type=%d&num=%d";
    /**
     * The query starts "?&". getTagPostlist formats it with page then limit.
     */
    public static final String URL_USER_LABLE_LSIT = SERVERURL
            + "/follow/tagfollowpost?&page=%d&limit=%d";

    /**
     * fid is a %s slot but followUser passes an int; String.format converts the boxed value with
     * toString.
     */
    public static final String URL_USER_FOLLOW_LABLE = SERVERURL + "/follow/userfollow?fid=%s";

    /**
     * is_pic is fixed to 1 here. URL_LOGIN_TAG_LIST reaches the same path with is_pic left as a
     * slot.
     */
    public static final String SPECIES_LIST_URL = SERVERURL
            + "/tag/randtags?nums=%d&is_pic=1";

    public static final String URL_USER_FOLLOW_LABLE_LSIT = SERVERURL
            + "/follow/tagfollowlist?&page=%d&limit=%d";

    public static final String URL_USER_FOLLOW_USER_LSIT = SERVERURL
            + "/follow/userfollowlist?&page=%d&limit=%d";

    /**
     * Slots are tag id, page, limit. getSpeciesDetailList passes id, pageIndex, pageSize in that
     * order.
     */
    public static final String SPECIES_LIST_DETAIL_URL = SERVERURL +"//tag/news20?tag_id=%d&page=%d&limit=%d";
    /**
     * Same path as URL_USER_FOLLOW_USER_LSIT with an added from_uid slot, which
     * getFollowOtherUserlist fills last.
     */
    public static final String URL_OTHER_USER_FOLLOW_USER_LSIT = SERVERURL
            + "/follow/userfollowlist?&page=%d&limit=%d&from_uid=%d";

    /**
     * Unlike the follow lists, the uid comes first here, then page and limit.
     */
    public static final String URL_OTHER_USER_FOLLOW_FANS_LSIT = SERVERURL
            + "/follow/fanslist?uid=%d&page=%d&limit=%d";

    public static final String URL_OTHER_USER_POST_LSIT = SERVERURL
            + "/user/posts?uid=%d&page=%d&limit=%d";

    public static final String URL_USER_TITLE = SERVERURL + "/task/chenghao";
    public static final String URL_USER_SET_TITLE = SERVERURL + "/task/setchenghao?chenghao_id=%d";
    /**
     * qiandao is an int, and getTaskList also uses the same value to decide how to read the reply.
     */
    public static final String URL_TASK_LIST = SERVERURL + "/task/index?qiandao=%d";
    public static final String URL_LOGIN_TAG_LIST = SERVERURL + "/tag/randtags?nums=%d&is_pic=%d";
    /**
     * Formatted with the int tag id by followTag.
     */
    public static final String URL_FOLLOW_LABLE = SERVERURL + "//follow/tagfollow?tag_id=%d";
    /**
     * uid is a %s slot filled from an int. type selects the list kind that getHomepageDataList
     * parses, 1 to 5.
     */
    public static final String URL_HOMEPAGE_DATA_LIST = SERVERURL + "/user/home?uid=%s&type=%d&page=%d&limit=%d";
    public static final String URL_MESSAGE_INIT = SERVERURL + "/dynamic/init";


    /**
     * 在URL后追加设备ID
     */
    private static String getDeviceId(String url) {
        // Builds the suffix from CommonUtil.getUUID() and concatenates it onto the URL. Because
        // the suffix begins with '?', a base endpoint such as URL_INIT would become URL_INIT
        // followed by ?device_id= and the id.
        String query = String.format(URL_DEVICE_ID, CommonUtil.getUUID());
        url = url + query;
        return url;
    }

    public static void aqueryAjax(final AQuery aq, String url,
                                  AjaxCallback<String> callback) {

        // Adds language and device id, then issues a GET with the caller's own callback. Unlike
        // the other helpers here, it sets no timeout, headers or cookies, so the request carries
        // only what the caller configured on that callback.
        String query = String.format(URL_LANGUAGE, PreferencesUtil.getLanguage(),
                CommonUtil.getUUID());
        url = url + query;
        // Writes the full URL, device id included, to standard output on each call.
        System.out.println("URL===" + url);

        aq.ajax(url, String.class, callback);

    }

    /**
     * 发送下载APP统计日志
     */
    public static void sendDownloadLog(final AQuery aq, String uuid,
                                       String channel, String downloadId, String url,
                                       String app_version_name, String momo_version_code, String type) {

        // The reply is discarded: the log is sent once, and a failure or timeout is never reported
        // to anyone.
        AjaxCallback<String> ajaxCallback = new AjaxCallback<String>() {
            @Override
            public void callback(String url, String object, AjaxStatus status) {
            }
        };

        // A 5000 ms timeout, which most requests in this class also use.
        ajaxCallback.timeout(5000);
        // Passing the fields as a map makes AQuery post them as a form instead of appending them
        // to the URL.
        Map<String, Object> param = new HashMap<>();
        param.put("device_id", uuid);
        param.put("channel", channel);
        param.put("res_subject_id", downloadId);
        param.put("url", url);
        param.put("app_version_name", app_version_name);
        param.put("momo_version_code", momo_version_code);
        param.put("type", type);

        aq.ajax(LOG_DOWNLOADAPP, param, String.class, ajaxCallback);

    }


    /**
     * A fire-and-forget GET with id and type formatted into LOG_LOOK_VIDEO. As in sendDownloadLog,
     * the reply is ignored and no cookies are attached.
     */
    public static void sendVideoLog(final AQuery aq, int id, int type) {

        AjaxCallback<String> ajaxCallback = new AjaxCallback<String>() {
            @Override
            public void callback(String url, String object, AjaxStatus status) {

            }
        };

        ajaxCallback.timeout(5000);
        String url = String.format(LOG_LOOK_VIDEO, id, type);
        aq.ajax(url, String.class, ajaxCallback);

    }


    /**
     * 获取陌陌APP信息
     */
    public static void getMomoAppInfo(final AQuery aq,
                                       final IResponse response) {
        // Parses the whole body straight into MomoModel, with no data wrapper. The parse is not
        // inside a try block, so a malformed body throws out of the callback instead of reaching
        // the listener as WHAT_ERROR.
        AjaxCallback<String> ajaxCallback = new AjaxCallback<String>() {
            @Override
            public void callback(String url, String object, AjaxStatus status) {
                if (object != null) {

                    MomoModel momoModel = JSON
                            .parseObject(object, MomoModel.class);
                    // On success the tag is MOMOAPP and the model is the third argument.
                    response.onBoardCast(RESULT_SUCCESS,
                            MOMOAPP, momoModel);

                } else {
                    response.onBoardCast(WHAT_NETWORK_ERROR);
                }

            }
        };

        ajaxCallback.timeout(5000);
        aq.ajax(MOMOAPP, String.class, ajaxCallback);

    }

    /**
     * 获取资讯帖子列表
     */
    public static void getPostList(final AQuery aq,
                                   final IResponse response, final int pageSize, final int pageIndex, final String tag) {
        // Formats limit before page to match POST_LIST_URL. The callback and the dispatch code
        // below share two PreferencesUtil flags and the POST_DATA_LIST and SHOW_DATA_LIST files.
        // As a result, one call can deliver a cached result first and the network result later.
        String url = String.format(POST_LIST_URL, pageSize, pageIndex);
        AjaxCallback<String> ajaxCallback = new AjaxCallback<String>() {
            @SuppressWarnings("unchecked")
            @Override
            public void callback(String url, String object, AjaxStatus status) {


                if (object != null) {

                    try {

                        JSONObject jsonObject = JSON.parseObject(object);
                        JSONObject dataJsonObject = jsonObject
                                .getJSONObject(DATA);
                        // Here dataList is the post array itself. getWikiPostList and most other
                        // methods expect dataList to be an object that holds a datas array.
                        JSONArray jsonArray = dataJsonObject
                                .getJSONArray(DATA_LIST);

                        List<PostModel> list = JSON.parseArray(
                                jsonArray.toString(), PostModel.class);


                        // Stays null for pages after the first, so the listener's fourth argument
                        // is null then.
                        List<AdvertModel> advertList = null;

                        // Only page 1 reads showList. A page-1 reply without it makes getJSONArray
                        // return null and the toString call throw, and the listener then gets
                        // WHAT_ERROR even if the posts were fine.
                        if (pageIndex == 1) {
                            JSONArray advertArray = dataJsonObject.getJSONArray(SHOW_LIST);
                            advertList = JSON.parseArray(advertArray.toString(), AdvertModel.class);
                            // Empty lists are not saved. An empty page 1 therefore leaves the
                            // previous cache in place for offline use.
                            if (advertList.size() > 0) {
                                saveObject((Serializable) advertList, SHOW_DATA_LIST);
                            }
                        }
                        if (pageIndex == 1) {
                            if (list.size() > 0) {
                                saveObject((Serializable) list, POST_DATA_LIST);
                            }
                        }

                        // Arguments: code, template, posts, adverts (null past page 1), and the
                        // caller's tag returned unchanged.
                        response.onBoardCast(RESULT_SUCCESS,
                                POST_LIST_URL, list, advertList, tag);

                    } catch (Exception e) {

                        response.onBoardCast(WHAT_ERROR);
                    }

                } else {
                    // A null body falls back to the cached page-1 posts, but only when page 1 was
                    // asked for and the cache is non-empty. Every other case gets
                    // WHAT_NETWORK_ERROR. The cached advert list can still be null if no adverts
                    // were ever saved.
                    List<PostModel> list = (List<PostModel>) readObject(POST_DATA_LIST);

                    if (pageIndex == 1 && list != null && list.size() > 0) {
                        List<AdvertModel> advertList = (List<AdvertModel>) readObject(SHOW_DATA_LIST);
                        response.onBoardCast(RESULT_SUCCESS,
                                POST_LIST_URL, list, advertList, tag);
                    } else {
                        response.onBoardCast(WHAT_NETWORK_ERROR);
                    }


                }


            }
        };

        // The same fixed Referer and desktop-browser User-Agent are set on most requests in this
        // class. Both are plain header strings added to the callback.
        ajaxCallback.timeout(5000);
        ajaxCallback
                .header("Referer", "http://code.google.com/p/android-query/");
        ajaxCallback.header("User-Agent",
                "Mozilla/5.0 (Windows NT 6.1; WOW64; rv:6.0.2) Gecko/20100101 Firefox/6.0.2");

        // Must run before aq.ajax so that the stored session cookies go out with the request.
        setCookie(ajaxCallback);

        // In guidance mode the request is sent straight away and the flag is then cleared. The
        // reply arrives asynchronously, so the flag is already false by the time the callback
        // runs.
        if (PreferencesUtil.isGuidance()) {

            aq.ajax(url, String.class, ajaxCallback);
            PreferencesUtil.SetGuidance(false);
        } else {

            // Once the data-list flag is set, an untagged call pushes the cached posts to the
            // listener at once and then requests fresh ones. The listener therefore receives two
            // RESULT_SUCCESS broadcasts, and the cached one is page 1 whatever pageIndex is. A
            // non-null tag skips the cache.
            if (PreferencesUtil.isGetDataList() && tag == null) {
                // The flag is already true on this path; this call only writes it again.
                PreferencesUtil.SetGetDataList(true);

                // The cache file is read synchronously on the calling thread, before the request
                // is sent.
                List<PostModel> dataPostList = (List<PostModel>) readObject(POST_DATA_LIST);

                if (dataPostList != null) {

                    List<AdvertModel> dataAdvertList = (List<AdvertModel>) readObject(SHOW_DATA_LIST);
                    response.onBoardCast(RESULT_SUCCESS,
                            POST_LIST_URL, dataPostList, dataAdvertList, tag);
                    // The refresh goes out after the cached broadcast, so the listener must accept
                    // a second list replacing the first.
                    aq.ajax(url, String.class, ajaxCallback);
                } else {
                    aq.ajax(url, String.class, ajaxCallback);
                }


            } else {
                // Taken by any tagged call, or by an untagged call while the flag is unset:
                // network only. The flag is then set, so the next untagged call takes the
                // cache-first path above.
                aq.ajax(url, String.class, ajaxCallback);
                PreferencesUtil.SetGetDataList(true);
            }


        }


    }

    public static void getWikiPostList(final AQuery aq,
                                       final IResponse response, final int pageSize, final int pageIndex) {
        // WIKI_POST_LIST_URL takes page before limit, hence pageIndex first. This request gets
        // only the timeout and cookies, without the browser headers.
        String url = String.format(WIKI_POST_LIST_URL, pageIndex, pageSize);


        AjaxCallback<String> ajaxCallback = new AjaxCallback<String>() {
            @SuppressWarnings("unchecked")
            @Override
            public void callback(String url, String object, AjaxStatus status) {


                if (object != null) {

                    try {

                        JSONObject jsonObject = JSON.parseObject(object);
                        JSONObject dataJsonObject = jsonObject
                                .getJSONObject(DATA);
                        // Two levels here: dataList is an object, and the posts are in its datas
                        // array.
                        JSONObject dataListJsonObject = dataJsonObject
                                .getJSONObject(DATA_LIST);
                        JSONArray jsonArray = dataListJsonObject
                                .getJSONArray(DATAS);

                        List<PostModel> list = JSON.parseArray(
                                jsonArray.toString(), PostModel.class);


                        // Only a non-empty page 1 replaces WIKI_DATA_LIST, a file that getRandpost
                        // also writes.
                        if (pageIndex == 1) {
                            if (list.size() > 0) {
                                saveObject((Serializable) list, WIKI_DATA_LIST);
                            }
                        }

                        response.onBoardCast(RESULT_SUCCESS,
                                WIKI_POST_LIST_URL, list);

                    } catch (Exception e) {

                        response.onBoardCast(WHAT_ERROR);
                    }

                } else {
                    // Same offline rule as getPostList: cached posts are returned only for page 1
                    // and only when the cache is non-empty.
                    List<PostModel> list = (List<PostModel>) readObject(WIKI_DATA_LIST);

                    if (pageIndex == 1 && list != null && list.size() > 0) {

                        response.onBoardCast(RESULT_SUCCESS,
                                WIKI_POST_LIST_URL, list);
                    } else {
                        response.onBoardCast(WHAT_NETWORK_ERROR);
                    }


                }


            }
        };

        ajaxCallback.timeout(5000);

        setCookie(ajaxCallback);

        aq.ajax(url, String.class, ajaxCallback);


    }


    public static void getDetailPost(final AQuery aq, final IResponse response, String id) {
        // Fetches one post and unpacks four sibling entries of dataList: posts, userInfo,
        // otherPosts and zanTeam.
        String url = String.format(POST_DETAIL_URL, id);
        AjaxCallback<String> ajaxCallback = new AjaxCallback<String>() {
            @Override
            public void callback(String url, String object, AjaxStatus status) {

                if (object != null) {

                    try {

                        JSONObject jsonObject = JSON.parseObject(object);
                        JSONObject dataJsonObject = jsonObject
                                .getJSONObject(DATA);
                        JSONObject dataListJsonObject = dataJsonObject
                                .getJSONObject(DATA_LIST);
                        JSONObject postModelJsonObject = dataListJsonObject
                                .getJSONObject("posts");

                        // All four entries must be present. An absent key makes getJSONObject or
                        // getJSONArray return null and the next toString throw, so one missing
                        // entry turns the whole reply into WHAT_ERROR.
                        InformationModel model = JSON.parseObject(postModelJsonObject.toString(), InformationModel.class);

                        JSONObject userInfoJsonObject = dataListJsonObject
                                .getJSONObject("userInfo");
                        UserInfoModel userModel = JSON.parseObject(userInfoJsonObject.toString(), UserInfoModel.class);


                        JSONArray otherPostsJsonArray = dataListJsonObject
                                .getJSONArray("otherPosts");

                        List<PostModel> listPost = JSON.parseArray(
                                otherPostsJsonArray.toString(), PostModel.class);


                        // zanTeam is an object, and its user list is the datas array inside it.
                        JSONObject zanTeamJsonObject = dataListJsonObject
                                .getJSONObject("zanTeam");
                        JSONArray datasJsonArray = zanTeamJsonObject
                                .getJSONArray("datas");

                        List<UserInfoModel> listUser = JSON.parseArray(
                                datasJsonArray.toString(), UserInfoModel.class);

                        // Order: post model, other posts, author, liking users. The author comes
                        // after the list of other posts.
                        response.onBoardCast(RESULT_SUCCESS,
                                POST_DETAIL_URL, model, listPost, userModel, listUser);

                    } catch (Exception e) {
                        response.onBoardCast(WHAT_ERROR);
                    }

                } else {
                    response.onBoardCast(WHAT_NETWORK_ERROR);
                }

            }
        };

        ajaxCallback.timeout(5000);
        ajaxCallback
                .header("Referer", "http://code.google.com/p/android-query/");
        ajaxCallback.header("User-Agent",
                "Mozilla/5.0 (Windows NT 6.1; WOW64; rv:6.0.2) Gecko/20100101 Firefox/6.0.2");

        setCookie(ajaxCallback);
        aq.ajax(url, String.class, ajaxCallback);

    }


    public static void getCommentList(final AQuery aq, final IResponse response, String id, int type, int pageSize, int pageIndex) {
        // COMMENT_URL wants topic id, type, page, limit, so pageIndex is passed before pageSize
        // even though the parameters are declared the other way round.
        String url = String.format(COMMENT_URL, id, type, pageIndex, pageSize);
        AjaxCallback<String> ajaxCallback = new AjaxCallback<String>() {
            @Override
            public void callback(String url, String object, AjaxStatus status) {

                if (object != null) {

                    try {
                        JSONObject jsonObject = JSON.parseObject(object);
                        JSONObject dataJsonObject = jsonObject.getJSONObject(DATA);
                        JSONObject dataListJsonObject = dataJsonObject.getJSONObject(DATA_LIST);
                        // Comments are under dataList.datas, the usual three-level path.
                        JSONArray listJsonArray = dataListJsonObject.getJSONArray(DATAS);
                        List<MessageModel> list = JSON.parseArray(listJsonArray.toString(), MessageModel.class);
                        // Logs the raw comment array at debug level under the tag commonlist.
                        Log.d("commonlist",listJsonArray.toString());

                        response.onBoardCast(RESULT_SUCCESS,
                                COMMENT_URL, list);

                    } catch (Exception e) {
                        response.onBoardCast(WHAT_ERROR);
                    }

                } else {
                    response.onBoardCast(WHAT_NETWORK_ERROR);
                }

            }
        };

        ajaxCallback.timeout(5000);
        ajaxCallback
                .header("Referer", "http://code.google.com/p/android-query/");
        ajaxCallback.header("User-Agent",
                "Mozilla/5.0 (Windows NT 6.1; WOW64; rv:6.0.2) Gecko/20100101 Firefox/6.0.2");

        setCookie(ajaxCallback);
        aq.ajax(url, String.class, ajaxCallback);

    }

    public static void getCollect(final AQuery aq, final IResponse response, String id, int type, final int position) {
        // position is not sent to the server. It is held in the closure and returned to the
        // listener with the result.
        String url = String.format(POST_COLLECT_URL, id, type);
        AjaxCallback<String> ajaxCallback = new AjaxCallback<String>() {
            @Override
            public void callback(String url, String object, AjaxStatus status) {

                if (object != null) {

                    try {
                        JSONObject jsonObject = JSONObject.parseObject(object);
                        JSONObject dataJsonObject = jsonObject.getJSONObject(DATA);
                        JSONObject dataListJsonObject = dataJsonObject.getJSONObject(DATA_LIST);

                        String msg = dataListJsonObject.getString(MSG);
                        // getInteger returns null for an absent key, and unboxing null into int
                        // throws. A reply missing status, action or task_status therefore ends in
                        // WHAT_ERROR.
                        int status1 = dataListJsonObject.getInteger(STATUS);
                        int action = dataListJsonObject.getInteger(ACTION);
                        String taskMsg = dataListJsonObject.getString("task_msg");
                        String taskExp = dataListJsonObject.getString("task_exp");

                        // A task_status of 1 also fires WHAT_SHARE_SUCCESS through
                        // ActivityManager, with the task exp and message, before the listener is
                        // told. getLike and followUser do the same.
                        if (dataListJsonObject.getInteger("task_status") == 1) {

                            ActivityManager.getInstance().boardCast(DownloadConfig.WHAT_SHARE_SUCCESS, taskExp, taskMsg);
                        }

                        // Order: msg, status, position, action.
                        response.onBoardCast(RESULT_SUCCESS,
                                POST_COLLECT_URL, msg, status1, position, action);

                    } catch (Exception e) {
                        response.onBoardCast(WHAT_ERROR);
                    }

                } else {
                    response.onBoardCast(WHAT_NETWORK_ERROR);
                }

            }
        };

        ajaxCallback.timeout(5000);
        ajaxCallback
                .header("Referer", "http://code.google.com/p/android-query/");
        ajaxCallback.header("User-Agent",
                "Mozilla/5.0 (Windows NT 6.1; WOW64; rv:6.0.2) Gecko/20100101 Firefox/6.0.2");

        setCookie(ajaxCallback);
        aq.ajax(url, String.class, ajaxCallback);

    }

    public static void getCollectList(final AQuery aq, final IResponse response, int type, int pageSize, int pageIndex) {
        // The template takes type, then page, then limit.
        String url = String.format(COLLECT_LIST_URL, type, pageIndex, pageSize);
        AjaxCallback<String> ajaxCallback = new AjaxCallback<String>() {
            @Override
            public void callback(String url, String object, AjaxStatus status) {

                if (object != null) {

                    try {
                        JSONObject jsonObject = JSON.parseObject(object);
                        JSONObject dataJsonObject = jsonObject.getJSONObject(DATA);
                        JSONObject dataListJsonObject = dataJsonObject.getJSONObject(DATA_LIST);
                        JSONArray dataList = dataListJsonObject.getJSONArray(DATAS);
                        List<PostModel> listPostModel = null;
                        List<VideoModel> videoList = null;
                        // type 1 is read as posts and any other value as videos. The list not
                        // chosen is sent as null, so exactly one of the two list arguments is
                        // non-null.
                        if (type == 1) {
                            listPostModel = JSON.parseArray(dataList.toString(), PostModel.class);
                        } else {
                            videoList = JSON.parseArray(dataList.toString(), VideoModel.class);
                        }


                        response.onBoardCast(RESULT_SUCCESS,
                                COLLECT_LIST_URL, listPostModel, videoList);

                    } catch (Exception e) {
                        response.onBoardCast(WHAT_ERROR);
                    }

                } else {
                    response.onBoardCast(WHAT_NETWORK_ERROR);
                }

            }
        };

        ajaxCallback.timeout(5000);
        ajaxCallback
                .header("Referer", "http://code.google.com/p/android-query/");
        ajaxCallback.header("User-Agent",
                "Mozilla/5.0 (Windows NT 6.1; WOW64; rv:6.0.2) Gecko/20100101 Firefox/6.0.2");

        setCookie(ajaxCallback);
        aq.ajax(url, String.class, ajaxCallback);

    }

    public static void getPublishPost(final AQuery aq, final IResponse response, String type, int pageSize, int pageIndex) {
        // type is the status string, placed last in the template after page and limit.
        String url = String.format(PUBLICH_POST_URL, pageIndex, pageSize, type);
        AjaxCallback<String> ajaxCallback = new AjaxCallback<String>() {
            @Override
            public void callback(String url, String object, AjaxStatus status) {

                if (object != null) {

                    try {
                        JSONObject jsonObject = JSON.parseObject(object);
                        JSONObject dataJsonObject = jsonObject.getJSONObject(DATA);
                        JSONObject dataListJsonObject = dataJsonObject.getJSONObject(DATA_LIST);
                        JSONArray dataList = dataListJsonObject.getJSONArray(DATAS);
                        // Posts come from dataList.datas. There is no caching, so a null body
                        // always yields WHAT_NETWORK_ERROR.
                        List<PostModel> listPostModel = JSON.parseArray(dataList.toString(), PostModel.class);

                        response.onBoardCast(RESULT_SUCCESS,
                                PUBLICH_POST_URL, listPostModel);

                    } catch (Exception e) {
                        response.onBoardCast(WHAT_ERROR);
                    }

                } else {
                    response.onBoardCast(WHAT_NETWORK_ERROR);
                }

            }
        };

        ajaxCallback.timeout(5000);
        ajaxCallback
                .header("Referer", "http://code.google.com/p/android-query/");
        ajaxCallback.header("User-Agent",
                "Mozilla/5.0 (Windows NT 6.1; WOW64; rv:6.0.2) Gecko/20100101 Firefox/6.0.2");

        setCookie(ajaxCallback);
        aq.ajax(url, String.class, ajaxCallback);

    }

    public static void getUserMessageList(final AQuery aq, final IResponse response, int pageSize, int pageIndex) {
        // Parses dataList.datas into NewsModel items. Nothing is cached, so a null body always
        // yields WHAT_NETWORK_ERROR.
        String url = String.format(USER_MESSAGE_URL, pageIndex, pageSize);
        AjaxCallback<String> ajaxCallback = new AjaxCallback<String>() {
            @Override
            public void callback(String url, String object, AjaxStatus status) {

                if (object != null) {

                    try {
                        JSONObject jsonObject = JSON.parseObject(object);
                        JSONObject dataJsonObject = jsonObject.getJSONObject(DATA);
                        JSONObject dataListJsonObject = dataJsonObject.getJSONObject(DATA_LIST);
                        JSONArray dataList = dataListJsonObject.getJSONArray(DATAS);
                        List<NewsModel> newsList = JSON.parseArray(dataList.toString(), NewsModel.class);

                        response.onBoardCast(RESULT_SUCCESS,
                                USER_MESSAGE_URL, newsList);

                    } catch (Exception e) {
                        response.onBoardCast(WHAT_ERROR);
                    }

                } else {
                    response.onBoardCast(WHAT_NETWORK_ERROR);
                }

            }
        };

        ajaxCallback.timeout(5000);
        ajaxCallback
                .header("Referer", "http://code.google.com/p/android-query/");
        ajaxCallback.header("User-Agent",
                "Mozilla/5.0 (Windows NT 6.1; WOW64; rv:6.0.2) Gecko/20100101 Firefox/6.0.2");

        setCookie(ajaxCallback);
        aq.ajax(url, String.class, ajaxCallback);

    }

    public static void getSystemMessageList(final AQuery aq, final IResponse response, int pageSize, int pageIndex) {
        // Same shape as getUserMessageList, but the items are SystemNewsModel and the tag is
        // SYSTEM_MESSAGE_URL.
        String url = String.format(SYSTEM_MESSAGE_URL, pageIndex, pageSize);
        AjaxCallback<String> ajaxCallback = new AjaxCallback<String>() {
            @Override
            public void callback(String url, String object, AjaxStatus status) {

                if (object != null) {

                    try {
                        JSONObject jsonObject = JSON.parseObject(object);
                        JSONObject dataJsonObject = jsonObject.getJSONObject(DATA);
                        JSONObject dataListJsonObject = dataJsonObject.getJSONObject(DATA_LIST);
                        JSONArray dataList = dataListJsonObject.getJSONArray(DATAS);
                        List<SystemNewsModel> newsList = JSON.parseArray(dataList.toString(), SystemNewsModel.class);

                        response.onBoardCast(RESULT_SUCCESS,
                                SYSTEM_MESSAGE_URL, newsList);

                    } catch (Exception e) {
                        response.onBoardCast(WHAT_ERROR);
                    }

                } else {
                    response.onBoardCast(WHAT_NETWORK_ERROR);
                }

            }
        };

        ajaxCallback.timeout(5000);
        ajaxCallback
                .header("Referer", "http://code.google.com/p/android-query/");
        ajaxCallback.header("User-Agent",
                "Mozilla/5.0 (Windows NT 6.1; WOW64; rv:6.0.2) Gecko/20100101 Firefox/6.0.2");

        setCookie(ajaxCallback);
        aq.ajax(url, String.class, ajaxCallback);

    }

    public static void getLike(final AQuery aq, final IResponse response, String id, final PostModel model) {
        // The PostModel is never sent. It is held in the closure and returned to the listener with
        // the new count.
        final String url = String.format(POST_LIKE_URL, id);
        AjaxCallback<String> ajaxCallback = new AjaxCallback<String>() {
            @Override
            public void callback(String url, String object, AjaxStatus status) {

                if (object != null) {

                    try {
                        JSONObject jsonObject = JSONObject.parseObject(object);
                        JSONObject dataJsonObject = jsonObject.getJSONObject(DATA);
                        JSONObject dataListJsonObject = dataJsonObject.getJSONObject(DATA_LIST);

                        String msg = dataListJsonObject.getString(MSG);
                        // zanNums is read as a string, so a numeric value reaches the listener as
                        // its text form.
                        String num = dataListJsonObject.getString("zanNums");
                        int status1 = dataListJsonObject.getInteger(STATUS);
                        String taskMsg = dataListJsonObject.getString("task_msg");
                        String taskExp = dataListJsonObject.getString("task_exp");

                        if (dataListJsonObject.getInteger("task_status") == 1) {

                            ActivityManager.getInstance().boardCast(DownloadConfig.WHAT_SHARE_SUCCESS, taskExp, taskMsg);
                        }

                        // Order: msg, status, model, count string.
                        response.onBoardCast(RESULT_SUCCESS,
                                POST_LIKE_URL, msg, status1, model, num);

                    } catch (Exception e) {
                        response.onBoardCast(WHAT_ERROR);
                    }

                } else {
                    response.onBoardCast(WHAT_NETWORK_ERROR);
                }

            }
        };

        ajaxCallback.timeout(5000);
        ajaxCallback
                .header("Referer", "http://code.google.com/p/android-query/");
        ajaxCallback.header("User-Agent",
                "Mozilla/5.0 (Windows NT 6.1; WOW64; rv:6.0.2) Gecko/20100101 Firefox/6.0.2");

        setCookie(ajaxCallback);
        aq.ajax(url, String.class, ajaxCallback);

    }

    /**
     * Posts a form to ADD_COMMENT_URL with topic_id, type, user_id and id. The comment text goes
     * in the content field.
     */
    public static void addComment(final AQuery aq, final IResponse response, String topic_id, int type, String user_id, String id, String comment) {
        AjaxCallback<String> ajaxCallback = new AjaxCallback<String>() {
            @Override
            public void callback(String url, String object, AjaxStatus status) {

                if (object != null) {

                    try {
                        JSONObject jsonObject = JSONObject.parseObject(object);
                        JSONObject dataJsonObject = jsonObject.getJSONObject(DATA);
                        JSONObject dataListJsonObject = dataJsonObject.getJSONObject(DATA_LIST);

                        String msg = dataListJsonObject.getString(MSG);
                        // A missing status key fails the int unboxing, and the listener gets
                        // WHAT_ERROR.
                        int status1 = dataListJsonObject.getInteger(STATUS);

                        response.onBoardCast(RESULT_SUCCESS,
                                ADD_COMMENT_URL, msg, status1);

                    } catch (Exception e) {
                        response.onBoardCast(WHAT_ERROR);
                    }

                } else {
                    response.onBoardCast(WHAT_NETWORK_ERROR);
                }

            }
        };

        ajaxCallback.timeout(5000);
        ajaxCallback
                .header("Referer", "http://code.google.com/p/android-query/");
        ajaxCallback.header("User-Agent",
                "Mozilla/5.0 (Windows NT 6.1; WOW64; rv:6.0.2) Gecko/20100101 Firefox/6.0.2");

        setCookie(ajaxCallback);
        Map<String, Object> params = new HashMap<>();
        params.put("topic_id", topic_id);
        params.put("type", type);
        params.put("user_id", user_id);
        params.put("id", id);
        params.put("content", comment);
        aq.ajax(ADD_COMMENT_URL, params, String.class, ajaxCallback);

    }

    /**
     * Posts type, qq, post_id and question, along with sys set to 3 on each request. The reply is
     * read as the usual msg and status.
     */
    public static void feedback(final AQuery aq, final IResponse response, int type, String qq, String id, String question) {
        AjaxCallback<String> ajaxCallback = new AjaxCallback<String>() {
            @Override
            public void callback(String url, String object, AjaxStatus status) {

                if (object != null) {

                    try {
                        JSONObject jsonObject = JSONObject.parseObject(object);
                        JSONObject dataJsonObject = jsonObject.getJSONObject(DATA);
                        JSONObject dataListJsonObject = dataJsonObject.getJSONObject(DATA_LIST);

                        String msg = dataListJsonObject.getString(MSG);
                        int status1 = dataListJsonObject.getInteger(STATUS);

                        response.onBoardCast(RESULT_SUCCESS,
                                FEEDBACK_URL, msg, status1);

                    } catch (Exception e) {
                        response.onBoardCast(WHAT_ERROR);
                    }

                } else {
                    response.onBoardCast(WHAT_NETWORK_ERROR);
                }

            }
        };

        ajaxCallback.timeout(5000);
        ajaxCallback
                .header("Referer", "http://code.google.com/p/android-query/");
        ajaxCallback.header("User-Agent",
                "Mozilla/5.0 (Windows NT 6.1; WOW64; rv:6.0.2) Gecko/20100101 Firefox/6.0.2");

        setCookie(ajaxCallback);
        Map<String, Object> params = new HashMap<>();
        params.put("sys", 3);
        params.put("type", type);
        params.put("qq", qq);
        params.put("post_id", id);
        params.put("question", question);
        aq.ajax(FEEDBACK_URL, params, String.class, ajaxCallback);

    }

    /**
     * Posts title, content, the tags string and img_id as the caller supplies them. This request
     * gets only the timeout and cookies, without the browser headers.
     */
    public static void addPost(final AQuery aq, final IResponse response, String title, String content, String list, String img) {
        AjaxCallback<String> ajaxCallback = new AjaxCallback<String>() {
            @Override
            public void callback(String url, String object, AjaxStatus status) {

                if (object != null) {

                    try {
                        JSONObject jsonObject = JSONObject.parseObject(object);
                        JSONObject dataJsonObject = jsonObject.getJSONObject(DATA);
                        JSONObject dataListJsonObject = dataJsonObject.getJSONObject(DATA_LIST);

                        String msg = dataListJsonObject.getString(MSG);
                        int status1 = dataListJsonObject.getInteger(STATUS);

                        response.onBoardCast(RESULT_SUCCESS,
                                ADD_POST_URL, msg, status1);

                    } catch (Exception e) {
                        response.onBoardCast(WHAT_ERROR);
                    }

                } else {
                    response.onBoardCast(WHAT_NETWORK_ERROR);
                }

            }
        };

        ajaxCallback.timeout(5000);

        setCookie(ajaxCallback);
        Map<String, Object> params = new HashMap<>();
        params.put("title", title);
        params.put("content", content);
        params.put("tags", list);
        params.put("img_id", img);
        aq.ajax(ADD_POST_URL, params, String.class, ajaxCallback);

    }


    public static void getRandpost(final AQuery aq, final IResponse response, final int nums) {
        // nums is the only parameter; there is no page or limit.
        String url = String.format(RAND_POST_LIST_URL, nums);
        AjaxCallback<String> ajaxCallback = new AjaxCallback<String>() {
            @Override
            public void callback(String url, String object, AjaxStatus status) {

                if (object != null) {

                    try {

                        JSONObject jsonObject = JSON.parseObject(object);
                        JSONObject dataJsonObject = jsonObject
                                .getJSONObject(DATA);
                        JSONObject dataListJsonObject = dataJsonObject
                                .getJSONObject(DATA_LIST);
                        JSONArray jsonArray = dataListJsonObject
                                .getJSONArray(DATAS);

                        List<PostModel> list = JSON.parseArray(
                                jsonArray.toString(), PostModel.class);

                        // Every parsed result is saved to WIKI_DATA_LIST, empty lists included.
                        // getWikiPostList uses the same file, so whichever of the two succeeded
                        // last supplies the other's offline fallback.
                        saveObject((Serializable) list, WIKI_DATA_LIST);

                        response.onBoardCast(RESULT_SUCCESS,
                                RAND_POST_LIST_URL, list);

                    } catch (Exception e) {

                        response.onBoardCast(WHAT_ERROR);
                    }

                } else {
                    // Unlike the paged lists, this fallback is not tied to a first page: any
                    // non-empty cached list counts as success.
                    List<PostModel> list = (List<PostModel>) readObject(WIKI_DATA_LIST);

                    if (list != null && list.size() > 0) {

                        response.onBoardCast(RESULT_SUCCESS,
                                RAND_POST_LIST_URL, list);
                    } else {
                        response.onBoardCast(WHAT_NETWORK_ERROR);
                    }


                }


            }
        };

        ajaxCallback.timeout(5000);
        ajaxCallback
                .header("Referer", "http://code.google.com/p/android-query/");
        ajaxCallback.header("User-Agent",
                "Mozilla/5.0 (Windows NT 6.1; WOW64; rv:6.0.2) Gecko/20100101 Firefox/6.0.2");

        setCookie(ajaxCallback);
        aq.ajax(url, String.class, ajaxCallback);

    }

    public static void getSearchList(final AQuery aq, final IResponse response, final String key, final int type, int pageSize,
                                     int pageIndex) {
        // Template order: keyword, type, page, limit.
        String url = String.format(SEARCH_TYPE_LIST_URL, key, type, pageIndex, pageSize);
        AjaxCallback<String> ajaxCallback = new AjaxCallback<String>() {
            @Override
            public void callback(String url, String object, AjaxStatus status) {

                if (object != null) {

                    try {
                        JSONObject jsonObject = JSON.parseObject(object);
                        JSONObject dataJsonObject = jsonObject.getJSONObject(DATA);
                        JSONObject dataListJsonObject = dataJsonObject.getJSONObject(DATA_LIST);
                        JSONArray jsonArray = dataListJsonObject
                                .getJSONArray(DATAS);

                        // type picks the model: 1 posts, 2 users, anything else tags. All three
                        // are broadcast under SEARCH_TYPE_LIST_URL, so the listener has to
                        // remember which type it asked for before casting the list.
                        if (type == 1) {

                            List<PostModel> postList = JSON.parseArray(
                                    jsonArray.toString(), PostModel.class);
                            response.onBoardCast(RESULT_SUCCESS,
                                    SEARCH_TYPE_LIST_URL, postList);

                        } else if (type == 2) {

                            List<UserInfoModel> userList = JSON.parseArray(
                                    jsonArray.toString(), UserInfoModel.class);
                            response.onBoardCast(RESULT_SUCCESS,
                                    SEARCH_TYPE_LIST_URL, userList);

                        } else {

                            List<LabelModel> tagList = JSON.parseArray(
                                    jsonArray.toString(), LabelModel.class);
                            response.onBoardCast(RESULT_SUCCESS,
                                    SEARCH_TYPE_LIST_URL, tagList);

                        }


                    } catch (Exception e) {
                        response.onBoardCast(WHAT_ERROR);
                    }

                } else {
                    response.onBoardCast(WHAT_NETWORK_ERROR);
                }

            }
        };

        ajaxCallback.timeout(5000);
        ajaxCallback
                .header("Referer", "http://code.google.com/p/android-query/");
        ajaxCallback.header("User-Agent",
                "Mozilla/5.0 (Windows NT 6.1; WOW64; rv:6.0.2) Gecko/20100101 Firefox/6.0.2");

        setCookie(ajaxCallback);
        aq.ajax(url, String.class, ajaxCallback);

    }


    /**
     * type is used twice: in the URL and in the cache file name.
     */
    public static void getHotLabelList(final AQuery aq, final IResponse response, final int type, final int num) {
        String url = String.format(URL_HOT_LABEL, type, num);
        AjaxCallback<String> ajaxCallback = new AjaxCallback<String>() {
            @Override
            public void callback(String url, String object, AjaxStatus status) {

                if (object != null) {

                    try {
                        JSONObject jsonObject = JSON.parseObject(object);
                        JSONObject dataJsonObject = jsonObject.getJSONObject(DATA);
                        JSONObject dataListJsonObject = dataJsonObject.getJSONObject(DATA_LIST);
                        JSONArray jsonArray = dataListJsonObject
                                .getJSONArray(DATAS);

                        // Labels are parsed as AdvertModel items.
                        List<AdvertModel> list = JSON.parseArray(
                                jsonArray.toString(), AdvertModel.class);

                        // Saved under a per-type file even when the list is empty, so an empty
                        // reply replaces an older cache. For type 1 the file is SPECIES_DATA_LIST
                        // followed by 1.
                        saveObject((Serializable) list, SPECIES_DATA_LIST + type);

                        response.onBoardCast(RESULT_SUCCESS,
                                URL_HOT_LABEL, list);

                    } catch (Exception e) {
                        response.onBoardCast(WHAT_ERROR);
                    }

                } else {
                    // Any non-null cache counts as success, an empty one included. Only a missing
                    // or unreadable file gives WHAT_NETWORK_ERROR.
                    List<AdvertModel> list = (List<AdvertModel>) readObject(SPECIES_DATA_LIST + type);

                    if (list != null) {

                        response.onBoardCast(RESULT_SUCCESS,
                                URL_HOT_LABEL, list);


                    } else {
                        response.onBoardCast(WHAT_NETWORK_ERROR);
                    }


                }

            }
        };

        ajaxCallback.timeout(5000);
        ajaxCallback
                .header("Referer", "http://code.google.com/p/android-query/");
        ajaxCallback.header("User-Agent",
                "Mozilla/5.0 (Windows NT 6.1; WOW64; rv:6.0.2) Gecko/20100101 Firefox/6.0.2");

        setCookie(ajaxCallback);
        aq.ajax(url, String.class, ajaxCallback);

    }


    /**
     * pageIndex is not in the URL; it only decides whether the result is cached.
     */
    public static void getSpeciesList(final AQuery aq, final IResponse response, final int nums, final int pageIndex) {
        String url = String.format(SPECIES_LIST_URL, nums);
        AjaxCallback<String> ajaxCallback = new AjaxCallback<String>() {
            @Override
            public void callback(String url, String object, AjaxStatus status) {

                if (object != null) {

                    try {
                        JSONObject jsonObject = JSON.parseObject(object);
                        JSONObject dataJsonObject = jsonObject.getJSONObject(DATA);
                        JSONObject dataListJsonObject = dataJsonObject.getJSONObject(DATA_LIST);
                        JSONArray jsonArray = dataListJsonObject
                                .getJSONArray(DATAS);

                        List<SpeciesModel> list = JSON.parseArray(
                                jsonArray.toString(), SpeciesModel.class);

                        // Only a non-empty result for pageIndex 1 is saved, so an empty reply
                        // keeps the older cache.
                        if (pageIndex == 1) {
                            if (list.size() > 0) {
                                saveObject((Serializable) list, SPECIES_DATA_LIST);
                            }
                        }

                        response.onBoardCast(RESULT_SUCCESS,
                                SPECIES_LIST_URL, list);

                    } catch (Exception e) {
                        response.onBoardCast(WHAT_ERROR);
                    }

                } else {
                    // The cache serves any pageIndex and is not checked for emptiness. Only a
                    // missing or unreadable file gives WHAT_NETWORK_ERROR.
                    List<SpeciesModel> list = (List<SpeciesModel>) readObject(SPECIES_DATA_LIST);

                    if (list != null) {

                        response.onBoardCast(RESULT_SUCCESS,
                                SPECIES_LIST_URL, list);


                    } else {
                        response.onBoardCast(WHAT_NETWORK_ERROR);
                    }


                }


            }
        };

        ajaxCallback.timeout(5000);
        ajaxCallback
                .header("Referer", "http://code.google.com/p/android-query/");
        ajaxCallback.header("User-Agent",
                "Mozilla/5.0 (Windows NT 6.1; WOW64; rv:6.0.2) Gecko/20100101 Firefox/6.0.2");

        setCookie(ajaxCallback);
        aq.ajax(url, String.class, ajaxCallback);

    }

    public static void getSpeciesDetailList(final AQuery aq, final IResponse response, int id, final int pageSize, final int pageIndex) {
        // Template order is tag id, page, limit.
        String url = String.format(SPECIES_LIST_DETAIL_URL, id, pageIndex, pageSize);
        AjaxCallback<String> ajaxCallback = new AjaxCallback<String>() {
            @Override
            public void callback(String url, String object, AjaxStatus status) {

                if (object != null) {

                    try {

                        JSONObject jsonObject = JSON.parseObject(object);
                        JSONObject dataJsonObject = jsonObject.getJSONObject(DATA);
                        JSONObject dataListJsonObject = dataJsonObject.getJSONObject(DATA_LIST);

                        // tagInfo is bound to SpeciesModel directly with getObject. posts is read
                        // as an array beside it, and a missing posts array throws and ends in
                        // WHAT_ERROR.
                        SpeciesModel model = dataListJsonObject.getObject("tagInfo", SpeciesModel.class);

                        JSONArray jsonArray = dataListJsonObject.getJSONArray("posts");
                        List<PostModel> list = JSON.parseArray(
                                jsonArray.toString(), PostModel.class);

                        // Order: posts, then the tag model. The debug log runs after the listener
                        // has already been called.
                        response.onBoardCast(RESULT_SUCCESS,
                                SPECIES_LIST_DETAIL_URL, list, model);
                        Log.d("666", "666：" + dataListJsonObject.toString());

                    } catch (Exception e) {

                        response.onBoardCast(WHAT_ERROR);
                    }

                } else {
                    response.onBoardCast(WHAT_NETWORK_ERROR);
                }


            }
        };

        ajaxCallback.timeout(5000);
        ajaxCallback
                .header("Referer", "http://code.google.com/p/android-query/");
        ajaxCallback.header("User-Agent",
                "Mozilla/5.0 (Windows NT 6.1; WOW64; rv:6.0.2) Gecko/20100101 Firefox/6.0.2");

        setCookie(ajaxCallback);
        aq.ajax(url, String.class, ajaxCallback);

    }


    /**
     * This overload attaches no cookies or headers. It reads dataList as a plain array of posts
     * rather than an object holding datas.
     */
    public static void getSearchList(final AQuery aq, final IResponse response, String key, int pageSize,
                                     int pageIndex) {
        String url = String.format(SEARCH_LIST_URL, key, pageSize, pageIndex);
        AjaxCallback<String> ajaxCallback = new AjaxCallback<String>() {
            @Override
            public void callback(String url, String object, AjaxStatus status) {

                if (object != null) {

                    try {
                        JSONObject jsonObject = JSON.parseObject(object);
                        JSONObject dataJsonObject = jsonObject.getJSONObject(DATA);
                        JSONArray dataListJsonObject = dataJsonObject.getJSONArray(DATA_LIST);

                        List<PostModel> list = JSON.parseArray(
                                dataListJsonObject.toString(), PostModel.class);


                        response.onBoardCast(RESULT_SUCCESS,
                                SEARCH_LIST_URL, list);

                    } catch (Exception e) {
                        response.onBoardCast(WHAT_ERROR);
                    }

                } else {
                    response.onBoardCast(WHAT_NETWORK_ERROR);
                }

            }
        };

        ajaxCallback.timeout(5000);

        aq.ajax(url, String.class, ajaxCallback);

    }

    /**
     * The counts sit directly under data, one level shallower than in most replies.
     */
    public static void getLikeNum(final AQuery aq, final IResponse response, String id) {
        AjaxCallback<String> ajaxCallback = new AjaxCallback<String>() {
            @Override
            public void callback(String url, String object, AjaxStatus status) {

                if (object != null) {

                    // Parsing here is not wrapped in try, so a malformed reply throws from the
                    // callback instead of becoming WHAT_ERROR.
                    JSONObject jsonObject = JSON.parseObject(object);
                    JSONObject dataJsonObject = jsonObject.getJSONObject(DATA);

                    String good_count = dataJsonObject.getString("good_count");
                    String bad_count = dataJsonObject.getString("bad_count");
                    // A missing type key fails the int unboxing inside the callback.
                    int type = dataJsonObject.getInteger("type");

                    response.onBoardCast(RESULT_SUCCESS,
                            LIKE_URL, good_count, bad_count, type);

                } else {
                    response.onBoardCast(WHAT_NETWORK_ERROR);
                }

            }
        };

        ajaxCallback.timeout(5000);

        // The URL is built after the callback. It uses the device id from
        // PreferencesUtil.getUUID(), not the CommonUtil.getUUID() used by aqueryAjax.
        String url = String.format(LIKE_URL, id, PreferencesUtil.getUUID());

        aq.ajax(url, String.class, ajaxCallback);

    }
    
    /**
     * Takes no listener. Its only visible output is a WHAT_SHARE_SUCCESS broadcast through
     * ActivityManager when task_status is 1; a null body or any other status produces nothing.
     */
    public static void getShareTask(final AQuery aq) {
		AjaxCallback<String> ajaxCallback = new AjaxCallback<String>() {
			@Override
			public void callback(String url, String object, AjaxStatus status) {
				if (object != null) {
					JSONObject jsonObject = JSONObject.parseObject(object);
					JSONObject dataJsonObject = jsonObject.getJSONObject(DATA);
					JSONObject dataListJsonObject = dataJsonObject
							.getJSONObject(DATA_LIST);

					// The message broadcast here comes from task_msg, not from msg.
					String msg = dataListJsonObject.getString("task_msg");
                    String taskExp = dataListJsonObject.getString("task_exp");
					// A missing task_status fails the unboxing, and because parsing is outside a
					// try block the exception leaves the callback.
					int status1 = dataListJsonObject.getInteger("task_status");
                    if(status1 == 1){

                        ActivityManager.getInstance().boardCast(
                                DownloadConfig.WHAT_SHARE_SUCCESS, taskExp,msg);
                    }

				}
			}
		};

		ajaxCallback.timeout(5000);
		ajaxCallback
				.header("Referer", "http://code.google.com/p/android-query/");
		ajaxCallback
				.header("User-Agent",
						"Mozilla/5.0 (Windows NT 6.1; WOW64; rv:6.0.2) Gecko/20100101 Firefox/6.0.2");

		setCookie(ajaxCallback);
		aq.ajax(SHARE_TASK_URL, String.class, ajaxCallback);

	}
    /**
     * Sends the vote and reads back the counts, type and msg from directly under data. No cookies
     * or headers are attached, and as in getLikeNum parsing is outside a try block.
     */
    public static void getLike(final AQuery aq, final IResponse response, String id, final int type) {
        AjaxCallback<String> ajaxCallback = new AjaxCallback<String>() {
            @Override
            public void callback(String url, String object, AjaxStatus status) {

                if (object != null) {

                    JSONObject jsonObject = JSON.parseObject(object);
                    JSONObject dataJsonObject = jsonObject.getJSONObject(DATA);

                    String good_count = dataJsonObject.getString("good_count");
                    String bad_count = dataJsonObject.getString("bad_count");
                    // Inside the callback this local shadows the type parameter, so the broadcast
                    // carries the type the server returned, not the one that was sent.
                    int type = dataJsonObject.getInteger("type");
                    String msg = dataJsonObject.getString("msg");

                    response.onBoardCast(RESULT_SUCCESS,
                            LIKE_COMMIT_URL, good_count, bad_count, type, msg);

                } else {
                    response.onBoardCast(WHAT_NETWORK_ERROR);
                }

            }
        };

        ajaxCallback.timeout(5000);

        // The URL is formatted with the post id, PreferencesUtil.getUUID() and the int type.
        String url = String.format(LIKE_COMMIT_URL, id, PreferencesUtil.getUUID(), type);

        aq.ajax(url, String.class, ajaxCallback);

    }


    /**
     * Third-party login posting nickname, openid, sex, access_token and figureurl. When the reply
     * parses, it sets BaseApplication.userModel and saves the reply cookies before notifying the
     * listener. No cookies are attached to the request itself.
     */
    public static void loginWeiXin(final AQuery aq, final Context context, final IResponse response, String nickname, String openid, int sex, String language, String city, String province, String country, String token) {
        AjaxCallback<String> ajaxCallback = new AjaxCallback<String>() {
            @Override
            public void callback(String url, String object, AjaxStatus status) {

                if (object != null) {
                    try {

                        JSONObject jsonObject = JSONObject.parseObject(object);
                        JSONObject dataJsonObject = jsonObject.getJSONObject(DATA);
                        JSONObject dataListJsonObject = dataJsonObject.getJSONObject(DATA_LIST);

                        String msg = dataListJsonObject.getString(MSG);
                        int status1 = dataListJsonObject.getInteger(STATUS);
                        // is_new_user must be present. If it is absent, the unboxing throws before
                        // userModel or the cookies change, and the listener gets WHAT_ERROR.
                        int isNewUser = dataListJsonObject.getInteger(IS_NEW_USER);
                        // userModel is replaced from the dataList object whatever status holds, so
                        // a reply with a failure status still overwrites it.
                        BaseApplication.userModel = JSON.parseObject(dataListJsonObject.toString(), UserModel.class);

                        // Each cookie becomes one "name,value" string. setCookie and addCookie
                        // later split at the first comma, so a value containing commas stays
                        // whole. Equal strings collapse in the set.
                        Set<String> cookies = new HashSet<>();
                        List<Cookie> cookielist = status.getCookies();
                        for (int i = 0; i < cookielist.size(); i++) {
                            String cookie = cookielist.get(i)
                                    .getName() + "," + cookielist.get(i).getValue();
                            cookies.add(cookie);
                        }
                        // The cookies are saved before the listener is called.
                        PreferencesUtil.setCookies(cookies);
                        // The order differs from most methods: msg, status, user, then the URL
                        // constant, then isNewUser.
                        response.onBoardCast(RESULT_SUCCESS, msg, status1, BaseApplication.userModel, URL_LOGIN_WEIXIN, isNewUser);

                    } catch (Exception e) {
                        e.printStackTrace();
                        response.onBoardCast(WHAT_ERROR);
                    }

                } else
                    response.onBoardCast(WHAT_NETWORK_ERROR);
            }
        };
        Map<String, Object> params = new HashMap<>();
        params.put("nickname", nickname);
        params.put("openid", openid);
        params.put("sex", sex);
        params.put("access_token", token);
        params.put("figureurl", province);
        ajaxCallback.timeout(5000);
        aq.ajax(URL_LOGIN_WEIXIN, params, String.class, ajaxCallback);
    }

    /**
     * Same flow as loginWeiXin against URL_LOGIN_WEIBO.
     */
    public static void loginWeiBo(final AQuery aq, final Context context, final IResponse response, String nickname, String openid, String token, String sex, String figureurl) {
        AjaxCallback<String> ajaxCallback = new AjaxCallback<String>() {
            @Override
            public void callback(String url, String object, AjaxStatus status) {

                if (object != null) {
                    try {

                        JSONObject jsonObject = JSONObject.parseObject(object);
                        JSONObject dataJsonObject = jsonObject.getJSONObject(DATA);
                        JSONObject dataListJsonObject = dataJsonObject.getJSONObject(DATA_LIST);

                        String msg = dataListJsonObject.getString(MSG);
                        int status1 = dataListJsonObject.getInteger(STATUS);
                        int isNewUser = dataListJsonObject.getInteger(IS_NEW_USER);
                        BaseApplication.userModel = JSON.parseObject(dataListJsonObject.toString(), UserModel.class);

                        Set<String> cookies = new HashSet<>();
                        List<Cookie> cookielist = status.getCookies();
                        for (int i = 0; i < cookielist.size(); i++) {
                            String cookie = cookielist.get(i)
                                    .getName() + "," + cookielist.get(i).getValue();
                            cookies.add(cookie);
                        }
                        PreferencesUtil.setCookies(cookies);
                        response.onBoardCast(RESULT_SUCCESS, msg, status1, BaseApplication.userModel, URL_LOGIN_WEIBO);
                        // isNewUser is not passed to the listener here. It goes out separately as
                        // a WHAT_SHOW_LOGIN broadcast, after the listener has been called.
                        ActivityManager.getInstance().boardCast(DownloadConfig.WHAT_SHOW_LOGIN, isNewUser);

                    } catch (Exception e) {
                        e.printStackTrace();
                        response.onBoardCast(WHAT_ERROR);
                    }

                } else
                    response.onBoardCast(WHAT_NETWORK_ERROR);
            }
        };
        Map<String, Object> params = new HashMap<>();
        params.put("nickname", nickname);
        params.put("openid", openid);
        params.put("sex", sex);
        params.put("access_token", token);
        params.put("figureurl", figureurl);

        ajaxCallback.timeout(5000);
        aq.ajax(URL_LOGIN_WEIBO, params, String.class, ajaxCallback);
    }

    /**
     * Same flow as loginWeiXin against URL_LOGIN_QQ, with isNewUser as the listener's last
     * argument.
     */
    public static void loginQQ(final AQuery aq, final Context context, final IResponse response, String nickname, String openid, String sex, String figureurl, final String access_token, String expires_time, String refresh_token) {

        AjaxCallback<String> ajaxCallback = new AjaxCallback<String>() {
            @Override
            public void callback(String url, String object, AjaxStatus status) {

                if (object != null) {
                    try {

                        JSONObject jsonObject = JSONObject.parseObject(object);
                        JSONObject dataJsonObject = jsonObject.getJSONObject(DATA);
                        JSONObject dataListJsonObject = dataJsonObject.getJSONObject(DATA_LIST);
                        String msg = dataListJsonObject.getString(MSG);
                        int status1 = dataListJsonObject.getInteger(STATUS);
                        int isNewUser = dataListJsonObject.getInteger(IS_NEW_USER);
                        BaseApplication.userModel = JSON.parseObject(dataListJsonObject.toString(), UserModel.class);

                        Set<String> cookies = new HashSet<>();
                        List<Cookie> cookielist = status.getCookies();
                        for (int i = 0; i < cookielist.size(); i++) {
                            String cookie = cookielist.get(i)
                                    .getName() + "," + cookielist.get(i).getValue();
                            cookies.add(cookie);
                        }

                        PreferencesUtil.setCookies(cookies);
                        response.onBoardCast(RESULT_SUCCESS, msg, status1, BaseApplication.userModel, URL_LOGIN_QQ, isNewUser);

                    } catch (Exception e) {
                        e.printStackTrace();
                        response.onBoardCast(WHAT_ERROR);
                    }

                } else
                    response.onBoardCast(WHAT_NETWORK_ERROR);
            }
        };

        Map<String, Object> params = new HashMap<>();
        params.put("nickname", nickname);
        params.put("openid", openid);
        params.put("sex", sex);
        params.put("access_token", access_token);
        params.put("figureurl", figureurl);

        ajaxCallback.timeout(5000);
        aq.ajax(URL_LOGIN_QQ, params, String.class, ajaxCallback);
    }

    /**
     * 登录
     */
    public static void Login(final AQuery aq,
                             final IResponse response,
                             final String phone, final String password) {
        // Phone-and-password login. The reply is handled like the third-party logins, including
        // replacing userModel and capturing the cookies.
        AjaxCallback<String> ajaxCallback = new AjaxCallback<String>() {
            @Override
            public void callback(String url, String object, AjaxStatus status) {

                if (object != null) {
                    try {

                        JSONObject jsonObject = JSONObject.parseObject(object);
                        JSONObject dataJsonObject = jsonObject.getJSONObject(DATA);
                        JSONObject dataListJsonObject = dataJsonObject.getJSONObject(DATA_LIST);

                        String msg = dataListJsonObject.getString(MSG);
                        int status1 = dataListJsonObject.getInteger(STATUS);
                        int isNewUser = dataListJsonObject.getInteger(IS_NEW_USER);

                        // As in the other logins, userModel is overwritten before status is looked
                        // at.
                        BaseApplication.userModel = JSON.parseObject(dataListJsonObject.toString(), UserModel.class);

                        Set<String> cookies = new HashSet<>();
                        List<Cookie> cookielist = status.getCookies();
                        for (int i = 0; i < cookielist.size(); i++) {
                            String cookie = cookielist.get(i)
                                    .getName() + "," + cookielist.get(i).getValue();
                            cookies.add(cookie);
                        }
                        PreferencesUtil.setCookies(cookies);
                        // Argument order matches loginWeiXin, with URL_LOGIN as the tag.
                        response.onBoardCast(RESULT_SUCCESS, msg, status1, BaseApplication.userModel, URL_LOGIN, isNewUser);

                    } catch (Exception e) {
                        e.printStackTrace();
                        response.onBoardCast(WHAT_ERROR);
                    }

                } else
                    response.onBoardCast(WHAT_NETWORK_ERROR);
            }
        };

        ajaxCallback.timeout(5000);
        // A String map this time; AQuery posts it as form fields just like the Object maps
        // elsewhere.
        Map<String, String> param = new HashMap<>();
        param.put("mobile", phone);
        param.put("password", password);
        aq.ajax(URL_LOGIN, param, String.class, ajaxCallback);
    }


    /**
     * 登出
     */
    public static void Logout(final AQuery aq, final IResponse response) {
        // Sent with the stored cookies and the browser headers.
        AjaxCallback<String> ajaxCallback = new AjaxCallback<String>() {
            @Override
            public void callback(String url, String object, AjaxStatus status) {

                if (object != null) {
                    try {

                        JSONObject jsonObject = JSONObject.parseObject(object);
                        JSONObject dataJsonObject = jsonObject.getJSONObject(DATA);
                        JSONObject dataListJsonObject = dataJsonObject.getJSONObject(DATA_LIST);
                        String msg = dataListJsonObject.getString(MSG);
                        int status1 = dataListJsonObject.getInteger(STATUS);

                        // Only status 1 clears local state: userModel, the stored cookies and
                        // MyCookieStore.cookieStore. Any other status, a parse failure or a null
                        // body leaves the local login in place.
                        if (status1 == 1) {
                            BaseApplication.userModel = null;
                            PreferencesUtil.setCookies(null);
                            MyCookieStore.cookieStore = null;
                        }

                        // The listener receives the status in every parsed case and has to check
                        // it itself.
                        response.onBoardCast(RESULT_SUCCESS, msg, status1, URL_LOGOUT);

                    } catch (Exception e) {
                        e.printStackTrace();
                        response.onBoardCast(WHAT_ERROR);
                    }

                } else response.onBoardCast(WHAT_NETWORK_ERROR);
            }
        };

        ajaxCallback
                .header("Referer", "http://code.google.com/p/android-query/");
        ajaxCallback.header("User-Agent",
                "Mozilla/5.0 (Windows NT 6.1; WOW64; rv:6.0.2) Gecko/20100101 Firefox/6.0.2");

        setCookie(ajaxCallback);
        ajaxCallback.timeout(5000);
        aq.ajax(URL_LOGOUT, String.class, ajaxCallback);
    }

    /**
     * Fetches the current user with the stored cookies. On status 1 it replaces
     * BaseApplication.userModel and broadcasts 56 through ActivityManager, before the listener is
     * told.
     */
    public static void init(final AQuery aq, final IResponse response) {
        AjaxCallback<String> ajaxCallback = new AjaxCallback<String>() {
            @Override
            public void callback(String url, String object, AjaxStatus status) {

                if (object != null) {
                    try {

                        JSONObject jsonObject = JSONObject.parseObject(object);
                        JSONObject dataJsonObject = jsonObject.getJSONObject(DATA);
                        JSONObject dataListJsonObject = dataJsonObject.getJSONObject(DATA_LIST);
                        String msg = dataListJsonObject.getString(MSG);
                        int status1 = dataListJsonObject.getInteger(STATUS);
                        if (status1 == 1) {
                            BaseApplication.userModel = JSON.parseObject(dataListJsonObject.toString(), UserModel.class);
                            ActivityManager.getInstance().boardCast(56);
                        }
                        // Order: URL constant first, then msg and status. This is the reverse of
                        // the login methods.
                        response.onBoardCast(RESULT_SUCCESS, URL_INIT, msg, status1);

                    } catch (Exception e) {
                        e.printStackTrace();
                        response.onBoardCast(WHAT_ERROR);
                    }

                } else response.onBoardCast(WHAT_NETWORK_ERROR);
            }
        };

        ajaxCallback
                .header("Referer", "http://code.google.com/p/android-query/");
        ajaxCallback.header("User-Agent",
                "Mozilla/5.0 (Windows NT 6.1; WOW64; rv:6.0.2) Gecko/20100101 Firefox/6.0.2");

        setCookie(ajaxCallback);
        ajaxCallback.timeout(5000);
        aq.ajax(URL_INIT, String.class, ajaxCallback);
    }

    /**
     * Reads four counters from dataList: total, dynamic, system and other. This request gets only
     * cookies and the timeout, without the browser headers.
     */
    public static void initMessage(final AQuery aq, final IResponse response) {
        AjaxCallback<String> ajaxCallback = new AjaxCallback<String>() {
            @Override
            public void callback(String url, String object, AjaxStatus status) {

                if (object != null) {
                    try {

                        JSONObject jsonObject = JSONObject.parseObject(object);
                        JSONObject dataJsonObject = jsonObject.getJSONObject(DATA);
                        JSONObject dataListJsonObject = dataJsonObject.getJSONObject(DATA_LIST);
                        String msg = dataListJsonObject.getString(MSG);
                        int status1 = dataListJsonObject.getInteger(STATUS);
                        // Each counter is unboxed into an int. One missing key sends WHAT_ERROR
                        // instead of partial counts.
                        int total = dataListJsonObject.getInteger("total");
                        int dynamic = dataListJsonObject.getInteger("dynamic");
                        int system = dataListJsonObject.getInteger("system");
                        int other = dataListJsonObject.getInteger("other");

                        response.onBoardCast(RESULT_SUCCESS, URL_MESSAGE_INIT, msg, status1, total, dynamic, system, other);

                    } catch (Exception e) {
                        e.printStackTrace();
                        response.onBoardCast(WHAT_ERROR);
                    }

                } else response.onBoardCast(WHAT_NETWORK_ERROR);
            }
        };

        setCookie(ajaxCallback);
        ajaxCallback.timeout(5000);
        aq.ajax(URL_MESSAGE_INIT, String.class, ajaxCallback);
    }


    /**
     * Posts the mobile number to URL_SEND_CODE2 without attaching cookies, then saves the cookies
     * of the reply. setPassword attaches whatever is stored at that point, so these are the
     * cookies it sends if no other call stored cookies in between.
     */
    public static void getForgotSMSCode(final AQuery aq, final IResponse response, String phoneNum) {

        AjaxCallback<String> ajaxCallback = new AjaxCallback<String>() {

            @Override
            public void callback(String url, String object, AjaxStatus status) {

                if (object != null) {
                    try {

                        JSONObject jsonObject = JSONObject.parseObject(object);
                        // msg and status are read from the top level of the reply, not from
                        // data.dataList as in most other calls.
                        String msg = jsonObject.getString(MSG);
                        int status1 = jsonObject.getInteger(STATUS);
                        Set<String> cookies = new HashSet<>();
                        List<Cookie> cookielist = status.getCookies();
                        for (int i = 0; i < cookielist.size(); i++) {
                            String cookie = cookielist.get(i)
                                    .getName() + "," + cookielist.get(i).getValue();
                            cookies.add(cookie);
                        }

                        // Saved only when the body parsed. A parse failure or a null body leaves
                        // the earlier cookies in place.
                        PreferencesUtil.setCookies(cookies);
                        response.onBoardCast(RESULT_SUCCESS, URL_SEND_CODE2, msg, status1);

                    } catch (Exception e) {
                        e.printStackTrace();
                        response.onBoardCast(WHAT_ERROR);
                    }


                } else response.onBoardCast(WHAT_NETWORK_ERROR);

            }
        };

        ajaxCallback.timeout(5000);
        Map<String, String> params = new HashMap<>();
        params.put("mobile", phoneNum);
        aq.ajax(URL_SEND_CODE2, params, String.class, ajaxCallback);

    }


    /**
     * 设置密码
     */

    public static void setPassword(final AQuery aq, final IResponse response,
                                   String password,
                                   String phone, String vCode) {
        // Posts the new password, the mobile number and the verification code as mobilecode.
        AjaxCallback<String> ajaxCallback = new AjaxCallback<String>() {


            @Override
            public void callback(String url, String object, AjaxStatus status) {

                if (object != null) {
                    try {

                        JSONObject jsonObject = JSONObject.parseObject(object);
                        JSONObject dataJsonObject = jsonObject.getJSONObject(DATA);
                        JSONObject dataListJsonObject = dataJsonObject.getJSONObject(DATA_LIST);

                        String msg = dataListJsonObject.getString(MSG);
                        int status1 = dataListJsonObject.getInteger(STATUS);

                        response.onBoardCast(RESULT_SUCCESS, URL_SET_PASSWORD, msg, status1);

                    } catch (Exception e) {
                        e.printStackTrace();
                        response.onBoardCast(WHAT_ERROR);
                    }

                } else response.onBoardCast(WHAT_NETWORK_ERROR);
            }
        };

        ajaxCallback
                .header("Referer", "http://code.google.com/p/android-query/");
        ajaxCallback.header("User-Agent",
                "Mozilla/5.0 (Windows NT 6.1; WOW64; rv:6.0.2) Gecko/20100101 Firefox/6.0.2");

        // Attaches the stored cookies, which are the ones from getForgotSMSCode or getSMSCode if
        // one of them was the last call to store cookies.
        setCookie(ajaxCallback);

        Map<String, Object> param = new HashMap<>();
        param.put("password", password);
        param.put("mobile", phone);
        param.put("mobilecode", vCode);

        ajaxCallback.timeout(5000);
        aq.ajax(URL_SET_PASSWORD, param, String.class, ajaxCallback);
    }


    /**
     * 获取手机验证码
     */

    public static void getSMSCode(final AQuery aq, final IResponse response, String phone) {

        // Same flow as getForgotSMSCode but against URL_SEND_CODE. The saved cookies are then
        // attached by register through setCookie.
        AjaxCallback<String> ajaxCallback = new AjaxCallback<String>() {

            @Override
            public void callback(String url, String object, AjaxStatus status) {

                if (object != null) {
                    try {

                        JSONObject jsonObject = JSONObject.parseObject(object);
                        // msg and status come from the top level of the reply, not from
                        // data.dataList.
                        String msg = jsonObject.getString(MSG);
                        int status1 = jsonObject.getInteger(STATUS);
                        Set<String> cookies = new HashSet<>();
                        List<Cookie> cookielist = status.getCookies();
                        for (int i = 0; i < cookielist.size(); i++) {
                            String cookie = cookielist.get(i)
                                    .getName() + "," + cookielist.get(i).getValue();
                            cookies.add(cookie);
                        }

                        PreferencesUtil.setCookies(cookies);
                        response.onBoardCast(RESULT_SUCCESS, URL_SEND_CODE, msg, status1);

                    } catch (Exception e) {
                        e.printStackTrace();
                        response.onBoardCast(WHAT_ERROR);
                    }

                } else response.onBoardCast(WHAT_NETWORK_ERROR);

            }
        };

        ajaxCallback.timeout(5000);
        Map<String, String> params = new HashMap<>();
        params.put("mobile", phone);
        aq.ajax(URL_SEND_CODE, params, String.class, ajaxCallback);

    }

    /**
     * 注册
     */

    public static void register(final AQuery aq, final IResponse response,
                                String userName,
                                String pswd, String phone, String vCode) {

        // Posts nickname, password, mobile and the code as mobilecode, together with the cookies
        // stored by the last code request. The reply's cookies are then saved as after a login.
        AjaxCallback<String> ajaxCallback = new AjaxCallback<String>() {

            @Override
            public void callback(String url, String object, AjaxStatus status) {

                if (object != null) {
                    try {

                        JSONObject jsonObject = JSONObject.parseObject(object);
                        JSONObject dataJsonObject = jsonObject.getJSONObject(DATA);
                        JSONObject dataListJsonObject = dataJsonObject.getJSONObject(DATA_LIST);

                        String msg = dataListJsonObject.getString(MSG);
                        int status1 = dataListJsonObject.getInteger(STATUS);
                        int isNewUser = dataListJsonObject.getInteger(IS_NEW_USER);
                        // The new user is parsed into a local and passed to the listener. Unlike
                        // the login methods, register leaves BaseApplication.userModel untouched.
                        UserModel userModel = JSON.parseObject(dataListJsonObject.toString(), UserModel.class);

                        Set<String> cookies = new HashSet<>();
                        List<Cookie> cookielist = status.getCookies();
                        for (int i = 0; i < cookielist.size(); i++) {
                            String cookie = cookielist.get(i)
                                    .getName() + "," + cookielist.get(i).getValue();
                            cookies.add(cookie);
                        }

                        PreferencesUtil.setCookies(cookies);
                        // Order: URL constant, msg, status, user, isNewUser.
                        response.onBoardCast(RESULT_SUCCESS, URL_REGISTER, msg, status1, userModel, isNewUser);

                    } catch (Exception e) {
                        e.printStackTrace();
                        response.onBoardCast(WHAT_ERROR);
                    }

                } else response.onBoardCast(WHAT_NETWORK_ERROR);

            }
        };

        ajaxCallback
                .header("Referer", "http://code.google.com/p/android-query/");
        ajaxCallback.header("User-Agent",
                "Mozilla/5.0 (Windows NT 6.1; WOW64; rv:6.0.2) Gecko/20100101 Firefox/6.0.2");

        setCookie(ajaxCallback);
        Map<String, Object> params = new HashMap<>();

        params.put("nickname", userName);
        params.put("password", pswd);
        params.put("mobile", phone);
        params.put("mobilecode", vCode);
        ajaxCallback.timeout(5000);
        aq.ajax(URL_REGISTER, params, String.class, ajaxCallback);

    }

    public static void AlterUser(final AQuery aq, final IResponse response, String userName, String sex, File file, String qq, String sign, String qx, String age) {

        // Posts the profile fields and the File in one map under the keys nickname, sex, file, qq,
        // sign, is_qx and age.
        AjaxCallback<String> ajaxCallback = new AjaxCallback<String>() {
            @Override
            public void callback(String url, String object, AjaxStatus status) {
                if (object != null) {
                    UserModel userModel = null;

                    try {

                        JSONObject jsonObject = JSONObject.parseObject(object);
                        JSONObject dataJsonObject = jsonObject.getJSONObject(DATA);
                        JSONObject dataListJsonObject = dataJsonObject.getJSONObject(DATA_LIST);

                        String msg = dataListJsonObject.getString(MSG);
                        int status1 = dataListJsonObject.getInteger(STATUS);

                        // The updated user is read from the nested userInfo object only on status
                        // 1; other statuses send null as the user.
                        if (status1 == 1) {

                            userModel = JSON.parseObject(dataListJsonObject.getJSONObject(USER_INFO).toString(), UserModel.class);
                        }
                        response.onBoardCast(RESULT_SUCCESS, URL_ALTER, msg, status1, userModel);

                    } catch (Exception e) {
                        e.printStackTrace();
                        response.onBoardCast(WHAT_ERROR);
                    }


                } else
                    response.onBoardCast(WHAT_NETWORK_ERROR);
            }
        };

        ajaxCallback
                .header("Referer", "http://code.google.com/p/android-query/");
        ajaxCallback.header("User-Agent",
                "Mozilla/5.0 (Windows NT 6.1; WOW64; rv:6.0.2) Gecko/20100101 Firefox/6.0.2");

        setCookie(ajaxCallback);
        Map<String, Object> params = new HashMap<>();

        params.put("nickname", userName);
        params.put("sex", sex);
        params.put("file", file);
        params.put("qq", qq);
        params.put("sign", sign);
        params.put("is_qx", qx);
        params.put("age", age);
        ajaxCallback.timeout(5000);
        aq.ajax(URL_ALTER, params, String.class, ajaxCallback);
    }

    public static void followTag(final AQuery aq, final IResponse response,
                                 int tag_id, final SpeciesModel model, final LabelModel labelModel) {

        // Formats tag_id into URL_FOLLOW_LABLE. The listener gets msg, status and action plus the
        // two passed-in models, returned unchanged.
        AjaxCallback<String> ajaxCallback = new AjaxCallback<String>() {
            @Override
            public void callback(String url, String object, AjaxStatus status) {
                if (object != null) {
                    try {

                        JSONObject jsonObject = JSONObject.parseObject(object);
                        JSONObject dataJsonObject = jsonObject.getJSONObject(DATA);
                        JSONObject dataListJsonObject = dataJsonObject.getJSONObject(DATA_LIST);

                        String msg = dataListJsonObject.getString(MSG);
                        int status1 = dataListJsonObject.getInteger(STATUS);
                        // A missing action key fails the unboxing and the listener gets
                        // WHAT_ERROR.
                        int action = dataListJsonObject.getInteger(ACTION);

                        response.onBoardCast(RESULT_SUCCESS, URL_FOLLOW_LABLE, msg, status1, action, model, labelModel);

                    } catch (Exception e) {
                        e.printStackTrace();
                        response.onBoardCast(WHAT_ERROR);
                    }


                } else

                    response.onBoardCast(WHAT_NETWORK_ERROR);
            }
        };

        ajaxCallback
                .header("Referer", "http://code.google.com/p/android-query/");
        ajaxCallback.header("User-Agent",
                "Mozilla/5.0 (Windows NT 6.1; WOW64; rv:6.0.2) Gecko/20100101 Firefox/6.0.2");

        setCookie(ajaxCallback);

        ajaxCallback.timeout(5000);
        // Only the order of setCookie before aq.ajax matters here. The URL being formatted after
        // the callback has no effect on the callback.
        String urlString = String.format(URL_FOLLOW_LABLE, tag_id);
        aq.ajax(urlString, String.class, ajaxCallback);
    }

    public static void followUser(final AQuery aq, final IResponse response,
                                  int fid, final UserInfoModel model) {

        // Formats fid into URL_USER_FOLLOW_LABLE and handles the task reward the same way
        // getCollect does.
        AjaxCallback<String> ajaxCallback = new AjaxCallback<String>() {
            @Override
            public void callback(String url, String object, AjaxStatus status) {
                if (object != null) {
                    try {

                        JSONObject jsonObject = JSONObject.parseObject(object);
                        JSONObject dataJsonObject = jsonObject.getJSONObject(DATA);
                        JSONObject dataListJsonObject = dataJsonObject.getJSONObject(DATA_LIST);

                        String msg = dataListJsonObject.getString(MSG);
                        int status1 = dataListJsonObject.getInteger(STATUS);
                        int action = dataListJsonObject.getInteger(ACTION);
                        String taskMsg = dataListJsonObject.getString("task_msg");
                        String taskExp = dataListJsonObject.getString("task_exp");

                        if (dataListJsonObject.getInteger("task_status") == 1) {

                            ActivityManager.getInstance().boardCast(DownloadConfig.WHAT_SHARE_SUCCESS, taskExp, taskMsg);
                        }

                        // Broadcast under URL_USER_FOLLOW_LABLE with fid and the model last; the
                        // order is msg, status, action, model, fid.
                        response.onBoardCast(RESULT_SUCCESS, URL_USER_FOLLOW_LABLE, msg, status1, action, model, fid);

                    } catch (Exception e) {
                        e.printStackTrace();
                        response.onBoardCast(WHAT_ERROR);
                    }

                } else
                    response.onBoardCast(WHAT_NETWORK_ERROR);
            }
        };

        ajaxCallback
                .header("Referer", "http://code.google.com/p/android-query/");
        ajaxCallback.header("User-Agent",
                "Mozilla/5.0 (Windows NT 6.1; WOW64; rv:6.0.2) Gecko/20100101 Firefox/6.0.2");

        setCookie(ajaxCallback);

        ajaxCallback.timeout(5000);
        String urlString = String.format(URL_USER_FOLLOW_LABLE, fid);
        aq.ajax(urlString, String.class, ajaxCallback);
    }

    public static void getUserTitle(final AQuery aq, final IResponse response) {
        // dataList is an array of titles. The selected title's id sits beside it in data as
        // chenghao_id.
        AjaxCallback<String> ajaxCallback = new AjaxCallback<String>() {
            @Override
            public void callback(String url, String object, AjaxStatus status) {
                if (object != null) {
                    try {

                        JSONObject jsonObject = JSONObject.parseObject(object);
                        JSONObject dataJsonObject = jsonObject.getJSONObject(DATA);
                        JSONArray dataListJsonObject = dataJsonObject.getJSONArray(DATA_LIST);
                        // A missing chenghao_id fails the unboxing, so the title list is lost
                        // along with it and the listener gets WHAT_ERROR.
                        int id = dataJsonObject.getInteger("chenghao_id");

                        List<TitleModel> list = JSON.parseArray(dataListJsonObject.toString(), TitleModel.class);
                        response.onBoardCast(RESULT_SUCCESS, URL_USER_TITLE, list, id);

                    } catch (Exception e) {
                        e.printStackTrace();
                        response.onBoardCast(WHAT_ERROR);
                    }

                } else
                    response.onBoardCast(WHAT_NETWORK_ERROR);
            }
        };

        ajaxCallback
                .header("Referer", "http://code.google.com/p/android-query/");
        ajaxCallback.header("User-Agent",
                "Mozilla/5.0 (Windows NT 6.1; WOW64; rv:6.0.2) Gecko/20100101 Firefox/6.0.2");

        setCookie(ajaxCallback);

        ajaxCallback.timeout(5000);
        aq.ajax(URL_USER_TITLE, String.class, ajaxCallback);
    }

    public static void setUserTitle(final AQuery aq, final IResponse response, final int id) {
        // Formats id into URL_USER_SET_TITLE; the reply is read as msg and status.
        AjaxCallback<String> ajaxCallback = new AjaxCallback<String>() {
            @Override
            public void callback(String url, String object, AjaxStatus status) {
                if (object != null) {
                    try {

                        JSONObject jsonObject = JSONObject.parseObject(object);
                        JSONObject dataJsonObject = jsonObject.getJSONObject(DATA);
                        JSONObject dataListJsonObject = dataJsonObject.getJSONObject(DATA_LIST);
                        String msg = dataListJsonObject.getString(MSG);
                        int status1 = dataListJsonObject.getInteger(STATUS);
                        response.onBoardCast(RESULT_SUCCESS, URL_USER_SET_TITLE, msg, status1);

                    } catch (Exception e) {
                        e.printStackTrace();
                        response.onBoardCast(WHAT_ERROR);
                    }


                } else {
                    response.onBoardCast(WHAT_NETWORK_ERROR);
                }
            }
        };

        ajaxCallback
                .header("Referer", "http://code.google.com/p/android-query/");
        ajaxCallback.header("User-Agent",
                "Mozilla/5.0 (Windows NT 6.1; WOW64; rv:6.0.2) Gecko/20100101 Firefox/6.0.2");

        setCookie(ajaxCallback);

        ajaxCallback.timeout(5000);
        String url = String.format(URL_USER_SET_TITLE, id);
        aq.ajax(url, String.class, ajaxCallback);
    }

    public static void getVideoList(final AQuery aq, final IResponse response, int pageSize, final int pageIndex) {
        // Only page 1 is cached, in a file named video_list plus the page number, so
        // "video_list1". It is saved even when the list is empty.
        AjaxCallback<String> ajaxCallback = new AjaxCallback<String>() {
            @Override
            public void callback(String url, String object, AjaxStatus status) {

                if (object != null) {
                    try {

                        JSONObject jsonObject = JSONObject.parseObject(object);

                        JSONObject dataJsonObject = jsonObject.getJSONObject(DATA);
                        JSONObject dataListJsonObject = dataJsonObject.getJSONObject(DATA_LIST);
                        JSONArray datasJsonObject = dataListJsonObject.getJSONArray(DATAS);

                        List<VideoModel> list = JSON.parseArray(datasJsonObject.toString(), VideoModel.class);
                        if (pageIndex == 1) {
                            saveObject((Serializable) list, "video_list" + pageIndex);
                        }

                        response.onBoardCast(RESULT_SUCCESS, URL_VIDEO_LIST, list);

                    } catch (Exception e) {
                        e.printStackTrace();
                        response.onBoardCast(WHAT_ERROR);
                    }
                } else if (pageIndex == 1) {
                    // A null body on page 1 falls back to video_list1. A non-null cache counts as
                    // success even when empty; later pages go straight to WHAT_NETWORK_ERROR.
                    List<VideoModel> list = (List<VideoModel>) readObject("video_list" + pageIndex);
                    if (list != null) {
                        response.onBoardCast(RESULT_SUCCESS, URL_VIDEO_LIST, list);
                    } else {
                        response.onBoardCast(WHAT_NETWORK_ERROR);
                    }
                } else {
                    response.onBoardCast(WHAT_NETWORK_ERROR);
                }

            }
        };

        ajaxCallback
                .header("Referer", "http://code.google.com/p/android-query/");
        ajaxCallback.header("User-Agent",
                "Mozilla/5.0 (Windows NT 6.1; WOW64; rv:6.0.2) Gecko/20100101 Firefox/6.0.2");

        setCookie(ajaxCallback);

        ajaxCallback.timeout(5000);
        // Page before limit, matching URL_VIDEO_LIST.
        String url = String.format(URL_VIDEO_LIST, pageIndex, pageSize);
        aq.ajax(url, String.class, ajaxCallback);
    }

    public static void getTaskList(final AQuery aq, final IResponse response, final int qiandao) {
        // One endpoint serves two uses: qiandao is sent in the URL, and the same value picks how
        // the reply is read.
        AjaxCallback<String> ajaxCallback = new AjaxCallback<String>() {
            @Override
            public void callback(String url, String object, AjaxStatus status1) {

                if (object != null) {
                    try {

                        JSONObject jsonObject = JSONObject.parseObject(object);
                        JSONObject dataJsonObject = jsonObject.getJSONObject(DATA);
                        // All three parts are fetched before the branch. A missing qiandao object
                        // throws in either branch, while the two arrays matter only when qiandao
                        // is not 1.
                        JSONArray dataListJsonObject = dataJsonObject.getJSONArray(DATA_LIST);
                        JSONArray newDataListJsonObject = dataJsonObject.getJSONArray("xinshou");
                        JSONObject qiandaoJsonObject = dataJsonObject.getJSONObject("qiandao");

                        // When qiandao is 1, only the qiandao result (msg, status, num) goes back,
                        // plus a WHAT_SHARE_SUCCESS broadcast when task_status is 1. Any other
                        // value returns the same three fields followed by the dataList tasks and
                        // the xinshou tasks.
                        if (qiandao == 1) {

                            String msg = qiandaoJsonObject.getString(MSG);
                            int status2 = qiandaoJsonObject.getInteger(STATUS);
                            int num = qiandaoJsonObject.getInteger(NUM);
                            String taskMsg = qiandaoJsonObject.getString("task_title");
                            String taskExp = qiandaoJsonObject.getString("task_exp");
                            if (qiandaoJsonObject.getInteger("task_status") == 1) {

                                ActivityManager.getInstance().boardCast(DownloadConfig.WHAT_SHARE_SUCCESS, taskExp,taskMsg);
                            }

                            // qiandao is the first value after the tag, ahead of msg, status and
                            // num, in both branches.
                            response.onBoardCast(RESULT_SUCCESS, URL_TASK_LIST, qiandao, msg, status2, num);

                        } else {

                            String msg = qiandaoJsonObject.getString(MSG);
                            int num = qiandaoJsonObject.getInteger(NUM);
                            int status2 = qiandaoJsonObject.getInteger(STATUS);

                            List<TaskModel> list = JSON.parseArray(dataListJsonObject.toString(), TaskModel.class);
                            List<TaskModel> newList = JSON.parseArray(newDataListJsonObject.toString(), TaskModel.class);
                            response.onBoardCast(RESULT_SUCCESS, URL_TASK_LIST, qiandao, msg, status2, num, list, newList);


                        }


                    } catch (Exception e) {
                        e.printStackTrace();
                        response.onBoardCast(WHAT_ERROR);
                    }
                } else
                    response.onBoardCast(WHAT_NETWORK_ERROR);
            }
        };

        ajaxCallback
                .header("Referer", "http://code.google.com/p/android-query/");
        ajaxCallback.header("User-Agent",
                "Mozilla/5.0 (Windows NT 6.1; WOW64; rv:6.0.2) Gecko/20100101 Firefox/6.0.2");

        setCookie(ajaxCallback);

        ajaxCallback.timeout(5000);
        String url = String.format(URL_TASK_LIST,qiandao);
        aq.ajax(url, String.class, ajaxCallback);
    }


    //获取个人主页中的数据列表
    public static void getHomepageDataList(final AQuery aq, final IResponse response, int uid, final int type, int pageSize, final int pageIndex) {
        // Parses by type, but only when dataQx is 1. In each type the items are the datas array
        // inside dataList.
        AjaxCallback<String> ajaxCallback = new AjaxCallback<String>() {
            @Override
            public void callback(String url, String object, AjaxStatus status) {

                if (object != null) {
                    try {

                        JSONObject jsonObject = JSONObject.parseObject(object);

                        JSONObject dataJsonObject = jsonObject.getJSONObject(DATA);
                        JSONObject dataListJsonObject = dataJsonObject.getJSONObject(DATA_LIST);

                        JSONArray datasJsonObject = dataListJsonObject.getJSONArray(DATAS);
                        // A dataQx other than 1 skips parsing and sends code 4 with the type. A
                        // missing dataQx fails the unboxing and gives WHAT_ERROR.
                        if (dataListJsonObject.getInteger("dataQx") == 1) {
                            if (type == 1) {
                                // Only page 1 of type 1 also reads userInfo. Later pages send null
                                // in its place, so the argument positions stay the same.
                                if (pageIndex == 1) {
                                    JSONObject userInfor = dataListJsonObject.getJSONObject(USER_INFO);

                                    UserInfoModel userModel = JSON.parseObject(userInfor.toString(), UserInfoModel.class);
                                    List<PhotoWallModel> photoList = JSON.parseArray(datasJsonObject.toString(), PhotoWallModel.class);
                                    response.onBoardCast(RESULT_SUCCESS, type, photoList, userModel, URL_HOMEPAGE_DATA_LIST);
                                } else {

                                    List<PhotoWallModel> photoList = JSON.parseArray(datasJsonObject.toString(), PhotoWallModel.class);
                                    response.onBoardCast(RESULT_SUCCESS, type, photoList, null, URL_HOMEPAGE_DATA_LIST);
                                }
                            } else if (type == 2) {
                                List<PostModel> postList = JSON.parseArray(datasJsonObject.toString(), PostModel.class);
                                // Types 2 to 5 send only the code, the type and the list, without
                                // the URL constant. Type 5 parses the same PhotoWallModel as type
                                // 1. With dataQx 1, a type outside 1 to 5 sends nothing at all.
                                response.onBoardCast(RESULT_SUCCESS, type, postList);
                            } else if (type == 3) {
                                List<TitleModel> titleList = JSON.parseArray(datasJsonObject.toString(), TitleModel.class);
                                response.onBoardCast(RESULT_SUCCESS, type, titleList);
                            } else if (type == 4) {
                                List<MessageModel> msgList = JSON.parseArray(datasJsonObject.toString(), MessageModel.class);
                                response.onBoardCast(RESULT_SUCCESS, type, msgList);
                            } else if (type == 5) {
                                List<PhotoWallModel> photoList = JSON.parseArray(datasJsonObject.toString(), PhotoWallModel.class);
                                response.onBoardCast(RESULT_SUCCESS, type, photoList);
                            }
                        } else {

                            response.onBoardCast(4, type);
                        }


                    } catch (Exception e) {
                        e.printStackTrace();
                        response.onBoardCast(WHAT_ERROR);
                    }
                } else
                    response.onBoardCast(WHAT_NETWORK_ERROR);
            }
        };

        ajaxCallback
                .header("Referer", "http://code.google.com/p/android-query/");
        ajaxCallback.header("User-Agent",
                "Mozilla/5.0 (Windows NT 6.1; WOW64; rv:6.0.2) Gecko/20100101 Firefox/6.0.2");

        setCookie(ajaxCallback);

        ajaxCallback.timeout(5000);
        // uid, type, page, limit, in template order.
        String url = String.format(URL_HOMEPAGE_DATA_LIST, uid, type, pageIndex, pageSize);
        aq.ajax(url, String.class, ajaxCallback);

    }


    public static void getTagPostlist(final AQuery aq, final IResponse response, int pageSize, final int pageIndex) {

        // Here datas is an object holding tags and posts arrays, not an array itself.
        AjaxCallback<String> ajaxCallback = new AjaxCallback<String>() {
            @Override
            public void callback(String url, String object, AjaxStatus status) {
                if (object != null) {
                    try {
                        JSONObject jsonObject = JSONObject.parseObject(object);
                        JSONObject dataJsonObject = jsonObject.getJSONObject(DATA);
                        JSONObject dataListJsonObject = dataJsonObject.getJSONObject(DATA_LIST);
                        JSONObject datasJsonObject = dataListJsonObject.getJSONObject(DATAS);
                        // login_status 1 returns the tags with the posts. Any other value returns
                        // only the posts, with null for the tags. A missing login_status fails the
                        // unboxing.
                        if (dataListJsonObject.getInteger("login_status") == 1) {

                            JSONArray tagJsonObject = datasJsonObject.getJSONArray("tags");

                            JSONArray postJsonObject = datasJsonObject.getJSONArray("posts");

                            List<TagsModel> listLabel = JSON.parseArray(tagJsonObject.toString(), TagsModel.class);
                            List<PostModel> listPost = JSON.parseArray(postJsonObject.toString(), PostModel.class);
                            response.onBoardCast(RESULT_SUCCESS, URL_USER_LABLE_LSIT, listPost, listLabel);
                        } else {

                            JSONArray postJsonObject = datasJsonObject.getJSONArray("posts");
                            List<PostModel> listPost = JSON.parseArray(postJsonObject.toString(), PostModel.class);
                            response.onBoardCast(RESULT_SUCCESS, URL_USER_LABLE_LSIT, listPost, null);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        response.onBoardCast(WHAT_ERROR);
                    }
                } else
                    response.onBoardCast(WHAT_NETWORK_ERROR);
            }
        };

        ajaxCallback
                .header("Referer", "http://code.google.com/p/android-query/");
        ajaxCallback.header("User-Agent",
                "Mozilla/5.0 (Windows NT 6.1; WOW64; rv:6.0.2) Gecko/20100101 Firefox/6.0.2");

        setCookie(ajaxCallback);

        ajaxCallback.timeout(5000);
        // Page before limit, as the template requires.
        String urlString = String.format(URL_USER_LABLE_LSIT, pageIndex, pageSize);
        aq.ajax(urlString, String.class, ajaxCallback);
    }

    public static void getFollowTaglist(final AQuery aq, final IResponse response, int pageSize, final int pageIndex) {
        // dataList is a plain array of LabelModel with no datas level.
        AjaxCallback<String> ajaxCallback = new AjaxCallback<String>() {
            @Override
            public void callback(String url, String object, AjaxStatus status) {
                if (object != null) {
                    try {
                        JSONObject jsonObject = JSONObject.parseObject(object);
                        JSONObject dataJsonObject = jsonObject.getJSONObject(DATA);
                        JSONArray dataListJsonObject = dataJsonObject.getJSONArray(DATA_LIST);

                        List<LabelModel> list = JSON.parseArray(dataListJsonObject.toString(), LabelModel.class);
                        response.onBoardCast(RESULT_SUCCESS, URL_USER_FOLLOW_LABLE_LSIT, list);
                    } catch (Exception e) {
                        e.printStackTrace();
                        response.onBoardCast(WHAT_ERROR);
                    }
                } else
                    response.onBoardCast(WHAT_NETWORK_ERROR);
            }
        };

        ajaxCallback
                .header("Referer", "http://code.google.com/p/android-query/");
        ajaxCallback.header("User-Agent",
                "Mozilla/5.0 (Windows NT 6.1; WOW64; rv:6.0.2) Gecko/20100101 Firefox/6.0.2");

        setCookie(ajaxCallback);

        ajaxCallback.timeout(5000);
        // Page before limit.
        String url = String.format(URL_USER_FOLLOW_LABLE_LSIT, pageIndex, pageSize);
        aq.ajax(url, String.class, ajaxCallback);
    }

    public static void getFollowUserlist(final AQuery aq, final IResponse response, int pageSize, final int pageIndex) {
        // dataList is a plain array of UserInfoModel with no datas level.
        AjaxCallback<String> ajaxCallback = new AjaxCallback<String>() {
            @Override
            public void callback(String url, String object, AjaxStatus status) {
                if (object != null) {
                    try {
                        JSONObject jsonObject = JSONObject.parseObject(object);
                        JSONObject dataJsonObject = jsonObject.getJSONObject(DATA);
                        JSONArray dataListJsonObject = dataJsonObject.getJSONArray(DATA_LIST);

                        List<UserInfoModel> list = JSON.parseArray(dataListJsonObject.toString(), UserInfoModel.class);
                        response.onBoardCast(RESULT_SUCCESS, URL_USER_FOLLOW_USER_LSIT, list);
                    } catch (Exception e) {
                        e.printStackTrace();
                        response.onBoardCast(WHAT_ERROR);
                    }
                } else
                    response.onBoardCast(WHAT_NETWORK_ERROR);
            }
        };

        ajaxCallback
                .header("Referer", "http://code.google.com/p/android-query/");
        ajaxCallback.header("User-Agent",
                "Mozilla/5.0 (Windows NT 6.1; WOW64; rv:6.0.2) Gecko/20100101 Firefox/6.0.2");

        setCookie(ajaxCallback);

        ajaxCallback.timeout(5000);
        String url = String.format(URL_USER_FOLLOW_USER_LSIT, pageIndex, pageSize);
        aq.ajax(url, String.class, ajaxCallback);
    }

    public static void getFollowOtherUserlist(final AQuery aq, final IResponse response, int fid, int pageSize, final int pageIndex) {
        // dataList is a plain array here too. fid fills the from_uid slot, after page and limit.
        AjaxCallback<String> ajaxCallback = new AjaxCallback<String>() {
            @Override
            public void callback(String url, String object, AjaxStatus status) {
                if (object != null) {
                    try {
                        JSONObject jsonObject = JSONObject.parseObject(object);
                        JSONObject dataJsonObject = jsonObject.getJSONObject(DATA);
                        JSONArray dataListJsonObject = dataJsonObject.getJSONArray(DATA_LIST);

                        List<UserInfoModel> list = JSON.parseArray(dataListJsonObject.toString(), UserInfoModel.class);
                        response.onBoardCast(RESULT_SUCCESS, URL_OTHER_USER_FOLLOW_USER_LSIT, list);
                    } catch (Exception e) {
                        e.printStackTrace();
                        response.onBoardCast(WHAT_ERROR);
                    }
                } else
                    response.onBoardCast(WHAT_NETWORK_ERROR);
            }
        };

        ajaxCallback
                .header("Referer", "http://code.google.com/p/android-query/");
        ajaxCallback.header("User-Agent",
                "Mozilla/5.0 (Windows NT 6.1; WOW64; rv:6.0.2) Gecko/20100101 Firefox/6.0.2");

        setCookie(ajaxCallback);

        ajaxCallback.timeout(5000);
        String url = String.format(URL_OTHER_USER_FOLLOW_USER_LSIT, pageIndex, pageSize, fid);
        aq.ajax(url, String.class, ajaxCallback);
    }

    public static void getOtherUserFanslist(final AQuery aq, final IResponse response, int fid, int pageSize, final int pageIndex) {
        // Unlike the follow lists, the users are under dataList.datas, and fid goes first in the
        // template.
        AjaxCallback<String> ajaxCallback = new AjaxCallback<String>() {
            @Override
            public void callback(String url, String object, AjaxStatus status) {
                if (object != null) {
                    try {
                        JSONObject jsonObject = JSONObject.parseObject(object);
                        JSONObject dataJsonObject = jsonObject.getJSONObject(DATA);
                        JSONObject dataListJsonObject = dataJsonObject.getJSONObject(DATA_LIST);
                        JSONArray datasJsonObject = dataListJsonObject.getJSONArray(DATAS);

                        List<UserInfoModel> list = JSON.parseArray(datasJsonObject.toString(), UserInfoModel.class);
                        response.onBoardCast(RESULT_SUCCESS, URL_OTHER_USER_FOLLOW_FANS_LSIT, list);
                    } catch (Exception e) {
                        e.printStackTrace();
                        response.onBoardCast(WHAT_ERROR);
                    }
                } else
                    response.onBoardCast(WHAT_NETWORK_ERROR);
            }
        };

        ajaxCallback
                .header("Referer", "http://code.google.com/p/android-query/");
        ajaxCallback.header("User-Agent",
                "Mozilla/5.0 (Windows NT 6.1; WOW64; rv:6.0.2) Gecko/20100101 Firefox/6.0.2");

        setCookie(ajaxCallback);

        ajaxCallback.timeout(5000);
        String url = String.format(URL_OTHER_USER_FOLLOW_FANS_LSIT, fid, pageIndex, pageSize);
        aq.ajax(url, String.class, ajaxCallback);
    }

    public static void getOtherUserPostlist(final AQuery aq, final IResponse response, int fid, int pageSize, final int pageIndex) {
        // Posts are under dataList.datas. fid, page and limit are passed in template order.
        AjaxCallback<String> ajaxCallback = new AjaxCallback<String>() {
            @Override
            public void callback(String url, String object, AjaxStatus status) {
                if (object != null) {
                    try {
                        JSONObject jsonObject = JSONObject.parseObject(object);
                        JSONObject dataJsonObject = jsonObject.getJSONObject(DATA);
                        JSONObject dataListJsonObject = dataJsonObject.getJSONObject(DATA_LIST);
                        JSONArray datasJsonObject = dataListJsonObject.getJSONArray(DATAS);

                        List<PostModel> list = JSON.parseArray(datasJsonObject.toString(), PostModel.class);
                        response.onBoardCast(RESULT_SUCCESS, URL_OTHER_USER_POST_LSIT, list);
                    } catch (Exception e) {
                        e.printStackTrace();
                        response.onBoardCast(WHAT_ERROR);
                    }
                } else
                    response.onBoardCast(WHAT_NETWORK_ERROR);
            }
        };

        ajaxCallback
                .header("Referer", "http://code.google.com/p/android-query/");
        ajaxCallback.header("User-Agent",
                "Mozilla/5.0 (Windows NT 6.1; WOW64; rv:6.0.2) Gecko/20100101 Firefox/6.0.2");

        setCookie(ajaxCallback);

        ajaxCallback.timeout(5000);
        String url = String.format(URL_OTHER_USER_POST_LSIT, fid, pageIndex, pageSize);
        aq.ajax(url, String.class, ajaxCallback);
    }

    public static void getLookAround(final AQuery aq, final IResponse response, String lng, String lat, String locate_info, int sex, int distance) {
        // This request gets only cookies and the timeout, without the browser headers. The
        // coordinates and location text go into the URL exactly as passed.
        AjaxCallback<String> ajaxCallback = new AjaxCallback<String>() {
            @Override
            public void callback(String url, String object, AjaxStatus status) {
                if (object != null) {
                    try {
                        JSONObject jsonObject = JSONObject.parseObject(object);
                        JSONObject dataJsonObject = jsonObject.getJSONObject(DATA);
                        JSONObject dataListJsonObject = dataJsonObject.getJSONObject(DATA_LIST);
                        JSONArray datasJsonObject = dataListJsonObject.getJSONArray(DATAS);

                        List<AroundModel> list = JSON.parseArray(datasJsonObject.toString(), AroundModel.class);
                        // The tag is URL_LOOK_AROUND, and the list is the only payload.
                        response.onBoardCast(RESULT_SUCCESS, URL_LOOK_AROUND, list);
                    } catch (Exception e) {
                        e.printStackTrace();
                        response.onBoardCast(WHAT_ERROR);
                    }
                } else
                    response.onBoardCast(WHAT_NETWORK_ERROR);
            }
        };


        setCookie(ajaxCallback);

        ajaxCallback.timeout(5000);
        String url = String.format(URL_LOOK_AROUND, lng, lat, locate_info, sex, distance);
        aq.ajax(url, String.class, ajaxCallback);
    }

    public static void deleteHomePagePhoto(final AQuery aq, final IResponse response, int id) {
        // Formats the int photo id into URL_DELETE_PHOTO; the reply is read as msg and status.
        AjaxCallback<String> ajaxCallback = new AjaxCallback<String>() {
            @Override
            public void callback(String url, String object, AjaxStatus status) {
                if (object != null) {
                    try {
                        JSONObject jsonObject = JSONObject.parseObject(object);
                        JSONObject dataJsonObject = jsonObject.getJSONObject(DATA);
                        JSONObject dataListJsonObject = dataJsonObject.getJSONObject(DATA_LIST);
                        String msg = dataListJsonObject.getString(MSG);
                        int status1 = dataListJsonObject.getInteger(STATUS);
                        response.onBoardCast(RESULT_SUCCESS, URL_DELETE_PHOTO, msg, status1);
                    } catch (Exception e) {
                        e.printStackTrace();
                        response.onBoardCast(WHAT_ERROR);
                    }
                } else {
                    response.onBoardCast(WHAT_NETWORK_ERROR);
                }
                // After the listener has been told, the reply is also handed to AjaxCallback's own
                // callback.
                super.callback(url, object, status);
            }
        };


        setCookie(ajaxCallback);

        ajaxCallback.timeout(5000);
        String url = String.format(URL_DELETE_PHOTO, id);
        aq.ajax(url, String.class, ajaxCallback);
    }

    public static void upLoadHomePagePhoto(final AQuery aq, final IResponse response, File file) {
        // Posts the File under the key file, with cookies and browser headers. The reply is logged
        // at debug level before the listener is called.
        AjaxCallback<String> ajaxCallback = new AjaxCallback<String>() {
            @Override
            public void callback(String url, String object, AjaxStatus status) {
                if (object != null) {
                    try {
                        JSONObject jsonObject = JSONObject.parseObject(object);
                        JSONObject dataJsonObject = jsonObject.getJSONObject(DATA);
                        JSONObject dataListJsonObject = dataJsonObject.getJSONObject(DATA_LIST);
                        String msg = dataListJsonObject.getString(MSG);
                        int status1 = dataListJsonObject.getInteger(STATUS);
                        Log.d("666", dataListJsonObject.toString());
                        response.onBoardCast(RESULT_SUCCESS, URL_UP_LOADING_PHOTO, msg, status1);
                    } catch (Exception e) {
                        e.printStackTrace();
                        response.onBoardCast(WHAT_ERROR);
                    }
                } else {
                    response.onBoardCast(WHAT_NETWORK_ERROR);
                }
            }
        };

        ajaxCallback
                .header("Referer", "http://code.google.com/p/android-query/");
        ajaxCallback.header("User-Agent",
                "Mozilla/5.0 (Windows NT 6.1; WOW64; rv:6.0.2) Gecko/20100101 Firefox/6.0.2");

        setCookie(ajaxCallback);
        Map<String, Object> params = new HashMap<>();
        params.put("file", file);

        ajaxCallback.timeout(5000);
        aq.ajax(URL_UP_LOADING_PHOTO, params, String.class, ajaxCallback);
    }

    public static void getFistLoginTaglist(final AQuery aq, final IResponse response, int nums, int is_pic) {
        // The callback parameter is named status1 so that the local status can hold the int from
        // the reply. The order sent to the listener is list, status, msg.
        AjaxCallback<String> ajaxCallback = new AjaxCallback<String>() {
            @Override
            public void callback(String url, String object, AjaxStatus status1) {
                if (object != null) {
                    try {
                        JSONObject jsonObject = JSONObject.parseObject(object);
                        JSONObject dataJsonObject = jsonObject.getJSONObject(DATA);
                        JSONObject dataListJsonObject = dataJsonObject.getJSONObject(DATA_LIST);
                        JSONArray datasJsonObject = dataListJsonObject.getJSONArray(DATAS);

                        int status = dataListJsonObject.getInteger(STATUS);
                        String msg = dataListJsonObject.getString(MSG);

                        List<FirstLoginModel> list = JSON.parseArray(datasJsonObject.toString(), FirstLoginModel.class);
                        response.onBoardCast(RESULT_SUCCESS, URL_LOGIN_TAG_LIST, list, status, msg);
                    } catch (Exception e) {
                        e.printStackTrace();
                        response.onBoardCast(WHAT_ERROR);
                    }
                } else
                    response.onBoardCast(WHAT_NETWORK_ERROR);
            }
        };
        setCookie(ajaxCallback);
        ajaxCallback.timeout(5000);
        String url = String.format(URL_LOGIN_TAG_LIST, nums, is_pic);
        aq.ajax(url, String.class, ajaxCallback);
    }

    public static void followTagList(final AQuery aq, final IResponse response, String tag_ids) {
        // Sends the ids in the URL; the reply is read as status and msg, in that order for the
        // listener.
        AjaxCallback<String> ajaxCallback = new AjaxCallback<String>() {
            @Override
            public void callback(String url, String object, AjaxStatus status1) {
                if (object != null) {
                    try {
                        JSONObject jsonObject = JSONObject.parseObject(object);
                        JSONObject dataJsonObject = jsonObject.getJSONObject(DATA);
                        JSONObject dataListJsonObject = dataJsonObject.getJSONObject(DATA_LIST);
                        int status = dataListJsonObject.getInteger(STATUS);
                        String msg = dataListJsonObject.getString(MSG);

                        response.onBoardCast(RESULT_SUCCESS, URL_FOLLOW_TAG_LIST, status, msg);
                    } catch (Exception e) {
                        e.printStackTrace();
                        response.onBoardCast(WHAT_ERROR);
                    }
                } else
                    response.onBoardCast(WHAT_NETWORK_ERROR);
            }
        };
        setCookie(ajaxCallback);
        ajaxCallback.timeout(5000);

        // substring drops the final character of tag_ids, so the ids are expected with one
        // trailing separator: "3,7," becomes "3,7". An empty string makes substring(0, -1) throw
        // before any request is sent.
        String url = String.format(URL_FOLLOW_TAG_LIST, tag_ids.substring(0, tag_ids.length() - 1));
        aq.ajax(url, String.class, ajaxCallback);
    }


    /**
     * 将cookies存入aquery
     */
    private static void setCookie(AjaxCallback<String> ajaxCallback) {

        // Turns each stored "name,value" string back into a cookie on the callback. With no stored
        // set, nothing is added and the request goes out without cookies.
        Set<String> cookies = PreferencesUtil.getCookies();

        if (cookies != null) {

            Iterator<String> it = cookies.iterator();

            while (it.hasNext()) {
                String originalText = it.next();
                // A null or empty entry ends the method, so entries that come after it in
                // iteration order are not added.
                if (originalText == null || originalText.equals(""))
                    return;
                // Splits at the first comma, so "k,a,b" gives name k and value "a,b". An entry
                // without a comma makes indexOf return -1, and substring then throws.
                final int idx = originalText.indexOf(',');
                final String name = originalText.substring(0, idx);
                final String value = originalText.substring(idx + 1);
                // Prints each cookie name, but not its value, to standard output.
                System.out.println("name:" + name);
                ajaxCallback.cookie(name, value);
            }
        }
    }


    /**
     * 将cookies存入PreferencesCookieStore
     */
    public static void addCookie(PreferencesCookieStore cookieStore) {

        // Same parsing as setCookie, but builds BasicClientCookie objects and adds them to the
        // given xUtils PreferencesCookieStore.
        Set<String> cookies = PreferencesUtil.getCookies();

        if (cookies != null) {

            Iterator<String> it = cookies.iterator();

            while (it.hasNext()) {
                String originalText = it.next();
                // As in setCookie, a null or empty entry ends the loop for all entries that
                // follow.
                if (originalText == null || originalText.equals(""))
                    return;
                final int idx = originalText.indexOf(',');
                final String name = originalText.substring(0, idx);
                final String value = originalText.substring(idx + 1);
                System.out.println("name:" + name);
                BasicClientCookie cookie = new BasicClientCookie(name, value);
                // Domain and path are fixed to the API host and the root path. The domain is
                // written out here rather than taken from SERVERURL.
                cookie.setDomain("api.service.example");
                cookie.setPath("/");
                cookieStore.addCookie(cookie);
            }
        }
    }

    /**
     * 保存数据到文件
     */
    public static boolean saveObject(Serializable ser, String file) {
        // Serialises ser with Java object streams into the named private file and reports whether
        // the write completed. Every object reachable from ser must be Serializable; otherwise
        // writeObject throws, the stack trace is printed and false is returned. The callers in
        // this class ignore the result.
        boolean isSuccess = false;
        FileOutputStream fos = null;
        ObjectOutputStream oos = null;
        try {
            // MODE_PRIVATE opens the file for overwriting, not appending, so each save replaces
            // the previous cache entirely.
            fos = BaseApplication.getInstance().openFileOutput(file,
                    Context.MODE_PRIVATE);
            oos = new ObjectOutputStream(fos);
            oos.writeObject(ser);
            oos.flush();
            isSuccess = true;
        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            // oos or fos is null if opening failed, and closing a null reference throws a
            // NullPointerException that the empty catch absorbs. Closing oos first also closes fos
            // beneath it, so the second close has nothing left to do.
            try {
                oos.close();
            } catch (Exception e) {
            }
            try {
                fos.close();
            } catch (Exception e) {
            }
        }
        return isSuccess;
    }

    /**
     * 从文件中读取序列化化的类
     */
    public static Serializable readObject(String file) {
        // Returns null without opening anything when the file does not exist, so callers can treat
        // null as "no cache".
        if (!isExistDataCache(file))
            return null;
        FileInputStream fis = null;
        ObjectInputStream ois = null;
        Serializable data = null;
        try {
            // The value comes back as Serializable, and callers cast it to the list type they
            // saved. Generics are erased, so the element type is not checked until an element is
            // used.
            fis = BaseApplication.getInstance().openFileInput(file);
            ois = new ObjectInputStream(fis);
            data = (Serializable) ois.readObject();
        } catch (FileNotFoundException e) {
        } catch (Exception e) {
            e.printStackTrace();
            // 反序列化失败 - 删除缓存文件
            if (e instanceof InvalidClassException) {
                // InvalidClassException means a stored class no longer matches the current class
                // definition. Deleting the file makes the next read find nothing and return null
                // at once. Other read errors return null but keep the file.
                File cacheFile = BaseApplication.getInstance().getFileStreamPath(
                        file);
                cacheFile.delete();
            }
        } finally {
            try {
                ois.close();
            } catch (Exception e) {
            }
            try {
                fis.close();
            } catch (Exception e) {
            }
        }
        // Null after any failure or a missing file, and also when null itself was stored.
        return data;
    }

    /**
     * 判断缓存文件是否存在
     */
    private static boolean isExistDataCache(String cachefile) {
        boolean exist = false;
        // getFileStreamPath resolves the name inside the app's private files directory, the same
        // place openFileOutput writes to.
        File data = BaseApplication.getInstance().getFileStreamPath(cachefile);
        if (data.exists())
            exist = true;
        return exist;
    }
}
