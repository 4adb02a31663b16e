/*
 * Gson model for one detail record. It holds scalar fields for ids, texts, urls and image size,
 * lists of catalog strings and module ids, and a list of CardBean entries that each hold a key, a
 * name and format and value string lists. Gson fills the fields by reflection, so the setters and
 * getters serve application code only. A key absent from the JSON leaves its field null, or 0 for
 * an int.
 */
package com.letv.yiboxuetang.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BaiWenDetailBean {

    /**
     * abstract is a Java keyword, so the field is named abstractX and the annotation maps the JSON
     * key "abstract" onto it; renaming the field keeps the mapping, but changing the annotation
     * breaks it.
     */
    @SerializedName("abstract")
    private String abstractX;
    private List<CardBean> card;
    private List<String> catalog;
    private String copyrights;
    private String customImg;
    private String desc;
    /**
     * hasOther is an int, so a JSON true or false at this key makes Gson throw
     * JsonSyntaxException.
     */
    private int hasOther;
    private int id;
    private String image;
    /**
     * Both size fields read 0 when the JSON omits them, so any ratio computed from them must guard
     * against a zero divisor.
     */
    private int imageHeight;
    private int imageWidth;
    /**
     * Kept as a String, not a boolean, so callers compare its text rather than test it directly.
     */
    private String isSummaryPic;
    private String key;
    private String logo;
    /**
     * The declared element type makes Gson build Integer elements; a fractional or text element
     * fails parsing.
     */
    private List<Integer> moduleIds;
    private int newLemmaId;
    /**
     * The wildcard gives Gson no element type, so it uses its default mapping: numbers become
     * Double, JSON objects become maps and strings stay String.
     */
    private List<?> redirect;
    private String src;
    private int subLemmaId;
    private String title;
    private String totalUrl;
    private String url;
    private List<String> wapCatalog;
    private String wapUrl;

    public void setAbstractX(String abstractX) {
        this.abstractX = abstractX;
    }

    public String getAbstractX() {
        return abstractX;
    }

    /**
     * Stores the caller's list itself without a copy, so later edits to that list show through
     * getCard.
     */
    public void setCard(List<CardBean> card) {
        this.card = card;
    }

    public List<CardBean> getCard() {
        return card;
    }

    public void setCatalog(List<String> catalog) {
        this.catalog = catalog;
    }

    public List<String> getCatalog() {
        return catalog;
    }

    public void setCopyrights(String copyrights) {
        this.copyrights = copyrights;
    }

    public String getCopyrights() {
        return copyrights;
    }

    public void setCustomImg(String customImg) {
        this.customImg = customImg;
    }

    public String getCustomImg() {
        return customImg;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getDesc() {
        return desc;
    }

    public void setHasOther(int hasOther) {
        this.hasOther = hasOther;
    }

    public int getHasOther() {
        return hasOther;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getImage() {
        return image;
    }

    public void setImageHeight(int imageHeight) {
        this.imageHeight = imageHeight;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    public void setImageWidth(int imageWidth) {
        this.imageWidth = imageWidth;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public void setIsSummaryPic(String isSummaryPic) {
        this.isSummaryPic = isSummaryPic;
    }

    public String getIsSummaryPic() {
        return isSummaryPic;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getLogo() {
        return logo;
    }

    public void setModuleIds(List<Integer> moduleIds) {
        this.moduleIds = moduleIds;
    }

    public List<Integer> getModuleIds() {
        return moduleIds;
    }

    public void setNewLemmaId(int newLemmaId) {
        this.newLemmaId = newLemmaId;
    }

    public int getNewLemmaId() {
        return newLemmaId;
    }

    public void setRedirect(List<?> redirect) {
        this.redirect = redirect;
    }

    public List<?> getRedirect() {
        return redirect;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    public String getSrc() {
        return src;
    }

    public void setSubLemmaId(int subLemmaId) {
        this.subLemmaId = subLemmaId;
    }

    public int getSubLemmaId() {
        return subLemmaId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setTotalUrl(String totalUrl) {
        this.totalUrl = totalUrl;
    }

    public String getTotalUrl() {
        return totalUrl;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setWapCatalog(List<String> wapCatalog) {
        this.wapCatalog = wapCatalog;
    }

    public List<String> getWapCatalog() {
        return wapCatalog;
    }

    public void setWapUrl(String wapUrl) {
        this.wapUrl = wapUrl;
    }

    public String getWapUrl() {
        return wapUrl;
    }

    /**
     * One card entry: key and name are single strings, while format and value are lists that Gson
     * fills in JSON array order.
     */
    public static class CardBean {

        private List<String> format;
        private String key;
        private String name;
        private List<String> value;

        public void setFormat(List<String> format) {
            this.format = format;
        }

        public List<String> getFormat() {
            return format;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getKey() {
            return key;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public void setValue(List<String> value) {
            this.value = value;
        }

        /**
         * May return null when the JSON had no value key, so check before iterating.
         */
        public List<String> getValue() {
            return value;
        }
    }
}
