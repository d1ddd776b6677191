package com.elneren.wukong.music;

import java.nio.charset.StandardCharsets;

import javax.annotation.Nullable;

/**
 * Recognises an Ogg Vorbis file from its first bytes, and names what the file most likely
 * is when it is not one.
 */
public final class OggVorbisCheck
{
    /** How many leading bytes of a file to pass in. */
    public static final int HEAD_BYTES = 64;

    /**
     * A plain description of why the bytes are not Ogg Vorbis, or {@code null} when they are.
     */
    @Nullable
    public static String problem(final byte[] head, final int length)
    {
        // Every read is bounded by length, not head.length, so a partly filled buffer works.
        if (length <= 0)
            return "it is empty";
        if (at(head, length, 0, "OggS"))
        {
            // The first packet starts after the 27-byte page header and its segment table.
            if (length < 27)
                return "it is cut short";
            // Byte 26 is the segment count. For example, one segment puts the first packet at 28.
            final int packet = 27 + (head[26] & 0xff);
            // The Vorbis identification packet is type byte 1 then "vorbis", 7 bytes in all. A
            // segment table that pushes it past the bytes given reports "cut short".
            if (length >= packet + 7 && head[packet] == 0x01 && at(head, length, packet + 1, "vorbis"))
                return null;
            // Other Ogg codecs name themselves in the first packet.
            if (at(head, length, packet, "OpusHead"))
                return "it is Ogg Opus, not Ogg Vorbis";
            // The length check guards the head[packet] read; at() bounds the rest.
            if (length > packet && head[packet] == 0x7f && at(head, length, packet + 1, "FLAC"))
                return "it is Ogg FLAC, not Ogg Vorbis";
            // Fewer than 7 packet bytes means cut short, not a wrong codec.
            return length < packet + 7
                ? "it is cut short" : "it is an Ogg file, but not Ogg Vorbis";
        }
        // An ID3 tag or an MPEG frame sync means MP3 or AAC.
        if (at(head, length, 0, "ID3")
            || (length >= 2 && (head[0] & 0xff) == 0xff && (head[1] & 0xe0) == 0xe0))
            return "it is an MP3 (or AAC) file renamed to .ogg";
        if (at(head, length, 0, "fLaC"))
            return "it is a FLAC file renamed to .ogg";
        if (at(head, length, 0, "RIFF"))
            return "it is a WAV file renamed to .ogg";
        if (at(head, length, 4, "ftyp"))
            return "it is an M4A (AAC) file renamed to .ogg";
        return "it is not a sound file Minecraft can play";
    }

    private static boolean at(final byte[] head, final int length, final int offset, final String text)
    {
        final byte[] wanted = text.getBytes(StandardCharsets.US_ASCII);
        // A negative offset or a read past length is a mismatch, not an exception.
        if (offset < 0 || offset + wanted.length > length)
            return false;
        for (int i = 0; i < wanted.length; i++)
            if (head[offset + i] != wanted[i])
                return false;
        return true;
    }

    private OggVorbisCheck() {}
}
