/*
 * Tracks which of a fixed, ordered list of playback positions already have thumbnail images, and
 * proposes the next span of positions to fetch. The caller passes the position list once.
 * setThumbnail fills slots and counts them. getNextRange turns the empty slots into a
 * ThumbnailRequester.Range of two positions, or returns null once every slot is filled. Three
 * static flags choose the strategy; as set, getLinearRange is used, which reads mReadyCount as the
 * next slot to fetch. The plain and dynamic strategies keep their own cursor state in mPlainIndex
 * and the mAsked flags.
 */
package com.vallenex.android.playback;

import android.util.Pair;

import com.vallenex.android.playback.ThumbnailRequester.Range;
import com.vallenex.android.utils.ItvLog;
import com.vallenex.android.utils.PlaybackUtils;

import java.util.Arrays;

public class ThumbnailStore {

    private static final String TAG = "ThumbnailStore";

    /**
     * Set only by enablePlainRange; it picks getPlainRange over getLinearRange, but only when
     * USE_PLAIN_RANGE is true.
     */
    private boolean mPlainRange = false;
    final private int mSize;

    /**
     * Number of distinct slots filled; it rises once per slot because setThumbnail ignores a slot
     * that already holds data.
     */
    private int mReadyCount;

    private final long[] mPositions;
    private final long[] mThumbnailTimestamps;
    final private byte[][] mThumbnailData;
    /**
     * Per-slot flag set when the dynamic strategy has already requested that slot, so later
     * dynamic calls look past it; the linear and plain strategies do not read it.
     */
    private final boolean []mAsked;

    /**
     * Compile-time switches; with all three false, getNextRange always takes the linear path and
     * getMaxRange returns MAX_RANGE_COUNT.
     */
    private static final boolean USE_RANGE_ONE = false;
    private static final boolean USE_PLAIN_RANGE = false;
    private static final boolean USE_DYNAMIC_RANGE = false;

    public ThumbnailStore(final long [] positions) {
        mSize = positions.length;
        // Cloned so later changes to the caller's array do not move the slots; getPositions hands
        // back this clone, not the caller's array.
        mPositions = positions.clone();
        mThumbnailTimestamps = new long[mSize];
        mThumbnailData = new byte[mSize][];
        mAsked = new boolean[mSize];

        ItvLog.d(TAG, "create new ThumbnailStore: %d", mSize);
    }

    public void reset() {
        ItvLog.d(TAG, " * reset (thumb)");
        // Rewinds only the plain cursor; stored thumbnails, mReadyCount and the mAsked flags stay
        // as they are.
        mPlainIndex = 0;
    }

    public int getSize() {
        return mSize;
    }

    public long [] getPositions() {
        return mPositions;
    }

    public byte [][] getThumbnailData() {
        return mThumbnailData;
    }

    public byte [] getThumbnail(final int index) {
        // An index at or past the end gives null rather than an exception, and a slot not yet
        // filled also gives null.
        return index < mThumbnailData.length ? mThumbnailData[index] : null;
    }

    public long getThumbnailTimestamp(final int index) {
        return index < mThumbnailTimestamps.length ? mThumbnailTimestamps[index] : 0;
    }

    public void setThumbnail(final int index, final byte [] data, final long timestamp) {
        // The first data stored for a slot wins; repeated deliveries are dropped so mReadyCount
        // does not count a slot twice.
        if (index >= 0 && index < mThumbnailData.length && mThumbnailData[index] == null) {
            mThumbnailData[index] = data;
            mThumbnailTimestamps[index] = timestamp;
            mReadyCount++;
        }
    }

    public int getReadyCount() {
        return mReadyCount;
    }

    public int getEmptyCount() {
        return mSize - mReadyCount;
    }

    public boolean isFinished() {
        return getEmptyCount() == 0;
    }

    private int mPlainIndex;

    private void enablePlainRange() {
        ItvLog.d(TAG, " * enablePlainRange");
        mPlainRange = true;
        // Plain scanning restarts from slot 0; findPlainIndex then skips slots already filled.
        mPlainIndex = 0;
    }

    public Range getNextRange(long head) {
        // Checked first so the strategies below can assume at least one empty slot, which keeps
        // their array indexes in range.
        if (isFinished())
            return null;

        if (USE_DYNAMIC_RANGE)
            return getDynamicRange(head);

        if (USE_PLAIN_RANGE)
            return mPlainRange ? getPlainRange() : getLinearRange();

        return getLinearRange();
    }

    private boolean isReady(int index) {
        return mThumbnailData[index] != null;
    }

