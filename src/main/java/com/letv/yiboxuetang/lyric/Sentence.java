package com.letv.yiboxuetang.lyric;

/**
 * Lyric's name for a LyricSentence: built text first, its start read as the "from" time.
 */
public class Sentence extends LyricSentence {

    public Sentence(String content, long fromTime) {
        super(fromTime, content);
    }

    public long getFromTime() {
        return getStartTime();
    }
}
