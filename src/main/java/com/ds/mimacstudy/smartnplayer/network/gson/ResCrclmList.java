package com.ds.mimacstudy.smartnplayer.network.gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 책 상세 정보
 **/

public class ResCrclmList extends Bean {

    public String mobileAuthYn;
    /**
     * pssblRestYn : N
     * cmpltCnt : 199
     * lctrPer : 42
     * downYn : N
     * totCnt : 477
     * edate : 2016-04-14
     * pssblExtdYn : N
     * recentStudyDate :
     * bookYn : Y
     * listTotCnt : 1
     */

    public LctrInfoBean lctrInfo;
    /**
     * price : 5000
     * bookId : 1744702600
     * bookTp : C
     * bookUpId : 17443026
     * saleStatus :
     * saleType :
     */

    public List<BookListBean> bookList;
    /**
     * pLctrTime :
     * mvHUrl :
     * downUrl :
     * fileList : []
     * filePath :
     * uploadFileName :
     * recentStudyDate :
     * pid : 20120573000
     * lastTime : 00:12:24
     * mid : 29885
     * lctrTime :
     * downHUrl :
     * ordNo : 187
     * transYn :
     * dataYn : N
     * mvUrl :
     * sysFileName :
     * authNo : 20140033101
     * status :
     */

    public List<CrclmListBean> crclmList;

    /**
     * Counts and percentages arrive as text and must be parsed. The sample is consistent: 199 of
     * 477 done is about 41.7%, shown as lctrPer 42.
     */
    public static class LctrInfoBean {
        public String pssblRestYn;
        public String cmpltCnt;
        public String lctrPer;
        public String downYn;
        public String totCnt;
        public String remainDay;
        public String edate;
        public String pssblExtdYn;
        public String recentStudyDate;
        public String bookYn;
        public String listTotCnt;
    }

    /**
     * Every field type here must stay Serializable, including the nested book name list, or
     * serializing this bean fails.
     */
    public static class BookListBean implements Serializable{
        public String bookName;
        public String price;
        public String bookId;
        public String bookTp;
        public String bookUpId;
        public String saleStatus;
        public String saleType;

        public List<BookNameListBean> bookNameList;

        /**
         * Client-side selection state; false until the user picks the book.
         */
        public boolean checked; // 교재 선택 여부

        public static class BookNameListBean implements Serializable {
            public String bookName;
        }
    }

    /**
     * Serializable only while FileListBean and DownloadingStateBean stay Serializable, since both
     * are held in its fields.
     */
    public static class CrclmListBean implements Serializable {
        public String pLctrTime;
        public String mvHUrl;
        public String downUrl;
        public String filePath;
        public String uploadFileName;
        public String recentStudyDate;
        public String mvTotCnt;
        public String pid;
        public String runTime;
        public String lastTime;
        public String bookTitle;
        public String mid;
        public String lctrTime;
        public String downHUrl;
        public String mvptName;
        public String crclmNo;
        public String ordNo;
        public String transYn;
        public String dataYn;
        public String mvUrl;
        public String sysFileName;
        public String authNo;
        public String status;

        /**
         * Client-side flags, false by default.
         */
        public boolean existdownUrl;   // 일반 다운로드 URL 이 있는지 여부
        public boolean existHdownUrl;  // HD 다운로드 URL 이 있는지 여부

        /**
         * sysFileName : 20140320221730460-0-886.zip
         * regDate : 20140320221730460
         */

        public List<FileListBean> fileList;   // 강좌 첨부 파일

        /**
         * Created empty so download states can be put without a null check. The key type is String
         * and each value is one state object.
         */
        public Map<String, DownloadingStateBean> downloadingStateMap = new HashMap<>();
        public boolean isChecked; // 다운로드 선택 여부

        public static class FileListBean implements Serializable {

            public String sysFileName;
            public String regDate;
            public String filePath;
            public String uploadFileName;
        }

    }

    // 다운로드 상태 관리 객체
    public static class DownloadingStateBean implements Serializable {
        /**
         * Sizes are long so files over 2 GB do not overflow.
         */
        public long fileSize;
        /**
         * 0 until a download result is recorded.
         */
        public int downloadResult = 0;
        public String quality;
        public int downloadId;
        public boolean isDownloading;
        public long downloadSize;
        public String downloadMsg;
    }
}
