/*
 * Holds one book search hit with int ids for grade, subject, province, city and publisher, a
 * start_page and count, and text fields such as citys and info.
 */
package com.letv.yiboxuetang.model;

import java.io.Serializable;

public class SearchXueBanBook extends SearchAbstract implements Serializable {

	private static final long serialVersionUID = -2416860855280253264L;

    public int id;
    public int grade_id;
    public int subject_id;
    public int province_id;
    public int city_id;
    public int publish_id;
    public int start_page;
    public String bak;
    public int count;

    public String info;
    
    public String name;

    public String image;

    public String citys;

    public int first;

}
