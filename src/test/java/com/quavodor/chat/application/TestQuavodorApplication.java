package com.quavodor.chat.application;

import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import androidx.work.impl.WorkManagerImpl;

import com.google.firebase.FirebaseApp;
import com.quavodor.chat.application.model.database.FrameworkORMDatabaseHelper;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;

/**
 * The app as Robolectric runs it (it picks Test + the manifest's Application class): as on a device,
 * the manifest's content providers start before the application's onCreate. Each test gets a new
 * process, so singletons left by an earlier test in the same class loader are dropped first.
 */
public class TestQuavodorApplication extends QuavodorApplication {

    @Override
    public void onCreate() {
        try {
            Field helper = FrameworkORMDatabaseHelper.class.getDeclaredField("frameworkORMDatabaseHelper");
            helper.setAccessible(true);
            helper.set(null, null);
            WorkManagerImpl.setDelegate(null);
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
}
