/*
 * Maps numeric education board and grade ids to Android colour and drawable resource ids. The maps
 * are filled once in a static initialiser when the class loads. The GRADE_ID and BOARD_ID
 * interfaces hold the id constants used as keys. Callers look an id up in boardColorMap,
 * boardIconMap or gradeColorMap and get a resource id back, or null for an id the map does not
 * hold.
 */
package com.quavodor.chat.modules.app_init_auth;

import com.quavodor.chat.R;

import java.util.HashMap;

public class AuthConstant {
    /**
     * Keys are BOARD_ID values and values are R.color resource ids; boardIconMap uses the same
     * keys with R.drawable ids.
     */
    public static HashMap<Integer, Integer> boardColorMap = new HashMap<>();
    public static HashMap<Integer, Integer> boardIconMap = new HashMap<>();
    public static HashMap<Integer, Integer> gradeColorMap = new HashMap<>();

    static {
        // Runs once at class load, so the maps are filled before any code can read them through
        // this class.
        boardColorMap.put(BOARD_ID.DEFAULT, R.color.defaultBoard);
        boardColorMap.put(BOARD_ID.CBSE, R.color.cbse);
        boardColorMap.put(BOARD_ID.ICSE, R.color.icse);
        boardColorMap.put(BOARD_ID.MAHARASHTRA, R.color.maharashtra);
        boardColorMap.put(BOARD_ID.GUJARAT, R.color.gujarat);
        boardColorMap.put(BOARD_ID.KARNATAKA, R.color.karnataka);
        boardColorMap.put(BOARD_ID.KERALA, R.color.kerala);
        boardColorMap.put(BOARD_ID.TAMILNADU, R.color.tamilnadu);

        // DEFAULT reuses the CBSE drawable, so a board id of 0 shows the CBSE icon.
        boardIconMap.put(BOARD_ID.DEFAULT, R.drawable.cbse);
        boardIconMap.put(BOARD_ID.CBSE, R.drawable.cbse);
        boardIconMap.put(BOARD_ID.ICSE, R.drawable.icse);
        boardIconMap.put(BOARD_ID.MAHARASHTRA, R.drawable.maharashtra);
        boardIconMap.put(BOARD_ID.GUJARAT, R.drawable.gujarat);
        boardIconMap.put(BOARD_ID.KARNATAKA, R.drawable.karnataka);
        boardIconMap.put(BOARD_ID.KERALA, R.drawable.kerala);
        boardIconMap.put(BOARD_ID.TAMILNADU, R.drawable.tamilnadu);

        // Covers every GRADE_ID constant, so each id from 0 through 16 has a colour.
        gradeColorMap.put(GRADE_ID.DEFAULT, R.color.defaultGrade);
        gradeColorMap.put(GRADE_ID.I, R.color.grade_i);
        gradeColorMap.put(GRADE_ID.II, R.color.grade_ii);
        gradeColorMap.put(GRADE_ID.III, R.color.grade_iii);
        gradeColorMap.put(GRADE_ID.IV, R.color.grade_iv);
        gradeColorMap.put(GRADE_ID.V, R.color.grade_v);
        gradeColorMap.put(GRADE_ID.VI, R.color.grade_vi);
        gradeColorMap.put(GRADE_ID.VII, R.color.grade_vii);
        gradeColorMap.put(GRADE_ID.VIII, R.color.grade_viii);
        gradeColorMap.put(GRADE_ID.IX, R.color.grade_ix);
        gradeColorMap.put(GRADE_ID.X, R.color.grade_x);
        gradeColorMap.put(GRADE_ID.XI_SCIENCE, R.color.grade_xi_science);
        gradeColorMap.put(GRADE_ID.XI_COMMERCE, R.color.grade_xi_commerce);
        gradeColorMap.put(GRADE_ID.XI_HUMANITIES, R.color.grade_xi_humanities);
        gradeColorMap.put(GRADE_ID.XII_SCIENCE, R.color.grade_xii_science);
        gradeColorMap.put(GRADE_ID.XII_COMMERCE, R.color.grade_xii_commerce);
        gradeColorMap.put(GRADE_ID.XII_HUMANITIES, R.color.grade_xii_humanities);
    }

    /**
     * Ids are not in reading order: XII_SCIENCE is 12 while XI_COMMERCE is 13, so sorting grades
     * by id does not follow class sequence.
     */
    public interface GRADE_ID {
        int DEFAULT = 0;
        int I = 1;
        int II = 2;
        int III = 3;
        int IV = 4;
        int V = 5;
        int VI = 6;
        int VII = 7;
        int VIII = 8;
        int IX = 9;
        int X = 10;
        int XI_SCIENCE = 11;
        int XI_COMMERCE = 13;
        int XI_HUMANITIES = 14;
        int XII_SCIENCE = 12;
        int XII_COMMERCE = 15;
        int XII_HUMANITIES = 16;
    }

    /**
     * Board ids are sparse (1, 2, 3, 7, 9, 10, 13), which suits map keys; an id such as 4 returns
     * null from the maps.
     */
    public interface BOARD_ID {
        int DEFAULT = 0;
        int CBSE = 1;
        int ICSE = 2;
        int MAHARASHTRA = 3;
        int GUJARAT = 7;
        int KARNATAKA = 9;
        int KERALA = 10;
        int TAMILNADU = 13;
    }
}
