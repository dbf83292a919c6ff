package com.quavodor.chat.application;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.media.AudioManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;

import androidx.work.impl.WorkManagerImpl;

import com.applozic.mobicomkit.Applozic;
import com.google.firebase.FirebaseApp;
import com.quavodor.chat.application.model.database.FrameworkORMDatabaseHelper;
import com.quavodor.chat.modules.doubts.controller.AppNotificationBridgeBroadcastReceiver;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.stream.Stream;

/**
 * The app as Robolectric runs it (it picks Test + the manifest's Application class): as on a device,
 * the manifest's content providers start before the application's onCreate. Each test gets a new
 * process, so singletons and listeners left by an earlier test in the same class loader are dropped first; the
 * device has its Android id, a ringtone and a camera app. With
 * -Ddevice.data, the app starts with the files a previous start left there.
 */
public class TestQuavodorApplication extends QuavodorApplication {

    @Override
    public void onCreate() {
        try {
            String saved = System.getProperty("device.data");
            if (saved != null && new File(saved).isDirectory()) {
                copy(new File(saved).toPath(), getDataDir().toPath());
            }
            Field helper = FrameworkORMDatabaseHelper.class.getDeclaredField("frameworkORMDatabaseHelper");
            helper.setAccessible(true);
            helper.set(null, null);
            WorkManagerImpl.setDelegate(null);
            Applozic.disconnectPublish(this);
            for (Field listeners : AppNotificationBridgeBroadcastReceiver.class.getDeclaredFields()) {
                if (Modifier.isStatic(listeners.getModifiers()) && List.class.isAssignableFrom(listeners.getType())) {
                    listeners.setAccessible(true);
                    ((List<?>) listeners.get(null)).clear();
                }
            }
            Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "5a17c0de0a2b3c4d");
            // The ringtone is half a minute of sound, and the ring volume is up.
            Uri ringtone = Uri.parse("content://media/internal/audio/media/1");
            Settings.System.putString(getContentResolver(), Settings.System.RINGTONE, ringtone.toString());
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(this, ringtone), new ShadowMediaPlayer.MediaInfo(30000, 0));
            ((AudioManager) getSystemService(AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_RING, 5, 0);
            ComponentName camera = new ComponentName("com.android.camera", "com.android.camera.Camera");
            shadowOf(getPackageManager()).addActivityIfNotPresent(camera);
            IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
            capture.addCategory(Intent.CATEGORY_DEFAULT);
            shadowOf(getPackageManager()).addIntentFilterForActivity(camera, capture);
            FirebaseApp.clearInstancesForTest();
            ProviderInfo[] providers = getPackageManager().getPackageInfo(getPackageName(),
                    PackageManager.GET_PROVIDERS).providers;
            for (ProviderInfo provider : providers) {
                Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class))
                        .create(provider);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }

    /**
     * Copies the app's files, as a device keeps them between starts.
     */
    public static void copy(Path from, Path to) throws IOException {
        try (Stream<Path> paths = Files.walk(from)) {
            for (Path path : (Iterable<Path>) paths::iterator) {
                Path target = to.resolve(from.relativize(path).toString());
                if (Files.isDirectory(path)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(path, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }
}