    private Range getLinearRange() {

        // Treats the ready count as the index of the first empty slot, which holds when slots are
        // filled in order. Example: 50 slots with 10 ready gives first 10 and last min(30, 49) =
        // 30, so the range runs from mPositions[9] to mPositions[30]; the start steps back one
        // slot except at slot 0.
        final int first = mReadyCount;
        final int last = Math.min(first + getMaxRange(), mSize - 1);

        ItvLog.d(TAG, " * getLinearRange, first: %d, %s,  last: %d, %s", (first > 0 ? first - 1 : first), asString(first > 0 ? first - 1 : first), last, asString(last));

        return new Range(mPositions[first > 0 ? first - 1 : first], mPositions[last]);
    }

    private void findPlainIndex() {
        // Skips filled slots so the cursor rests on the first empty one, or on mSize when none
        // remain.
        while (mPlainIndex < mSize && isReady(mPlainIndex))
            mPlainIndex++;
        ItvLog.d(TAG, "findPlainIndex (thumb), mPlainIndex: %d", mPlainIndex);
    }

    private Range getPlainRange() {
        findPlainIndex();

        final int first = mPlainIndex;

        if (mPlainIndex >= mSize) {
            ItvLog.d(TAG, " * getPlainRange, mPlainIndex >= mSize");
            return null;
        }

        int newIndex = first;
        // Extends over consecutive empty slots, stopping at a filled slot, at the end, or after
        // getMaxRange steps; the stopping slot is kept as last. Example: cursor 5 with slots 5 to
        // 9 empty and 10 filled stops at 10, so the range is mPositions[4] to mPositions[10] and
        // the cursor moves to 11.
        while (newIndex < mSize && newIndex - first < getMaxRange() && !isReady(newIndex))
            newIndex++;

        final int last = Math.min(mSize - 1, newIndex);
        mPlainIndex += last - first + 1;

        ItvLog.d(TAG, " * getPlainRange, first: %d, %s,  last: %d, %s", (first > 0 ? first - 1 : first), asString(first > 0 ? first - 1 : first), last, asString(last));

        return new Range(mPositions[first > 0 ? first - 1 : first], mPositions[last]);
    }
    private Range getDynamicRange(long head) {

        // Slot whose position is the last one at or before the playhead.
        final int playIndex =  getPlayIndex(head);

        int leftIndex = playIndex;
        // Walks left over slots already asked for, down to mLeftEdge; the first unasked slot found
        // is the left candidate, otherwise -1.
        while (leftIndex >= mLeftEdge)
            if (isAsked(leftIndex))
                leftIndex--;
            else
                break;

        if (leftIndex < mLeftEdge)
            leftIndex = -1;

        int rightIndex = playIndex + 1;
        // Walks right from the next slot over asked slots, but only while positions stay before
        // the head.
        while (rightIndex < mSize && mPositions[rightIndex] < head)
            if (isAsked(rightIndex))
                rightIndex++;
            else
                break;

        // only an unasked index before the head counts
        if (rightIndex >= mSize || mPositions[rightIndex] >= head)
            rightIndex = -1;

        ItvLog.d(TAG, "getNextRange, leftIndex: %d / %s  rightIndex: %d / %s", leftIndex, leftIndex < 0 ? " * " : PlaybackUtils.formatMillis(mPositions[leftIndex]), rightIndex, rightIndex < 0 ? " * " : PlaybackUtils.formatMillis(mPositions[rightIndex]));

        // Gaps are slot distances from the play slot; a side without a candidate gets
        // Integer.MAX_VALUE so it cannot win the comparison below.
        final int leftGap = leftIndex < 0 ? Integer.MAX_VALUE : playIndex - leftIndex;
        final int rightGap = rightIndex < 0 ? Integer.MAX_VALUE : rightIndex - playIndex;

        ItvLog.d(TAG, "getNextRange, leftGap: %d, rightGap: %d", leftGap, rightGap);

        Scope scope;

        // Left wins ties, so at equal distance the slot behind the playhead is fetched first; with
        // no candidate on either side, the search falls back to slots after the play slot.
        if (leftIndex >= 0 && leftGap <= rightGap)
            scope = getLeftScope(leftIndex);
        else if (rightIndex >= 0)
            scope = getRightScope(rightIndex, head);
        else
            scope = getAnyScope(playIndex);

        ItvLog.d(TAG, "getDynamicRange got scope: %d, %d", scope.first, scope.second);

        // Rejects a scope outside the array before it is used to index mAsked and mPositions.
        if (scope.first > scope.second || scope.first < 0 || scope.second >= mSize) {
            ItvLog.d(TAG, " ***** getDynamicRange WRONG scope");
            return null;
        }

        // Marks the whole scope as asked so the next dynamic call looks elsewhere, whether or not
        // the images arrive.
        for (int i = scope.first; i <= scope.second; i++)
            mAsked[i] = true;

        return new Range(mPositions[scope.first], mPositions[scope.second]);
    }

