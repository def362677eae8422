package zzw.library.http.api;

/**
 * One server answer carrying a single value. code 200 means success and 401 an expired or missing
 * session; msg is the server's text. token is only filled by the login calls, imgUrl only by the
 * avatar upload (a path under {@link Api#IMGURL}).
 */
public class RowsWrapper<T> {
    private int code;
    private String msg;
    private T data;
    private String imgUrl;
    private String token;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getToken() {
        return token;
    }
}
