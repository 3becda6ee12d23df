/*
 * Holds two ordered arrays of string resource ids for sort option labels. The second array is the
 * first with the capital-letter option inserted at index 1.
 */
package app.contacts;

import com.elnoren.study.contacts.R;

public class SortOptions {

    public static final int[] sortOptionIds = new int[] {R.string.pcenter_contents_DefaultOrder,
            R.string.pcenter_contents_SortbyAuthorStars,
            R.string.pcenter_contents_SortbyApplicationAmount,
            R.string.pcenter_contents_SortbyNotes,
            R.string.pcenter_contents_SortbyCollections,
            R.string.pcenter_contents_SortbyReadingHours};

    /**
     * After index 0 the same index names different options in the two arrays. For example, index 1
     * is author stars in sortOptionIds and capital letter here.
     */
    public static final int[] sortOptionIdsWithLetter = new int[] {R.string.pcenter_contents_DefaultOrder,
            R.string.pcenter_contents_SortbyCapitalLetter,
            R.string.pcenter_contents_SortbyAuthorStars,
            R.string.pcenter_contents_SortbyApplicationAmount,
            R.string.pcenter_contents_SortbyNotes,
            R.string.pcenter_contents_SortbyCollections,
            R.string.pcenter_contents_SortbyReadingHours};
}
