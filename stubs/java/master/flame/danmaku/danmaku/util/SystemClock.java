// Stand-in for DanmakuFlameMaster's SystemClock (master.flame.danmaku.danmaku.util): a sleep that is not cut
// short by interrupts (the interrupt is kept for the caller).
package master.flame.danmaku.danmaku.util;

public class SystemClock {
    public static void sleep(long ms) {
        // Wall-clock timing in this stub; Android's SystemClock.sleep times by uptime.
        long end = System.currentTimeMillis() + ms;
        boolean interrupted = false;
        long left = ms;
        while (left > 0) {
            try {
                Thread.sleep(left);
            } catch (InterruptedException e) {
                interrupted = true;
            }
            left = end - System.currentTimeMillis();
        }
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
    }
}
