package com.letv.yiboxuetang.lyric;

import java.util.List;

/**
 * Receives the loaded sentences along with the line to show, and then each later sentence index
 * change.
 */
public interface LyricListener {
		
		public void onLyricLoaded(List<LyricSentence> list,int currentShowLineIndex);
		public void onLyricSentenceChanged(int index);
		
}
