/*
 * Holds the API version and the relative endpoint paths that the AsyncTask services append to
 * BASE_URL when building each request.
 */
package com.welvivel.xivetv.model;

public class UrlService {
    /**
     * Used both in the path of BASE_URL and as the apiVersion request header, so changing it
     * changes both.
     */
    public static final String VERSION = "v2";
    /**
     * Read once when the class loads, from the system property xivetv.api.base or the built-in
     * host, then followed by /api/, the version and a slash. The result ends in /api/v2/, and a
     * path such as login is appended to it.
     */
    public static final String BASE_URL = System.getProperty("xivetv.api.base", "https://cms.videoportal.example") + "/api/" + VERSION + "/";
    public static final String ABOUT_US = "aboutus";
    public static final String GET_WATCH_LATER = "watchlater";
    public static final String GET_SERIES = "series";
    public static final String UPDATE_PROFILE = "profile";
    public static final String LOGIN = "login";
    public static final String SIGNUP = "signup";
    public static final String CHANGE_PASSWORD = "changepassword";
    public static final String FORGOT_PASSWORD = "forgotpassword";
    public static final String SAVE_WATCH_LATER = "savewatchlater";
    public static final String REMOVE_WATCH_LATER = "removewatchlater";
    public static final String SEARCH = "search";
    public static final String GET_VIDEO = "video";
    public static final String GET_COLLECTION = "collection";
    public static final String SET_RATING = "rating";
    public static final String POST_COMMENT = "comment";
    public static final String SET_VIDEO_RATING = "videorating";
    public static final String GET_ALL_EPISODES = "collection-detail";

    public static final String GET_FB_LOGIN_URL = "getFacebookLogin";
    public static final String GET_TWITTER_LOGIN_URL = "getTwitterLogin";
    public static final String UPDATE_FACEBOOK = "UpdateFacebook";
    public static final String UPDATE_TWITTER = "UpdateTwitter";
    public static final String GET_SUBSCRIPTION = "subscriptionlist";
    public static final String SET_SUBSCRIPTION = "subscription";
    public static final String REGISTER_PUSH_TOKEN = "pushtoken";
    /**
     * Unlike the other paths, this is a complete URL, built from the xivetv.feeds.base property or
     * its default host and ending in /feeds/.
     */
    public static final String GET_MEDIA_BREAK_AD = System.getProperty("xivetv.feeds.base", "http://content.jwplatform.com") + "/feeds/";
}
