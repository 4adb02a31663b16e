/*
 * Turns lyric text with bracketed time tags into a time-sorted list of LyricSentence objects, and
 * tracks which sentence matches a playback time. loadLyric reads a file as UTF-8, clears the list
 * and hands the text to init. init parses each line through parseLine and parseTime, sorts by
 * start time, appends a closing line and sets each end time to one millisecond before the next
 * start. notifyTime maps a playback time to an index through seekSentenceIndex and tells the
 * LyricListener only when that index changes. The list and the current index are shared mutable
 * state, so loadLyric must run before notifyTime has anything to report.
 */
package com.letv.yiboxuetang.lyric;

import com.letv.yiboxuetang.util.Tools;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * @描述 歌词载入帮助类
 */
public class LyricLoadHelper  {

    /**
     * Captures the text between a '[' and the next ']' without the brackets, e.g. "01:23.45" from
     * "[01:23.45]Hi"; the lazy quantifier stops at the first ']'.
     */
    private static final Pattern pattern = Pattern.compile("(?<=\\[).*?(?=\\])");
    private static final String TAG = LyricLoadHelper.class.getSimpleName();

    private final List<LyricSentence> mLyricSentences;
    /**
     * -1 means no sentence is selected yet; loadLyric resets it to -1 on every load.
     */
    private int mIndexOfCurrentSentence;
    private final boolean mHasLyric;
    /**
     * Charset that loadLyric uses to decode the lyric file.
     */
    private final String mEncoding;

    private LyricListener mLyricListener = null;
    
    public LyricLoadHelper() {
    	// 成员变量初始化
        mLyricSentences = new ArrayList<LyricSentence>();
        mHasLyric = true;
        mIndexOfCurrentSentence = -1;
        mEncoding = "utf-8";
    }

    private void appendEndLine() {
        String str = new String("(完)");
        long l = mLyricSentences.get(mLyricSentences.size() - 1).getStartTime() + 2000L;
        LyricSentence localLyricSentence = new LyricSentence(l, str);
        mLyricSentences.add(localLyricSentence);
    }

    /**
     * Fills mLyricSentences from the whole lyric text; null or blank text leaves the list
     * untouched. Any exception during parsing, sorting or end-time setup is logged and skips the
     * remaining steps.
     */
    private void init(String data) {
        if ((data == null) || (data.trim().equals(""))) {
            return;
        }
        try {
            BufferedReader br = new BufferedReader(new StringReader(data));
            while (true) {
                String s;
                if ((s = br.readLine()) == null)
                    break;
                s = s.trim();
                parseLine(s);
            }
            br.close();
            // 排序
            Collections.sort(mLyricSentences, new Comparator<LyricSentence>() {

                @Override
                public int compare(LyricSentence lhs, LyricSentence rhs) {
                    return (int) (lhs.getStartTime() - rhs.getStartTime());
                }
            });
            // Must come after sorting and before end times are set, so the end marker follows the
            // latest line and gets covered by the end time pass.
            appendEndLine();
            // 时间截止
			int sentenceCount = mLyricSentences.size();
			for (int i = 0; i < sentenceCount; i++) {
				LyricSentence nextLyricSentence = i + 1 < sentenceCount ? mLyricSentences
				        .get(i + 1) : null;
				LyricSentence curLyricSentence = mLyricSentences.get(i);
				if (nextLyricSentence != null) {
					// Starts of 0 and 5000 plus the marker at 7000 give end times 4999 and 6999,
					// and the marker keeps its end time of 0. When two sentences share a start,
					// the first gets an end below its start, so isInTime never matches it.
					curLyricSentence.setToTime(nextLyricSentence.getStartTime() - 1L);
				}
			}
        } catch (Exception e) {
            Logger.getLogger(Lyric.class.getName()).log(Level.SEVERE, null, e);
        }
    }

    /**
     * Turns one trimmed line into a LyricSentence, or drops it when no valid time is found. A lone
     * '[' or ']' is stripped first so the line can fall through to the unbracketed form.
     */
    private void parseLine(String s) {
        if (s.equals(""))
            return;
        String time = null;
        String sentence = null;
        if (s.indexOf("[") != -1 && s.indexOf("]") == -1) {
            s = s.replace("[", "");
        } else if (s.indexOf("[") == -1 && s.indexOf("]") != -1) {
            s = s.replace("]", "");
        }

        Matcher localMatcher = pattern.matcher(s);
        // Only the first tag is read, and the text is everything after the first ']', so a second
        // tag stays in the text. A metadata line such as "[ti:Name]" yields "ti:Name", which
        // parseTime rejects.
        if (localMatcher.find()) {
            time = localMatcher.group();
            sentence = s.substring(s.indexOf("]") + 1, s.length());
        } else if (s.matches(".*" + "[一-龥]" + ".*")) {
            String[] arr = s.split("[一-龥]");
            time = s.substring(0, arr[0].length());
            sentence = s.substring(arr[0].length(), s.length());
        }
        long l = parseTime(time);
        if (l != -1L) {
            LyricSentence localLyricSentence = new LyricSentence(l, sentence);
            mLyricSentences.add(localLyricSentence);
        }
    }

