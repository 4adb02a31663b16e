/*
 * Holds the parsed form of a list response with page counters, four levels deep: MyDownloadBean
 * passes MyDownloadInfo to BaseBean as its type argument, MyDownloadInfo holds the counters and a
 * list of DataBean entries, each entry may hold an EpisodeBean, and each episode may hold an
 * AlbumBean. Data flows one way, from JSON into these objects through Gson's field reflection and
 * then out through plain getters. No method computes anything or checks that values agree. Any
 * level may be null where the response leaves it out, so callers must null-check data, episode and
 * album as they walk down.
 */
package com.letv.yiboxuetang.bean.mydownload;

import com.google.gson.annotations.SerializedName;
import com.letv.yiboxuetang.model.net.okhttp.BaseBean;

import java.util.List;

/**
 * Binds BaseBean's generic payload type to MyDownloadInfo, so the nested classes below are what
 * that payload is parsed into.
 */
public class MyDownloadBean extends BaseBean<MyDownloadBean.MyDownloadInfo> {

    /**
     * Page-level container that holds counters and the entry list, with no logic linking them.
     */
    public static class MyDownloadInfo {

        /**
         * The six int counters are separate fields, each filled from the JSON key with the same
         * name. A missing key leaves 0, and nothing checks that they are consistent with one
         * another or with data.size().
         */
        private int current_page;
        private int from;
        private int last_page;
        private int per_page;
        private int to;
        private int total;
        /**
         * Stays null when the response leaves out data or sends null for it. An empty JSON array
         * gives an empty list.
         */
        private List<DataBean> data;

        public int getCurrent_page() {
            return current_page;
        }

        public int getFrom() {
            return from;
        }

        public int getLast_page() {
            return last_page;
        }

        public int getPer_page() {
            return per_page;
        }

        public int getTo() {
            return to;
        }

        public int getTotal() {
            return total;
        }

        /**
         * Returns the live list, not a copy, so removing or reordering entries through it changes
         * this object.
         */
        public List<DataBean> getData() {
            return data;
        }

        public void setCurrent_page(int current_page) {
            this.current_page = current_page;
        }

        public void setFrom(int from) {
            this.from = from;
        }

        public void setLast_page(int last_page) {
            this.last_page = last_page;
        }

        public void setPer_page(int per_page) {
            this.per_page = per_page;
        }

        public void setTo(int to) {
            this.to = to;
        }

        public void setTotal(int total) {
            this.total = total;
        }

        /**
         * Stores the caller's list reference as is, so later changes to that list show up here.
         */
        public void setData(List<DataBean> data) {
            this.data = data;
        }

        /**
         * One list entry: fields parsed from the response plus a local selection flag. e_id and
         * a_id are read separately from episode, so nothing here keeps them equal to
         * episode.getId() or to the album ids.
         */
        public static class DataBean {

            private int a_id;
            private int e_id;
            /**
             * Null when the entry's JSON has no episode object.
             */
            private EpisodeBean episode;
            private int id;
            /**
             * Kept as text. A numeric JSON value is also accepted by Gson and stored as its
             * digits, so 42 becomes "42".
             */
            private String machine_id;
            /**
             * Pins the JSON key to "status", so the field can be renamed without breaking parsing.
             * The accessors are named getStatusX/setStatusX, and Gson ignores them because it
             * binds to fields.
             */
            @SerializedName("status")
            private int status;
            private int type;

            /**
             * Reads the flag declared below, which only setSelected or parsing ever changes.
             */
            public boolean isSelected() {
                return isSelected;
            }

            public void setSelected(boolean selected) {
                isSelected = selected;
            }

            /**
             * Has no annotation and is not transient, so Gson reads and writes it under the key
             * "isSelected" like any other field. When the response lacks that key, the flag starts
             * false on every freshly parsed entry, so selection made on old objects is lost after
             * a reload.
             */
            private boolean isSelected;

            public int getA_id() {
                return a_id;
            }

            public int getE_id() {
                return e_id;
            }

            public EpisodeBean getEpisode() {
                return episode;
            }

