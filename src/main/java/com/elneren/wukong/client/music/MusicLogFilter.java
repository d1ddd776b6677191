package com.elneren.wukong.client.music;

import com.mojang.logging.LogUtils;

import javax.annotation.Nullable;

import net.minecraft.client.sounds.SoundManager;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Marker;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.filter.AbstractFilter;
import org.apache.logging.log4j.message.Message;
import org.slf4j.Logger;

/**
 * A pack may carry only some of the songs, so the missing-file warnings for the others are noise.
 *
 * <p>Swallows {@code File ... does not exist, cannot add it to event ...} for OUR songs, and ONLY
 * those, on the logger {@link SoundManager} writes them to. Everything else in that log stays.
 */
final class MusicLogFilter extends AbstractFilter {

    private static final Logger LOG = LogUtils.getLogger();

    /** The message logged for a sound file that does not exist. */
    private static final String MISSING = "File {} does not exist, cannot add it to event {}";

    /**
     * Matched against the message's first argument, the missing file's location.
     */
    private static final String OUR_MUSIC = "wukong:sounds/music/";

    private MusicLogFilter() {
        // Matching messages are denied. Everything else is NEUTRAL, so the logger's own settings
        // still decide.
        super(Result.DENY, Result.NEUTRAL);
    }

    /** Hangs the filter on SoundManager's logger, if that is a log4j core logger. */
    static void install() {
        // Throwable is caught so that a logger that isn't log4j core, or a missing class, only
        // leaves the warnings in place.
        try {
            if (LogManager.getLogger(SoundManager.class.getName())
                    instanceof org.apache.logging.log4j.core.Logger logger) {
                logger.addFilter(new MusicLogFilter());
            }
        } catch (Throwable t) {
            LOG.debug("Battle music: couldn't quiet the missing-song warnings", t);
        }
    }

    @Override
    public Result filter(LogEvent event) {
        // log4j calls different overloads depending on how a message was logged, so each one
        // applies the same test.
        return ours(event.getMessage()) ? onMatch : onMismatch;
    }

    @Override
    public Result filter(org.apache.logging.log4j.core.Logger logger, Level level, Marker marker,
                         Message message, Throwable t) {
        return ours(message) ? onMatch : onMismatch;
    }

    @Override
    public Result filter(org.apache.logging.log4j.core.Logger logger, Level level, Marker marker,
                         String message, Object p0, Object p1) {
        // Here the format comes as a string with its two parameters, and only p0, the file, is
        // checked.
        return MISSING.equals(message) && p0 != null
                && p0.toString().startsWith(OUR_MUSIC) ? onMatch : onMismatch;
    }

    private static boolean ours(@Nullable Message message) {
        // The format must match MISSING exactly; if its wording differs, nothing is filtered.
        if (message == null || !MISSING.equals(message.getFormat())) {
            return false;
        }
        Object[] args = message.getParameters();
        return args != null && args.length > 0 && args[0] != null
                && args[0].toString().startsWith(OUR_MUSIC);
    }
}
