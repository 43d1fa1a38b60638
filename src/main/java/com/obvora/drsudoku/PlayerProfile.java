/*
 * Holds a player's settings, statistics, last ten results, recent opponent records and one saved
 * puzzle per difficulty, persisted as an encrypted JSON string. The constructors allocate
 * fixed-size arrays and pass stored text to loadFromJson, which first calls zero() and then fills
 * fields; toString builds the same JSON shape and encrypts it with the same key, and save writes
 * that text to SharedPreferences. The saved-puzzle accessors and setBestTime index by iDifficulty,
 * so it must be set before calling them. In memory iRating carries a GameActivity.rs offset that
 * is added on load and in zero() and removed by toString and iGetRating.
 */
package com.obvora.drsudoku;

import android.content.SharedPreferences;

import com.obvora.drsudoku.leaderboard.CipherUtil;
import com.obvora.drsudoku.leaderboard.SentinelBuffer;
import com.obvora.drsudoku.leaderboard.SudokuCell;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayerProfile {
    // Maximum number of stored game result notations.
    public static final int DEF_MAX_NOTATIONS = 20;

    // Constants for serializing/deserializing
    private static final String SERIAL_VERSION = "1.0";
    /**
     * toString and loadFromJson must use the same key for saved text to read back.
     */
    private static final String SEED = "6034";

    /**
     * Indexed by difficulty 0-8, like fBestTime, iProgress, byNumber and bySolution.
     */
    public float[] fPlayTime;    // 완성 시간 f
    public float[] fBestTime;  // 베스트 타임 f
    public String myID;
    /**
     * Written out by toString; a nonzero value found by loadFromJson is applied as a loss and then
     * cleared.
     */
    public int iMinusRating;   // 감소 시도한 레이팅, 실제로 감소되지 않았다.
    public int iReset;
    public int iDifficulty;   //난이도 i
    /**
     * Positive counts a run of wins and negative a run of losses; a pending loss applied on load
     * turns a positive streak into -1.
     */
    public int iStreak;      // 이겼는지 혹은 졌는지 연속적으로 게임 결과 i
    public int iBestStreak;      // 베스트 스트릭 하이라이트
    public int iWin;
    public int iDraw;
    public int iLose;
    public int iRating;
    public int iDissWin;   // 기권승
    /**
     * Ten results, oldest at index 0 and newest at 9; each is kept to 2 bits (0-3) when toString
     * packs them into one int.
     */
    public final int[] iLastStats;
    public final int[] iProgress;
    /**
     * Newest at index 0; pushNotation never drops an entry whose bKeep is set, though it may shift
     * it.
     */
    public final MoveHistory[] notations;
    public boolean musicDisabled;
    public boolean soundDisabled;
    /**
     * Created once by zero() with one MoveHistory per difficulty and only cleared after that.
     */
    public MoveHistory[] offlineSaveGame;
    /**
     * 81 cells per difficulty in row-major order, so cell (r, c) is at r * 9 + c.
     */
    public byte[][] byNumber;    //9 * 81
    public byte[][] bySolution;  // byNumber와 같은 길이의 배열
    public int iHandStyle;   /* 왼손, 오른손*/
    public String strToString;


    /**
     * Allocates the arrays only; zero() is not called, so offlineSaveGame stays null and iRating
     * stays 0 until loadFromJson or zero() runs.
     */
    public PlayerProfile() {
        notations = new MoveHistory[DEF_MAX_NOTATIONS];
        iLastStats = new int[10];
        iProgress = new int[9];
        fPlayTime = new float[9];
        fBestTime = new float[9];
        byNumber = new byte[9][81];
        bySolution = new byte[9][81];
        strToString = null;
        myID = "";
    }

    /*
     * Constructor from a byte array; load a record from a JSON string.
     */
    public PlayerProfile(byte[] s) {
        notations = new MoveHistory[DEF_MAX_NOTATIONS];
        iLastStats = new int[10];

        iProgress = new int[9];
        fPlayTime = new float[9];
        fBestTime = new float[9];
        byNumber = new byte[9][81];
        bySolution = new byte[9][81];

        strToString = null;
        myID = "";

        // A null array returns before loadFromJson, leaving the same unset state as the
        // no-argument constructor.
        if (s == null)
            return;

        // Decoded with the platform default charset, matching the getBytes() call in toBytes.
        String strjson = new String(s);
        loadFromJson(strjson);
    }

    /*
     * Constructor from SharedPreferences; load a record from a JSON string.
     */
    public PlayerProfile(SharedPreferences store, String key) {
        notations = new MoveHistory[DEF_MAX_NOTATIONS];
        iLastStats = new int[10];
        iProgress = new int[9];
        fPlayTime = new float[9];
        fBestTime = new float[9];
        byNumber = new byte[9][81];
        bySolution = new byte[9][81];
        strToString = null;
        myID = "";

        // A missing key yields an empty string, which loadFromJson turns into the zero() defaults.
        String strjson = store.getString(key, "");
        loadFromJson(strjson);
    }

    /*
     * Constructor from a JSON string.
     */
    public PlayerProfile(String s) {
        notations = new MoveHistory[DEF_MAX_NOTATIONS];
        iLastStats = new int[10];
        iProgress = new int[9];
        fPlayTime = new float[9];
        fBestTime = new float[9];
        byNumber = new byte[9][81];
        bySolution = new byte[9][81];
        strToString = null;
        myID = "";

        if (s == null)
            return;
        loadFromJson(s);
    }


    /*
     * Load record from JSON string.
     */
    public void loadFromJson(String strFromJson) {

        // Resetting first means every early return below leaves a fresh profile, and the first
        // load also creates offlineSaveGame here.
        zero();

        if (strFromJson == null || strFromJson.trim().equals("")) {
            return;
        }

        String strjson;
        try {
            // The stored text is the encrypted JSON from toString; any decrypt failure keeps the
            // defaults.
            strjson = CipherUtil.decrypt(SEED, strFromJson);
        } catch (Exception e) {
            return;
        }

        if (strjson.trim().equals(""))
            return;

        JSONObject jo;
        try {
            jo = new JSONObject(strjson);
            try {
                String version = jo.getString("version");
                // A different version throws into the catch below, which skips the rest of this
                // inner block, while the reads after that block still run.
                if (version.equals(SERIAL_VERSION) == false) {
                    throw new RuntimeException("Unexpected loot format " + version);
                }

                musicDisabled = jo.getBoolean("musicDisabled");
                soundDisabled = jo.getBoolean("soundDisabled");
                iStreak = jo.getInt("iStreak");
                iRating = jo.getInt("iRating");
                // toString stores the rating with GameActivity.rs removed, so it is added back
                // here.
                iRating += GameActivity.rs;
                iStreak = jo.getInt("iStreak");
                iWin = jo.getInt("iWin");
                iLose = jo.getInt("iLose");
                iDraw = jo.getInt("iDraw");
                iDifficulty = jo.getInt("iDifficulty");
                iHandStyle = jo.getInt("iHandStyle");

                // One saved game per difficulty; a missing offlineSaveGame key or field also ends
                // the inner block through its catch.
                for (int i = 0; i < 9; i++) {
                    JSONObject josave = jo.getJSONObject("offlineSaveGame" + i);
                    byNumber[i] = josave.getString("byNumber").getBytes();
                    bySolution[i] = josave.getString("bySolution").getBytes();
                    fPlayTime[i] = (float) josave.getDouble("fPlayTime");
                    fBestTime[i] = (float) josave.getDouble("fBestTime");
                    iProgress[i] = josave.getInt("iProgress");
                    int iLen = josave.getInt("iLen");
                    // Refills the move list that zero() just cleared with the stored data entries.
                    for (int j = 0; j < iLen; j++) {
                        offlineSaveGame[i].pushMoveData(josave.getString("data" + j).getBytes());
                    }
                }

                // each of the 10 last results is packed into 2 bits
                int npush = jo.getInt("iLastStats");
                // Reverses the packing in toString: with npush = 786433, i = 0 gives 1 and i = 9
                // gives (786433 & 786432) >> 18 = 3.
                for (int i = 0; i < 10; i++) {
                    int shift = i * 2;
                    iLastStats[i] = (npush & (3 << shift)) >> shift;
                }

                int i = 0;
                // toString writes notations only up to the first null, so the first absent key
                // makes getJSONObject throw, and the catch ends this loop with the remaining slots
                // left null.
                while (i < DEF_MAX_NOTATIONS) {
                    JSONObject jonotation = jo.getJSONObject("notation" + i);

                    notations[i] = new MoveHistory();
                    notations[i].bKeep = jonotation.getBoolean("bKeep");

                    notations[i].iWin = jonotation.getInt("iWin");
                    notations[i].oppRating = jonotation.getInt("oppRating");
                    notations[i].oppCountry = jonotation.getInt("oppCountry");
                    notations[i].oppName = jonotation.getString("oppName");

                    i++;
                }

            } catch (Exception e) {
            }

            // Outside the inner try, so this and the reads below run even when the version check
            // or a missing key cut the inner block short; a missing key here goes to the outer
            // catch and skips the rest.
            iMinusRating = jo.getInt("iMinusRating");
            // A pending reduction counts as one loss: 20 with rating 8000 gives 7980, and -20 is
            // added, so it also gives 7980.
            if (iMinusRating != 0) {
                if (iMinusRating > 0) {
                    iLose++;
                    iRating -= iMinusRating;
                } else if (iMinusRating < 0) {
                    iLose++;
                    iRating += iMinusRating;
                }
                // Result 3 is recorded for the loss, and the streak switches to or extends a
                // losing run: 2 becomes -1 and -3 becomes -4.
                pushLastResult(3);
                if (iStreak >  0) {
                    iStreak = -1;
                } else {
                    iStreak--;
                }
            }
            // Cleared so the same pending reduction is not applied again after the next save.
            iMinusRating = 0;

            iReset = jo.getInt("iReset");
            iBestStreak = jo.getInt("iBestStreak");
            iDissWin = jo.getInt("iDissWin");
            myID = jo.getString("myID");

        } catch (JSONException err) {
        }
    }

    /**
     * Restores first-run values: a rating of 8000 plus GameActivity.rs, empty statistics and
     * notations, and all nine saved games cleared, reusing the MoveHistory objects once they
     * exist.
     */
    public void zero() {

        musicDisabled = false;
        soundDisabled = false;
        iStreak = 0;
        iBestStreak = 0;
        iRating = 8000;
        iRating += GameActivity.rs;
        iWin = 0;
        iLose = 0;
        iDraw = 0;
        iMinusRating = 0;
        iReset = 0;
        iDissWin = 0;
        iDifficulty = 0;

        if (offlineSaveGame == null) {
            offlineSaveGame = new MoveHistory[9];   //9개의 난이도
            for (int i = 0; i < 9; i++) {
                offlineSaveGame[i] = new MoveHistory();
            }
        }

        for (int i = 0; i < 9; i++) {
            fPlayTime[i] = 0;
            fBestTime[i] = 0;
            iProgress[i] = 0;
            offlineSaveGame[i].clear();
            for (int j = 0; j < 81; j++) {
                byNumber[i][j] = 0;
                bySolution[i][j] = 0;
            }
        }

        for (int i = 0; i < 10; i++) {
            iLastStats[i] = 0;
        }
        for (int i = 0; i < DEF_MAX_NOTATIONS; i++)
            notations[i] = null;
    }


    /**
     * Uses the current difficulty; a stored best of 1 or less counts as none, so any time is
     * taken, and otherwise only a strictly smaller time replaces it: with a best of 95.5, 80
     * returns true and 95.5 returns false.
     */
    public boolean setBestTime(float time) {
        if (fBestTime[iDifficulty] <= 1) {
            fBestTime[iDifficulty] = time;
            return true;
        } else if (time < fBestTime[iDifficulty]) {
            fBestTime[iDifficulty] = time;
            return true;
        } else
            return false;
    }


    public int getGameCount() {
        return iWin + iLose + iDraw;
    }

    /**
     * Drops the oldest result at index 0 and appends n at index 9; values above 3 lose their high
     * bits when packed, so 5 is saved as 1.
     */
    public void pushLastResult(int n) {
        for (int i = 0; i < 9; i++)
            iLastStats[i] = iLastStats[i + 1];
        iLastStats[9] = n;
    }

    /**
     * Inserts a copy of the move's result fields at index 0 as a non-kept entry; the freed slot is
     * the highest one that is null or not kept, so kept entries are only shifted, and if all 20
     * are kept the move is ignored.
     */
    public void pushNotation(MoveHistory move) {
        // find the last slot that is empty or not kept
        int i = DEF_MAX_NOTATIONS - 1;
        while (i >= 0) {
            if (notations[i] == null || !notations[i].bKeep) {
                break;
            }
            i--;
        }

        if (i < 0)
            return;

        // With slots 18 and 19 kept, i stops at 17, entries 0-16 move to 1-17 and the old entry 17
        // is overwritten.
        while (i > 0) {
            notations[i] = notations[i - 1];
            i--;
        }

        notations[0] = new MoveHistory();
        notations[0].bKeep = false;
        notations[0].iWin = move.iWin;
        notations[0].oppRating = move.oppRating;
        notations[0].oppCountry = move.oppCountry;
        notations[0].oppName = move.oppName;
    }

    /**
     * Clears win, loss and streak counts, the last results and the notations but keeps rating,
     * settings and saved puzzles, counting the reset in iReset; when GameActivity.bAI is set,
     * zero() wipes everything instead, including iReset.
     */
    public void reset() {

        iStreak = 0;
        iBestStreak = 0;
        iWin = 0;
        iLose = 0;
        iDraw = 0;
        iMinusRating = 0;
        iReset++;

        for (int i = 0; i < 10; i++) {
            iLastStats[i] = 0;
        }

        for (int i = 0; i < DEF_MAX_NOTATIONS; i++)
            notations[i] = null;

        if (GameActivity.bAI) {
            zero();
        }
    }

    /**
     * Stores the encrypted text from toString under key; apply() writes asynchronously, and a
     * RuntimeException from toString passes to the caller.
     */
    public void save(SharedPreferences store, String key) {
        SharedPreferences.Editor bestStateWriter;

        bestStateWriter = store.edit();
        bestStateWriter = bestStateWriter.putString(key, toString());
        bestStateWriter.apply();
    }

    /**
     * Removes the GameActivity.rs offset added on load, giving the same value that toString
     * stores.
     */
    public int iGetRating() {
        return iRating - GameActivity.rs;
    }

    /**
     * Builds the JSON that loadFromJson reads, encrypts it with SEED and caches the result in
     * strToString; any failure is rethrown as RuntimeException.
     */
    @Override
    public String toString() {
        try {
            JSONObject jo = new JSONObject();
            jo.put("version", SERIAL_VERSION);

            jo.put("musicDisabled", musicDisabled);
            jo.put("soundDisabled", soundDisabled);
            jo.put("iStreak", iStreak);
            jo.put("iBestStreak", iBestStreak);
            jo.put("iRating", iRating - GameActivity.rs);
            jo.put("iWin", iWin);
            jo.put("iLose", iLose);
            jo.put("iDraw", iDraw);
            jo.put("iMinusRating", iMinusRating);
            jo.put("iReset", iReset);
            jo.put("iDifficulty", iDifficulty);
            jo.put("iDissWin", iDissWin);
            jo.put("iHandStyle", iHandStyle);
            jo.put("myID", myID);

            for (int i = 0; i < 9; i++) {
                JSONObject josave = new JSONObject();

                // iLen tells loadFromJson how many dataN keys to read back.
                int iLen = offlineSaveGame[i].info.size();
                // Cell bytes are stored as a String made with the default charset and turned back
                // into bytes with getBytes() on load.
                josave.put("byNumber", new String(byNumber[i]));
                josave.put("bySolution", new String(bySolution[i]));
                josave.put("fPlayTime", fPlayTime[i]);
                josave.put("fBestTime", fBestTime[i]);
                josave.put("iProgress", iProgress[i]);
                josave.put("iLen", iLen);
                for (int j = 0; j < iLen; j++) {
                    SentinelBuffer doc = offlineSaveGame[i].info.get(j);
                    josave.put("data" + j, new String(doc.data));
                }
                jo.put("offlineSaveGame" + i, josave);
            }

            // each of the 10 last results is packed into 2 bits
            int npush = 0;
            // With iLastStats[0] = 1, iLastStats[9] = 3 and the rest 0, this gives 1 + (3 << 18) =
            // 786433.
            for (int i = 0; i < 10; i++) {
                npush += ((iLastStats[i] & 3) << (i * 2));
            }
            jo.put("iLastStats", npush);
            int i = 0;
            // Stops at the first null, so only the leading run of notations is written.
            while (i < DEF_MAX_NOTATIONS && notations[i] != null) {
                JSONObject jonotation = new JSONObject();
                jonotation.put("bKeep", notations[i].bKeep);
                jonotation.put("iWin", notations[i].iWin);
                jonotation.put("oppRating", notations[i].oppRating);
                jonotation.put("oppCountry", notations[i].oppCountry);
                jonotation.put("oppName", notations[i].oppName);

                jo.put("notation" + i, jonotation);
                i++;
            }
            strToString = CipherUtil.encrypt(SEED, jo.toString());
            return strToString;
        } catch (JSONException err) {
            err.printStackTrace();
            throw new RuntimeException("Error converting save data to JSON.", err);
        } catch (Exception err) {
            throw new RuntimeException("Error converting save data to JSON.", err);
        }
    }

    public byte[] toBytes() {
        String str = toString();
        return str.getBytes();
    }

    /**
     * Clears only the current difficulty's board, time and progress; zeroing bySolution at index 0
     * is what makes hasOfflineSaveGame return false, while fBestTime and the move list stay as
     * they are.
     */
    public void clearOfflineSaveGame() {
        for (int i = 0; i < 81; i++) {
            byNumber[iDifficulty][i] = 0;
            bySolution[iDifficulty][i] = 0;
        }
        fPlayTime[iDifficulty] = 0;
        iProgress[iDifficulty] = 0;
    }

    public boolean hasOfflineSaveGame() {
        // Checks only the first solution byte, which is zero after zero() or clearOfflineSaveGame.
        return (bySolution[iDifficulty][0] != 0);
    }

    public float getOfflineSaveGamePlayTime() {
        return fPlayTime[iDifficulty];
    }

    public float getOfflineSaveGameBestTime() {
        return fBestTime[iDifficulty];
    }

    public int getOfflineSaveGameProgress() {
        return iProgress[iDifficulty];
    }

    /**
     * Snapshots the current difficulty: a shallow clone of the move list, the time and progress,
     * and the board at index r * 9 + c, so r = 2, c = 4 lands at 22.
     */
    public void setOfflineSaveGame(MoveHistory history, SudokuCell[][] cell, byte[] solution, float time, int progress) {
        offlineSaveGame[iDifficulty].info = (ArrayList<SentinelBuffer>) history.info.clone();

        fPlayTime[iDifficulty] = time;
        iProgress[iDifficulty] = progress;

        for (int r = 0; r < 9; r++) {
            for (int c = 0; c < 9; c++) {
                int n = r * 9 + c;
                // Cells with isUnLock set are skipped, so their slot keeps whatever it held
                // before, while the solution is copied for every cell.
                if (!cell[r][c].isUnLock)
                    byNumber[iDifficulty][n] = cell[r][c].byNumber;
                bySolution[iDifficulty][n] = solution[n];
            }
        }
    }

    /**
     * Restores the current difficulty's board into cell and solution; history.info is given the
     * stored list itself, not a copy, so later changes to it also change the saved game until the
     * next setOfflineSaveGame.
     */
    public void getOfflineSaveGame(MoveHistory history, SudokuCell[][] cell, byte[] solution) {
        history.info = offlineSaveGame[iDifficulty].info;

        for (int r = 0; r < 9; r++) {
            for (int c = 0; c < 9; c++) {
                int n = r * 9 + c;
                cell[r][c].byNumber = byNumber[iDifficulty][n];
                solution[n] = bySolution[iDifficulty][n];
            }
        }
    }
}
