/*
 * Keeps a note body as an ordered list of text and image items and converts between that list and
 * the body string. Parsing splits the body at each image mark and resolves the mark's code to an
 * image object. getContentText joins the items back, and updateItems joins and then parses again,
 * which normalises edits made through add and remove.
 */
package com.elnoren.mobile.note;

import android.content.Context;
import android.os.Parcelable;
import android.text.Html;
import android.text.TextUtils;

import app.cache2.NoteImageDao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 笔记正文拆成的内容项：文字段（{@link NoteText}）与图片（{@link NoteImage}）依次排列。
 * 正文中的图片以 {@link Note#IMAGE_PATTEN} 标记占位，图片信息按 code 从 NoteImageDao 查出。
 */
public class ContentItems {
    public static final int TYPE_TEXT = 1;
    public static final int TYPE_IMAGE = 2;

    /** A tag of the rich-text editor's HTML. */
    private static final Pattern HTML_TAG = Pattern.compile("</?[a-zA-Z][^>]*>");

    /**
     * Holds the application context only, so this object never keeps an Activity alive; a null
     * context turns off the database lookup.
     */
    private final Context context;
    /**
     * After a parse the list alternates text, image, text, starting and ending with text; direct
     * add and remove can break this pattern until updateItems runs.
     */
    private final List<Parcelable> items = new ArrayList<>();

    public ContentItems(Context context) {
        this.context = context == null ? null : context.getApplicationContext();
    }

    public void setContentText(String content) {
        parse(content, null);
    }

    /**
     * 用笔记自带的图片列表（服务器地址）解析正文，本地库中没有的图片也能显示。
     */
    public void setContentText(NoteInfo noteInfo) {
        Map<String, NoteImage> known = new HashMap<>();
        if (noteInfo != null && noteInfo.getImgs() != null) {
            for (NoteImage image : noteInfo.getImgs()) {
                if (image != null && image.getCode() != null) {
                    known.put(image.getCode(), image);
                }
            }
        }
        parse(noteInfo == null ? null : noteInfo.getContent(), known);
    }

    /**
     * For n marks this yields 2n+1 items: "a" plus a mark plus "b" gives text "a", an image, then
     * text "b". An empty or null body gives one empty text item.
     */
    private void parse(String content, Map<String, NoteImage> known) {
        items.clear();
        if (content == null) {
            content = "";
        }
        Matcher matcher = Note.IMAGE_PATTEN.matcher(content);
        int start = 0;
        while (matcher.find()) {
            items.add(new NoteText(content.substring(start, matcher.start())));
            String mark = matcher.group();
            // The code is whatever lies between the fixed prefix and suffix of the matched mark.
            String code = mark.substring(NoteImage.MARK_PREFIX.length(), mark.length() - NoteImage.MARK_SUFFIX.length());
            items.add(findImage(code, known));
            start = matcher.end();
        }
        items.add(new NoteText(content.substring(start)));
    }

    /**
     * Lookup order: the supplied map, then the local image table, and failing both a new image
     * carrying just the code, so every mark still becomes an image item.
     */
    private NoteImage findImage(String code, Map<String, NoteImage> known) {
        NoteImage image = known == null ? null : known.get(code);
        if (image == null && context != null) {
            image = NoteImageDao.getInstance(context).findById(code);
        }
        if (image == null) {
            image = new NoteImage();
            image.setCode(code);
        }
        return image;
    }

    /**
     * 把内容项重新拼成正文再拆分：文字中新插入的图片标记变成图片项，相邻的文字合并。
     */
    public void updateItems() {
        // Keeps the existing image objects, with any data already loaded, when the body is parsed
        // again; when two images share a code, the later one wins.
        Map<String, NoteImage> known = new HashMap<>();
        for (NoteImage image : getNoteImages()) {
            if (image.getCode() != null) {
                known.put(image.getCode(), image);
            }
        }
        parse(getContentText(), known);
    }

    /**
     * 正文：文字加图片标记。
     */
    public String getContentText() {
        StringBuilder sb = new StringBuilder();
        for (Parcelable item : items) {
            if (item instanceof NoteText) {
                String text = ((NoteText) item).getText();
                if (text != null) {
                    sb.append(text);
                }
            } else if (item instanceof NoteImage) {
                sb.append(((NoteImage) item).getString());
            }
        }
        return sb.toString();
    }

    /**
     * 只有文字的正文（去掉图片标记；HTML 正文取其文字）。
     */
    public String getTxtContentText() {
        StringBuilder sb = new StringBuilder();
        for (Parcelable item : items) {
            if (item instanceof NoteText && ((NoteText) item).getText() != null) {
                sb.append(((NoteText) item).getText());
            }
        }
        // Only when an HTML tag appears is the text passed through Html.fromHtml, which drops tags
        // and decodes entities; plain text is returned as is.
        return HTML_TAG.matcher(sb).find() ? Html.fromHtml(sb.toString()).toString() : sb.toString();
    }

    /**
     * 由文字生成标题：第一行非空文字；没有文字而有图片时为"[图片]"。
     */
    public String createTitle() {
        for (String line : getTxtContentText().split("\n")) {
            if (!TextUtils.isEmpty(line.trim())) {
                return line.trim();
            }
        }
        // Reached when every line is blank, including an empty body.
        return getNoteImages().isEmpty() ? "" : "[图片]";
    }

    public ArrayList<NoteImage> getNoteImages() {
        ArrayList<NoteImage> images = new ArrayList<>();
        for (Parcelable item : items) {
            if (item instanceof NoteImage) {
                images.add((NoteImage) item);
            }
        }
        return images;
    }

    public List<NoteImage> getAllNoteImages() {
        // Same content as getNoteImages, which builds a new list on each call.
        return getNoteImages();
    }

    public int getContentType(int index) {
        // Any item that is not a NoteImage counts as text.
        return items.get(index) instanceof NoteImage ? TYPE_IMAGE : TYPE_TEXT;
    }

    public Parcelable get(int index) {
        return items.get(index);
    }

    public void add(int index, Parcelable item) {
        items.add(index, item);
    }

    public Parcelable remove(int index) {
        return items.remove(index);
    }

    public int size() {
        return items.size();
    }
}
