// Stand-in for DanmakuFlameMaster's IllegalDataException (master.flame.danmaku.danmaku.loader).
package master.flame.danmaku.danmaku.loader;

public class IllegalDataException extends Exception {
    public IllegalDataException(String message) {
        super(message);
    }
}
