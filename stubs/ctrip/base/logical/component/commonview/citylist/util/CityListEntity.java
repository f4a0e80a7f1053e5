package ctrip.base.logical.component.commonview.citylist.util;

/**
 * Stand-in for the platform's city-list settings: the title, business type, top layout type,
 * tab type, the tab texts and search hint, and whether the list has a server side.
 */
public class CityListEntity {
    private String mTitle = "";
    private int mBusinessType;
    private int mTopLayoutType;
    private int mTabType;
    private boolean mHasService;
    private String mLeftText = "";
    private String mRightText = "";
    private String mSearchHint = "";

    public CityListEntity setmTitle(String title) {
        mTitle = title;
        return this;
    }

    public CityListEntity setmBusinessType(int businessType) {
        mBusinessType = businessType;
        return this;
    }

    public int getmTopLayoutType() {
        return mTopLayoutType;
    }

    public CityListEntity setmTopLayoutType(int topLayoutType) {
        mTopLayoutType = topLayoutType;
        return this;
    }

    public int getmTabType() {
        return mTabType;
    }

    public CityListEntity setmTabType(int tabType) {
        mTabType = tabType;
        return this;
    }

    public boolean ismHasService() {
        return mHasService;
    }

    public String getmLeftText() {
        return mLeftText;
    }

    public String getmRightText() {
        return mRightText;
    }

    public CityListEntity setmLeftText(String leftText) {
        mLeftText = leftText;
        return this;
    }

    public CityListEntity setmRightText(String rightText) {
        mRightText = rightText;
        return this;
    }

    public CityListEntity setmSearchHint(String searchHint) {
        mSearchHint = searchHint;
        return this;
    }
}