            public int getId() {
                return id;
            }

            public String getMachine_id() {
                return machine_id;
            }

            public int getStatusX() {
                return status;
            }

            public int getType() {
                return type;
            }

            public void setA_id(int a_id) {
                this.a_id = a_id;
            }

            public void setE_id(int e_id) {
                this.e_id = e_id;
            }

            public void setEpisode(EpisodeBean episode) {
                this.episode = episode;
            }

            public void setId(int id) {
                this.id = id;
            }

            public void setMachine_id(String machine_id) {
                this.machine_id = machine_id;
            }

            public void setStatusX(int status) {
                this.status = status;
            }

            public void setType(int type) {
                this.type = type;
            }

            /**
             * Episode detail nested in an entry. Its Object-typed fields take whatever JSON shape
             * arrives.
             */
            public static class EpisodeBean {

                /**
                 * Gson fills an Object field with a LinkedTreeMap for a JSON object, an ArrayList
                 * for an array, a Double for a number, a String, a Boolean, or null. The same
                 * holds for extra_tags, growth_tags, sensitive_tag and tags, so callers must test
                 * the runtime type before casting.
                 */
                private Object age_interval;
                /**
                 * Null when the episode JSON has no album object.
                 */
                private AlbumBean album;
                private int album_id;
                private String corner_icon;
                private int enabled;
                private Object extra_tags;
                private Object growth_tags;
                private int id;
                /**
                 * Stored as raw text and never converted here, so callers turning it into a number
                 * must handle null and non-numeric values.
                 */
                private String length;
                private String lines;
                /**
                 * A decimal in an int field, such as 9.9, makes Gson throw JsonSyntaxException,
                 * which fails the whole response and not only this episode. The same applies to
                 * every int field in these classes.
                 */
                private int price;
                private int self_made;
                private Object sensitive_tag;
                private int sort;
                private Object tags;
                private String title;
                /**
                 * Pinned the same way as status: the key stays "url" while the accessors are
                 * getUrlX/setUrlX.
                 */
                @SerializedName("url")
                private String url;

                public Object getAge_interval() {
                    return age_interval;
                }

                public AlbumBean getAlbum() {
                    return album;
                }

                public int getAlbum_id() {
                    return album_id;
                }

                public String getCorner_icon() {
                    return corner_icon;
                }

                public int getEnabled() {
                    return enabled;
                }

                public Object getExtra_tags() {
                    return extra_tags;
                }

                public Object getGrowth_tags() {
                    return growth_tags;
                }

                public int getId() {
                    return id;
                }

                public String getLength() {
                    return length;
                }

                public String getLines() {
                    return lines;
                }

                public int getPrice() {
                    return price;
                }

                public int getSelf_made() {
                    return self_made;
                }

                public Object getSensitive_tag() {
                    return sensitive_tag;
                }

                public int getSort() {
                    return sort;
                }

                public Object getTags() {
                    return tags;
                }

                public String getTitle() {
                    return title;
                }

                public String getUrlX() {
                    return url;
                }

                public void setAge_interval(Object age_interval) {
                    this.age_interval = age_interval;
                }

                public void setAlbum(AlbumBean album) {
                    this.album = album;
                }

                public void setAlbum_id(int album_id) {
                    this.album_id = album_id;
                }

                public void setCorner_icon(String corner_icon) {
                    this.corner_icon = corner_icon;
                }

                public void setEnabled(int enabled) {
                    this.enabled = enabled;
                }

                public void setExtra_tags(Object extra_tags) {
                    this.extra_tags = extra_tags;
                }

                public void setGrowth_tags(Object growth_tags) {
                    this.growth_tags = growth_tags;
                }

                public void setId(int id) {
                    this.id = id;
                }

                public void setLength(String length) {
                    this.length = length;
                }

                public void setLines(String lines) {
                    this.lines = lines;
                }

                public void setPrice(int price) {
                    this.price = price;
                }

                public void setSelf_made(int self_made) {
                    this.self_made = self_made;
                }

                public void setSensitive_tag(Object sensitive_tag) {
                    this.sensitive_tag = sensitive_tag;
                }

