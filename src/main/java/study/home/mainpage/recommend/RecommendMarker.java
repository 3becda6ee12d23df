/*
 * Empty marker interface with no members. No class here implements it.
 */
package study.home.mainpage.recommend;

public interface RecommendMarker {
}
