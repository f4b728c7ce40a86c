package com.ds.mimacstudy.smartnplayer.network.gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ResLctrList extends Bean {
    public static class Relm implements Serializable {
        /**
         * Fixed so stored Relm objects stay readable after compatible field changes.
         */
        private static final long serialVersionUID = 1L;
        public int lctrCnt;  //강좌 갯수
        /**
         * Created empty so names can be appended without a null check.
         */
        public List<String> tnameList = new ArrayList<String>();//강사명 리스트
        public String recentStudyDate; //최근학습일
        public String relmName;
    }
    /**
     * Created empty so counts can be added per field without a null check.
     */
    public HashMap<String, Relm> relmMap = new HashMap<>();   //분야별 갯수 정보

    
    /**
     * authNo : 20120321511
     * relm : RSWR
     * favor : false
     * recentStudyDateTmp : 2016-02-15 01:02:57
     * relmName : 워드2003
     */

    public List<LctrListBean> lctrList;

    public static class LctrListBean implements Serializable {
        public String pid;

        public String authNo;
        public String relm; //분야
        /**
         * favor and fvYn both carry favorite state, as a boolean and as text. Keep them in step.
         */
        public boolean favor; //즐겨찾기 여부
        /**
         * hidden and lctrDelYn both describe deletion, as a boolean and as text.
         */
        public boolean hidden;  // 강좌 삭제됨
        /**
         * Keeps the first loaded value so later changes to recentStudyDate can be compared against
         * it. Format as in the sample: 2016-02-15 01:02:57.
         */
        public String recentStudyDateTmp;  // 최초 로딩 시의 최근학습일
        public String recentStudyDate; //최근학습일
        public String sdate;
        public String edate;
        public String relmName;
        public String slogan;
        public String tcd;
        public String tname;  // 강사명
        public String regDate;
        public String lctrDelYn; //강좌 삭제됨 여부
        /**
         * totCnt, cmpltCnt and lctrPer are text and need parsing before arithmetic.
         */
        public String totCnt; //강좌 총차시
        public String cmpltCnt; //강좌 수강완료 차시
        public String lctrPer; //진도율 -강좌 수강완료 퍼센트
        public String prodType; //3:1:1, 3:2:1...
        public String prodName; //교재명(강좌명)
        public String fvYn;  //즐겨찾기여부

        public String favorDate;  // 즐겨찾기 등록 순서및 락커에서 최근 학습 순서


    }


    /**
     * Created empty so entries can be put without a null check.
     */
    public Map<String, TeacherName> tnameMap = new HashMap<>();  // relm 을 key로 사용하여 LctrList Response를 통해 만들어진 강사명 리스트
    public Map<String, LctrListBean> lctrListMap = new HashMap<>();    // 상세 강좌 정보를 저장할 맵.. Key는 권한 번호


    /**
     * Not Serializable, unlike LctrListBean.
     */
    public static class TeacherName {

        public String tname;

        public String relmName;

        public String tcd;

        public String recentStudyDate;//최근학습일

        public String slogan;

        public int lctrCnt;  //강좌 갯수

        public String regDate;

        public String fvYn;  //즐겨찾기

        public String prodName;  //교재명(강좌명)

        public String prodType; //3:1:1, 3:2:1...

        public String thumbPath;  //썸네일 이미지 경로

    }

}
