/*
 * Runs an expert's live chat session with one student about one question, on top of the Applozic
 * chat SDK. onCreate reads the user and question ids from the launching intent and finds the
 * group-of-two channel whose client group id is the question id. If that channel does not exist
 * yet, it creates it and restarts itself. Each text or attachment is sent through Applozic, tagged
 * with the question id in its metadata, and also sent to the app backend through AnAManager, or
 * stored locally when offline. Incoming SDK callbacks update the shared mList and its adapter, and
 * drop messages tagged with a different question. A countdown timer limits the session; when it
 * runs out, or the expert ends the chat, or a chat-ended broadcast arrives, the backend is told
 * and the rating screen replaces this one.
 */
package com.quavodor.chat.modules.doubts.controller.activities;

import android.Manifest;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.applozic.mobicomkit.Applozic;
import com.applozic.mobicomkit.api.account.register.RegistrationResponse;
import com.applozic.mobicomkit.api.account.user.MobiComUserPreference;
import com.applozic.mobicomkit.api.account.user.User;
import com.applozic.mobicomkit.api.account.user.UserLogoutTask;
import com.applozic.mobicomkit.api.attachment.FileClientService;
import com.applozic.mobicomkit.api.conversation.ApplozicConversation;
import com.applozic.mobicomkit.api.conversation.Message;
import com.applozic.mobicomkit.api.conversation.MessageBuilder;
import com.applozic.mobicomkit.api.people.ChannelInfo;
import com.applozic.mobicomkit.broadcast.BroadcastService;
import com.applozic.mobicomkit.broadcast.ConnectivityReceiver;
import com.applozic.mobicomkit.channel.service.ChannelService;
import com.applozic.mobicomkit.contact.AppContactService;
import com.applozic.mobicomkit.exception.ApplozicException;
import com.applozic.mobicomkit.listners.AlLoginHandler;
import com.applozic.mobicomkit.listners.AlPushNotificationHandler;
import com.applozic.mobicomkit.listners.ApplozicUIListener;
import com.applozic.mobicomkit.listners.MediaUploadProgressHandler;
import com.applozic.mobicomkit.listners.MessageListHandler;
import com.applozic.mobicommons.commons.core.utils.Utils;
import com.applozic.mobicommons.file.FileUtils;
import com.applozic.mobicommons.json.GsonUtils;
import com.applozic.mobicommons.people.channel.Channel;
import com.applozic.mobicommons.people.contact.Contact;
import com.quavodor.chat.R;
import com.quavodor.chat.application.QuavodorApplication;
import com.quavodor.chat.application.controller.BaseActivity;
import com.quavodor.chat.application.controller.ImageViewerActivity;
import com.quavodor.chat.application.model.data.AppData;
import com.quavodor.chat.application.model.listener.OnAPIResponseListener;
import com.quavodor.chat.application.utilities.ImageCompresssion;
import com.quavodor.chat.application.utilities.MLog;
import com.quavodor.chat.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.chat.modules.dashboard.model.manager.ServerTimerHelper;
import com.quavodor.chat.modules.doubts.AttachmentAsyncTask;
import com.quavodor.chat.modules.doubts.MNStoragePermission;
import com.quavodor.chat.modules.doubts.MNStoragePermissionListener;
import com.quavodor.chat.modules.doubts.controller.AppNotificationBridgeBroadcastReceiver;
import com.quavodor.chat.modules.doubts.controller.EndChatListener;
import com.quavodor.chat.modules.doubts.controller.NConnectivityReceiver;
import com.quavodor.chat.modules.doubts.controller.QuestionBottomSheetFragment;
import com.quavodor.chat.modules.doubts.controller.adapters.AttachmentAdapter;
import com.quavodor.chat.modules.doubts.controller.adapters.ChattingAdapter;
import com.quavodor.chat.modules.doubts.model.data.AnAConfigData;
import com.quavodor.chat.modules.doubts.model.data.AskandAnswerInitData;
import com.quavodor.chat.modules.doubts.model.data.AttachmentOption;
import com.quavodor.chat.modules.doubts.model.data.RateSessionData;
import com.quavodor.chat.modules.doubts.model.manager.AnAManager;
import com.quavodor.chat.modules.doubts.model.manager.CreateGroupOfTwoTask;
import com.quavodor.chat.modules.doubts.model.parser.AnAParser;
import com.quavodor.chat.utils.CommonUtils;
import com.quavodor.chat.utils.NetworkUtils;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

/**
 * Acts as its own listener for many things: the end-chat confirmation dialog, backend API results,
 * Applozic UI events, taps in the attachment grid, runtime permission results and the chat-ended
 * broadcast. Callbacks therefore arrive here from several sources and all read and write the same
 * fields.
 */
public class ExpertChatActivity extends BaseActivity implements DialogInterface.OnClickListener, OnAPIResponseListener, ApplozicUIListener, AttachmentAdapter.AttachmentListener, BaseActivity.PermissionListener, MNStoragePermissionListener, EndChatListener {

    /**
     * userId gets the chat-domain suffix appended in onCreate and createGroupOfTwo, and the suffix
     * is split off again before backend calls. questionId serves both as the channel's client
     * group id and as the "questionId" metadata value that tags every message sent from here.
     */
    private String userId, questionId;
    /**
     * Numeric Applozic key of the channel, taken from the channel in onCreate. It is used to
     * address group messages, to load their history and to mark them read.
     */
    private Integer channelKey;
    private Contact contact;
    private Channel channel;
    /**
     * Created-at time of the first message in the most recently loaded page. It is passed back as
     * the starting time when loadPreviousConversation runs again, and it stays null before the
     * first load.
     */
    private Long lastMessageCreatedAtTime;
    /**
     * The same list instance is handed to ChattingAdapter in setUpRecyclerView, so every add,
     * remove or status change here must be followed by a notify call on the adapter to keep the
     * rows in step.
     */
    private List<Message> mList = new ArrayList<Message>();
    private ChattingAdapter chattingAdapter;
    private InputMethodManager inputMethodManager;
    private Timer stopTypingTimer = new Timer();
    /**
     * Milliseconds of keyboard silence after the last edit before a "stopped typing" signal is
     * published.
     */
    private final long STOP_TYPING_DELAY = 2000;
    private Toolbar toolbar;
    private RecyclerView chatRecyclerView;
    private EditText messageEditText;
    private TextView tvAttachedFileName;
    private TextView tv_question;
    private RelativeLayout que_image_container;
    private ImageView cancel_attachment;
    private RelativeLayout tvAttachedFileNameHolder;
    private ImageButton ivbAttach;
    private ImageView btnSendChat;

    public static final int REQUEST_CODE_TAKE_PHOTO = 1;
    public static final int REQUEST_CODE_ATTACH_A_FILE = 2;

    private RecyclerView attachmentOptionRecyclerView;
    private final int ATTACHMENT_OPTIONS_COLUMNS = 3;
    private List<AttachmentOption> attachmentOptions = new ArrayList<>();

    /**
     * Limit in megabytes, checked in handleChosenFiles against the size the content provider
     * reports.
     */
    private int maxAttachmentSizeAllowed = 30;
    /**
     * When true, captured photos and chosen files whose name maps to an image content type go
     * through compression before they are attached.
     */
    private boolean enableImageCompression = true;
    private AppContactService appContactService;
    private ChannelService channelService;
    private ConnectivityReceiver internetReceiver;
    /**
     * Session time remaining, in milliseconds, when startTimer builds the CountDownTimer. onCreate
     * derives it from the intent's minutes, or onAPIResponse derives it from the server's seconds.
     */
    private long timeLeft = 0;

    /**
     * True when the launching intent carries a question id. It chooses the group-channel path,
     * rather than the direct-contact path, for sending, loading history, typing subscriptions and
     * read receipts.
     */
    boolean isGroupChat = false;
    /**
     * Farewell text posted into the channel when the expert confirms ending the chat in the
     * dialog.
     */
    private final String EXPERT_ENDED_CHAT_MESSAGE = "Thanks for using our 'Doubts on chat' service. Hope you had a good session. See you later. Bye!";
    private final String TIMEUP_ENDED_CHAT_MESSAGE = "OOPS! Time-up. If you have any unresolved doubt, you can ask from the 'Doubts on chat' feature.";
    private NConnectivityReceiver saveChatInternetReceiver;

