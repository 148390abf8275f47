// Stand-in for DanmakuFlameMaster's ILoader (master.flame.danmaku.danmaku.loader).
package master.flame.danmaku.danmaku.loader;

import java.io.InputStream;

import master.flame.danmaku.danmaku.parser.IDataSource;

/**
 * DanmakuFlameMaster's ILoader also declares load(String uri).
 */
public interface ILoader {
    IDataSource<?> getDataSource();

    void load(InputStream in) throws IllegalDataException;
}
