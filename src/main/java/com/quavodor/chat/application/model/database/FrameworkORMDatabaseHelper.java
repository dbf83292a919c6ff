/*
 * Provides one shared OrmLite SQLite helper for the database "quavodor-expert-db" at schema
 * version 5, with cached DAOs for ten entity tables. getHelper returns the single instance and
 * counts callers, and close only really closes the database and clears the DAO caches once every
 * getHelper call has been matched by a close. onCreate creates any missing tables, and onUpgrade
 * adds columns to new_question_asked according to the old version and then reruns onCreate so
 * tables added since that version also appear.
 */
package com.quavodor.chat.application.model.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.quavodor.chat.application.analytics.mnAnalytics.data.TrackingData;
import com.quavodor.chat.application.downloader.data.DownloadState;
import com.quavodor.chat.modules.app_init_auth.model.data.BoardData;
import com.quavodor.chat.modules.app_init_auth.model.data.BoardGradeMappingData;
import com.quavodor.chat.modules.app_init_auth.model.data.GradeData;
import com.quavodor.chat.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.chat.modules.dashboard.model.data.RateData;
import com.quavodor.chat.modules.doubts.model.data.ChatMessageInfo;
import com.quavodor.chat.modules.doubts.model.data.NewQuestionAskedData;
import com.quavodor.chat.modules.doubts.model.data.RateSessionData;

import java.sql.SQLException;
import java.util.concurrent.atomic.AtomicInteger;

public class FrameworkORMDatabaseHelper extends OrmLiteSqliteOpenHelper {
    private static final String DATABASE_NAME = "quavodor-expert-db";
    /**
     * Raising this number makes the platform call onUpgrade with the device's stored version as
     * oldVersion.
     */
    private static final int DATABASE_VERSION = 5;

    /**
     * Each DAO field stays null until its getter first runs and is reset to null when the last
     * user closes the helper.
     */
    private Dao<DownloadState, Integer> downloadStatesDao = null;
    private Dao<TrackingData, Integer> trackingDataDao = null;

    private Dao<BoardData, Integer> boardDao = null;
    private Dao<GradeData, Integer> gradeDao = null;
    private Dao<BoardGradeMappingData, Integer> boardGradeMappingDao = null;
    private Dao<NewProfileData, Integer> profileDataDao = null;
    private Dao<NewQuestionAskedData, Long> newQuestionAskedDao = null;
    private Dao<ChatMessageInfo, Integer> chatMessageInfoDao = null;
    private Dao<RateData, Integer> rateDataIntegerDao = null;
    private Dao<RateSessionData, String> rateSessionDataDao = null;
    /**
     * This reference is never cleared, so after a final close later getHelper calls return the
     * same object again, with the counter starting back at 1.
     */
    static FrameworkORMDatabaseHelper frameworkORMDatabaseHelper = null;
    /**
     * Holds the number of getHelper calls minus the number of close calls across all callers.
     */
    private static final AtomicInteger usageCounter = new AtomicInteger(0);

    /**
     * Private, so instances come only from getHelper, which builds the first one from the context
     * of the first caller.
     */
    private FrameworkORMDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Synchronized so concurrent first calls cannot create two instances; the counter goes up on
     * every call, including the one that creates the instance.
     */
    public static synchronized FrameworkORMDatabaseHelper getHelper(Context context) {
        if (frameworkORMDatabaseHelper == null) {
            frameworkORMDatabaseHelper = new FrameworkORMDatabaseHelper(context);
        }
        usageCounter.incrementAndGet();
        return frameworkORMDatabaseHelper;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
        try {
            // Any SQLException is rethrown as a RuntimeException, so the database open fails
            // instead of continuing with some tables missing.
            createTables(connectionSource);
        } catch (SQLException exception) {
            exception.printStackTrace();
            Log.e(FrameworkORMDatabaseHelper.class.getName(), "Can't create database", exception);
            throw new RuntimeException(exception);
        }
    }

    private void createTables(ConnectionSource connectionSource) throws SQLException {
        // createTableIfNotExists leaves existing tables untouched, which lets onUpgrade call
        // onCreate again and only add the tables that are missing.
        TableUtils.createTableIfNotExists(connectionSource, DownloadState.class);
        TableUtils.createTableIfNotExists(connectionSource, TrackingData.class);
        TableUtils.createTableIfNotExists(connectionSource, BoardData.class);
        TableUtils.createTableIfNotExists(connectionSource, GradeData.class);
        TableUtils.createTableIfNotExists(connectionSource, BoardGradeMappingData.class);
        TableUtils.createTableIfNotExists(connectionSource, NewProfileData.class);
        TableUtils.createTableIfNotExists(connectionSource, NewQuestionAskedData.class);
        TableUtils.createTableIfNotExists(connectionSource, ChatMessageInfo.class);
        TableUtils.createTableIfNotExists(connectionSource, RateData.class);
        TableUtils.createTableIfNotExists(connectionSource, RateSessionData.class);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        // The cases have no break, so they fall through: oldVersion 1 runs version1Changes and
        // then version4Changes, adding eight columns and then notificationSource; 2, 3 and 4 run
        // only version4Changes; any other value runs neither before onCreate.
        switch (oldVersion) {
            case 1:
                version1Changes();
            case 2:
            case 3:
            case 4:
                version4Changes();
        }
        // Running onCreate after the column changes creates every entity table that did not exist
        // at the old version.
        onCreate(sqLiteDatabase, connectionSource);
    }

