/*
 * A Serializable bundle of one playback's data, filled by gson or by hand. Apart from plain fields
 * it holds only the nested chapter type and its constructor.
 */
package player;

import java.io.Serializable;
import java.util.List;

/**
 * One playback handed to a player: the media and its study record (LMS) addresses, the lecture's
 * names, the fields of the study question form (qna_*), its bookmarks and chapter index. The
 * streaming info call's reply is read into it (gson: the field names are the reply's keys);
 * a downloaded lecture fills it from its database row. normalTime and rateTime count the
 * seconds played, the second scaled by the play rate.
 */
public class PlayData implements Serializable {

    /**
     * A fixed serialVersionUID keeps serialized copies readable for as long as the fields stay
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    public String mrl;
    public String intromrl;
    public String playtitle;
    public String playcurtime;
    public String drmurl;
    public String drmtime;
    public String lmsurl;
    public String lmstime;
    public String siteid;
    public String userid;
    public String fileID;
    public String extinfo;
    public String tcd;
    public String tname;
    public String relmName;
    public String appProdName;
    public String bookmarklist;
    /**
     * This is PlayData.IndexItem, a different type from the zone IndexItem kept in
     * ContentFileInfo.
     */
    public List<IndexItem> indexlist;

    public String qna_authNo;
    public String qna_crclmNo;
    public String qna_mid;
    public String qna_ordNo;
    public String qna_pid;
    public String qna_relm;
    public String qna_tcd;
    public String qna_video_quality;

    /**
     * Both start at 0 and are filled in by the callers.
     */
    public double normalTime;
    public double rateTime;

    /** One chapter of the lecture: its title and its start and end, in seconds as text. */
    public static class IndexItem implements Serializable {

        /**
         * Kept fixed so serialized chapters stay readable.
         */
        private static final long serialVersionUID = 1L;

        public String title;
        public String starttime;
        public String endtime;

        public IndexItem(String title, String starttime, String endtime) {
            this.title = title;
            this.starttime = starttime;
            this.endtime = endtime;
        }
    }
}
