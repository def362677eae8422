package zzw.library.bean;

import java.util.List;

/** One music list of the server; paths in DataBean are relative to Api.IMGURL. */
public class MusicBean {
    private List<DataBean> postBeanList;

    public List<DataBean> getPostBeanList() {
        return postBeanList;
    }

    /** A track: its name, audio path, player background image and album cover. */
    public static class DataBean {
        private String musicName;
        private String musicUrl;
        private String musicImg;
        private String albumImg;

        public String getMusicName() {
            return musicName;
        }

        public String getMusicUrl() {
            return musicUrl;
        }

        public String getMusicImg() {
            return musicImg;
        }

        public String getAlbumImg() {
            return albumImg;
        }
    }
}
