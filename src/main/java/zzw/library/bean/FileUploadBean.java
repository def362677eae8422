package zzw.library.bean;

/** A stored upload: its path under Api.IMGURL and the original file name. */
public class FileUploadBean {
    private String url;
    private String fileName;
}
