// Stand-in for the speech scoring engine (the AI engine SDK, not served): scores a read sentence from the recording's length and the text.
package com.valletix.jalrorix.aiengine;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class AIEngine {

    /**
     * Scores a 16-bit mono WAV recording of refText. A word takes 150 ms and 80 ms a letter to say;
     * a word the recording covers scores 95, one it misses 40, one half covered in between.
     * Fluency is how near the length is to the time the words need, integrity the share of words
     * at least half covered, pronunciation the words' mean. The answer is the engine's JSON:
     * overall, fluency, integrity, pron and details [{word, score}].
     */
    public static String evaluate(String refText, File wav) throws IOException {
        long ms;
        try (RandomAccessFile file = new RandomAccessFile(wav, "r")) {
            file.seek(24);
            int rate = Integer.reverseBytes(file.readInt());
            ms = (file.length() - 44) * 1000 / (rate * 2L);
        }
        String[] words = refText.trim().split("\\s+");
        JsonArray details = new JsonArray();
        long at = 0;
        int sum = 0;
        int covered = 0;
        for (String word : words) {
            String letters = word.replaceAll("[^A-Za-z']", "");
            long need = 150 + 80 * letters.length();
            double part = Math.max(0, Math.min(1, (ms - at) / (double) need));
            int score = (int) Math.round(40 + 55 * part);
            JsonObject detail = new JsonObject();
            detail.addProperty("word", word);
            detail.addProperty("score", String.valueOf(score));
            details.add(detail);
            sum += score;
            covered += part >= 0.5 ? 1 : 0;
            at += need;
        }
        int pron = Math.round(sum / (float) words.length);
        int fluency = (int) (100 * Math.min(ms, at) / Math.max(1, Math.max(ms, at)));
        int integrity = 100 * covered / words.length;
        JsonObject result = new JsonObject();
        result.addProperty("overall", Math.round((pron + fluency + integrity) / 3f));
        result.addProperty("fluency", fluency);
        result.addProperty("integrity", integrity);
        result.addProperty("pron", pron);
        result.add("details", details);
        return result.toString();
    }
}
