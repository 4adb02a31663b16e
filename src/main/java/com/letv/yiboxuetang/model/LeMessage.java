/*
 * Chat message model: a fixed type plus sender and receiver contacts, direction, status, chat
 * type, a body, a time kept in seconds and a string attribute table. Every construction path runs
 * the two-argument constructor, which sets the sender to the session's login user and status to
 * SUCCESS; the name-based constructor then replaces both contacts, and createSendMessage adds file
 * path, duration, direction and head image url. getMsgTime converts the stored seconds to
 * milliseconds.
 */
package com.letv.yiboxuetang.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Hashtable;

public class LeMessage implements Parcelable, Cloneable {
    private final static String TAG = "msg";

    static final String  ATTR_ENCRYPTED = "isencrypted";

    public Hashtable<String, String> attributes      = new Hashtable<String, String>();

    /**
     * Final and set only in the constructor, so a message's type never changes.
     */
    private final LeMessageType messageType;

    public LeContact     from;
    public LeMessageDirection direction;
    public MessageBody   body;

    public LeMessageStatus status;
    public LeContact to;
    public ChatType      chatType;

    public long          msgTime;

    public String        msgId;

    boolean              isListened;
    public boolean isAcked;
    public boolean isDelivered;


    transient boolean    unread;
    transient boolean    offline;

    public String        headImgUrl;

    public String progress;


    public LeMessage(LeMessageType type, String fromName, String receiptName) {
        // Stores the current time in whole seconds, e.g. 12345678 ms becomes 12345.
        this(type, System.currentTimeMillis() / 1000);

        // Replaces the login user set by the delegated constructor with a contact built from
        // fromName.
        this.from = new LeContact(fromName);
        this.to = new LeContact(receiptName);
    }
    public int mDuration;
    public String mFilePathName;
    public LeMessage(LeMessageType type, long time) {
        messageType = type;
        this.from = LeSessionManager.getInstance().getLoginUser();
        this.status = LeMessageStatus.SUCCESS;
        msgTime = time;
    }

    public static LeMessage createSendMessage(LeMessageType type,
            LeMessageDirection direction, long timeCode, String filePathName, int duration, String headImg) {
        LeMessage result = new LeMessage(type, timeCode);
        result.mFilePathName = filePathName;
        result.mDuration = duration;
        result.direction = direction;
        result.from = LeSessionManager.getInstance().getLoginUser();
        result.headImgUrl = headImg;
        return result;
    }

    public void addBody(VoiceMessageBody voiceMsgBody) {
        this.body = voiceMsgBody;
    }

    public String getMsgId() {
        return this.msgId;
    }

    public LeContact getFrom() {
        return this.from;
    }
    public void setFrom(String userName) {
        this.from = new LeContact(userName);
    }
    public LeContact getTo() {
        return this.to;
    }

    public ChatType getChatType() {
        return this.chatType;
    }

    public LeMessageType getType() {
        return messageType;
    }

    public long getMsgTime() {
        // Stored seconds times 1000 as a long, e.g. 12345 becomes 12345000 ms.
        return msgTime * 1000l;
    }

    public boolean isListened() {
        return false;
    }

    /**
     * @return 时长
     */
    public String getTimeLength() {
        // Duration as decimal text, e.g. 7 gives "7"; it is "0" when never set.
        return String.valueOf(mDuration);
    }

    /**
     * 消息内容体
     *
     * @return 消息内容体
     */
    public MessageBody getBody() {
        return this.body;
    }

    public void setAttribute(String key, String value) {
        // First value wins: later calls with an existing key are ignored, and Hashtable throws
        // NullPointerException for a null key or value.
        if( !attributes.containsKey(key)){
            attributes.put(key, value);
        }
    }

    /**
     * 获取字符串属性，不存在时返回 "1"
     * 
     * @param key
     * @return value
     */
    public String getStringAttribute(String key) {
    	if( attributes.containsKey(key))
    		return attributes.get(key);
        return "1";
    }

    public void setChatType(ChatType chatType) {
        this.chatType = chatType;
    }
    public void setReceipt(String receipt) {
        // A known name reuses the manager's contact; otherwise a new contact is created,
        // registered with the manager and used as the receiver.
        if( LeContactManager.getInstance().contains(receipt)){
            this.to = LeContactManager.getInstance().getContactByUserName(receipt);
        }
        else{
            LeContact leContact = new LeContact(receipt);
            LeContactManager.getInstance().addContactInternal(leContact);
            this.to = leContact;
        }
    }

    public boolean getBooleanAttribute(String key, boolean defValue){
        return false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flag) {
    }

}
