package com.elnoren.libhtmleditor.bean;

import java.util.List;

/**
 * What the editor loads for a knowledge point: its name and its cards (card.data), each with an
 * id and a description.
 */
public class EditorDataInfo {
    private String name;
    private Card card;

    public String getName() {
        return name;
    }

    public Card getCard() {
        return card;
    }

    public static class Card {
        private List<CardList> data;

        public List<CardList> getData() {
            return data;
        }
    }

    public static class CardList {
        private String id;
        private String description;

        public String getId() {
            return id;
        }

        public String getDescription() {
            return description;
        }
    }
}
