package zzw.library.http.api;

import io.reactivex.Observable;
import okhttp3.MultipartBody;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;
import zzw.library.bean.AWeekReportBean;
import zzw.library.bean.BedHeartRateReport;
import zzw.library.bean.FileUploadBean;
import zzw.library.bean.MusicBean;
import zzw.library.bean.SleepReportBean;
import zzw.library.bean.StatisticsDataBean;
import zzw.library.bean.UseFamilyBean;
import zzw.library.bean.UserDeviceBean;
import zzw.library.bean.UserFriendListBean;
import zzw.library.bean.UserInfoBean;

/**
 * The app's server calls. Every call but login, loginBySms, sendCode, register and recoverPassword
 * needs the session token (sent by the client in the "Authorization" header) and otherwise answers
 * code 401. Dates are "yyyy-M-d" (zero padding optional), times "yyyy-MM-dd HH:mm:ss".
 */
public interface Api {
    /** Server base address, ending with '/'; set with the system property sleep.server.url. */
    String URL = System.getProperty("sleep.server.url", "http://localhost:8765/");
    /** Images, audio and uploads are served under the same address (paths have no leading '/'). */
    String IMGURL = URL;

    // ---- account ----

    /** @param type "1" login, "2" register, "3" recover password */
    @FormUrlEncoded
    @POST("sendCode")
    Observable<RowsWrapper<String>> sendCode(@Field("phonenumber") String phone, @Field("type") String type);

    @FormUrlEncoded
    @POST("register")
    Observable<RowsWrapper<String>> register(@Field("phonenumber") String phone, @Field("password") String password, @Field("code") String code);

    @FormUrlEncoded
    @POST("recoverPassword")
    Observable<RowsWrapper<String>> recoverPassword(@Field("phonenumber") String phone, @Field("code") String code, @Field("password") String password);

    /** Answers the session token in {@link RowsWrapper#getToken()}. */
    @FormUrlEncoded
    @POST("login")
    Observable<RowsWrapper<String>> login(@Field("username") String account, @Field("password") String password);

    /** Login with a code sent for type "1"; answers the token like {@link #login}. */
    @FormUrlEncoded
    @POST("loginBySms")
    Observable<RowsWrapper<String>> loginBySms(@Field("phonenumber") String phone, @Field("code") String code);

    /** The user of the session. */
    @GET("getInfo")
    Observable<RowsWrapper<UserInfoBean>> getInfo();

    @FormUrlEncoded
    @POST("user/update")
    Observable<RowsWrapper<String>> updateUser(@Field("userId") long userId, @Field("nickName") String nickName);

    /** Form field "avatarfile"; answers the stored image's path in imgUrl. */
    @Multipart
    @POST("user/avatar")
    Observable<RowsWrapper<String>> avatar(@Part MultipartBody.Part avatarfile);

    /** The user's agreed family members. */
    @GET("user/friends")
    Observable<RowsWrapperList<UserFriendListBean.UserFriend>> getMyFriends(@Query("userId") long userId);

    // ---- music ----

    /** @param type "5" banner, "6" music list, "7" natural sounds */
    @GET("music/list")
    Observable<RowsWrapper<MusicBean>> getMusicList(@Query("type") String type);

    // ---- devices ----

    @GET("device/list")
    Observable<RowsWrapperList<UserDeviceBean>> userDeviceList(@Query("userId") long userId);

    @FormUrlEncoded
    @POST("device/bind")
    Observable<RowsWrapper<String>> userDeviceBind(@Field("mac") String mac, @Field("userId") long userId, @Field("deviceType") String deviceType,
                                                   @Field("deviceVersion") String deviceVersion, @Field("friendlyName") String friendlyName,
                                                   @Field("blueName") String blueName);

    @FormUrlEncoded
    @POST("device/unbind")
    Observable<RowsWrapper<String>> userDeviceUnBind(@Field("userId") long userId, @Field("deviceId") String deviceId);

    /** Head/foot lifting: leftTop = ms1, leftBottom = ms2, rightTop = ms3, rightBottom = ms4. */
    @FormUrlEncoded
    @POST("device/motor")
    Observable<RowsWrapper<String>> setMotorStrength(@Field("leftTop") String leftTop, @Field("rightTop") String rightTop,
                                                     @Field("leftBottom") String leftBottom, @Field("rightBottom") String rightBottom,
                                                     @Field("deviceId") long deviceId);

    /** Hardness: leftTop = psbl, rightTop = psbr, leftBottom = pswl, rightBottom = pswr. */
    @FormUrlEncoded
    @POST("device/pressure")
    Observable<RowsWrapper<String>> setPressure(@Field("leftTop") String leftTop, @Field("rightTop") String rightTop,
                                                @Field("leftBottom") String leftBottom, @Field("rightBottom") String rightBottom,
                                                @Field("deviceId") long deviceId);

    // ---- sleep data ----

    /** The night that ended on date (grades "0" when there is none). */
    @GET("report/night")
    Observable<RowsWrapper<SleepReportBean>> getSleepReport(@Query("date") String date, @Query("mac") String mac);

    /** One row a day for the 7 days ending on date. */
    @GET("report/week")
    Observable<RowsWrapperList<AWeekReportBean>> getAWeekReport(@Query("date") String date, @Query("deviceId") long deviceId);

    /** One row for each day of the month. */
    @GET("report/month")
    Observable<RowsWrapperList<AWeekReportBean>> getAMonthReport(@Query("mac") String mac, @Query("month") String month, @Query("year") String year);

    @GET("report/statistics")
    Observable<RowsWrapper<StatisticsDataBean>> getStatisticsData(@Query("sleepReportId") long sleepReportId);

    @GET("report/heartBreath")
    Observable<RowsWrapper<BedHeartRateReport>> getBedHeartBreathData(@Query("beginTime") String beginTime, @Query("endTime") String endTime,
                                                                      @Query("mac") String mac);

    // ---- family ----

    /** Users whose phone number is param or whose nickname contains it, without userId (the searcher). */
    @GET("family/search")
    Observable<RowsWrapperList<UserInfoBean>> searchUser(@Query("userId") Long userId, @Query("param") String param);

    @FormUrlEncoded
    @POST("family/add")
    Observable<RowsWrapper<String>> addFamily(@Field("userId") long userId, @Field("familyId") long familyId);

    /** Agreed relations (status "2") of userId. */
    @GET("family/list")
    Observable<RowsWrapperList<UseFamilyBean>> getFamilyList(@Query("userId") long userId);

    /** Pending requests (status "1") sent or received by userId. */
    @GET("family/applyList")
    Observable<RowsWrapperList<UseFamilyBean>> getApplyFamilyList(@Query("userId") long userId);

    /** @param isAgree "1" agree, "2" refuse */
    @FormUrlEncoded
    @POST("family/handle")
    Observable<RowsWrapper<String>> handleAddFamily(@Field("isAgree") String isAgree, @Field("userFamilyId") long userFamilyId);

    // ---- feedback ----

    @FormUrlEncoded
    @POST("feedback")
    Observable<RowsWrapper<String>> feedback(@Field("content") String content, @Field("img") String img, @Field("type") String type);

    /** Form field "file". */
    @Multipart
    @POST("common/upload")
    Observable<RowsWrapper<FileUploadBean>> fileUpload(@Part MultipartBody.Part file);
}