                public void setSort(int sort) {
                    this.sort = sort;
                }

                public void setTags(Object tags) {
                    this.tags = tags;
                }

                public void setTitle(String title) {
                    this.title = title;
                }

                public void setUrlX(String url) {
                    this.url = url;
                }

                /**
                 * Album detail nested in an episode. The episode's album_id is parsed
                 * independently of this object's id.
                 */
                public static class AlbumBean {

                    private Object age_interval;
                    private String author;
                    private String catalog;
                    /**
                     * Unlike the other id fields this one is a String, so a numeric JSON value
                     * arrives as its text (12 becomes "12"). Comparing it against int ids needs an
                     * explicit conversion.
                     */
                    private String category_id;
                    private String corner_icon;
                    private String cover;
                    private String description;
                    private int enabled;
                    private int followers;
                    private int grade_id;
                    private int id;
                    private String name;
                    private int play_count;
                    /**
                     * Accepts integer or decimal JSON numbers. A missing key leaves 0.0, which
                     * cannot be told apart from a real score of zero.
                     */
                    private double score;
                    private String screenshot;
                    private int sort;
                    private int subject_id;
                    private Object tags;
                    private int total;
                    private int total_comment;

                    public Object getAge_interval() {
                        return age_interval;
                    }

                    public String getAuthor() {
                        return author;
                    }

                    public String getCatalog() {
                        return catalog;
                    }

                    public String getCategory_id() {
                        return category_id;
                    }

                    public String getCorner_icon() {
                        return corner_icon;
                    }

                    public String getCover() {
                        return cover;
                    }

                    public String getDescription() {
                        return description;
                    }

                    public int getEnabled() {
                        return enabled;
                    }

                    public int getFollowers() {
                        return followers;
                    }

                    public int getGrade_id() {
                        return grade_id;
                    }

                    public int getId() {
                        return id;
                    }

                    public String getName() {
                        return name;
                    }

                    public int getPlay_count() {
                        return play_count;
                    }

                    public double getScore() {
                        return score;
                    }

                    public String getScreenshot() {
                        return screenshot;
                    }

                    public int getSort() {
                        return sort;
                    }

                    public int getSubject_id() {
                        return subject_id;
                    }

                    public Object getTags() {
                        return tags;
                    }

                    public int getTotal() {
                        return total;
                    }

                    public int getTotal_comment() {
                        return total_comment;
                    }

                    public void setAge_interval(Object age_interval) {
                        this.age_interval = age_interval;
                    }

                    public void setAuthor(String author) {
                        this.author = author;
                    }

                    public void setCatalog(String catalog) {
                        this.catalog = catalog;
                    }

                    public void setCategory_id(String category_id) {
                        this.category_id = category_id;
                    }

                    public void setCorner_icon(String corner_icon) {
                        this.corner_icon = corner_icon;
                    }

                    public void setCover(String cover) {
                        this.cover = cover;
                    }

                    public void setDescription(String description) {
                        this.description = description;
                    }

                    public void setEnabled(int enabled) {
                        this.enabled = enabled;
                    }

                    public void setFollowers(int followers) {
                        this.followers = followers;
                    }

                    public void setGrade_id(int grade_id) {
                        this.grade_id = grade_id;
                    }

                    public void setId(int id) {
                        this.id = id;
                    }

                    public void setName(String name) {
                        this.name = name;
                    }

                    public void setPlay_count(int play_count) {
                        this.play_count = play_count;
                    }

                    public void setScore(double score) {
                        this.score = score;
                    }

                    public void setScreenshot(String screenshot) {
                        this.screenshot = screenshot;
                    }

                    public void setSort(int sort) {
                        this.sort = sort;
                    }

                    public void setSubject_id(int subject_id) {
                        this.subject_id = subject_id;
                    }

                    public void setTags(Object tags) {
                        this.tags = tags;
                    }

                    public void setTotal(int total) {
                        this.total = total;
                    }

                    public void setTotal_comment(int total_comment) {
                        this.total_comment = total_comment;
                    }
                }
            }
        }
    }
}
