package zzw.library.http.api;

import java.util.ArrayList;
import java.util.List;

/**
 * One server answer carrying a list (code 200 success, 401 session expired). A missing list reads
 * as an empty one.
 */
public class RowsWrapperList<T> {
    private int code;
    private String msg;
    private List<T> data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public List<T> getData() {
        return data == null ? new ArrayList<T>() : data;
    }
}
