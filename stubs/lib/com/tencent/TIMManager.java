// Stand-in for the old Tencent IM SDK class TIMManager: only the members this app calls, run as a
// plain in-process service. Login succeeds at once; sent messages go to a pluggable Transport
// (a device stand-in), which can hand replies back through deliverText. No server is contacted.
package com.tencent;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TIMManager {

    /** Receives every message sent with TIMConversation.sendOnlineMessage. */
    public interface Transport {
        void onMessageSent(String sender, String peer, TIMMessage message);
    }

    private static final TIMManager INSTANCE = new TIMManager();
    private static volatile Transport transport;

    private final List<TIMMessageListener> messageListeners = new CopyOnWriteArrayList<TIMMessageListener>();
    private volatile TIMConnListener connListener;
    private volatile TIMUserStatusListener userStatusListener;
    private volatile String loginUser = "";
    private Context context;

    public static TIMManager getInstance() {
        return INSTANCE;
    }

    /** Sets (or clears, with null) the peer that receives sent messages. */
    public static void setTransport(Transport t) {
        transport = t;
    }

    public void init(Context context) {
        this.context = context == null ? null : context.getApplicationContext();
    }

    public void setUserStatusListener(TIMUserStatusListener listener) {
        userStatusListener = listener;
    }

    public void setConnectionListener(TIMConnListener listener) {
        connListener = listener;
    }

    public void addMessageListener(TIMMessageListener listener) {
        if (listener != null) {
            messageListeners.add(listener);
        }
    }

    /** The logged-in identifier, or "" when logged out. */
    public String getLoginUser() {
        return loginUser;
    }

    public void login(int sdkAppId, TIMUser user, String userSig, TIMCallBack cb) {
        String id = user == null ? null : user.getIdentifier();
        loginUser = id == null ? "" : id;
        if (cb != null) {
            cb.onSuccess();
        }
    }

    public void logout(TIMCallBack cb) {
        loginUser = "";
        if (cb != null) {
            cb.onSuccess();
        }
    }

    public TIMConversation getConversation(TIMConversationType type, String peer) {
        return new TIMConversation(peer);
    }

    void send(String peer, TIMMessage msg, TIMValueCallBack<TIMMessage> cb) {
        if (loginUser.length() == 0) {
            if (cb != null) {
                cb.onError(6014, "not logged in");
            }
            return;
        }
        msg.setSender(loginUser);
        Transport t = transport;
        if (t != null) {
            t.onMessageSent(loginUser, peer, msg);
        }
        if (cb != null) {
            cb.onSuccess(msg);
        }
    }

    /**
     * Delivers one text message from sender to every registered message listener. Delivery is
     * posted to the main thread, as the service's callbacks arrive there.
     */
    public static void deliverText(String sender, String text) {
        TIMTextElem elem = new TIMTextElem();
        elem.setText(text);
        final TIMMessage msg = new TIMMessage();
        msg.addElement(elem);
        msg.setSender(sender);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                List<TIMMessage> batch = Collections.singletonList(msg);
                for (TIMMessageListener l : INSTANCE.messageListeners) {
                    l.onNewMessages(new ArrayList<TIMMessage>(batch));
                }
            }
        });
    }

    /** Reports a connection change to the connection listener, on the main thread. */
    public static void setConnected(final boolean connected) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                TIMConnListener l = INSTANCE.connListener;
                if (l == null) {
                    return;
                }
                if (connected) {
                    l.onConnected();
                } else {
                    l.onDisconnected(6002, "disconnected");
                }
            }
        });
    }
}
