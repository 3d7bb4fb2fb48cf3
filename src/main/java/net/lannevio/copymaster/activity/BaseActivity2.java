/*
 * Base activity that registers connection, message and group-change listeners on the shared chat
 * client in onCreate and removes them in onDestroy, so each live subclass instance receives chat
 * events. Listener callbacks move to the main thread with runOnUiThread and then call empty
 * protected hooks such as onShowMessageReceived, onShowUserRemoved and onLogoutEMAccount, which
 * subclasses override. A disconnect caused by a login on another device takes one of two paths,
 * chosen by App.clearOnLogout. One path posts an EventBus event. The other shows a reused
 * LoginPointDialog and calls ProductService.handleLoginConflict. onResume dismisses that dialog if
 * it is still showing.
 */
package net.lannevio.copymaster.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.hyphenate.EMConnectionListener;
import com.hyphenate.EMError;
import com.hyphenate.EMGroupChangeListener;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMMucSharedFile;

import java.util.List;

import net.lannevio.copymaster.basic.App;
import net.lannevio.copymaster.basic.ProductService;
import net.lannevio.copymaster.bean.MessageEvent;
import net.lannevio.copymaster.chat.dialog.LoginPointDialog;

import org.greenrobot.eventbus.EventBus;

@SuppressLint("Registered")
public class BaseActivity2 extends AppCompatActivity {
    /**
     * Created on the first other-device disconnect and reused afterwards; it stays null until
     * then, which is why onResume checks for null before dismissing it.
     */
    private LoginPointDialog loginPointDialogCopy;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The connection and message registrations share one try block, so if the connection
        // registration throws, the message listener is not added; the group listener has its own
        // block and is registered either way.
        try {
            // The connection listener is added whether or not the client is connected, so this
            // activity also gets the login-on-another-device kick.
            EMClient.getInstance().addConnectionListener(emConnectionListener);
            EMClient.getInstance().chatManager().addMessageListener(emMessageListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            EMClient.getInstance().groupManager().addGroupChangeListener(emGroupChangeListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Removes the same three listener objects that onCreate added, so the client stops calling
        // into this activity once it is destroyed.
        super.onDestroy();
        EMClient.getInstance().removeConnectionListener(emConnectionListener);
        EMClient.getInstance().chatManager().removeMessageListener(emMessageListener);
        EMClient.getInstance().groupManager().removeGroupChangeListener(emGroupChangeListener);
    }


    /**
     * Only new messages and command messages are passed on; each goes to its hook on the main
     * thread with the same list the client delivered. Read, delivered, recalled and changed
     * notifications are ignored.
     */
    private EMMessageListener emMessageListener = new EMMessageListener() {
        @Override
        public void onMessageReceived(List<EMMessage> messages) {
            //收到消息
            BaseActivity2.this.runOnUiThread(() -> BaseActivity2.this.onShowMessageReceived(messages));
        }

        @Override
        public void onCmdMessageReceived(List<EMMessage> messages) {
            //收到透传消息
            BaseActivity2.this.runOnUiThread(() -> BaseActivity2.this.onShowCmdMessageReceived(messages));
        }

        @Override
        public void onMessageRead(List<EMMessage> messages) {
            //收到已读回执
        }

        @Override
        public void onMessageDelivered(List<EMMessage> message) {
            //收到已送达回执
        }

        @Override
        public void onMessageRecalled(List<EMMessage> messages) {
            //消息被撤回
        }

        @Override
        public void onMessageChanged(EMMessage message, Object change) {
            //消息状态变动
        }
    };
    /**
     * Handles login state: a reconnect checks the app's login flag, and a disconnect is acted on
     * only for the other-device error code.
     */
    private EMConnectionListener emConnectionListener = new EMConnectionListener() {

        @Override
        public void onConnected() {
            Log.e("chat", "onConnected------");
            runOnUiThread(() -> {
                // Skips the check for an activity that is already finishing, so a closing screen
                // does not start logout handling.
                if (isFinishing()) {
                    return;
                }
                boolean login = App.getInstance().isLoggedIn();
                Log.e("chat", "login = " + login);
                // The client reconnected while the app has no logged-in user, so subclasses can
                // drop the chat account in onLogoutEMAccount.
                if (!login) {
                    onLogoutEMAccount();
                }
            });
        }

        @Override
        public void onDisconnected(final int errorCode) {
            Log.e("chat", "onDisconnected：errorCode=" + errorCode);
            BaseActivity2.this.runOnUiThread(() -> {
                if (isFinishing()) {
                    return;
                }
                // Any other error code is only logged above and changes nothing here.
                if (errorCode == EMError.USER_LOGIN_ANOTHER_DEVICE) {
                    // With clearOnLogout set, no dialog is shown; event code 72 is posted only
                    // when the app still reports a logged-in user, otherwise nothing happens.
                    if (App.getInstance().clearOnLogout) {
                        if (App.getInstance().isLoggedIn()) {
                            EventBus.getDefault().post(new MessageEvent<>(72, ""));
                        }
                    } else {
                        // 显示帐号在其他设备登陆
                        showOtherLoginPoint();
                        // showFinish is read only when the dialog is first built, so a subclass
                        // whose answer changes later keeps the first value for the life of this
                        // activity. Example: if showFinish returns true on the first conflict, the
                        // dialog is built with true and reused with true on every later conflict.
                        if (loginPointDialogCopy == null) {
                            boolean finish = showFinish();
                            Log.e("chat", "showFinish=" + finish);
                            loginPointDialogCopy = new LoginPointDialog(BaseActivity2.this, finish);
                        }
                        // When isInBackground() is true the dialog is skipped, but the conflict
                        // handling below still runs.
                        if (!App.getInstance().isInBackground()) {
                            if (!loginPointDialogCopy.isShowing()) {
                                loginPointDialogCopy.show();
                            }
                        }

                        ProductService.handleLoginConflict(BaseActivity2.this);
                    }
                }
            });
        }
    };
    /**
     * Only user removal and member exit reach subclass hooks, each on the main thread;
     * destruction, mute, admin, owner and member-join events are only logged, and the rest are
     * ignored.
     */
    private EMGroupChangeListener emGroupChangeListener = new EMGroupChangeListener() {
        @Override
        public void onInvitationReceived(String groupId, String groupName, String inviter,
                                         String reason) {
            // 接收到群邀请
        }

        @Override
        public void onRequestToJoinAccepted(String groupId, String groupName,
                                            String accepter) {
            // 接收被群管理员同意加群
        }

        @Override
        public void onRequestToJoinReceived(String groupId, String groupName,
                                            String applicant, String reason) {
            // 接收加群申请
        }

        @Override
        public void onRequestToJoinDeclined(String groupId, String groupName,
                                            String decliner, String reason) {
            // 加群被拒绝

        }

        @Override
        public void onInvitationAccepted(String groupId, String inviter, String reason) {
            // 接收群邀请加群成功
        }

        @Override
        public void onInvitationDeclined(String groupId, String invitee, String reason) {
            // 接收被拒绝加群
        }

        @Override
        public void onUserRemoved(String groupId, String groupName) {
            // 接收被踢出群
            Log.e("chat", "onUserRemoved：groupId = " + groupId + ";groupName = " + groupName);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onShowUserRemoved();
                }
            });
        }

