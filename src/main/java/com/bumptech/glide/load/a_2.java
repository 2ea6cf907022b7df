/*
 * Asks each header parser, in list order, for an image's orientation or type, using a stream that
 * can be rewound. A stream without mark support is wrapped in a RecyclableBufferedInputStream that
 * draws on the array pool, then marked so that every parser starts reading at the same position.
 * The first definite answer wins. If no parser has one, or the stream is null, the methods return
 * -1 or UNKNOWN.
 */
package com.bumptech.glide.load;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream;

import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public final class a_2 {
    public static int getOrientation(@NonNull ArrayPool byteArrayPool, @Nullable InputStream is, @NonNull List<ImageHeaderParser> parsers) throws IOException {
        if (is == null) {
            return -1;
        }

        if (!is.markSupported()) {
            is = new RecyclableBufferedInputStream(is, byteArrayPool);
        }

        // The mark limit is 5 MiB (5,242,880 bytes). If a parser reads beyond it, the mark may no
        // longer be valid for reset.
        is.mark(5 * 1024 * 1024);

        int parserSize = parsers.size();
        for (int i = 0; i < parserSize; i++) {
            ImageHeaderParser parser = parsers.get(i);
            try {
                int orientation = parser.getOrientation(is, byteArrayPool);
                if (orientation != -1) {
                    return orientation;
                }

            } finally {
                // This runs even when the parser returns or throws, so the stream is rewound
                // before the next parser reads it and before the caller gets it back.
                is.reset();
            }
        }

        return -1;
    }

    /**
     * Same scheme as getOrientation: returns the first type that is not UNKNOWN, and UNKNOWN for a null stream.
     */
    @NonNull
    public static ImageHeaderParser.ImageType getType(@NonNull ArrayPool byteArrayPool, @Nullable InputStream is, @NonNull List<ImageHeaderParser> parsers) throws IOException {
        if (is == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }

        if (!is.markSupported()) {
            is = new RecyclableBufferedInputStream(is, byteArrayPool);
        }

        is.mark(5 * 1024 * 1024);

        int parserSize = parsers.size();
        for (int i = 0; i < parserSize; i++) {
            ImageHeaderParser parser = parsers.get(i);
            try {
                ImageHeaderParser.ImageType type = parser.getType(is);
                if (type != ImageHeaderParser.ImageType.UNKNOWN) {
                    return type;
                }

            } finally {
                // This rewind happens even on the early return above, which leaves the stream at
                // its marked start for the caller.
                is.reset();
            }
        }

        return ImageHeaderParser.ImageType.UNKNOWN;
    }
}
