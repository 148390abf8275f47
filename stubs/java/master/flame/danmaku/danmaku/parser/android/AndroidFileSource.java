// Part of the DanmakuFlameMaster stand-in (master.flame.danmaku.danmaku.parser.android): a data source over
// an input stream.
package master.flame.danmaku.danmaku.parser.android;

import java.io.IOException;
import java.io.InputStream;

import master.flame.danmaku.danmaku.parser.IDataSource;

public class AndroidFileSource implements IDataSource<InputStream> {
    private final InputStream mInput;

    public AndroidFileSource(InputStream input) {
        mInput = input;
    }

    @Override
    public InputStream data() {
        return mInput;
    }

    @Override
    public void release() {
        try {
            mInput.close();
        } catch (IOException ignored) {
        }
    }
}
