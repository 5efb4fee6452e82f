/*
 * Holds every server address the app calls as a string constant, each built by appending its own
 * name to BASE_URL. XUtilHttp.getParam takes one of these as its url and adds the stored uniqueKey
 * to the request. There is no state or call order here; the class is only a table of constants.
 */
package com.android.rufan.listen.http;

/**
 * The server's endpoints. Each path is the constant's own name under one base address.
 */
public class ServicePort {

    /**
     * The trailing slash is what separates host from path, since each constant appends its name
     * with no slash of its own. Every constant here is a compile-time constant, so Java copies its
     * text into the classes that use it, and changing this value means compiling those classes
     * again.
     */
    public static final String BASE_URL = "http://web.songbattle.example/";

    /**
     * Names are kept in ASCII sort order, where an underscore sorts after letters: DELETE_IDOL
     * comes before DEL_MUSIC, and GET_MUSICS comes before GET_MUSIC_INFO. The path keeps the
     * name's exact upper case, so ACCEPT_BATTLE becomes BASE_URL followed by ACCEPT_BATTLE.
     */
    public static final String ACCEPT_BATTLE = BASE_URL + "ACCEPT_BATTLE";
    public static final String ADD_COINS = BASE_URL + "ADD_COINS";
    public static final String ADD_COMMENT = BASE_URL + "ADD_COMMENT";
    public static final String ADD_IDOL = BASE_URL + "ADD_IDOL";
    public static final String ADD_LYRIC = BASE_URL + "ADD_LYRIC";
    public static final String ADD_MUSIC = BASE_URL + "ADD_MUSIC";
    public static final String ADD_OPUS = BASE_URL + "ADD_OPUS";
    public static final String ADD_VOTE = BASE_URL + "ADD_VOTE";
    public static final String BIND_PHONE = BASE_URL + "BIND_PHONE";
    public static final String BIND_THIRD_PARTY = BASE_URL + "BIND_THIRD_PARTY";
    public static final String DEDUCTION_USER_GOLDCOIN = BASE_URL + "DEDUCTION_USER_GOLDCOIN";
    public static final String DELETE_IDOL = BASE_URL + "DELETE_IDOL";
    /**
     * DELETE_MYOPUS and DEL_OPUS are separate paths, so callers must pick by the exact name.
     */
    public static final String DELETE_MYOPUS = BASE_URL + "DELETE_MYOPUS";
    public static final String DEL_MUSIC = BASE_URL + "DEL_MUSIC";
    public static final String DEL_OPUS = BASE_URL + "DEL_OPUS";
    public static final String DEL_VOTE = BASE_URL + "DEL_VOTE";
    public static final String FORGET_PASSWORD = BASE_URL + "FORGET_PASSWORD";
    public static final String FRIEND_DYNAMIC_LIST = BASE_URL + "FRIEND_DYNAMIC_LIST";
    public static final String GET_ALL_SYS_GIFT = BASE_URL + "GET_ALL_SYS_GIFT";
    public static final String GET_ARTICLE = BASE_URL + "GET_ARTICLE";
    public static final String GET_BATTLE_INFO = BASE_URL + "GET_BATTLE_INFO";
    public static final String GET_BATTLE_LIST = BASE_URL + "GET_BATTLE_LIST";
    public static final String GET_FANS = BASE_URL + "GET_FANS";
    public static final String GET_FAVORITE_MUSIC = BASE_URL + "GET_FAVORITE_MUSIC";
    public static final String GET_FAVORITE_OPUS = BASE_URL + "GET_FAVORITE_OPUS";
    public static final String GET_IDOL = BASE_URL + "GET_IDOL";
    public static final String GET_LOGIN_TYPE = BASE_URL + "GET_LOGIN_TYPE";
    public static final String GET_LYRICS = BASE_URL + "GET_LYRICS";
    public static final String GET_MUSICS = BASE_URL + "GET_MUSICS";
    public static final String GET_MUSIC_INFO = BASE_URL + "GET_MUSIC_INFO";
    public static final String GET_MY_MONEY = BASE_URL + "GET_MY_MONEY";
    public static final String GET_MY_OPUS = BASE_URL + "GET_MY_OPUS";
    public static final String GET_NEW_OPUS = BASE_URL + "GET_NEW_OPUS";
    public static final String GET_RECOMMEND_USER = BASE_URL + "GET_RECOMMEND_USER";
    public static final String GET_USER_INFO = BASE_URL + "GET_USER_INFO";
    public static final String GET_VERIFY = BASE_URL + "GET_VERIFY";
    public static final String HOME_BANNER = BASE_URL + "HOME_BANNER";
    public static final String LOGIN = BASE_URL + "LOGIN";
    public static final String PRESENT_GIFT = BASE_URL + "PRESENT_GIFT";
    public static final String REGISTER = BASE_URL + "REGISTER";
    public static final String SECURITYCODE_VALIDATE = BASE_URL + "SECURITYCODE_VALIDATE";
    /**
     * SELECT_BY_OPUSID and SELECT_OPUS_BYID differ only in word order and reach different paths.
     */
    public static final String SELECT_BY_OPUSID = BASE_URL + "SELECT_BY_OPUSID";
    public static final String SELECT_MUSIC_STYLE = BASE_URL + "SELECT_MUSIC_STYLE";
    public static final String SELECT_OPUS_BYID = BASE_URL + "SELECT_OPUS_BYID";
    public static final String SELECT_OPUS_GIFTOFUSER = BASE_URL + "SELECT_OPUS_GIFTOFUSER";
    public static final String SELECT_OPUS_RANKING = BASE_URL + "SELECT_OPUS_RANKING";
    public static final String SELECT_USER_RANKING = BASE_URL + "SELECT_USER_RANKING";
    /**
     * UPDATE_MUSIC_PLAY_NUMBER and UPDATE_PLAY_NUMBER are distinct paths, as are UPDATE_PASSWORD
     * and UPDATE_PASSWORD_FORGET.
     */
    public static final String UPDATE_MUSIC_PLAY_NUMBER = BASE_URL + "UPDATE_MUSIC_PLAY_NUMBER";
    public static final String UPDATE_PASSWORD = BASE_URL + "UPDATE_PASSWORD";
    public static final String UPDATE_PASSWORD_FORGET = BASE_URL + "UPDATE_PASSWORD_FORGET";
    public static final String UPDATE_PLAY_NUMBER = BASE_URL + "UPDATE_PLAY_NUMBER";
    public static final String UPDATE_USER_INFO = BASE_URL + "UPDATE_USER_INFO";
    public static final String UPDATE_WATCHED = BASE_URL + "UPDATE_WATCHED";
    public static final String UPLOAD_MYOPUS = BASE_URL + "UPLOAD_MYOPUS";
    public static final String USER_HOME = BASE_URL + "USER_HOME";
    public static final String VOTE_BATTLE = BASE_URL + "VOTE_BATTLE";
    /**
     * WITH_DRAW_MONEY_LIST is a full path of its own, built the same way, and is not derived from
     * WITH_DRAW_MONEY.
     */
    public static final String WITH_DRAW_MONEY = BASE_URL + "WITH_DRAW_MONEY";
    public static final String WITH_DRAW_MONEY_LIST = BASE_URL + "WITH_DRAW_MONEY_LIST";
}
