/*
 * Pairs one ChengYu with a SpeakForYouType and a PosterType; toString prints all three in one
 * braced line.
 */
package com.letv.yiboxuetang.model;

import com.letv.yiboxuetang.enums.PosterType;
import com.letv.yiboxuetang.enums.SpeakForYouType;

/**
 * 每道题Item
 *
 */
public class SpeakChengyuItem
{
    public ChengYu ChengyuItem;
	public SpeakForYouType SFYType; // 篇目类型
	public PosterType posterType = PosterType.None;
	
	public SpeakChengyuItem(ChengYu item, SpeakForYouType sfyType, PosterType pType)
	{
		this.ChengyuItem = item;
		this.SFYType = sfyType;
		// Overwrites the PosterType.None default with pType, including a null pType.
		this.posterType = pType;
	}
	
	@Override
	public String toString()
	{
		return "SpeakChengyuItem{" +
			   "ChengyuItem=" + ChengyuItem +
			   ", SFYType=" + SFYType +
			   ", posterType=" + posterType +
			   '}';
	}

}
