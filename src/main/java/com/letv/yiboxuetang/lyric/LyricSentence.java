/*
 * Holds one lyric line's text with start and end times in milliseconds; LyricLoadHelper creates
 * each one with end 0 and sets the end afterward.
 */
package com.letv.yiboxuetang.lyric;

public class LyricSentence
{
  private long duringTime = 0L;
  private String contentText = "";
  private long startTime = 0L;
  private long toTime;
  
  public LyricSentence(long startTime, String content) {
	  this.startTime = startTime;
	  this.toTime = 0L;
	  this.contentText = content;
  }
  public String getContentText() {
    return this.contentText;
  }

  public long getDuringTime() {
    return this.duringTime;
  }

  public long getStartTime() {
    return this.startTime;
  }

  public long getToTime() {
    return this.toTime;
  }

  /**
   * Both bounds are inclusive, so with start 5000 and end 6999 both ends match; an end below the
   * start matches nothing.
   */
  public boolean isInTime(long curTime) {
    if ((curTime >= this.startTime) && (curTime <= this.toTime))
      return true;
    return false;
  }

  public void setContentText(String contentText) {
    this.contentText = contentText;
  }

  public void setDuringTime(long prarm) {
    this.duringTime = prarm;
  }

  public void setStartTime(long start) {
    this.startTime = start;
  }

  public void setToTime(long toTime) {
    this.toTime = toTime;
  }

  /**
   * Start 5000, text Hi and end 6999 print as {5000(Hi)6999}.
   */
  public String toString() {
    return "{" + this.startTime + "(" + this.contentText + ")" + this.toTime + "}";
  }
}
