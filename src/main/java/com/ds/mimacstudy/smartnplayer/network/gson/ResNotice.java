/*
 * Response with a curriculum-open flag and a list of bNo and title pairs.
 */
package com.ds.mimacstudy.smartnplayer.network.gson;

import java.util.List;

public class ResNotice extends Bean{
    
    public boolean curriOpen;   //커리큘럼 개설 true/false
    public List<Llst> llst;

    public static class Llst {
        public String bNo;
        public String title;
    }
}
