// Stand-in for FML's log, handing each line to log4j.
package cpw.mods.fml.common;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;

public class FMLLog {
    public static void log(String logChannel, Level level, Throwable error, String format, Object... data) {
        LogManager.getLogger(logChannel).log(level, String.format(format, data), error);
    }
}
