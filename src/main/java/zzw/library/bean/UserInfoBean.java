package zzw.library.bean;

/** A user as the server shows it; avatar is a path under Api.IMGURL ("" when none). */
public class UserInfoBean {
    private Long userId;
    private String phonenumber;
    private String nickName;
    private String avatar;

    public Long getUserId() {
        return userId;
    }

    public String getPhonenumber() {
        return phonenumber;
    }

    public String getNickName() {
        return nickName;
    }

    public String getAvatar() {
        return avatar;
    }
}
