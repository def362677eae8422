package zzw.library.bean;

/** Holder of the friend row type the server lists for getMyFriends. */
public class UserFriendListBean {

    /** An agreed family member. */
    public static class UserFriend {
        private Long userId;
        private String nickName;
        private String avatar;
    }
}
