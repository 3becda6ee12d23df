/*
 * Plain data holders for a resource and a two-level tree of its contents. ResourceInfo pairs a
 * Resource with a title and an int expandRegionId. ResourceTree holds ResourceNode entries, and
 * each node holds ResourceLeaf entries. Leaves have no child list, so the tree stops at two
 * levels. Every field is public and also has a getter and setter with no checks, so any reference
 * may be null and any number zero until it is set.
 */
package special.chapter.model;

import com.elnoren.mobile.resource.Resource;

import java.util.List;

public class ResourceInfo {

    public int expandRegionId;
    public Resource resource;
    public String title;

    public int getExpandRegionId() {
        return expandRegionId;
    }

    public void setExpandRegionId(int expandRegionId) {
        this.expandRegionId = expandRegionId;
    }

    public Resource getResource() {
        return resource;
    }

    public void setResource(Resource resource) {
        this.resource = resource;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Root of the tree. nodes is its only field, so a null or empty list means a tree with no
     * entries.
     */
    public static class ResourceTree {

        public List<ResourceNode> nodes;

        /**
         * Returns the field itself rather than a copy, so changes made through the returned list
         * alter this tree.
         */
        public List<ResourceNode> getNodes() {
            return nodes;
        }

        public void setNodes(List<ResourceNode> nodes) {
            this.nodes = nodes;
        }

        /**
         * One top-level entry. It carries title, thumbnail and description text, the type, level
         * and index ints, a path, an extra holder and its ResourceLeaf children.
         */
        public static class ResourceNode {

            /**
             * A long id, the same width as ResourceLeaf.id, so ids from either level compare
             * without narrowing.
             */
            public long id;
            public String title;
            /**
             * type, level and index are bare ints with no constants or checks here, so their
             * values come entirely from whoever fills them.
             */
            public int type;
            public int level;
            public int index;
            public String thumbnail;
            public String path;
            public NodeExtra extra;
            public String description;
            /**
             * Only leaves can sit under a node, and the leaf type has no children field, which
             * caps the tree at node and leaf.
             */
            public List<ResourceLeaf> children;

            public long getId() {
                return id;
            }

            public void setId(long id) {
                this.id = id;
            }

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public int getType() {
                return type;
            }

            public void setType(int type) {
                this.type = type;
            }

            public int getLevel() {
                return level;
            }

            public void setLevel(int level) {
                this.level = level;
            }

            public int getIndex() {
                return index;
            }

            public void setIndex(int index) {
                this.index = index;
            }

            public String getThumbnail() {
                return thumbnail;
            }

            public void setThumbnail(String thumbnail) {
                this.thumbnail = thumbnail;
            }

            public String getPath() {
                return path;
            }

            public void setPath(String path) {
                this.path = path;
            }

            public NodeExtra getExtra() {
                return extra;
            }

            public void setExtra(NodeExtra extra) {
                this.extra = extra;
            }

            public String getDescription() {
                return description;
            }

            public void setDescription(String description) {
                this.description = description;
            }

            /**
             * Returns the live list, not a copy, as getNodes does.
             */
            public List<ResourceLeaf> getChildren() {
                return children;
            }

            public void setChildren(List<ResourceLeaf> children) {
                this.children = children;
            }

            /**
             * Holds a raw wildcard list, so element types are not known at compile time and
             * callers must check or cast each item.
             */
            public static class NodeExtra {
                public List<?> items;

                public List<?> getItems() {
                    return items;
                }

                public void setItems(List<?> items) {
                    this.items = items;
                }
            }

            /**
             * Second-level entry. It repeats the node's id, title, type, level, path, index,
             * description and thumbnail fields, and adds rank, url and a LeafMeta holder.
             */
            public static class ResourceLeaf {

                public long id;
                public String title;
                public int type;
                public int level;
                public String path;
                public int index;
                /**
                 * rank is an int kept beside index; neither is derived from the other here.
                 */
                public int rank;
                public String description;
                public LeafMeta meta;
                public String thumbnail;
                public String url;

                public long getId() {
                    return id;
                }

                public void setId(long id) {
                    this.id = id;
                }

                public String getTitle() {
                    return title;
                }

                public void setTitle(String title) {
                    this.title = title;
                }

                public int getType() {
                    return type;
                }

                public void setType(int type) {
                    this.type = type;
                }

                public int getLevel() {
                    return level;
                }

                public void setLevel(int level) {
                    this.level = level;
                }

                public String getPath() {
                    return path;
                }

                public void setPath(String path) {
                    this.path = path;
                }

                public int getIndex() {
                    return index;
                }

                public void setIndex(int index) {
                    this.index = index;
                }

                public int getRank() {
                    return rank;
                }

                public void setRank(int rank) {
                    this.rank = rank;
                }

                public String getDescription() {
                    return description;
                }

                public void setDescription(String description) {
                    this.description = description;
                }

                public LeafMeta getMeta() {
                    return meta;
                }

                public void setMeta(LeafMeta meta) {
                    this.meta = meta;
                }

                public String getThumbnail() {
                    return thumbnail;
                }

                public void setThumbnail(String thumbnail) {
                    this.thumbnail = thumbnail;
                }

                public String getUrl() {
                    return url;
                }

                public void setUrl(String url) {
                    this.url = url;
                }

                /**
                 * Same shape as NodeExtra, a single wildcard list, but a distinct type, so node
                 * and leaf extras cannot be swapped when they are assigned.
                 */
                public static class LeafMeta {
                    public List<?> items;

                    public List<?> getItems() {
                        return items;
                    }

                    public void setItems(List<?> items) {
                        this.items = items;
                    }
                }
            }
        }
    }
}
