/*
 * Saves and loads the board list with Java serialization in one private app file, replacing the
 * file on each write. Errors on either side are logged, not thrown, so to the caller a failed read
 * looks the same as no saved data.
 */
package com.quavodor.chat.application.controller;

import android.content.Context;

import com.quavodor.chat.application.utilities.MLog;
import com.quavodor.chat.modules.account.model.data.Board;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

/**
 * Keeps the board list, with each board's grades, in a private file between starts.
 */
public class SaveBoardGradeData {
    private static final String FILE_NAME = "board_grade_data";

    public static void writeBoardGradeData(Context context, ArrayList<Board> boards) {
        try {
            // MODE_PRIVATE overwrites any earlier file. Board and everything it holds must be
            // Serializable, or writeObject throws and the failure is only logged.
            ObjectOutputStream out = new ObjectOutputStream(context.openFileOutput(FILE_NAME, Context.MODE_PRIVATE));
            out.writeObject(boards);
            out.close();
        } catch (Exception e) {
            MLog.e("SaveBoardGradeData", e.getMessage());
        }
    }

    /**
     * The stored list, or null when none was written or it cannot be read.
     */
    public static ArrayList<Board> readBoardGradeData(Context context) {
        // getFileStreamPath points at the same file openFileOutput wrote, so this check tells an
        // unwritten file from one that fails to read.
        File file = context.getFileStreamPath(FILE_NAME);
        if (!file.exists()) {
            return null;
        }
        try {
            ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
            ArrayList<Board> boards = (ArrayList<Board>) in.readObject();
            in.close();
            return boards;
        } catch (Exception e) {
            MLog.e("SaveBoardGradeData", e.getMessage());
            return null;
        }
    }
}
