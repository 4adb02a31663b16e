/*
 * Holds one record with audio, image and poster strings plus nested Parent and Teacher objects
 * that each carry only an avatar.
 */
package com.letv.yiboxuetang.model;

import java.io.Serializable;

public class SpeakFouYouRecordItem implements Serializable {

	private static final long serialVersionUID = -8895477653030913899L;

	public String created_at;
	public String deleted_at;
	public int episode_id;
	public int id;
	public String mac_id;
	public String member_id;
    public String prompt_text_id;
    public String content;
    public String img;
    public String audio;
    public String audio_length;
    public String updated_at;
    public int success;
    public int audio_read;
    public String poster;
    public Parent parent;
    public Teacher teacher;

    /**
     * Parent and Teacher are non-static inner classes, so each instance needs and keeps a
     * reference to an enclosing SpeakFouYouRecordItem.
     */
    public class Parent{
        public String avatar;
    }
    public class Teacher{
        public String avatar;
    }

	
}
