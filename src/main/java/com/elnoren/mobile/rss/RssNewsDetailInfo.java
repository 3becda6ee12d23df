package com.elnoren.mobile.rss;

/**
 * An article with its body (HTML), whether the user has it among the favourites, and the folder
 * (cataId) a favourite goes to.
 */
public class RssNewsDetailInfo extends RssChannelItemInfo {
    private String article;
    private boolean favorite;
    private String cataId;

    public String getArticle() {
        return article;
    }

    public void setArticle(String article) {
        this.article = article;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public String getCataId() {
        return cataId;
    }

    public void setCataId(String cataId) {
        this.cataId = cataId;
    }
}
