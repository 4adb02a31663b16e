/*
 * Response model whose payload, through the BaseBean type argument, is a SpecialListData: page
 * counters plus a list of ListData rows. Each ListData row carries album text, tags, a url,
 * numeric ids, price, sort and three boolean flags. The classes only hold values, and none of the
 * counters or flags is checked or derived here, so callers read them as delivered.
 */
package com.letv.yiboxuetang.bean;

import com.letv.yiboxuetang.model.net.okhttp.BaseBean;

import java.util.List;

public class SpecialListBean extends BaseBean<SpecialListBean.SpecialListData> {

    public static class SpecialListData {
        /**
         * No relation between these counters is enforced here; for example, current_page 7 with
         * last_page 5 is held as given.
         */
        private int current_page;
        /**
         * Rows of the current payload; null when unset, so check before iterating.
         */
        private List<ListData> data;
        private int from;
        private int last_page;
        /**
         * All the int counters default to 0 when never set, so guard per_page before using it as a
         * divisor.
         */
        private int per_page;
        private int to;
        private int total;

        public int getCurrent_page() {
            return current_page;
        }

        public void setCurrent_page(int current_page) {
            this.current_page = current_page;
        }

        public List<ListData> getData() {
            return data;
        }

        public void setData(List<ListData> data) {
            this.data = data;
        }

        public int getFrom() {
            return from;
        }

        public void setFrom(int from) {
            this.from = from;
        }

        public int getLast_page() {
            return last_page;
        }

        public void setLast_page(int last_page) {
            this.last_page = last_page;
        }

        public int getPer_page() {
            return per_page;
        }

        public void setPer_page(int per_page) {
            this.per_page = per_page;
        }

        public int getTo() {
            return to;
        }

        public void setTo(int to) {
            this.to = to;
        }

        public int getTotal() {
            return total;
        }

        public void setTotal(int total) {
            this.total = total;
        }

        /**
         * One row; its strings default to null, its ints to 0 and its booleans to false until set.
         */
        public static class ListData {
            private String age_interval;
            private String album_cover;
            private String title;
            /**
             * length and lines are Strings, so any arithmetic on them needs parsing first and can
             * fail on non-numeric text.
             */
            private String length;
            private String lines;
            private int album_id;
            private String album_name;
            private String corner_icon;
            /**
             * tags, sensitive_tag, extra_tags and growth_tags are single Strings; nothing here
             * splits them into parts.
             */
            private String tags;
            /**
             * enabled and self_made are ints, not booleans, so callers compare the number itself.
             */
            private int enabled;
            private String url;
            /**
             * price is a whole int; no unit or scale is applied here.
             */
            private int price;
            private int id;
            /**
             * sort is stored as set; this class orders nothing by it.
             */
            private int sort;
            private String sensitive_tag;
            private String extra_tags;
            private String growth_tags;
            private int self_made;
            /**
             * play_list and favorite are read through get-prefixed methods, unlike is_play.
             */
            private boolean play_list;
            private boolean favorite;
            private boolean is_play;

            public String getAge_interval() {
                return age_interval;
            }

            public void setAge_interval(String age_interval) {
                this.age_interval = age_interval;
            }

            public String getAlbum_cover() {
                return album_cover;
            }

            public void setAlbum_cover(String album_cover) {
                this.album_cover = album_cover;
            }

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public String getLength() {
                return length;
            }

            public void setLength(String length) {
                this.length = length;
            }

            public String getLines() {
                return lines;
            }

            public void setLines(String lines) {
                this.lines = lines;
            }

            public int getAlbum_id() {
                return album_id;
            }

            public void setAlbum_id(int album_id) {
                this.album_id = album_id;
            }

            public String getAlbum_name() {
                return album_name;
            }

            public void setAlbum_name(String album_name) {
                this.album_name = album_name;
            }

            public String getCorner_icon() {
                return corner_icon;
            }

            public void setCorner_icon(String corner_icon) {
                this.corner_icon = corner_icon;
            }

            public String getTags() {
                return tags;
            }

            public void setTags(String tags) {
                this.tags = tags;
            }

            public int getEnabled() {
                return enabled;
            }

            public void setEnabled(int enabled) {
                this.enabled = enabled;
            }

            public String getUrl() {
                return url;
            }

            public void setUrl(String url) {
                this.url = url;
            }

            public int getPrice() {
                return price;
            }

            public void setPrice(int price) {
                this.price = price;
            }

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }

            public int getSort() {
                return sort;
            }

            public void setSort(int sort) {
                this.sort = sort;
            }

            public String getSensitive_tag() {
                return sensitive_tag;
            }

            public void setSensitive_tag(String sensitive_tag) {
                this.sensitive_tag = sensitive_tag;
            }

            public String getExtra_tags() {
                return extra_tags;
            }

            public void setExtra_tags(String extra_tags) {
                this.extra_tags = extra_tags;
            }

            public String getGrowth_tags() {
                return growth_tags;
            }

            public void setGrowth_tags(String growth_tags) {
                this.growth_tags = growth_tags;
            }

            public int getSelf_made() {
                return self_made;
            }

            public void setSelf_made(int self_made) {
                this.self_made = self_made;
            }

            public boolean getPlay_list() {
                return play_list;
            }

            public void setPlay_list(boolean play_list) {
                this.play_list = play_list;
            }

            public boolean getFavorite() {
                return favorite;
            }

            public void setFavorite(boolean favorite) {
                this.favorite = favorite;
            }

            /**
             * is_play is read through is_play() and written through setIs_play, so its reader and
             * writer names do not share a prefix the way the other accessors do.
             */
            public boolean is_play() {
                return is_play;
            }

            public void setIs_play(boolean is_play) {
                this.is_play = is_play;
            }
        }
    }
}