    private void version4Changes() {
        try {
            // The failure is only printed, so if the column already exists (SQLite rejects a
            // duplicate ADD COLUMN) the upgrade still carries on.
            getNewQuestionAskedDao().executeRaw("ALTER TABLE `new_question_asked` ADD COLUMN notificationSource INTEGER;");
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }

    private void version1Changes() {
        // Each ALTER has its own try, so one column that fails to add, for example because it
        // already exists, does not stop the remaining columns from being added.
        try {
            getNewQuestionAskedDao().executeRaw("ALTER TABLE `new_question_asked` ADD COLUMN askingUserId VARCHAR;");
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }

        try {
            getNewQuestionAskedDao().executeRaw("ALTER TABLE `new_question_asked` ADD COLUMN chatTime INTEGER;");
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }

        try {
            getNewQuestionAskedDao().executeRaw("ALTER TABLE `new_question_asked` ADD COLUMN waitTime INTEGER;");
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }

        try {
            getNewQuestionAskedDao().executeRaw("ALTER TABLE `new_question_asked` ADD COLUMN actualAskedTimeAtServer INTEGER;");
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }

        try {
            getNewQuestionAskedDao().executeRaw("ALTER TABLE `new_question_asked` ADD COLUMN isActive BOOLEAN;");
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }

        try {
            getNewQuestionAskedDao().executeRaw("ALTER TABLE `new_question_asked` ADD COLUMN title VARCHAR;");
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }

        try {
            getNewQuestionAskedDao().executeRaw("ALTER TABLE `new_question_asked` ADD COLUMN message VARCHAR;");
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }

        try {
            getNewQuestionAskedDao().executeRaw("ALTER TABLE `new_question_asked` ADD COLUMN webUrl VARCHAR;");
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }

    /**
     * Like every DAO getter below, it creates the DAO through getDao on first use and returns the
     * cached one afterwards, until close resets the cache once the count reaches zero.
     */
    public Dao<NewQuestionAskedData, Long> getNewQuestionAskedDao() throws SQLException {
        if (newQuestionAskedDao == null) {
            newQuestionAskedDao = getDao(NewQuestionAskedData.class);
        }
        return newQuestionAskedDao;
    }

    public Dao<NewProfileData, Integer> getProfileDataDao() throws SQLException {
        if (profileDataDao == null) {
            profileDataDao = getDao(NewProfileData.class);
        }
        return profileDataDao;
    }

    public Dao<BoardGradeMappingData, Integer> getBoardGradeMappingDao() throws SQLException {
        if (boardGradeMappingDao == null) {
            boardGradeMappingDao = getDao(BoardGradeMappingData.class);
        }
        return boardGradeMappingDao;
    }

    public Dao<BoardData, Integer> getBoardDao() throws SQLException {
        if (boardDao == null) {
            boardDao = getDao(BoardData.class);
        }
        return boardDao;
    }

    public Dao<GradeData, Integer> getGradeDao() throws SQLException {
        if (gradeDao == null) {
            gradeDao = getDao(GradeData.class);
        }
        return gradeDao;
    }

    public Dao<TrackingData, Integer> getTrackingDataDao() throws SQLException {
        if (trackingDataDao == null) {
            trackingDataDao = getDao(TrackingData.class);
        }
        return trackingDataDao;
    }

    public Dao<DownloadState, Integer> getDownloadStatesDao() throws SQLException {
        if (downloadStatesDao == null) {
            downloadStatesDao = getDao(DownloadState.class);
        }
        return downloadStatesDao;
    }

    public Dao<ChatMessageInfo, Integer> getChatInfoDao() throws SQLException {
        if (chatMessageInfoDao == null) {
            chatMessageInfoDao = getDao(ChatMessageInfo.class);
        }
        return chatMessageInfoDao;
    }

    public Dao<RateData, Integer> getRateDataIntegerDao() throws SQLException {
        if (rateDataIntegerDao == null) {
            rateDataIntegerDao = getDao(RateData.class);
        }
        return rateDataIntegerDao;
    }

    public Dao<RateSessionData, String> getRateSessionDataDao() throws SQLException {
        if (rateSessionDataDao == null) {
            rateSessionDataDao = getDao(RateSessionData.class);
        }
        return rateSessionDataDao;
    }

    @Override
    public void close() {
        // Example: two getHelper calls bring the counter to 2; the first close takes it to 1 and
        // nothing is released, and the second close takes it to 0 and closes the database.
        if (usageCounter.decrementAndGet() == 0) {
            super.close();
            // The caches are cleared so that any getter called after the real close fetches a new
            // DAO through getDao.
            downloadStatesDao = null;
            trackingDataDao = null;
            boardGradeMappingDao = null;
            boardDao = null;
            gradeDao = null;
            profileDataDao = null;
            newQuestionAskedDao = null;
            chatMessageInfoDao = null;
            rateDataIntegerDao = null;
            rateSessionDataDao = null;
        }
    }
}