    /**
     * Returns milliseconds for "m:s" or "m:s.x", since both ':' and '.' split. It returns -1 for
     * fewer or more parts, non-numbers, negative parts, seconds of 60 or more, or a third part
     * above 999.
     */
    private long parseTime(String s) {
        if (Tools.isEmpty(s))
            return -1L;
        String[] arr = s.split("\\:|\\.");
        if (arr.length < 2)
            return -1L;
        if (arr.length == 2) {
            try {
                int i = Integer.parseInt(arr[0]);
                int j = Integer.parseInt(arr[1]);
                if ((i < 0) || (j < 0) || (j >= 60))
                    throw new RuntimeException("数字不合法!");
                // "02:05" gives (2*60+5)*1000 = 125000.
                long mimsec = (i * 60 + j) * 1000L;
                return mimsec;
            } catch (Exception localException1) {
                return -1L;
            }
        }
        if (arr.length == 3) {
            try {
                int p = Integer.parseInt(arr[0]);
                int m = Integer.parseInt(arr[1]);
                int n = Integer.parseInt(arr[2]);
                if ((p < 0) || (m < 0) || (m >= 60) || (n < 0) || (n > 999))
                    throw new RuntimeException("数字不合法!");
                // The third part is added as-is, so "01:23.45" gives 83000 + 45 = 83045.
                long mimsec = (p * 60 + m) * 1000L + n;
                return mimsec;
            } catch (Exception localException2) {
                return -1L;
            }
        }
        return -1L;
    }

    /**
     * Returns the first sentence whose inclusive [start, end] range holds l. Failing that, times
     * at or before the first start map to 0, and times at or after the last sentence's end map to
     * the last index. Since the marker's end stays 0, a time like 8000 with the marker at 7000
     * lands on the last index. It requires a non-empty list, which notifyTime checks.
     */
    private int seekSentenceIndex(long l) {
        for (int i = 0; i < mLyricSentences.size(); i++) {
            LyricSentence localLyricSentence = mLyricSentences.get(i);
            if (localLyricSentence.isInTime(l))
                return i;
        }
        if (l <= ((LyricSentence) mLyricSentences.get(0)).getStartTime())
            return 0;
        if (l >= ((LyricSentence) mLyricSentences.get(mLyricSentences.size() - 1)).getToTime())
            return mLyricSentences.size() - 1;
        return -1;
    }

	public int getIndexOfCurrentSentence() {
		return mIndexOfCurrentSentence;
	}

	/**
	 * Returns the live list that loadLyric clears and refills, not a copy.
	 */
	public List<LyricSentence> getLyricSentences() {
		return mLyricSentences;
	}

	/**
	 * The whole file is read before the current lyrics are cleared, so a read failure keeps the
	 * previous sentences and index. The listener is told afterward even if init logged an error,
	 * in which case the list may be empty.
	 */
	public void loadLyric(String lyricPath) {
		File lyricFile = new File(lyricPath);
		BufferedReader br = null;
		try {
			br = new BufferedReader(new InputStreamReader(new FileInputStream(
					lyricFile), mEncoding));
			String str;
			StringBuilder sb = new StringBuilder();
			while ((str = br.readLine()) != null) {
				sb.append(str).append("\n");
			}
			mLyricSentences.clear();
			mIndexOfCurrentSentence = -1;
			init(sb.toString());
			if (mLyricListener != null) {
				mLyricListener.onLyricLoaded(mLyricSentences, 0);
			}
		} catch (Exception e) {
			Logger.getLogger(Lyric.class.getName()).log(Level.SEVERE, null, e);
		} finally {
			try {
				br.close();
			} catch (Exception e) {
				Logger.getLogger(Lyric.class.getName()).log(Level.SEVERE, null,
						e);
			}
		}
	}

	/**
	 * 通知时间
	 * @param curTime  当前播放时间
	 */
    public void notifyTime(long curTime) {
        // The listener runs before mIndexOfCurrentSentence is updated, so inside the callback
        // getIndexOfCurrentSentence still returns the previous index. A -1 from seekSentenceIndex
        // or an unchanged index produces no callback.
        if (mLyricSentences == null || mLyricSentences.size() == 0) {
            return;
        }
        int i = seekSentenceIndex(curTime);
        if (i != -1 && i != mIndexOfCurrentSentence) {
            if (mLyricListener != null) {
                mLyricListener.onLyricSentenceChanged(i);
            }
            mIndexOfCurrentSentence = i;
        }
    }

    /**
     * Later notifyTime calls compare against this value. Setting 3 while playback is inside
     * sentence 3 suppresses its callback, and setting -1 makes the next notifyTime report again.
     */
    public void setIndexOfCurrentSentence(int index) {
        this.mIndexOfCurrentSentence = index;
    }

	public void setLyricListener(LyricListener lyricListener) {
		this.mLyricListener = lyricListener;
	}

}
