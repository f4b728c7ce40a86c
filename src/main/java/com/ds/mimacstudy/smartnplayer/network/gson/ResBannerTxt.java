package com.ds.mimacstudy.smartnplayer.network.gson;

public class ResBannerTxt {


    /**
     * loDstin : NONE
     * imgName :
     * linkInfo : Linking_URL
     * banrId : b1403270003
     * banrDstin : B
     * upldImgName : .png
     * newYn : Y
     * dispEdate : 2016-05-09
     * sortOrd:9
     * newWinYn:N
     * banrType:P
     * banrLinkType:LI
     * dispSdate:2014-03-27
     * imgPath:
     */

    public String loDstin;
    public String imgName;
    public String linkInfo;
    public String banrId;
    public String banrDstin;
    public String upldImgName;
    public String banrName;
    public String newYn;
    public String dispEdate;
    /**
     * Primitive int, so a missing value reads as 0 and sorts first.
     */
    public int sortOrd;
    public String newWinYn;
    public String banrType;
    public String banrLinkType;
    /**
     * Display window dates arrive as yyyy-MM-dd text, e.g. 2014-03-27.
     */
    public String dispSdate;
    public String imgPath;
}