        @Override
        public void onGroupDestroyed(String groupId, String groupName) {
            // 接收到群被解散
            Log.e("chat", "onGroupDestroyed：groupId = " + groupId + ";groupName = " + groupName);
        }

        @Override
        public void onAutoAcceptInvitationFromGroup(String groupId, String inviter,
                                                    String inviteMessage) {
            // 接收邀请时自动加入到群
        }

        @Override
        public void onMuteListAdded(String groupId, List<String> mutes, long muteExpire) {
            // 禁言操作
            for (String s : mutes) {
                // Writes one log line per muted member, repeating muteExpire on each, so an empty
                // list logs nothing.
                Log.e("chat",
                        "onMuteListAdded：groupId = " + groupId + ";mutes = " + s + ";muteExpire = " + muteExpire);
            }
        }

        @Override
        public void onMuteListRemoved(String groupId, List<String> mutes) {
            // 解除禁言
            for (String s : mutes) {
                Log.e("chat",
                        "onMuteListRemoved：groupId = " + groupId + ";mutes = " + s);
            }
        }

        @Override
        public void onAdminAdded(String groupId, String administrator) {
            // 加入管理员
        }

        @Override
        public void onAdminRemoved(String groupId, String administrator) {
            // 移除管理员
            Log.e("chat", "onAdminRemoved：groupId = " + groupId + ";administrator = " + administrator);
        }

        @Override
        public void onOwnerChanged(String groupId, String newOwner, String oldOwner) {
            //群主变化
            Log.e("chat", "onMemberJoined：groupId = " + groupId + ";newOwner = " + newOwner + ";oldOwner = " + oldOwner);
        }

        @Override
        public void onMemberJoined(String groupId, String member) {
            // 有新人进群
            Log.e("chat", "onMemberJoined：groupId = " + groupId + ";member = " + member);
        }

        @Override
        public void onMemberExited(String groupId, final String member) {
            // 有人离开群
            Log.e("chat", "移除群：onMemberExited：groupId = " + groupId + ";member = " + member);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onShowMemberExited(groupId, member);
                }
            });
        }

        @Override
        public void onAnnouncementChanged(String groupId, String announcement) {
            // 群公告有变化
        }

        @Override
        public void onSharedFileAdded(String groupId, EMMucSharedFile sharedFile) {
            // 群内有新共享文件

        }

        @Override
        public void onSharedFileDeleted(String groupId, String fileId) {
            // 群内删除的共享文件

        }
    };

    /**
     * This hook and the ones below it run on the main thread and do nothing by default; subclasses
     * override the ones they need.
     */
    protected void onShowMemberExited(String groupId, String member) {
    }

    protected void onShowUserRemoved() {
    }

    protected void onShowCmdMessageReceived(List<EMMessage> messages) {
    }

    protected void onShowMessageReceived(List<EMMessage> messages) {
    }

    /**
     * Called from onConnected when the client reconnects but App reports no logged-in user.
     */
    protected void onLogoutEMAccount() {
    }

    /**
     * Unlike the other hooks, this one has a default action: it opens LogInActivity without
     * finishing this activity.
     */
    protected void onLogout() {
        startActivity(new Intent(this, LogInActivity.class));
    }

    /**
     * Called just before the other-device dialog is created or shown, in the branch where
     * clearOnLogout is false.
     */
    protected void showOtherLoginPoint() {
    }

    /**
     * Gives the second argument for the LoginPointDialog constructor; returns false unless a
     * subclass overrides it.
     */
    protected boolean showFinish() {
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // An other-device dialog that is still up when the activity comes back to the foreground
        // is closed here. A dialog that was skipped because the app was in the background is not
        // shown later.
        if (loginPointDialogCopy != null && loginPointDialogCopy.isShowing()) {
            loginPointDialogCopy.dismiss();
        }
    }
}
