// Stand-in for the app's server: the data it answers from, read from the JSON files in its data folder.
package com.calroza.booksapp.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The data files, read with Gson. Field names follow the files. The users (and their records) are
 * the server's state: StubServer changes them while it runs, under its own lock.
 */
class Data {

    // books.json: the catalogue; each book (product) holds its lessons
    static class Book {
        String id, name, subtitle, img, tag, grade, lexile, isbn;
        int readers;
        List<Lesson> lessons = new ArrayList<>();
    }

    static class Lesson {
        int milesson_item_id, max_star;
        String text, chinese_name, desc, thumb;
    }

    // home.json: what the Find tab and the Me tab show besides the books
    static class Home {
        String top_title, guide_url, recommend_title, grade_title;
        List<Banner> banners = new ArrayList<>();
        List<String> recommend = new ArrayList<>();
        List<Grade> grades = new ArrayList<>();
        List<Option> options = new ArrayList<>();
    }

    static class Banner {
        String img, text, url;
    }

    static class Grade {
        String grade_name, grade_desc;
    }

    static class Option {
        String icon, title, operation, url;
    }

    // users.json: the users and their records; the file gives each record's age in minutes,
    // and time (seconds) is set from it when loading
    static class User {
        boolean guest;
        String userid, nick_name, phonenum, head_image, grade;
        // the account: its password (none until one is set), WeChat account, the session of the other app
        // (com.valletix.jalrorix) signed in to it, and whether it was deleted
        String password, wx_openid, valletix_session;
        boolean deleted;
        List<Reading> reading = new ArrayList<>();
        List<Dubbing> dubbing = new ArrayList<>();
        List<Purchase> purchases = new ArrayList<>();
    }

    static class Reading {
        int milesson_item_id, star, ago_minutes;
        int progress;
        long time;
    }

    static class Dubbing {
        int dw_id, milesson_item_id, ago_minutes;
        String video, title;
        long time;
    }

    static class Purchase {
        String book, valid_until;
    }

    // sysconfig.json: the latest release, the web pages and the plain settings
    static class SysConfig {
        Release release;
        List<Page> pages = new ArrayList<>();
        String theme_color;
        boolean useLocalWeb, exercise_commit_only_by_http, httpdns;
        List<String> domain_https = new ArrayList<>();
    }

    static class Release {
        int version_code, min_version_code;
        String version, log, file, diff_file;
        boolean silent;
    }

    static class Page {
        String page, version, file;
    }

    private static class BookFile {
        List<Book> books = new ArrayList<>();
    }

    private static class UserFile {
        List<User> users = new ArrayList<>();
    }

    // lessons.json: what a lesson teaches (some give only their dubbing); its pictures, sounds and video are in media/
    static class LessonContent {
        int milesson_item_id;
        List<String> tips = new ArrayList<>();
        JsonObject rating_rule;
        List<Word> words = new ArrayList<>();
        List<BookPage> pages = new ArrayList<>();
        String video;
        // the dubbing: its title, clip, sentences (times in ms) and rating rule
        JsonObject dubbing;
    }

    static class Word {
        String text, image, audio;
    }

    static class BookPage {
        String image;
        List<Track> tracks = new ArrayList<>();
    }

    static class Track {
        String text, translation, audio;
    }

    private static class LessonFile {
        List<LessonContent> lessons = new ArrayList<>();
    }

    // challenges.json: the quizzes of a lesson's challenge cards (index 1, 2, ...), their time in
    // seconds and their exercises as the app reads them; paths of media/ stand for this server's files
    static class Challenge {
        int milesson_item_id, index, duration;
        JsonArray exercises;
    }

    private static class ChallengeFile {
        List<Challenge> challenges = new ArrayList<>();
    }

    final Map<Integer, LessonContent> contents = new LinkedHashMap<>();
    // by "<lesson id>/<index>"
    final Map<String, Challenge> challenges = new LinkedHashMap<>();
    final Map<String, Book> books = new LinkedHashMap<>();
    final Map<Integer, Lesson> lessons = new LinkedHashMap<>();
    final Map<Integer, Book> bookOfLesson = new LinkedHashMap<>();
    final Home home;
    final List<User> users;
    final User guest;
    final SysConfig sysConfig;

    Data(File dir) throws IOException {
        for (Book book : read(new File(dir, "books.json"), BookFile.class).books) {
            books.put(book.id, book);
            for (Lesson lesson : book.lessons) {
                lessons.put(lesson.milesson_item_id, lesson);
                bookOfLesson.put(lesson.milesson_item_id, book);
            }
        }
        home = read(new File(dir, "home.json"), Home.class);
        users = read(new File(dir, "users.json"), UserFile.class).users;
        sysConfig = read(new File(dir, "sysconfig.json"), SysConfig.class);
        for (LessonContent content : read(new File(dir, "lessons.json"), LessonFile.class).lessons) {
            contents.put(content.milesson_item_id, content);
        }
        for (Challenge challenge : read(new File(dir, "challenges.json"), ChallengeFile.class).challenges) {
            challenges.put(challenge.milesson_item_id + "/" + challenge.index, challenge);
        }

        // record ages become times counted back from now, so the data never goes stale
        long now = System.currentTimeMillis() / 1000;
        User first = null;
        for (User user : users) {
            for (Reading r : user.reading) {
                r.time = now - r.ago_minutes * 60L;
            }
            for (Dubbing d : user.dubbing) {
                d.time = now - d.ago_minutes * 60L;
            }
            if (user.guest && first == null) {
                first = user;
            }
        }
        if (first == null) {
            throw new IOException("users.json has no guest user");
        }
        guest = first;
    }

    private static <T> T read(File file, Class<T> type) throws IOException {
        try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            T value = new Gson().fromJson(reader, type);
            if (value == null) {
                throw new IOException("empty data file " + file);
            }
            return value;
        }
    }
}
