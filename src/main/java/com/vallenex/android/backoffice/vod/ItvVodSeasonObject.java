/*
 * Represents one season of a VOD series and loads its episodes page by page. The JSON constructor
 * reads the season number and the suggested episode index. makePagerFactory supplies a factory
 * whose getPage fetches each page from the season's children URL through the edge manager. Each
 * fetch also refreshes the suggested index and the season images from the response. contentUpdated
 * then replaces the cached episode list. Parcel data adds the season number and the suggested
 * index after the parent's data; the episode list is not parceled and starts empty.
 */
package com.vallenex.android.backoffice.vod;

import android.os.Parcel;
import android.os.Parcelable;

import com.vallenex.android.ItvCommonObject;
import com.vallenex.android.ItvJSONParser;
import com.vallenex.android.ItvList;
import com.vallenex.android.ItvParentObject;
import com.vallenex.android.ItvSession;
import com.vallenex.android.PagerPromise;
import com.vallenex.android.backoffice.ItvEdgeManager;
import com.vallenex.android.interfaces.CommonInfo;
import com.vallenex.android.interfaces.Seasoned;
import com.vallenex.android.throwables.EdgeCommException;
import com.vallenex.android.utils.ItvLog;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItvVodSeasonObject extends ItvParentObject implements Seasoned {

    private int mSeasonNumber;
    /**
     * Stays -1 only until a constructor runs; the JSON path and each page fetch always store a
     * value of at least 0.
     */
    private int mSuggestedEpisodeIdx = -1;
    /**
     * Immutable empty list until the pager first delivers content through contentUpdated.
     */
    private List<ItvVodAssetObject> episodeList = Collections.emptyList();

    private static final String TAG = "ItvVodSeasonObject";

    /**
     * Reads the two ints after the parent data, in the order writeToParcel writes them.
     */
    private ItvVodSeasonObject(Parcel in) {
        super(in);
        mSeasonNumber = in.readInt();
        mSuggestedEpisodeIdx = in.readInt();
    }

    public ItvVodSeasonObject(ItvJSONParser<?> api, JSONObject jso) {
        super(api, jso);
        mSeasonNumber = jso.optInt("seasonNumber");
        // The JSON value is shifted down by one and clamped at 0: suggIdx 3 gives 2, while 1, 0 or
        // a missing key all give 0.
        int suggIdx = jso.optInt("suggIdx", 0) - 1;
        setSuggestedEpisodeIdx(suggIdx > 0? suggIdx: 0);
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeInt(mSeasonNumber);
        out.writeInt(mSuggestedEpisodeIdx);
    }

    public int getSuggestedEpisodeIdx() {
        return mSuggestedEpisodeIdx;
    }

    /**
     * Converts the season-wide suggested index to one relative to the pager's current page, e.g.
     * index 12 with offset 10 gives 2; the result is negative when the suggestion lies before that
     * page.
     */
    public int getSuggestedEpisodeCurrentOffset(){
        return getSuggestedEpisodeIdx() - getPagingPromise().getCurrentOffset();
    }

    private void setSuggestedEpisodeIdx(int value) {
        this.mSuggestedEpisodeIdx = value;
    }

    public List<ItvVodAssetObject> getEpisodeList() {
        return episodeList;
    }

    @Override
    public int getSeasonNumber() {
        return mSeasonNumber;
    }

    private void replaceAllEpisodes(List<ItvVodAssetObject> episodes) {
        this.episodeList = episodes;
    }

    @Override
    public PagerPromise.PageFactory<List<CommonInfo>> makePagerFactory() {
        ItvSession session = ItvSession.getInstance();
        // The raw intermediate cast lets the VODPagerFactory subclass be returned as a factory of
        // CommonInfo lists.
        return (PagerPromise.PageFactory<List<CommonInfo>>) (PagerPromise.PageFactory) new VODPagerFactory(session, this) {
            @Override
            public List<CommonInfo> getPage(int offset, int limit, List<? extends CommonInfo> oldElems, AtomicInteger totalSizeRef) throws Exception {
                // Each page is a fresh server request using the current restricted-content filter
                // flag.
                return getSeasonEpisodes(getFilterRestricted(), offset, limit, session.getEdgeManager());
            }

            @Override
            public void contentUpdated(List<? extends CommonInfo> newElems, PagerPromise<? extends List<? extends CommonInfo>> promise) {
                // The whole cached list is replaced, not appended, and the unchecked cast assumes
                // every element is an ItvVodAssetObject, which getSeasonEpisodes produces.
                replaceAllEpisodes((List<ItvVodAssetObject>) newElems);
            }

            @Override
            public boolean getCallSuspend() {
                return false;
            }
        };
    }

    private List<CommonInfo> getSeasonEpisodes(boolean isFiltered, int offset, int limit, ItvEdgeManager manager)
            throws EdgeCommException, JSONException, IOException, InterruptedException {
        // Fetches the children URL of this season with a paging suffix built from offset, limit
        // and the filter flag.
        JSONObject jso = manager.listByUrl(getChildren(), manager.getPagingPostfixWithParams(offset, isFiltered, limit, true, true, true, null, null));
        // A missing "season" object throws JSONException and fails the page; the suggested index
        // is then updated with the same shift-and-clamp rule as the constructor.
        JSONObject season = jso.getJSONObject("season");
        int suggIdx = season.optInt("suggIdx", 0) - 1;
        setSuggestedEpisodeIdx(suggIdx > 0? suggIdx: 0);
        // Images are optional: if they are missing or malformed, the error is only logged, the
        // previous images stay, and the page is still returned.
        try {
            List<ItvCommonObject.Image> imagesArray = ItvCommonObject.Image.parseFromJSONArray(season.getJSONObject("images").getJSONArray("image"));
            setImages(imagesArray);
        } catch(JSONException jse) {
            ItvLog.d(TAG, "Unable to parse images", jse);
        }
        // A missing "content" array throws and fails the page.
        JSONArray content = jso.getJSONArray("content");
        ItvList vods = new ItvList<>();
        // Every entry is parsed as an ItvVodAssetObject, which contentUpdated later relies on.
        vods.parseFromJSONArray(content, ItvVodAssetObject.class);
        return vods;
    }

    @Override
    public boolean hasOwnImage() {
        return true;
    }

    public static final Parcelable.Creator<ItvVodSeasonObject> CREATOR = new Parcelable.Creator<ItvVodSeasonObject>() {
        @Override
        public ItvVodSeasonObject createFromParcel(Parcel in) {
            return new ItvVodSeasonObject(in);
        }

        @Override
        public ItvVodSeasonObject[] newArray(int size) {
            return new ItvVodSeasonObject[size];
        }
    };
}
