/*
 * Response listing teachers, with every field of each entry, the sort order included, held as a
 * string.
 */
package com.ds.mimacstudy.smartnplayer.network.gson;

import java.util.List;

public class ResFavoriteTcher extends Bean{
    
    public List<Llst> llst;

    public static class Llst {

        public String tchrName;
        public String tcd;
        /**
         * A string, so ordering numerically needs a parse first.
         */
        public String sortOrd;
        public String addYn;
        public String relmName;
        public String relm;
    }
}