    private Scope getLeftScope(int leftIndex) {

        final int last = leftIndex;

        ItvLog.d(TAG, "getLeftScope1, mLeftEdge %d, last: %d", mLeftEdge, last);

        int first = leftIndex;
        // Grows leftward from leftIndex over unasked slots, up to getMaxRange steps; the loop
        // stops on the first asked slot, which stays in the scope. Example: leftIndex 10, slots 7
        // to 10 unasked and 6 asked ends with first 6, giving scope 6 to 10.
        while (first >= mLeftEdge && last - first < getMaxRange() && !isAsked(first))
            first--;

        // Keeps first from dropping below mLeftEdge when the loop runs past it.
        first = Math.max(mLeftEdge, first);

        ItvLog.d(TAG, " * getLeftScope9 for %d,  first: %d, %s,  last: %d, %s", last, first, asString(first), last, asString(last));

        return new Scope(first, last);
    }

    private Scope getRightScope(int rightIndex, long head) {

        final int first = rightIndex;
        ItvLog.d(TAG, "getRightScope1, from %d, last: %d, head: %d", mLeftEdge, first, head);

        int last = rightIndex;
        // Grows rightward over unasked slots at or before the head, up to getMaxRange steps, then
        // clamps to the last slot.
        while (last < mSize && mPositions[last] <= head && last - first < getMaxRange() && !isAsked(last))
            last++;

        last = Math.min(mSize - 1, last);

        ItvLog.d(TAG, " * getRightScope9 for %d,  first: %d, %s,  last: %d, %s", first, first, asString(first), last, asString(last));

        return new Scope(first, last);
    }

    private Scope getAnyScope(int index) {

        final int left = index + 1;

        int temp = left;
        // Skips asked slots after the play slot; if all are asked, first is clamped to the final
        // slot, giving a one-slot scope.
        while (temp < mSize && isAsked(temp))
            temp++;

        final int first = Math.min(mSize - 1, temp);

        int last = first;
        while (last < mSize && last - first < getMaxRange() && !isAsked(last))
            last++;

        last = Math.min(mSize - 1, last);

        ItvLog.d(TAG, " * getAnyScope for %d,  first: %d, %s,  last: %d, %s", index, first, asString(first), last, asString(last));

        return new Scope(first, last);
    }

    /**
     * Lower bound for the dynamic leftward searches; as an int field it starts at 0.
     */
    private int mLeftEdge;

    private int getPlayIndex(final long position) {

        // Requires mPositions sorted ascending. On a miss, binarySearch returns minus the
        // insertion point minus one, so -index-2 is the slot before the insertion point. Example:
        // positions 0, 10, 20 with head 15 give -3, then 1; head -5 gives -1, which is clamped to
        // 0.
        int index = Arrays.binarySearch(mPositions, 0, mSize, position);

        if (index < 0)
            index = Math.min(Math.max(-index - 2, 0), mSize - 1);

        ItvLog.d(TAG, "getNextRange, playIndex: %d for head: %s", index, PlaybackUtils.formatMillis(position));

        return index;
    }

    private boolean isAsked(final int index) {
        return mAsked[index];
    }

    /**
     * Pair of inclusive slot indexes; first and second are boxed Integers, unboxed where compared.
     */
    private static class Scope extends Pair<Integer, Integer> {
        public Scope(Integer first, Integer second) {
            super(first, second);
        }
    }

    /**
     * Upper bound on how many steps a strategy extends a range; a range can span one or two more
     * slots, because the stopping slot and the stepped-back start are included.
     */
    private static final int MAX_RANGE_COUNT = 20;

    private int getMaxRange() {
        return USE_RANGE_ONE ? 1 : MAX_RANGE_COUNT;
    }

    String asString(int index) {
        // Formats the position at an index for log text; an out-of-range index prints a
        // placeholder instead of throwing.
        return index >= 0 && index < mSize ? PlaybackUtils.formatMillis(mPositions[index]) : "*****************";
    }

    public void printState() {
        ItvLog.d(TAG, "size: %d, ready: %d, empty: %d", mSize, mReadyCount, getEmptyCount());
    }
}
