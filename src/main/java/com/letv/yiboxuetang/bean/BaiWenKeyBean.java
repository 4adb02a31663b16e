/*
 * Holds a nested keyword result. The top level carries an id and a result, and the result carries
 * a return code and a res payload with keyword lists, titles, a url and word lists. Each class is
 * a plain field holder with matching getters and setters, and nothing in it is derived.
 */
package com.letv.yiboxuetang.bean;

import java.util.List;

public class BaiWenKeyBean {

    /**
     * Declared as Object so it can hold whatever type is assigned; callers must check the runtime
     * type before casting.
     */
    private Object id;
    private ResultBean result;

    public void setId(Object id) {
        this.id = id;
    }

    public Object getId() {
        return id;
    }

    public void setResult(ResultBean result) {
        this.result = result;
    }

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean {

        private ResBean res;
        /**
         * An int field, so it reads 0 until set, and that 0 cannot be told apart from an explicit
         * zero.
         */
        private int _ret;

        public void setRes(ResBean res) {
            this.res = res;
        }

        public ResBean getRes() {
            return res;
        }

        public void set_ret(int _ret) {
            this._ret = _ret;
        }

        public int get_ret() {
            return _ret;
        }

        /**
         * Every field starts null, and each list is stored as the caller passes it, without a
         * copy.
         */
        public static class ResBean {

            private List<String> keyword_list;
            private List<String> keyword_type_list;
            private String real_title;
            /**
             * real_title and title are stored separately; no code here derives one from the other.
             */
            private String title;
            private String url;
            private List<String> wordpos;
            private List<String> wordrank;

            public void setKeyword_list(List<String> keyword_list) {
                this.keyword_list = keyword_list;
            }

            public List<String> getKeyword_list() {
                return keyword_list;
            }

            public void setKeyword_type_list(List<String> keyword_type_list) {
                this.keyword_type_list = keyword_type_list;
            }

            public List<String> getKeyword_type_list() {
                return keyword_type_list;
            }

            public void setReal_title(String real_title) {
                this.real_title = real_title;
            }

            public String getReal_title() {
                return real_title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public String getTitle() {
                return title;
            }

            public void setUrl(String url) {
                this.url = url;
            }

            public String getUrl() {
                return url;
            }

            public void setWordpos(List<String> wordpos) {
                this.wordpos = wordpos;
            }

            public List<String> getWordpos() {
                return wordpos;
            }

            public void setWordrank(List<String> wordrank) {
                this.wordrank = wordrank;
            }

            public List<String> getWordrank() {
                return wordrank;
            }
        }
    }
}
