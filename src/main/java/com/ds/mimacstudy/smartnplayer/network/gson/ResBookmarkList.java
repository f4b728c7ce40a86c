/*
 * Bookmark list reply on top of Bean's ok flag and error state. Every BookmarkBean field arrives
 * as a string, including seqNo and time.
 */
package com.ds.mimacstudy.smartnplayer.network.gson;

import java.util.List;

/**
 * Reply of getBookmarkListApi: the member's bookmarks of a course (or of one lecture), each with
 * its number (seqNo, for delBookmarkApi), the lecture (mid, crclmNo, mvptName), the time in the
 * lecture as text, and its title and memo.
 */
public class ResBookmarkList extends Bean {

    /**
     * Null when the reply has no bookmarkList.
     */
    public List<BookmarkBean> bookmarkList;

    public static class BookmarkBean {
        public String seqNo;
        public String mid;
        public String crclmNo;
        public String mvptName;
        public String time;
        public String title;
        public String memo;
    }
}
