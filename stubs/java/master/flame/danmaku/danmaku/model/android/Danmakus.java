// Stand-in for DanmakuFlameMaster's Danmakus (master.flame.danmaku.danmaku.model.android): danmaku kept in
// time order.
package master.flame.danmaku.danmaku.model.android;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import master.flame.danmaku.danmaku.model.BaseDanmaku;

public class Danmakus {
    private final List<BaseDanmaku> mItems = new ArrayList<>();

    public Danmakus() {
    }

    public synchronized void addItem(BaseDanmaku item) {
        int i = Collections.binarySearch(mItems, item, new Comparator<BaseDanmaku>() {
            @Override
            public int compare(BaseDanmaku a, BaseDanmaku b) {
                return a.time < b.time ? -1 : 1;
            }
        });
        mItems.add(i < 0 ? -i - 1 : i, item);
    }

    public synchronized void clear() {
        mItems.clear();
    }

    public synchronized int size() {
        return mItems.size();
    }

    /** A copy of the items, in time order. */
    public synchronized List<BaseDanmaku> items() {
        return new ArrayList<>(mItems);
    }
}
