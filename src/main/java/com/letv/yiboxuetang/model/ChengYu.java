/*
 * Serializable record of an int id and text fields, several of which pair with a matching *_voice
 * field.
 */
package com.letv.yiboxuetang.model;

import java.io.Serializable;

public class ChengYu implements Serializable {

	private static final long serialVersionUID = 1L;
	public int id;
	public String analyze, analyze_voice, content, image, opposite,
			opposite_voice, other, sentence, sentence_voice, similar,
			similar_voice, spy, story, story_voice, tag, voice;

}
