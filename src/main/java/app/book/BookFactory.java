package app.book;

import com.elnoren.document.Book;

import json.gson.GsonProvider;

/**
 * Makes a Book from its JSON (the keys are the Book's field names).
 */
public class BookFactory {

    /** The book, or null when the text is empty or not a book's JSON. */
    public static Book parseBook(String json) {
        if (json == null || json.trim().isEmpty()) {
            return null;
        }
        try {
            return GsonProvider.fromJson(json, Book.class);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
