/*
 * Permission reply on top of Bean. accessAble decides whether a question may be asked, and
 * deniedMsg carries the server's text for a refusal.
 */
package com.ds.mimacstudy.smartnplayer.network.gson;

/**
 * Reply of studyQnaSetting: whether the member may ask the teacher a study question.
 */
public class ResQnaCheck extends Bean {

    /**
     * A primitive, so a reply without it reads as not allowed.
     */
    public boolean accessAble;
    public String deniedMsg;
    /**
     * "Y" when a question may be made secret; openYnDefault "Y" means open by default.
     */
    public String openYn;
    public String openYnDefault;
}