    /**
     * Toolbar menu, inflated in initView; startTimer looks up the timer item in it, so initView
     * has to run before any timer starts.
     */
    Menu menu;

    /**
     * Turns keystrokes into typing status: every edit publishes "typing" and restarts a 2-second
     * countdown. Only when two seconds pass with no further edit does "stopped typing" go out.
     */
    private TextWatcher editTextWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            sendTypingSignal(true);
            // A cancelled java.util.Timer cannot schedule new tasks, so the old one is cancelled
            // and a fresh Timer is created for each edit.
            if (stopTypingTimer != null)
                stopTypingTimer.cancel();
            stopTypingTimer = new Timer();
            stopTypingTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // TimerTask runs on the Timer's own background thread, so the stop signal is
                    // moved back to the UI thread before it reaches the SDK.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            sendTypingSignal(false);
                        }
                    });
                }
            }, STOP_TYPING_DELAY);
        }
    };

    AppNotificationBridgeBroadcastReceiver appNotificationBridgeBroadcastReceiver;

    /**
     * Listens for the broadcast action that reports a chat ended elsewhere. The receiver calls
     * back into onChatEnded through the listener registered here. This runs in onCreate before any
     * early return, so onDestroy can always unregister it.
     */
    private void registerReceiverForNotification() {
        appNotificationBridgeBroadcastReceiver = new AppNotificationBridgeBroadcastReceiver().addEndChatListener(this);
        IntentFilter intentFilter = new IntentFilter("com.quavodor.mn_expert.ACTION_CHAT_ENDED");
        registerReceiver(appNotificationBridgeBroadcastReceiver, intentFilter);
    }

    /**
     * Detaches the listener before unregistering, so a broadcast already in flight cannot reach a
     * finishing activity.
     */
    private void unRegisterReceiverForNotification() {
        if (appNotificationBridgeBroadcastReceiver != null) {
            appNotificationBridgeBroadcastReceiver.removeEndChatListener(this);
            unregisterReceiver(appNotificationBridgeBroadcastReceiver);
        }
    }

    @Override
    public void onChatEnded(String _questionId, String _userId, String durationInSeconds, String type) {
        // Only the session with this exact question id reacts. contains is used because the local
        // userId carries the chat-domain suffix while the broadcast may carry the bare id; for
        // example, the bare "42" is contained in "42" plus the suffix.
        if (questionId != null && userId != null && _questionId != null && _userId != null
                && questionId.equals(_questionId) && userId.contains(_userId)) {
            openRateScreen();
        }
    }

    /**
     * Drops the pending attachment. With filePath null, the next send goes out as plain text.
     */
    private View.OnClickListener cancelAttachmentButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            tvAttachedFileName.setText("");
            tvAttachedFileNameHolder.setVisibility(View.GONE);
            sendTypingSignal(false);
            filePath = null;
        }
    };

    private View.OnClickListener sendChatButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A send goes ahead when the trimmed text is non-empty or an attachment is pending. An
            // attachment with blank text is sent with an empty caption, and blank text with no
            // attachment does nothing.
            if (!(messageEditText.getText().toString().trim().length() > 0)) {
                if (!TextUtils.isEmpty(filePath)) {
                } else {
                    return;
                }
            }
            if (isGroupChat) {
                sendGroupChatMessage(messageEditText.getText().toString().trim());
            } else {
                sendChatMessage(messageEditText.getText().toString().trim());
            }
            // The input is reset only after the send call returns. filePath is cleared last
            // because both send methods, and putChatMessage inside them, still read it
            // synchronously.
            messageEditText.setText("");
            tvAttachedFileName.setText("");
            tvAttachedFileNameHolder.setVisibility(View.GONE);
            sendTypingSignal(false);
            filePath = null;
        }

    };

    /**
     * Passes both channel and contact to the SDK; in a given session one of them may be null,
     * depending on how the chat was opened.
     */
    private void sendTypingSignal(boolean isTypingStarted) {
        Applozic.publishTypingStatus(this, channel, contact, isTypingStarted);
    }


    /**
     * Finds the row whose key string matches and redraws only that row. A null key, or a message
     * not in mList, leaves the list unchanged.
     */
    private void updateMessageUI(String keyString) {

        if (chattingAdapter == null) {
            return;
        }
        Message message = null;
        for (Message msg : mList) {
            if (keyString != null && msg.getKeyString() != null && msg.getKeyString().equals(keyString)) {
                message = msg;
                break;
            }
        }

        if (message != null) {
            int index = mList.indexOf(message);
            if (index != -1) {
                chattingAdapter.notifyItemChanged(index);
            }
        }
    }


    private String filePath;
    Bitmap bMap;

    /**
     * Every outgoing message carries {"questionId": questionId}. onMessageReceived, refreshMessage
     * and handleNotification compare this tag to skip messages that belong to other questions.
     */
    private Map<String, String> generateMetaForCurrentMessage() {
        Map<String, String> metaDataMap = new HashMap<>();
        metaDataMap.put("questionId", questionId);
        return metaDataMap;
    }

    /**
     * Upload callbacks for attachment sends. The start and the completion, whether it succeeded or
     * failed, both redraw the row found by the message's old key. onSent hands the final message
     * to refreshMessage, which replaces or appends it.
     */
    MediaUploadProgressHandler mediaUploadProgressHandler = new MediaUploadProgressHandler() {
        @Override
        public void onUploadStarted(ApplozicException e, String oldMessageKey) {
            if (e == null) {
                updateMessageUI(oldMessageKey);
            }
        }

        @Override
        public void onProgressUpdate(int percentage, ApplozicException e, String oldMessageKey) {

        }

        @Override
        public void onCompleted(ApplozicException e, String oldMessageKey) {

            if (e == null) {
                updateMessageUI(oldMessageKey);
            } else {
                updateMessageUI(oldMessageKey);
            }
        }

        @Override
        public void onSent(Message message, String oldMessageKey) {
            refreshMessage(message);
        }

        @Override
        public void onCancelled(ApplozicException e, String oldMessageKey) {
        }
    };

    /**
     * Direct-message path to userId. An attachment send uses the ATTACHMENT content type, the file
     * path and the upload handler above; a text send needs no handler.
     */
    private void sendChatMessage(String message) {
        if (!TextUtils.isEmpty(filePath)) {
            new MessageBuilder(this)
                    .setMessage(message)
                    .setContentType(Message.ContentType.ATTACHMENT.getValue())
                    .setTo(userId)
                    .setFilePath(filePath)
                    .setMetadata(generateMetaForCurrentMessage())
                    .send(mediaUploadProgressHandler);
            // Runs right after the Applozic send, while filePath still points at the attachment,
            // so the backend copy includes the same file.
            putChatMessage(message, true);
        } else {
            new MessageBuilder(this)
                    .setMessage(message)
                    .setTo(userId)
                    .setMetadata(generateMetaForCurrentMessage())
                    .send();
            putChatMessage(message, false);
        }
    }

    /**
     * Same as sendChatMessage but addressed to the channel by channelKey. The welcome and farewell
     * texts also go through here, so those use the group path even in a direct chat.
     */
    private void sendGroupChatMessage(String message) {
        if (!TextUtils.isEmpty(filePath)) {
            new MessageBuilder(this)
                    .setMessage(message)
                    .setContentType(Message.ContentType.ATTACHMENT.getValue())
                    .setGroupId(channelKey)
                    .setFilePath(filePath)
                    .setMetadata(generateMetaForCurrentMessage())
                    .send(mediaUploadProgressHandler);
            putChatMessage(message, true);
        } else {
            new MessageBuilder(this)
                    .setMessage(message)
                    .setGroupId(channelKey)
                    .setMetadata(generateMetaForCurrentMessage())
                    .send();
            putChatMessage(message, false);
        }
    }

    /**
     * Mirrors every outgoing message to the app backend under the request tag "req_tag_put_chat".
     * When offline, it instead records the text, path and media flag locally through AnAManager
     * and warns the user; the connectivity receiver registered in onCreate is there for that
     * offline case.
     */
    private void putChatMessage(String message, boolean isMedia) {
        if (NetworkUtils.isConnected(this)) {
            AnAManager anAManager = new AnAManager(new AnAParser(), this);
            if (isMedia) {
                HashMap<String, File> fileHashMap = new HashMap<>();
                // Whatever the attachment's type, it is uploaded under the form key "image".
                File file = new File(filePath);
                fileHashMap.put("image", file);
                anAManager.putChat("req_tag_put_chat", questionId, message, fileHashMap);
            } else {
                anAManager.putChat("req_tag_put_chat", questionId, message, null);
            }
        } else {
            new AnAManager().enterChatMessage(questionId, message, filePath, isMedia);
            CommonUtils.showToast(ExpertChatActivity.this, "No Internet Access! Please check your network settings and try again.");
        }
    }

    /**
     * Back first closes the attachment grid if it is open; only a second press leaves the screen.
     */
    @Override
    public void onBackPressed() {
        if (attachmentOptionRecyclerView.getVisibility() == View.VISIBLE) {
            showAttachmentOptions(false);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Request codes handed to requestPermission and seen again in the permission callbacks below.
     */
    private final int STORAGE_PERMISSION_FOR_ATTACH_FILE = 0;
    private final int CAMERA_PERMISSION = 1;

    private void showAttachmentOptions(boolean isToShow) {
        if (isToShow) {
            attachmentOptionRecyclerView.setVisibility(View.VISIBLE);
        } else {
            attachmentOptionRecyclerView.setVisibility(View.GONE);
        }

    }

    /**
     * Matches the tapped option's id against the string resources that initView loaded into the
     * option list, then always closes the grid, even if no id matched.
     */
    @Override
    public void onAttachmentClicked(AttachmentOption attachmentOption) {
        if (attachmentOption.getId().equals(getString(R.string.ao_camera))) {
            openCamera();
        } else if (attachmentOption.getId().equals(getString(R.string.ao_gallery))) {
            openGallery();
        } else if (attachmentOption.getId().equals(getString(R.string.ao_file))) {
            openFiles();
        }
        showAttachmentOptions(false);
    }


    /**
     * Opens a system chooser limited to local content. If storage permission is missing, it asks
     * for it and calls itself again once granted. A denial ends the flow with no further action.
     */
    private void openFiles() {
        if (isStoragePermissionGranted()) {
            Intent intent = FileUtils.createGetContentIntent(FileUtils.GalleryFilterOptions.ALL_FILES, getPackageManager());
            intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
            // Always show the chooser (if there are multiple options available)
            startActivityForResult(Intent.createChooser(intent, "Select a file"), REQUEST_CODE_ATTACH_A_FILE);
        } else {
            checkStoragePermission(new MNStoragePermission() {
                @Override
                public void onAction(boolean isGranted) {
                    if (isGranted) {
                        openFiles();
                    }

                }
            });

        }
    }

    /**
     * Crop.pickImage opens an image picker whose result comes back to onActivityResult under
     * Crop.REQUEST_PICK.
     */
    private void openGallery() {
        if (isStoragePermissionGranted()) {
            Crop.pickImage(this);
        } else {
            checkStoragePermission(new MNStoragePermission() {
                @Override
                public void onAction(boolean isGranted) {
                    if (isGranted) {
                        openGallery();
                    }
                }
            });
        }
    }

    /**
     * Needs storage and camera permission, asked for in that order. When camera permission is
     * granted, permissionGranted calls openCamera again, and by then both checks pass and the
     * capture starts.
     */
    private void openCamera() {
        if (isStoragePermissionGranted()) {
            if (checkPermission(Manifest.permission.CAMERA)) {
                imageCapture();
            } else {
                requestPermission(this, Manifest.permission.CAMERA, CAMERA_PERMISSION, "Allow app to access camera ?\nGo to permission setting");
            }
        } else {
            checkStoragePermission(new MNStoragePermission() {
                @Override
                public void onAction(boolean isGranted) {
                    if (isGranted) {
                        openCamera();
                    }
                }
            });
        }
    }

    private static Uri capturedImageUri;

    private File mediaFile;

    /**
     * Creates an empty JPEG target named from the current time, JPEG_<yyyyMMdd_HHmmss>_.jpeg,
     * exposes it through FileProvider and asks a camera app to write into it. onActivityResult
     * then reads mediaFile and capturedImageUri, so these fields must survive until the result
     * arrives.
     */
    public void imageCapture() {

        try {
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            mediaFile = FileClientService.getFilePath("JPEG_" + timeStamp + "_." + "jpeg", getApplicationContext(), "image/jpeg");
            // FileProvider only accepts an authority declared in the manifest; this one is built
            // from a manifest metadata value plus ".provider".
            capturedImageUri = FileProvider.getUriForFile(this, Utils.getMetaDataValue(this, "com.package.name") + ".provider", mediaFile);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, capturedImageUri);

            // From Lollipop on, the grant flags on the intent are enough for the camera app. Jelly
            // Bean also needs the URI in ClipData for the flags to apply. Older versions grant the
            // permission directly to each package that can handle the capture intent.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                intent.setClipData(ClipData.newUri(getContentResolver(), "a Photo", capturedImageUri));
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                for (ResolveInfo resolveInfo : resInfoList) {
                    String packageName = resolveInfo.activityInfo.packageName;
                    grantUriPermission(packageName, capturedImageUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    grantUriPermission(packageName, capturedImageUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
            }

            // The camera starts only when some app can handle the intent and the target file was
            // created; otherwise the tap quietly does nothing.
            if (intent.resolveActivity(getApplicationContext().getPackageManager()) != null && mediaFile != null) {
                startActivityForResult(intent, REQUEST_CODE_TAKE_PHOTO);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends each picker or camera result to the attachment pipeline. Any exception is caught and
     * logged, so a bad result never crashes the screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            switch (requestCode) {
                case Crop.REQUEST_PICK:
                    if (resultCode == RESULT_OK) {
                        Uri sourceUri = data.getData();
                        if (sourceUri != null) {
                            handleChosenFiles(sourceUri);
                        }
                    }
                    break;
                case REQUEST_CODE_TAKE_PHOTO:
                    if (resultCode == ExpertChatActivity.this.RESULT_OK) {
                        {
                            File file = null;
                            // Whether or not the camera returned a URI, both branches below end
                            // with the file set to mediaFile and the URI set to capturedImageUri,
                            // which imageCapture prepared.
                            Uri imageUri = (data == null ? null : data.getData());
                            if (imageUri == null) {
                                file = mediaFile;
                                imageUri = capturedImageUri;
                            }
                            if (imageUri != null) {
                                file = mediaFile;
                                imageUri = capturedImageUri;
                            }

                            // Registers the new photo with the media scanner so it shows up in
                            // galleries; the scan result is ignored.
                            MediaScannerConnection.scanFile(ExpertChatActivity.this, new String[]{file.getAbsolutePath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                                public void onScanCompleted(String path, Uri uri) {
                                }
                            });
                            compressImageFileAndAttach(file);
                        }
                    }
                    break;

                // A file from the chooser takes the same size, type and copy steps as a gallery
                // pick.
                case REQUEST_CODE_ATTACH_A_FILE:
                    if (resultCode == ExpertChatActivity.this.RESULT_OK) {
                        Uri contentUri = (data == null ? null : data.getData());
                        if (contentUri != null) {
                            handleChosenFiles(contentUri);
                        }
                    }
                    break;
                default:
                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With compression on, it shows a toast and a progress dialog, compresses the file in the
     * background and attaches the compressed copy. On error it only hides the dialog and shows a
     * toast, and nothing is attached.
     */
    private void compressImageFileAndAttach(File file) {

        if (enableImageCompression) {
            com.quavodor.chat.application.utilities.Utils.compressImage(this, file,
                    new ImageCompresssion.OnCompressListener() {


                        @Override
                        public void onStart() {
                            showLongToast("Attaching...");
                            showProgressDialog(null);
                        }

                        @Override
                        public void onSuccess(File compressedFile) {
                            hideProgressDialog();
                            attachFile(compressedFile);
                        }

                        @Override
                        public void onError(Throwable e) {
                            hideProgressDialog();
                            showLongToast("Something went wrong!");
                        }
                    }
            );
        } else {
            attachFile(file);
        }
    }


    /**
     * Stores the path that both send methods read, and shows the file name in the bar above the
     * input. It replaces any attachment that was pending before.
     */
    private void attachFile(File file) {
        filePath = Uri.parse(file.getAbsolutePath()).toString();
        tvAttachedFileName.setVisibility(View.VISIBLE);
        tvAttachedFileNameHolder.setVisibility(View.VISIBLE);
        tvAttachedFileName.setText(file.getName());
    }


    /**
     * Checks the size, resolves the MIME type and extension, then copies the content URI into a
     * local file through AttachmentAsyncTask before attaching it. Each failed check returns early
     * without a message, except the size check.
     */
    private void handleChosenFiles(Uri contentUri) {
        try {
            // get Size to check total file size is greater than allowed max size
            long maxFileSizeInBytes = maxAttachmentSizeAllowed * 1024L * 1024L;
            // The limit in bytes is maxAttachmentSizeAllowed × 1024 × 1024, so 30 MB gives
            // 31,457,280; a 40 MB pick is refused with a toast. If the provider returns no cursor,
            // the size check is skipped entirely.
            Cursor cursor = getContentResolver().query(contentUri, null, null, null, null);
            if (cursor != null) {
                int sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
                cursor.moveToFirst();
                Long selectedFileSizeInBytes = cursor.getLong(sizeIndex);
                cursor.close();

                if (selectedFileSizeInBytes > maxFileSizeInBytes) {
                    showLongToast("Can't send maximum uploading file size limit " + maxAttachmentSizeAllowed + " MB exceeded!");
                    return;
                }
            }

            // Without a MIME type, or below without an extension (for example, "notes.pdf" gives
            // "pdf"), nothing is attached.
            String mimeType = FileUtils.getMimeTypeByContentUriOrOther(this, contentUri);
            if (TextUtils.isEmpty(mimeType)) {
                return;
            }

            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            String fileName = FileUtils.getFileName(this, contentUri);
            String ext = FileUtils.getFileFormat(fileName);
            if (TextUtils.isEmpty(ext)) {
                return;
            }
            // The local copy is named from the timestamp plus the original extension, so two picks
            // within the same second produce the same name.
            final File mediaFile = FileClientService.getFilePath(timeStamp + "." + ext, getApplicationContext(), mimeType);
            AttachmentAsyncTask attachmentAsyncTask = new AttachmentAsyncTask(mediaFile, contentUri, this, new AttachmentAsyncTask.AttachmentFileCallback() {
                @Override
                public void onFileChosen(Uri uri) {
                    // The type is guessed from the copy's name. Image types go through
                    // compression; everything else is attached from the URI that the async task
                    // returns.
                    String contentType = URLConnection.guessContentTypeFromName(mediaFile.getName());
                    if (enableImageCompression && contentType != null && contentType.contains("image")) {
                        compressImageFileAndAttach(mediaFile);
                    } else {
                        attachFile(new File(uri.toString()));
                    }
                }
            });
            attachmentAsyncTask.execute((Void) null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The one pending storage-permission callback. A newer request overwrites it, and each result
     * handler runs it at most once and then clears it.
     */
    MNStoragePermission storagePermission;

    @Override
    public boolean isStoragePermissionGranted() {
        return checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Stores the retry callback, then asks for storage access. The outcome comes back through
     * permissionGranted, permissionDenied or permissionDeniedAndToldToNeverAsk.
     */
    @Override
    public void checkStoragePermission(MNStoragePermission storagePermission) {
        this.storagePermission = storagePermission;
        requestPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, STORAGE_PERMISSION_FOR_ATTACH_FILE, "Allow app to access photos, media and storage permissions ?\nGo to permission setting");
    }

    /**
     * A granted camera permission restarts openCamera. A granted storage permission runs the
     * waiting callback with true, which reopens the picker that asked.
     */
    @Override
    public void permissionGranted(int requestCode) {

        switch (requestCode) {
            case CAMERA_PERMISSION:
                openCamera();
                break;
            case STORAGE_PERMISSION_FOR_ATTACH_FILE:
                if (storagePermission != null) {
                    storagePermission.onAction(true);
                    storagePermission = null;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Only storage denials are reported to the waiting callback; a denied camera request ends
     * silently.
     */
    @Override
    public void permissionDenied(int requestCode) {
        switch (requestCode) {
            case STORAGE_PERMISSION_FOR_ATTACH_FILE:
                if (storagePermission != null) {
                    storagePermission.onAction(false);
                    storagePermission = null;
                }
                break;
        }

    }

    /**
     * "Never ask again" shows a toast for either permission. The storage callback is also released
     * with false, so a later request starts clean.
     */
    @Override
    public void permissionDeniedAndToldToNeverAsk(int requestCode) {
        switch (requestCode) {
            case STORAGE_PERMISSION_FOR_ATTACH_FILE:
                showLongToast("Please give storage permission");
                if (storagePermission != null) {
                    storagePermission.onAction(false);
                    storagePermission = null;
                }
                break;
            case CAMERA_PERMISSION:
                showLongToast("Please give Camera permission");
                break;
        }
    }

    /**
     * The order matters. Listeners and the broadcast receiver are registered first, and initView
     * must come before any startTimer call because the timer needs the menu. The channel has to
     * exist before the list, history and receivers are set up. If the channel is missing, the
     * method returns early and that later setup is skipped.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        appContactService = new AppContactService(this);
        channelService = ChannelService.getInstance(this);
        Applozic.getInstance(ExpertChatActivity.this).registerUIListener(this);
        registerReceiverForNotification();
        initView();
        setUpToolbar();

        userId = getIntent().getStringExtra("userId");
        // A question id in the intent alone decides that this is a group chat.
        isGroupChat = getIntent().getStringExtra("questionId") != null;
        questionId = getIntent().getStringExtra("questionId");
        // With neither id supplied, the ids are recovered from a notification's message JSON when
        // the intent has one.
        if (TextUtils.isEmpty(userId) && TextUtils.isEmpty(questionId)) {
            getIntent().putExtra("isDeepLinkBundle", true);
            handleNotification(getIntent());
        }
        // With a chatEndTime of 15 minutes, the end is 900,000 ms after the current server time,
        // so the timer starts at 00:15:00. Zero or negative minutes start no timer here.
        long chatEndTime = getIntent().getIntExtra("chatEndTime", 0);
        long chatStartTimeInLong = ServerTimerHelper.getInstance().getCurrentTimeInMillis();
        // chatEndTime is given in minutes
        long chatEndTimeInLong = chatStartTimeInLong + chatEndTime * 60000;
        if (chatEndTimeInLong > chatStartTimeInLong) {
            timeLeft = chatEndTimeInLong - chatStartTimeInLong;
            startTimer();
        }

        // When no duration was passed, the remaining time is fetched from the server. The answer
        // arrives in onAPIResponse under "REQ_TAG_GET_LEFT_TIME".
        if (chatEndTime == 0) {
            getLeftTime();
        }

        if (TextUtils.isEmpty(userId) && TextUtils.isEmpty(questionId)) {
            finish();
            return;
        }
        // Appends the chat-domain suffix only once, so an id that already has it is left as is.
        if (!userId.contains("@chatapp.example")) {
            userId += "@chatapp.example";
        }
        contact = appContactService.getContactById(userId);
        // The channel is looked up by the question id. If it is missing, createGroupOfTwo builds
        // it and relaunches this activity with the same intent, and the list, history and
        // receivers are set up on that second run.
        channel = channelService.getChannelByClientGroupId(questionId);
        if (channel == null) {
            createGroupOfTwo();
            return;
        }
        channelKey = channel.getKey();
        setUpRecyclerView();
        loadPreviousConversation();
        getImageBitmap(contact.getImageURL());

        toolbar.setTitle("Student");
        processLastSeenStatus(contact);

        internetReceiver = new ConnectivityReceiver();
        registerReceiver(internetReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        // Marks the app as being in a chat now; onDestroy resets the flag.
        QuavodorApplication.getInstance().getNewProfileData().setChattingRightNow(true);

        //to save chat while no internet availability
        saveChatInternetReceiver = new NConnectivityReceiver();
        registerReceiver(saveChatInternetReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        // Loads the question thread so the question text and images can be shown above the chat.
        if (questionId != null) {
            getQuestionAnswerApiResponse(questionId);
        }
    }


    /**
     * The result arrives in onAPIResponse under "ASKANSWER_QUESTION_THREAD_TAG" and is rendered by
     * displayAskedQuestion.
     */
    public void getQuestionAnswerApiResponse(String qId) {
        if (NetworkUtils.isConnected(this)) {
            AnAManager aqm = new AnAManager(new AnAParser(), ExpertChatActivity.this);
            aqm.getQuestionThread("ASKANSWER_QUESTION_THREAD_TAG", qId);
        } else
            CommonUtils.showToast(this, "No Internet Access! Please check your network settings and try again.");
    }

    /**
     * Restarts the screen with the same intent so onCreate runs again, now that the channel
     * exists.
     */
    private void retry() {
        finish();
        openActivity(getIntent());
    }

    /**
     * Needs both ids. The channel is created with the question id as both its name and client
     * group id, and with the student as its only listed member. A progress dialog covers the task,
     * and failure shows the error and closes the screen.
     */
    public void createGroupOfTwo() {
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(questionId)) {
            finish();
            return;
        }
        List<String> userList = new ArrayList<>();
        if (!userId.contains("@chatapp.example")) {
            userId += "@chatapp.example";
        }
        userList.add(userId);
        ChannelInfo channelInfo = new ChannelInfo(questionId, userList);
        channelInfo.setClientGroupId(questionId);
        channelInfo.setType(Channel.GroupType.GROUPOFTWO.getValue().shortValue());
        CreateGroupOfTwoTask task = new CreateGroupOfTwoTask(this, channelInfo, new CreateGroupOfTwoTask.TaskListenerInterface() {
            @Override
            public void onSuccess(Channel channel, Context context) {
                hideProgressDialog();
                retry();
            }

            @Override
            public void onFailure(String error, Context context) {
                hideProgressDialog();
                showShortToast("" + error);
                finish();
            }
        });
        showProgressDialog(this);
        task.execute();
    }

    /**
     * Only sessions with a question id can ask the server for the remaining time. The progress
     * dialog is hidden in onAPIResponse.
     */
    private void getLeftTime() {
        if (questionId != null) {
            showProgressDialog(this);
            AnAManager anAManager = new AnAManager(new AnAParser(), ExpertChatActivity.this);
            anAManager.getLeftTime("REQ_TAG_GET_LEFT_TIME", questionId);
        }
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleNotification(intent);
    }

    /**
     * Restores the chat target from a notification's "message_json". It returns false when the
     * message belongs to a different question than the one already open, or when neither a channel
     * nor a contact could be found. A group message sets the channel; any other message sets the
     * contact. userId then comes from the contact, or from the receiver of the group-of-two.
     */
    private boolean handleNotification(Intent intent) {
        if (intent != null) {
            String messageJson = intent.getStringExtra("message_json");

            if (!TextUtils.isEmpty(messageJson)) {
                Message message = (Message) GsonUtils.getObjectFromJson(messageJson, Message.class);
                Map<String, String> receivedMessageMetaData = message.getMetadata();
                if (receivedMessageMetaData != null && receivedMessageMetaData.containsKey("questionId")) {
                    // A message tagged with another question is ignored if a question is already
                    // open; otherwise its question id is adopted.
                    if (!TextUtils.isEmpty(questionId) && !questionId.equals(receivedMessageMetaData.get("questionId"))) {
                        return false;
                    }
                    questionId = receivedMessageMetaData.get("questionId");
                }

                if (message.getGroupId() != null) {
                    isGroupChat = true;
                    channel = ChannelService.getInstance(this).getChannelByChannelKey(message.getGroupId());
                } else {
                    isGroupChat = false;
                    contact = new AppContactService(this).getContactById(message.getContactIds());
                }
            }
        }

        if (channel != null) {
            Log.i("Channel", "Channel/group  object :" + channel);
        } else if (contact != null) {
            Log.i("contact", "Contact/user  object :" + contact);
        }

        if (contact != null) {
            userId = contact.getUserId();
        } else if (channel != null) {
            userId = ChannelService.getInstance(this).getGroupOfTwoReceiverUserId(channel.getKey());
        }
        if (contact == null && channel == null) {
            return false;
        }
        return true;
    }

    private void reloadMessages() {
        mList.clear();
        if (chattingAdapter != null) {
            chattingAdapter.notifyDataSetChanged();
        }
        loadPreviousConversation();
    }

    private CountDownTimer countDownTimer;

    /**
     * Binds the views and wires the listeners. It also builds the attachment options from three
     * parallel string arrays matched by index. The loop runs over the text array, so the key and
     * icon arrays must be at least as long.
     */
    private void initView() {
        setContentView(R.layout.doubt_activity_expert_chat);
        tv_question = findViewById(R.id.tv_question);
        iv_question = findViewById(R.id.iv_question);
        que_image_container = findViewById(R.id.que_image_container);
        llFooter = findViewById(R.id.llFooter);
        toolbar = findViewById(R.id.toolbar);
        // The timer menu is inflated here, and the timer item in it is what startTimer writes the
        // countdown into.
        toolbar.inflateMenu(R.menu.menu_timer);
        menu = toolbar.getMenu();
        toolbar.setOnMenuItemClickListener(onMenuItemClickListener);
        chatRecyclerView = findViewById(R.id.chatRecyclerView);
        messageEditText = findViewById(R.id.messageEditText);
        tvAttachedFileName = findViewById(R.id.tvAttachedFileName);
        cancel_attachment = findViewById(R.id.cancel_attachment);
        cancel_attachment.setOnClickListener(cancelAttachmentButtonClickListener);
        tvAttachedFileNameHolder = findViewById(R.id.tvAttachedFileNameHolder);
        ivbAttach = findViewById(R.id.ivbAttach);
        btnSendChat = findViewById(R.id.btnSendChat);
        attachmentOptionRecyclerView = findViewById(R.id.attachmentOptionRecyclerView);
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        messageEditText.addTextChangedListener(editTextWatcher);
        messageEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAttachmentOptions(false);
            }
        });
        btnSendChat.setOnClickListener(sendChatButtonClickListener);
        ivbAttach.setOnClickListener(attachBtnClickListener);
        String[] multimediaChatOptionKey = getResources().
                getStringArray(R.array.multimediaChatOptionKey);
        String[] multimediaChatOptionText = getResources().
                getStringArray(R.array.multimediaChatOptionText);
        String[] multimediaChatOptionIcons = getResources().
                getStringArray(R.array.multimediaChatOptionIcons);
        for (int i = 0; i < multimediaChatOptionText.length; i++) {
            AttachmentOption attachmentOption = new AttachmentOption();
            attachmentOption.setId(multimediaChatOptionKey[i]);
            attachmentOption.setText(multimediaChatOptionText[i]);
            attachmentOption.setIcon(multimediaChatOptionIcons[i]);
            attachmentOptions.add(attachmentOption);
        }
    }

    private NetworkImageView iv_question;
    LinearLayout llFooter;

    /**
     * "End chat" asks for confirmation, and the answer arrives in onClick(DialogInterface, int).
     * "Refresh" logs out of the SDK and logs back in.
     */
    private Toolbar.OnMenuItemClickListener onMenuItemClickListener = new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            switch (item.getItemId()) {
                case R.id.menu_item_end_chat:
                    showPopupMessage("Once you exit the screen your session for this question with student will end.",
                            "Are you sure you want to exit? ", "Ok", "Cancel", ExpertChatActivity.this, ExpertChatActivity.this);
                    return true;

                case R.id.menu_item_refresh:
                    refreshApplozicConnection();
                    return true;
            }
            return false;
        }
    };

    /**
     * Draws an anti-aliased rounded rectangle as a mask. SRC_IN then keeps the source bitmap's
     * pixels only where the mask is opaque, which gives the image rounded corners. The output
     * always has the input's size.
     */
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int pixels) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);
        final float roundPx = pixels;

        paint.setAntiAlias(true);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return output;
    }

    private String profileImageUrl;

    /**
     * Switches the URL to https and loads the avatar at 36 dp square. On success it stores the
     * bitmap and rebuilds the toolbar icon. The URL is kept in profileImageUrl because the rating
     * screen and the pending rating entry use it.
     */
    private void getImageBitmap(String imageUri) {
        if (imageUri == null) {
            return;
        }
        profileImageUrl = imageUri.replace("http:", "https:");
        QuavodorApplication.getInstance().getImageLoader().get(profileImageUrl, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                if (response.getBitmap() != null) {
                    bMap = response.getBitmap();
                }
                setUpToolbar();
            }

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }, com.quavodor.chat.application.utilities.Utils.convertDpToPixel(36.0F, this),
                com.quavodor.chat.application.utilities.Utils.convertDpToPixel(36.0F, this));
    }

    /**
     * Before the avatar loads, this shows a plain back arrow. Once it has loaded, a custom
     * drawable paints the back arrow at the left edge and the rounded avatar one third of the way
     * across, both centred vertically. Either way, tapping the icon behaves like the back button.
     */
    private void setUpToolbar() {
        if (bMap != null) {
            Drawable navIcon = new Drawable() {
                @Override
                public void draw(@NonNull Canvas canvas) {
                    int width = canvas.getWidth();
                    int height = canvas.getHeight();
                    bMap = getRoundedCornerBitmap(bMap, com.quavodor.chat.application.utilities.Utils.convertDpToPixel(36.0F, ExpertChatActivity.this));
                    canvas.drawBitmap(bMap, width / 3, height / 2 - bMap.getHeight() / 2, null);//Top-left of Bitmap is the higher pixel
                    Bitmap backIcon = BitmapFactory.decodeResource(getResources(), R.drawable.arrow_back);
                    canvas.drawBitmap(backIcon, 0, height / 2 - backIcon.getHeight() / 2, null);
                }

                @Override
                public void setAlpha(int alpha) {
                }

                @Override
                public void setColorFilter(@Nullable ColorFilter colorFilter) {
                }

                @Override
                public int getOpacity() {
                    return PixelFormat.TRANSLUCENT;
                }
            };
            toolbar.setNavigationIcon(navIcon);
        } else {
            toolbar.setNavigationIcon(R.drawable.arrow_back);
        }
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setSubtitleTextColor(Color.argb(180, 255, 255, 255));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    /**
     * The adapter shares mList. When the list's bottom edge moves up, for example because the soft
     * keyboard opened, the view scrolls to the last message so it stays visible.
     */
    private void setUpRecyclerView() {
        chattingAdapter = new ChattingAdapter(this, mList, ExpertChatActivity.this);
        mLayoutManager = new LinearLayoutManager(this);
        chatRecyclerView.setLayoutManager(mLayoutManager);
        chatRecyclerView.setAdapter(chattingAdapter);
        chatRecyclerView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (bottom < oldBottom) {
                    chatRecyclerView.smoothScrollToPosition(chatRecyclerView.getAdapter().getItemCount());
                }
            }
        });

    }

    /**
     * Undoes what onCreate set up. The null checks cover the case where onCreate returned before
     * registering the connectivity receivers. The countdown is cancelled so onFinish cannot call
     * endChat on a destroyed screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Applozic.getInstance(ExpertChatActivity.this).unregisterUIListener();
        unRegisterReceiverForNotification();
        if (saveChatInternetReceiver != null) {
            unregisterReceiver(saveChatInternetReceiver);
        }

        if (internetReceiver != null) {
            unregisterReceiver(internetReceiver);
        }
        stopTimer();
        QuavodorApplication.getInstance().getNewProfileData().setChattingRightNow(false);
    }

    /**
     * On every resume, reconnects the SDK publisher, subscribes to typing events for the active
     * chat, sets which conversation counts as current, and marks the conversation read. onStop
     * reverses the connection, the subscription and the current conversation.
     */
    private void onResumeTasks() {
        Applozic.connectPublish(this);
        if (isGroupChat) {
            Applozic.subscribeToTyping(this, channel, null);
            if (channel != null)
                initCurrentUserId(String.valueOf(channel.getKey()));
        } else {
            Applozic.subscribeToTyping(this, null, contact);
            initCurrentUserId(userId);
        }
        markAllMessageAsRead();
    }

    /**
     * Sets the SDK's current conversation id after a 2-second delay on the main thread. Group
     * chats pass the channel key as a string.
     */
    private void initCurrentUserId(final String currentUserId) {

        final Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                BroadcastService.currentUserId = currentUserId;
                MLog.e("NOTIF_ASSIGN", BroadcastService.currentUserId);
            }
        }, 2000);
    }

    @Override
    protected void onResume() {
        super.onResume();
        onResumeTasks();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Applozic.disconnectPublish(this);
        BroadcastService.currentUserId = null;
        if (isGroupChat) {
            Applozic.unSubscribeToTyping(this, channel, null);
        } else {
            Applozic.unSubscribeToTyping(this, null, contact);
        }
        MLog.e("NOTIF_ASSIGN", "null");
    }

    /**
     * An empty history sends the welcome text once per activity instance. Otherwise the page is
     * appended, the list scrolls to the end, and the first message's time becomes the starting
     * point for the next load.
     */
    private void handleMessageList(List<Message> messageList) {
        if (chattingAdapter == null) {
            return;
        }
        if (messageList == null || messageList.isEmpty()) {
            if (!isSentWelcomeMessage) {
                isSentWelcomeMessage = true;
                sendGroupChatMessage("Hi! " + "Welcome to ChatDesk's Doubt on chat. "
                        + "I'm " + " here to help you clear all your doubts :) ");
            }
        } else {
            lastMessageCreatedAtTime = messageList.get(0).getCreatedAtTime();
            mList.addAll(messageList);
            chattingAdapter.notifyDataSetChanged();
            chatRecyclerView.getLayoutManager().scrollToPosition(mList.size() - 1);
        }
    }

    boolean isSentWelcomeMessage = false;

    /**
     * Both branches pass lastMessageCreatedAtTime, which is null on the first load, and only hand
     * the result on when no exception came back.
     */
    private void loadPreviousConversation() {
        if (isGroupChat) {
            ApplozicConversation.getMessageListForChannel(this, channelKey, lastMessageCreatedAtTime, new MessageListHandler() {
                @Override
                public void onResult(List<Message> messageList, ApplozicException e) {
                    if (e == null) {
                        handleMessageList(messageList);
                    } else
                        e.printStackTrace();
                }
            });
        } else {
            ApplozicConversation.getMessageListForContact(this, userId, lastMessageCreatedAtTime, new MessageListHandler() {
                @Override
                public void onResult(List<Message> messageList, ApplozicException e) {
                    if (e == null) {
                        handleMessageList(messageList);
                    } else
                        e.printStackTrace();
                }
            });
        }
    }

    private RecyclerView.LayoutManager mLayoutManager;

    private void markAllMessageAsRead() {
        if (isGroupChat) {
            ApplozicConversation.markAsRead(ExpertChatActivity.this, null, channelKey);
        } else {
            ApplozicConversation.markAsRead(ExpertChatActivity.this, userId, null);
        }
    }

    /**
     * The subtitle always shows the question id, for example "Online(#123)", and drops the
     * "Online" label for a blocked or deleted contact.
     */
    public void processLastSeenStatus(Contact contact) {
        if (contact.isBlocked() || contact.isBlockedBy() || contact.isDeleted()) {
            toolbar.setSubtitle("(#" + questionId + ")");

        } else {
            toolbar.setSubtitle("Online(#" + questionId + ")");
        }
    }

    private String tempFilepath = "";

    /**
     * Counts down timeLeft in 1-second ticks and writes hh:mm:ss into the timer menu item. When it
     * finishes, it hides the input footer and ends the chat on the server.
     */
    public void startTimer() {
        final MenuItem item = menu.findItem(R.id.menu_item_timer);
        countDownTimer = null;
         countDownTimer = new CountDownTimer(timeLeft, 1000) {
            public void onTick(long millisUntilFinished) {
                // Example: 3,725,000 ms left gives totalSecs 3725, seconds 5, minutes 2, hours 1,
                // shown as "01:02:05".
                int totalSecs = (int) (millisUntilFinished / 1000);
                int seconds = totalSecs % 60;
                int minutes = (totalSecs / 60) % 60;
                int hours = (totalSecs / 60) / 60;
                String timeLeft = getPaddedString(hours) + ":" + getPaddedString(minutes) + ":" + getPaddedString(seconds);
                item.setTitle(timeLeft);
            }

            @Override
            public void onFinish() {
                llFooter.setVisibility(View.GONE);
                endChat();
            }
        };
        countDownTimer.start();
    }

    private void stopTimer(){
        if (countDownTimer != null){
            countDownTimer.cancel();
        }
    }

    /**
     * Pads values below 10 with a leading zero, so 7 becomes "07" and 12 stays "12".
     */
    private synchronized String getPaddedString(int duration) {
        return duration < 10 ? ("0" + duration) : ("" + duration);
    }

    private void refreshApplozicConnection() {
        appLozicSDKLogout();
    }

    /**
     * Logs out of the SDK if a user is logged in and then logs back in; if nobody is logged in, it
     * goes straight to login. The progress dialog shown before logout is hidden by whichever login
     * or push callback finishes last.
     */
    private void appLozicSDKLogout() {
        if(MobiComUserPreference.getInstance(this).isLoggedIn()){
            UserLogoutTask.TaskListener listener = new UserLogoutTask.TaskListener() {
                @Override
                public void onSuccess(Context context) {
                    loginInAppLozicSDK();
                }

                @Override
                public void onFailure(Exception e) {
                    if (e != null) {
                        hideProgressDialog();
                        showLongToast(e.getMessage());
                    }
                }
            };
            UserLogoutTask mLogoutTask = new UserLogoutTask(listener, this);
            showProgressDialog(this);
            mLogoutTask.execute((Void) null);
        } else {
            loginInAppLozicSDK();
        }
    }

    /**
     * Logs in as the current profile's id plus the chat-domain suffix, using client authentication
     * with the session token. After a registered login it also registers the device for push
     * notifications. It does nothing when there is no profile.
     */
    private void loginInAppLozicSDK() {
        NewProfileData profileData = QuavodorApplication.getInstance().getNewProfileData();
        if (profileData != null) {
            User user = new User();
            user.setUserId(profileData.getUserId() + "@chatapp.example");
            user.setAuthenticationTypeId(User.AuthenticationType.CLIENT.getValue());
            user.setPassword(QuavodorApplication.getInstance().getSessionToken()); //The session's access token, which our server verifies

            Applozic.loginUser(this, user, new AlLoginHandler() {
                @Override
                public void onSuccess(RegistrationResponse response, Context context) {
                    //After successful registration with Applozic server the callback will come here
                    if (MobiComUserPreference.getInstance(context).isRegistered()) {
                        Applozic.registerForPushNotification(
                                context,
                                Applozic.getInstance(context).getDeviceRegistrationId(),  //get device registration id using Applozic class instance
                                new AlPushNotificationHandler() {
                                    @Override
                                    public void onSuccess(RegistrationResponse registrationResponse) {
                                        // After successful registration with Push Notification server the callback will come here
                                        hideProgressDialog();
                                    }

                                    @Override
                                    public void onFailure(RegistrationResponse registrationResponse, Exception exception) {
                                        // If any failure in registration the callback  will come here
                                        hideProgressDialog();
                                    }
                                });

                    } else {
                        hideProgressDialog();
                    }
                }

                @Override
                public void onFailure(RegistrationResponse response, Exception e) {
                    //If any failure in registration the callback  will come here
                    if (e != null) {
                        showLongToast(e.getMessage());
                    }
                    hideProgressDialog();
                }
            });
        }
    }


    @Override
    public void onMessageSent(Message message) {
        Log.i("Inside sent", message.getMessage());
        refreshMessage(message);
    }

    /**
     * Messages tagged with another question are dropped; untagged ones are shown. Each accepted
     * message is appended, scrolled into view and marked read straight away, since the chat is on
     * screen.
     */
    @Override
    public void onMessageReceived(Message message) {
        if (chattingAdapter == null) {
            return;
        }

        Map<String, String> receivedMessageMetaData = message.getMetadata();
        if (receivedMessageMetaData != null && receivedMessageMetaData.containsKey("questionId")) {
            if (!TextUtils.isEmpty(questionId) && !questionId.equals(receivedMessageMetaData.get("questionId"))) {
                return;
            }
        }

        mList.add(message);
        chattingAdapter.notifyDataSetChanged();
        chatRecyclerView.getLayoutManager().scrollToPosition(mList.size() - 1);

        markAllMessageAsRead();
    }

    @Override
    public void onLoadMore(boolean loadMore) {
        showLongToast("onLoadMore called");
    }

    @Override
    public void onMessageSync(Message message, String key) {
        Log.i("Inside sync", message.getMessage());
        refreshMessage(message);
    }

    /**
     * Applies a sent or synced version of a message. If mList.indexOf finds a match, the entry is
     * replaced and that row redrawn; otherwise the message is appended and the list scrolled to
     * the end. The same question-id filter as for received messages applies.
     */
    private void refreshMessage(Message message) {
        if (chattingAdapter == null) {
            return;
        }

        Map<String, String> receivedMessageMetaData = message.getMetadata();
        if (receivedMessageMetaData != null && receivedMessageMetaData.containsKey("questionId")) {
            if (!TextUtils.isEmpty(questionId) && !questionId.equals(receivedMessageMetaData.get("questionId"))) {
                return;
            }
        }
        int index = mList.indexOf(message);
        if (index != -1) {
            mList.remove(index);
            mList.add(index, message);
            chattingAdapter.notifyItemChanged(index);
        } else {
            mList.add(message);
            chattingAdapter.notifyDataSetChanged();
            chatRecyclerView.getLayoutManager().scrollToPosition(mList.size() - 1);
        }
    }

    @Override
    public void onMessageDelivered(Message message, String deliveredToUserId) {
        if (chattingAdapter == null) {
            return;
        }
        // Matches either a direct chat with this user or a message sent to this channel, then
        // flags the stored copy as delivered.
        if (userId.equals(deliveredToUserId) || (message.getGroupId() != null && message.getGroupId().equals(channel.getKey()))) {
            int index = mList.indexOf(message);
            if (index != -1) {
                mList.get(index).setDelivered(true);
                chattingAdapter.notifyItemChanged(index);
            }
        }
    }

    @Override
    public void onAllMessagesDelivered(String deliveredToUserId) {
        if (chattingAdapter == null) {
            return;
        }
        // A delivery for this user marks every loaded message as delivered, not only the sender's
        // own.
        if (userId.equals(deliveredToUserId)) {
            for (int i = 0; i < mList.size(); i++) {
                mList.get(i).setDelivered(true);
            }
            chattingAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onAllMessagesRead(String readByUserId) {
        if (chattingAdapter == null) {
            return;
        }
        // A read receipt from this user sets every loaded message to DELIVERED_AND_READ.
        if (userId.equals(readByUserId)) {
            for (int i = 0; i < mList.size(); i++) {
                mList.get(i).setStatus(Message.Status.DELIVERED_AND_READ.getValue());
            }
            chattingAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onUpdateTypingStatus(String typingUserId, String isTyping) {
        // Only the student's typing events count. "1" shows the typing subtitle, and any other
        // value restores the normal status subtitle.
        if (userId.equals(typingUserId)) {
            if (!TextUtils.isEmpty(isTyping) && isTyping.equals("1")) {
                toolbar.setSubtitle("is Typing...(#" + questionId + ")");
            } else {
                processLastSeenStatus(contact);
            }
        }
    }

    @Override
    public void onUpdateLastSeen(String lastSeenUserId) {
        // Reloads the contact so the subtitle reflects its current blocked or deleted state.
        if (userId.equals(lastSeenUserId)) {
            contact = appContactService.getContactById(lastSeenUserId);
            processLastSeenStatus(contact);
        }
    }

    @Override
    public void onMqttConnected() {
    }

    @Override
    public void onMqttDisconnected() {
    }

    @Override
    public void onUserOnline() {
    }

    @Override
    public void onUserOffline() {
    }

    @Override
    public void onMessageDeleted(String messageKey, String deletedForUserId) {
    }

    @Override
    public void onMessageMetadataUpdated(String keyString) {
    }

    @Override
    public void onConversationDeleted(String deletedUserId, Integer channelKey, String response) {
    }

    @Override
    public void onUserDetailUpdated(String updatedUserId) {
    }

    @Override
    public void onUserMute(boolean mute, String mutedUserId) {
    }

    @Override
    public void onChannelUpdated() {
    }

    @Override
    public void onConversationRead(String readUserId, boolean isGroup) {
    }

    @Override
    public void onInternalServerError(String message, String tag) {
    }

    /**
     * Hides the progress dialog for every response, then acts on the tag. A successful end-chat
     * opens the rating screen, a question thread is rendered, and remaining time restarts the
     * countdown. An unsuccessful response goes to the shared error handling.
     */
    @Override
    public void onAPIResponse(AppData appData, String tag) {
        hideProgressDialog();

        if (appData != null) {
            if (appData.isSucceeded()) {
                switch (tag) {
                    case "req_tag_end_chat":
                        openRateScreen();
                        break;
                    case "ASKANSWER_QUESTION_THREAD_TAG":
                        AskandAnswerInitData askandAnswerInitData = (AskandAnswerInitData) appData;
                        displayAskedQuestion(askandAnswerInitData.getAskandAnswerExpertQuestionData().getHtml());
                        break;
                    case "REQ_TAG_GET_LEFT_TIME":
                        AnAConfigData anAConfigData = (AnAConfigData) appData;

                        // The server's value is in seconds: 90 becomes 90,000 ms and the timer
                        // shows 00:01:30. Exactly zero ends the chat at once, and a negative value
                        // does neither.
                        timeLeft = anAConfigData.getChatMaxTime();

                        if (timeLeft > 0) {
                            timeLeft = timeLeft * 1000;
                            startTimer();
                        } else if (timeLeft == 0) {
                            endChat();
                        }
                        break;
                    default:
                        break;
                }
            } else {
                handleCommonErrors(appData);
            }
        }
    }

    /**
     * Shows the question as text with its tags removed and its first letter capitalised; tapping
     * it opens the full text in a bottom sheet. Image URLs are read from the original HTML. The
     * first image is shown in the header, and tapping it opens a viewer with all of them.
     */
    private void displayAskedQuestion(String htmlString) {
        final String questionString = CommonUtils.removeHTMLTags(htmlString);
        tv_question.setText(com.quavodor.chat.application.utilities.Utils.makeFirstCharCapital(Html.fromHtml(questionString.trim()).toString()));

        tv_question.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openDetailQuestionInBottomSheet(questionString);
            }
        });

        final ArrayList<String> imageUrls = CommonUtils.parseImageTag(htmlString);
        if (imageUrls.size() > 0) {
            que_image_container.setVisibility(View.VISIBLE);
            que_image_container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle bundle = new Bundle();
                    bundle.putStringArrayList("imageUrls", imageUrls);
                    openActivity(ImageViewerActivity.class, bundle);
                }
            });
            final String firstImageUrl = imageUrls.get(0);

            iv_question.setImageUrl(firstImageUrl, QuavodorApplication.getInstance().getImageLoader());

        } else {
            que_image_container.setVisibility(View.GONE);
        }
    }

    private void openDetailQuestionInBottomSheet(String questionString) {
        QuestionBottomSheetFragment bottomSheetDialogFragment = QuestionBottomSheetFragment.newInstance(questionString);
        bottomSheetDialogFragment.show(getSupportFragmentManager(), "bottomSheetDialog");
    }

    /**
     * Stops the countdown, records a pending rating for this student and question, and opens the
     * rating screen in a cleared task, so Back cannot return to the ended chat. It also sends the
     * chat-end tracking events with the numeric question and user ids.
     */
    private void openRateScreen() {
        stopTimer();
        Intent chatLeaveIntent = new Intent(this, RateUserActivity.class);
        chatLeaveIntent.putExtra("imageUrl", profileImageUrl);
        chatLeaveIntent.putExtra("questionId", questionId);

        Map<String, Object> templateData = new HashMap<>();
        templateData.put("QuestionId", com.quavodor.chat.application.utilities.Utils.parseInt(questionId));
        String uId;
        // Backend calls use the bare id, for example "42" plus the chat-domain suffix becomes
        // "42".
        if (userId.contains("@chatapp.example")) {
            uId = userId.split("@")[0];
        } else {
            uId = userId;
        }
        templateData.put("UserId", com.quavodor.chat.application.utilities.Utils.parseInt(uId));
        chatLeaveIntent.putExtra("userId", uId);
        createPendingRatingEntry(uId);
        chatLeaveIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        openActivity(chatLeaveIntent);
        com.quavodor.chat.application.utilities.Utils.trackWebEngageEvent("Chat_End", templateData);
        AnAManager.trackANAEvents("" + QuavodorApplication
                .getInstance().getLoggedInUserId(), "" + questionId, "11");
    }

    /**
     * Stores the question, bare user id and avatar URL locally as a rating still owed for this
     * session.
     */
    private void createPendingRatingEntry(String userId) {
        RateSessionData rateSessionData = new RateSessionData();
        rateSessionData.setQuestionId(questionId);
        rateSessionData.setUserId(userId);
        rateSessionData.setProfileImageUrl(profileImageUrl);
        AnAManager anAManager = new AnAManager();
        anAManager.createRateSessionEntry(rateSessionData);
    }

    /**
     * The positive button posts the farewell message and then ends the session; any other button
     * just closes the dialog.
     */
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        if (i == DialogInterface.BUTTON_POSITIVE) {
            sendGroupChatMessage(EXPERT_ENDED_CHAT_MESSAGE);
            endChat();
        } else {
            dialogInterface.cancel();
        }
    }


    /**
     * Hides the input footer first so nothing more can be typed, then asks the server to end the
     * chat. The successful reply comes back as "req_tag_end_chat" and opens the rating screen.
     * When offline, only a toast appears and the footer stays hidden.
     */
    private void endChat() {
        llFooter.setVisibility(View.GONE);
        if (NetworkUtils.isConnected(this)) {
            showProgressDialog(this);
            AnAManager anAManager = new AnAManager(new AnAParser(), this);
            String uId;
            if (userId.contains("@chatapp.example")) {
                uId = userId.split("@")[0];
            } else {
                uId = userId;
            }
            anAManager.endChat("req_tag_end_chat", questionId, uId);
        } else {
            CommonUtils.showToast(ExpertChatActivity.this, "No Internet Access! Please check your network settings and try again.");
        }
    }

    @Override
    public void onAPIParsingException(JSONException jsonException, String tag) {
    }

    private String getImageFilePath(String mImage) {
        if (mImage == null) {
            return null;
        }
        mImage = mImage.replace("http:", "https:");
        QuavodorApplication.getInstance().getImageLoader().get(mImage, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                if (response.getBitmap() != null) {
                    Bitmap bitmap = response.getBitmap();
                    File file = new File(getExternalFilesDir("DoubtsImages").getPath()
                            .toString() + "/doubt_" + questionId + ".png");
                    FileOutputStream out = null;

                    try {
                        out = new FileOutputStream(file);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                    tempFilepath = file.getAbsolutePath();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        return tempFilepath;
    }

    /**
     * Toggles the attachment grid. Opening it hides the soft keyboard and attaches a fresh
     * three-column grid and adapter over the options that initView built.
     */
    private View.OnClickListener attachBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (attachmentOptionRecyclerView.getVisibility() == View.VISIBLE) {
                showAttachmentOptions(false);
            } else {
                showAttachmentOptions(true);
                if (inputMethodManager.isActive()) {
                    inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                attachmentOptionRecyclerView.setLayoutManager(
                        new GridLayoutManager(ExpertChatActivity.this, ATTACHMENT_OPTIONS_COLUMNS));
                attachmentOptionRecyclerView.setAdapter(
                        new AttachmentAdapter(ExpertChatActivity.this, attachmentOptions)
                );
            }
        }
    };
}
