/*
 * Reads and writes the player's persistent state in a private SharedPreferences file. This covers
 * the user object as Gson JSON, brains and score, the sound and music switches, the chosen
 * language and five difficulty thresholds. Each getter falls back to a default when its key is
 * absent; the defaults for brains and thresholds come from Constants and DifficultyManager. Each
 * setter uses apply, which updates the in-memory values at once and writes to disk in the
 * background. As a result, another PreferencesManager created right afterwards already sees the
 * change.
 */
package com.meldera.quiz.repositories;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.meldera.quiz.model.User;
import com.meldera.quiz.other.Constants;
import com.meldera.quiz.other.DifficultyManager;

/**
 * The player's saved values, over SharedPreferences. Written in Java so that Kotlin can use both
 * getScore()/setScore() and the property form score.
 */
public class PreferencesManager {

    /**
     * Changing this file name or any key below makes existing installs read the defaults again.
     */
    private static final String PREFS_NAME = "quiz_preferences";

    private static final String USER = "user";
    private static final String BRAINS = "brains";
    private static final String SCORE = "score";
    private static final String SOUND_ON = "sound_on";
    private static final String MUSIC_ON = "music_on";
    private static final String LANGUAGE_SELECTED = "language_selected";
    private static final String REALLY_EASY_UNTIL = "really_easy_until";
    private static final String EASY_UNTIL = "easy_until";
    private static final String MEDIUM_UNTIL = "medium_until";
    private static final String MEDIUM_HARD_UNTIL = "medium_hard_until";
    private static final String HARD_UNTIL = "hard_until";

    /**
     * The handle is the only state of an instance, so creating many instances reads the same
     * stored values.
     */
    private final SharedPreferences prefs;

    public PreferencesManager(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The saved user, or a new User (every category selected) when none is saved.
     */
    public User getUser() {
        // The null default tells a never-saved user apart from a saved one.
        String json = prefs.getString(USER, null);
        if (json == null)
            return new User();
        // A new Gson is built on each call. The JSON read here is whatever setUser last wrote.
        return new Gson().fromJson(json, User.class);
    }

    public void setUser(User user) {
        // The whole user is rewritten as one JSON string, so callers must pass the complete
        // object, not only the changed fields.
        prefs.edit().putString(USER, new Gson().toJson(user)).apply();
    }

    public int getBrains() {
        // Until the first setBrains, the player has Constants.INITIAL_BRAINS.
        return prefs.getInt(BRAINS, Constants.INITIAL_BRAINS);
    }

    public void setBrains(int brains) {
        prefs.edit().putInt(BRAINS, brains).apply();
    }

    public int getScore() {
        return prefs.getInt(SCORE, 0);
    }

    public void setScore(int score) {
        prefs.edit().putInt(SCORE, score).apply();
    }

    public boolean getSoundOn() {
        // Sound defaults to on, and so does music below, so a fresh install starts the music in
        // the splash.
        return prefs.getBoolean(SOUND_ON, true);
    }

    public void setSoundOn(boolean soundOn) {
        prefs.edit().putBoolean(SOUND_ON, soundOn).apply();
    }

    public boolean getMusicOn() {
        return prefs.getBoolean(MUSIC_ON, true);
    }

    public void setMusicOn(boolean musicOn) {
        prefs.edit().putBoolean(MUSIC_ON, musicOn).apply();
    }

    /**
     * The language code chosen by the player, "" when none was chosen.
     */
    public String getLanguageSelected() {
        return prefs.getString(LANGUAGE_SELECTED, "");
    }

    public void setLanguageSelected(String languageSelected) {
        prefs.edit().putString(LANGUAGE_SELECTED, languageSelected).apply();
    }

    public int getReallyEasyUntil() {
        // Each threshold getter returns DifficultyManager's initial constant until its setter has
        // stored a value.
        return prefs.getInt(REALLY_EASY_UNTIL, DifficultyManager.REALLY_EASY_UNTIL_INIT);
    }

    public void setReallyEasyUntil(int value) {
        prefs.edit().putInt(REALLY_EASY_UNTIL, value).apply();
    }

    public int getEasyUntil() {
        return prefs.getInt(EASY_UNTIL, DifficultyManager.EASY_UNTIL_INIT);
    }

    public void setEasyUntil(int value) {
        prefs.edit().putInt(EASY_UNTIL, value).apply();
    }

    public int getMediumUntil() {
        return prefs.getInt(MEDIUM_UNTIL, DifficultyManager.MEDIUM_UNTIL_INIT);
    }

    public void setMediumUntil(int value) {
        prefs.edit().putInt(MEDIUM_UNTIL, value).apply();
    }

    public int getMediumHardUntil() {
        return prefs.getInt(MEDIUM_HARD_UNTIL, DifficultyManager.MEDIUM_HARD_UNTIL_INIT);
    }

    public void setMediumHardUntil(int value) {
        prefs.edit().putInt(MEDIUM_HARD_UNTIL, value).apply();
    }

    public int getHardUntil() {
        return prefs.getInt(HARD_UNTIL, DifficultyManager.HARD_UNTIL_INIT);
    }

    public void setHardUntil(int value) {
        prefs.edit().putInt(HARD_UNTIL, value).apply();
    }
}
