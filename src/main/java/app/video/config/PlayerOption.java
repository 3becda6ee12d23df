/*
 * Describes one player option with an id, a name and either a rank or a url, and keeps kind in
 * step with whichever of the two was last given. The rank constructor and setRank set KIND_URL
 * (0), while the url constructor and setUrl set KIND_FILE (1), which matches the field note that 0
 * means rank and 1 means url. setKind can override this by hand.
 */
package app.video.config;

public class PlayerOption {

    public int id;
    public String name;
    public int kind;    //  0: 通过rank获取变量, 1: 通过url获取url
    public int rank;
    public String url;

    public static final int KIND_URL = 0;
    public static final int KIND_FILE = 1;

    //id    说明     rank
    public PlayerOption(int id, String name, int rank) {
        this.id = id;
        this.name = name;
        this.rank = rank;
        kind = KIND_URL;
    }

    public PlayerOption(int id, String name, String url) {
        this.id = id;
        this.name = name;
        this.url = url;
        kind = KIND_FILE;
    }


    public int getId() {
        return id;
    }

    public void setRank(int rank) {
        this.rank = rank;
        // Switches kind back even if a url is still stored, so the last of setRank or setUrl
        // decides kind.
        kind = KIND_URL;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    public String getUrl() {
        return url;
    }

    public int getKind() {
        return kind;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getRank() {
        return rank;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setUrl(String url) {
        this.url = url;
        kind = KIND_FILE;
    }

}
