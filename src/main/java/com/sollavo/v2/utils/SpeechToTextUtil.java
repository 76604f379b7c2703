/*
 * Recognises spoken play commands by comparing a phrase with the localized play word, lower-cased
 * on both sides. It also keeps the post list from the latest voice search in one lazily created
 * shared instance, which callers replace or clear.
 */
package com.sollavo.v2.utils;

import com.bralevio.v2.rc.R;
import com.sollavo.core.models.PostModel;
import com.sollavo.core.utils.LocaleUtils;

import java.util.ArrayList;

/**
 * Reads spoken commands ("play ...") and keeps the posts the last voice search recognised.
 */
public class SpeechToTextUtil {
    private static SpeechToTextUtil instance;

    private ArrayList<PostModel> recognizedPosts = new ArrayList<>();

    public static SpeechToTextUtil getInstance() {
        if (instance == null) {
            instance = new SpeechToTextUtil();
        }
        return instance;
    }

    public boolean isPlayableCommand(String phrase) {
        return phrase.toLowerCase().startsWith(playWord());
    }

    /**
     * Call this only after isPlayableCommand returned true. It drops as many leading characters as
     * the play word has, so a phrase shorter than that word throws.
     */
    public String getTrimmedCommand(String phrase) {
        return phrase.substring(playWord().length()).trim();
    }

    public boolean isPlayLiveCommand(String rest) {
        return rest.equalsIgnoreCase(LocaleUtils.getInstance().getString(R.string.voice_command_live_word));
    }

    public void setRecognizedPosts(ArrayList<PostModel> posts) {
        recognizedPosts = posts;
    }

    public ArrayList<PostModel> getRecognizedPosts() {
        return recognizedPosts;
    }

    public void clearRecognitionResults() {
        recognizedPosts = new ArrayList<>();
    }

    private String playWord() {
        return LocaleUtils.getInstance().getString(R.string.voice_command_play_word).toLowerCase();
    }
}
