// Stand-in for DanmakuFlameMaster's BiliDanmukuParser (master.flame.danmaku.danmaku.parser.android): reads the
// Bilibili XML comment format it is given, <d p="seconds,type,size,color,...">text</d>, into Danmakus.
// Types 1-3 scroll right to left, 5 is fixed at the top; others are skipped.
package master.flame.danmaku.danmaku.parser.android;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.InputStream;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;
import master.flame.danmaku.danmaku.parser.DanmakuFactory;

public class BiliDanmukuParser extends BaseDanmakuParser {

    public BiliDanmukuParser() {
    }

    @Override
    protected Danmakus parse() {
        Danmakus result = new Danmakus();
        if (mDataSource == null || !(mDataSource.data() instanceof InputStream)) {
            return result;
        }
        DanmakuFactory factory = mContext != null ? mContext.mDanmakuFactory : new DanmakuFactory();
        try {
            XmlPullParser xml = XmlPullParserFactory.newInstance().newPullParser();
            xml.setInput((InputStream) mDataSource.data(), "UTF-8");
            String[] p = null;
            for (int event = xml.getEventType(); event != XmlPullParser.END_DOCUMENT; event = xml.next()) {
                if (event == XmlPullParser.START_TAG && "d".equals(xml.getName())) {
                    String attr = xml.getAttributeValue(null, "p");
                    p = attr == null ? null : attr.split(",");
                } else if (event == XmlPullParser.TEXT && p != null && p.length >= 4) {
                    int type = Integer.parseInt(p[1].trim());
                    // Types 4 (fixed at the bottom) and 6 (left to right) get null from the
                    // factory and are dropped here, while DanmakuFlameMaster's parser builds them.
                    BaseDanmaku d = factory.createDanmaku(type >= 1 && type <= 3 ? BaseDanmaku.TYPE_SCROLL_RL : type);
                    if (d != null) {
                        d.time = (long) (Float.parseFloat(p[0].trim()) * 1000);
                        d.textSize = Float.parseFloat(p[2].trim());
                        d.textColor = (int) (0xFF000000L | (Long.parseLong(p[3].trim()) & 0x00FFFFFFL));
                        d.text = xml.getText();
                        result.addItem(d);
                    }
                    p = null;
                } else if (event == XmlPullParser.END_TAG) {
                    p = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
