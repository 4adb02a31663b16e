/*
 * Holds one entry of the speak history: its kind, text caption or media source, poster, timestamp
 * and send outcome, which SpeakWordHistoryAdapter reads when it draws rows. Each of the four
 * constructors sets these core fields and ends with State as SUCCESS or FAILED, never NONE.
 */
package com.letv.yiboxuetang.adapter;

import com.letv.yiboxuetang.enums.PosterType;
import com.letv.yiboxuetang.enums.SendState;
import com.letv.yiboxuetang.enums.SpeakForYouType;

public class SpeakForYouItem {
	public SpeakForYouType SFYType;
	public String Caption;
	public SendState State;
	public String Src;
	public boolean SuccessState;
	/**
	 * Starts as PosterType.None, but every constructor overwrites it with its argument.
	 */
	public PosterType posterType = PosterType.None;
	public int id;
	public int episode_id;
    /**
     * No constructor sets these fields, so they keep Java defaults until assigned; the adapter
     * shows a voice row as read only when hasRead is 1.
     */
    public String length;
    public String poster;
    public int audio_length;
    public int hasRead;
    public String createAt;
    public String avatar;
	    
	/**
	 * Only the value 1 counts as success; 0, 2 or -1 all give SuccessState false and State FAILED.
	 */
	public SpeakForYouItem(String caption,String src, int id, int episode_id, SpeakForYouType SFYType, int SuccessState, PosterType posterType,String date){
		this.SFYType = SFYType;
		this.Caption = caption;
		this.Src = src;
		this.State = SendState.NONE;
		this.id = id;
		this.episode_id = episode_id;
		this.SuccessState = (SuccessState==1)?true:false;
		this.posterType = posterType;
		this.createAt = date;
		
		if(SuccessState==1){
			State = SendState.SUCCESS;
		}else{
			State = SendState.FAILED;
		}
	}
	
	public SpeakForYouItem(String caption,String src, int id, int episode_id, SpeakForYouType SFYType, boolean SuccessState, PosterType posterType,String date){
		this.SFYType = SFYType;
		this.Caption = caption;
		this.Src = src;
		this.State = SendState.NONE;
		this.id = id;
		this.episode_id = episode_id;
		this.SuccessState = SuccessState;
		this.posterType = posterType;
		this.createAt = date;
		
		if(SuccessState){
			State = SendState.SUCCESS;
		}else{
			State = SendState.FAILED;
		}
	}
	
	/**
	 * Routes msg by type: TEXT puts it in Caption with Src empty, VOICE does the reverse, and any
	 * other type such as VIDEO leaves both null. For example ("a.amr", VOICE, 1, ...) gives
	 * Caption "", Src "a.amr" and State SUCCESS.
	 */
	public SpeakForYouItem(final String msg, SpeakForYouType _tSFYType, int success,PosterType poster_type,final String date,int _id,int _episode_id){
		this.id = _id;
		this.episode_id = _episode_id;
		this.SFYType = _tSFYType;
		this.posterType = poster_type;
		this.createAt = date;
		
		switch (this.SFYType) {
		case TEXT:
			Caption = msg;
			Src = "";
			break;
		case VOICE:
			Caption = "";
			Src = msg;
			break;
		default:
			break;
		}
		
		State = SendState.NONE;
		SuccessState = (success==1)?true:false;
		
		if(success==1){
			State = SendState.SUCCESS;
		}else{
			State = SendState.FAILED;
		}
	}
	
	public SpeakForYouItem(final String msg, SpeakForYouType _tSFYType, boolean success,PosterType poster_type,final String date,int _id,int _episode_id){
		this.id = _id;
		this.episode_id = _episode_id;
		this.SFYType = _tSFYType;
		this.posterType = poster_type;
		this.createAt = date;
		
		switch (this.SFYType) {
		case TEXT:
			Caption = msg;
			Src = "";
			break;
		case VOICE:
			Caption = "";
			Src = msg;
			break;
		default:
			break;
		}
		
		State = SendState.NONE;
		SuccessState = success;
		
		if(success){
			State = SendState.SUCCESS;
		}else{
			State = SendState.FAILED;
		}
	}
	
}
