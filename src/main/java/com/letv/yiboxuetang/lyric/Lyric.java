/*
 * Parses timed lyric text, read from a UTF-8 file or given as a string, into Sentence objects with
 * start times in milliseconds. Each trimmed line goes through parseLine, which gets its time from
 * parseTime. A closing line is appended 2000 ms after the last parsed line. The list is then
 * sorted by start time, and each sentence's end time is set to 1 ms before the next one starts.
 * getNowSentenceIndex maps a playback time onto that list.
 */
package com.letv.yiboxuetang.lyric;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Lyric implements Serializable {
	/**
	 * Public and mutable. After init it is in ascending start-time order.
	 */
	public List<Sentence> list = new ArrayList<Sentence>();
	/**
	 * Not serialized, and left null by the String constructor. A deserialized copy therefore
	 * returns null from getLyricFile.
	 */
	private transient File file;
	/**
	 * Becomes true once the constructor returns, even when parsing failed, because init catches
	 * and logs its exceptions.
	 */
	private final boolean initDone;
	/**
	 * Java正则表达式： [ demo [10 ] 中括号中的任意字符;
	 */
	private static final Pattern pattern = Pattern.compile("(?<=\\[).*?(?=\\])");//以[开头并以]结尾的字符串 例如: [ss] 中的ss

	public Lyric(File file) {
		this.file = file;
		init(file);
		this.initDone = true;
	}

	private void appendEndLine() {
		String str = new String("(完)");
		// Uses the list's final element at call time, which is the last parsed line and not
		// necessarily the one with the latest time. The sort that follows puts the closing line in
		// its place.
		long endTime = ((Sentence) this.list.get(this.list.size() - 1))
				.getFromTime() + 2000L;
		this.list.add(new Sentence(str, endTime));
	}

	private void init(File file) {
		BufferedReader buread = null;
		String encoding = "UTF-8";
		try {
			// The file content is rejoined with \n and handed to init(String), which does the
			// actual parsing.
			buread = new BufferedReader(new InputStreamReader(new FileInputStream(file), encoding));
			StringBuilder strbuilder = new StringBuilder();
			String line;
			while ((line = buread.readLine()) != null) {
				strbuilder.append(line).append("\n");
			}

			init(strbuilder.toString());
		} catch (Exception e) {
			Logger.getLogger(Lyric.class.getName()).log(Level.SEVERE, null, e);
		} finally {
			try {
				buread.close();
			} catch (Exception e) {
				Logger.getLogger(Lyric.class.getName()).log(Level.SEVERE, null, e);
			}
		}
	}

	public Lyric(String content) {
		init(content);
		this.initDone = true;
	}

	private void init(String content) {
		// Null or blank content leaves the list empty and adds no closing line.
		if ((content == null) || (content.trim().equals("")))
			return;
		try {
			BufferedReader buread = new BufferedReader(
					new StringReader(content));
			String line;
			while ((line = buread.readLine()) != null) {
				parseLine(line.trim());
			}

			appendEndLine();
			buread.close();
			Collections.sort(this.list, new Comparator<Sentence>() {

				public int compare(Sentence obj1, Sentence obj2) {
					return (int) (obj1.getFromTime() - obj2.getFromTime());
				}
			});
			int len = this.list.size();
			// Each sentence ends 1 ms before the next begins. For example, starts of 62050 and
			// 65000 give the first one a toTime of 64999. The final sentence's toTime is not set
			// here.
			for (int i = 0; i < len; i++) {
				Sentence next = null;
				if (i + 1 < len) {
					next = (Sentence) this.list.get(i + 1);
				}
				Sentence current = (Sentence) this.list.get(i);
				if (next != null)
					current.setToTime(next.getFromTime() - 1L);
			}
		} catch (Exception e) {
			Logger.getLogger(Lyric.class.getName()).log(Level.SEVERE, null, e);
		}
	}

	private void parseLine(String line) {
		if (line.equals(""))
			return;
		int leftBracketIndex = line.indexOf("[");
		int rightBracketIndex = line.indexOf("]");
		// A lone [ or ] is removed, so the bracket pattern cannot match and the line falls back to
		// the CJK branch.
		if ((leftBracketIndex != -1) && (rightBracketIndex == -1))
			line = line.replace("[", "");
		else if ((leftBracketIndex == -1) && (rightBracketIndex != -1))
			line = line.replace("]", "");
		long fromTime = -1L;
		String text = null;
		//匹配的到时间的引擎 存入Matcher m
		Matcher m = pattern.matcher(line);
		// Example: "[01:02.50]hi" gives timeStr "01:02.50" and text "hi". With several tags, only
		// the first tag's time is used, and the rest of the line, including the other tags,
		// becomes the text.
		if (m.find()) {
			//相配的字符串:时间字符串
			String timeStr = m.group();//提取正则表达式方法 很有用
			fromTime = parseTime(timeStr);
			text = line.substring(line.indexOf("]") + 1, line.length());
		} else if (line.matches(".*" + "[一-龥]" + ".*")) {
			String chineseFirstCharacter = line.split("[一-龥]")[0];
			String timeStr = line.substring(0,chineseFirstCharacter.length());
			fromTime = parseTime(timeStr);
			text = line.substring(chineseFirstCharacter.length(), line.length());
		} else {
			return;
		}
		// Lines whose time did not parse are dropped.
		if (fromTime != -1L) {
			this.list.add(new Sentence(text, fromTime));
		}
	}

	private long parseTime(String timeStr) {
		if (timeStr == null)
			return -1L;
		// Splits on ':' or '.'. Two fields are read as min:sec and three as min:sec.ms. Any other
		// count, a non-number or an out-of-range field yields -1.
		String[] arr = timeStr.split("\\:|\\.");
		if (arr.length < 2)
			return -1L;
		int i;
		int j;
		if (arr.length == 2) {
			try {
				int min = Integer.parseInt(arr[0]);
				int sec = Integer.parseInt(arr[1]);

				if ((min < 0) || (sec < 0) || (sec >= 60)) {
					throw new RuntimeException("数字不合法!");
				}

				return (min * 60 + sec) * 1000L;
			} catch (Exception e) {
				return -1L;
			}
		}
		if (arr.length == 3) {
			try {
				i = Integer.parseInt(arr[0]);
				j = Integer.parseInt(arr[1]);
				int k = Integer.parseInt(arr[2]);

				if ((i < 0) || (j < 0) || (j >= 60) || (k < 0) || (k > 999)) {
					throw new RuntimeException("数字不合法!");
				}
				// Example: "01:02.50" gives (1*60+2)*1000+50 = 62050.
				return (i * 60 + j) * 1000L + k;
			} catch (Exception e) {
				return -1L;
			}
		}

		return -1L;
	}

	public File getLyricFile() {
		return this.file;
	}

	/**
	 * Returns the first sentence whose isInTime accepts the time. Otherwise it returns 0 for a
	 * time at or before the first start, the last index for a time at or after the last sentence's
	 * toTime, and -1 for anything else.
	 */
	int getNowSentenceIndex(long time) {
		int len = this.list.size();
		for (int i = 0; i < len; i++) {
			Sentence line = (Sentence) this.list.get(i);
			if (line.isInTime(time)) {
				return i;
			}
		}
		if (time <= ((Sentence) this.list.get(0)).getFromTime())
			return 0;
		if (time >= ((Sentence) this.list.get(len - 1)).getToTime()) {
			return this.list.size() - 1;
		}

		return -1;
	}

	public boolean isInitDone() {
		return this.initDone;
	}

}
