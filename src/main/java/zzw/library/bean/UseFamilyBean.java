package zzw.library.bean;

/**
 * A family relation: userId sent the request to familyId; status "1" pending, "2" agreed.
 * nickName and avatar are the other party's (seen from the user who asked for the list), so the
 * other party's id is familyId when userId is the asking user, else userId.
 */
public class UseFamilyBean {
    private Long userFamilyId;
    private Long userId;
    private Long familyId;
    private String nickName;
    private String avatar;
    private String status;

    public Long getUserFamilyId() {
        return userFamilyId;
    }

    public Long getUserId() {
        return userId;
    }

    public Long getFamilyId() {
        return familyId;
    }

    public String getNickName() {
        return nickName;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getStatus() {
        return status;
    }
}
