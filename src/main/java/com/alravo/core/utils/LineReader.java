/*
 * Iterates over lines, first draining a queue of extra lines and then reading non-blank, trimmed
 * lines from a BufferedReader. hasNext fills pendingLine and next hands it out and clears it, so
 * repeated hasNext calls consume nothing. next throws NoSuchElementException once both sources are
 * exhausted.
 */
package com.alravo.core.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.NoSuchElementException;
import java.util.Queue;

public final class LineReader {
    public final Queue<String> extraLines;
    public String pendingLine;
    public final BufferedReader reader;

    public LineReader(Queue<String> queue, BufferedReader bufferedReader) {
        f.m.b.d_2.d(queue, "extraLines");
        f.m.b.d_2.d(bufferedReader, "reader");
        this.extraLines = queue;
        this.reader = bufferedReader;
    }

    public final boolean hasNext() throws IOException {
        String str;
        int i;
        if (this.pendingLine != null) {
            return true;
        }
        // Queued lines take priority and are returned as they are, with no trimming and no blank
        // check.
        if (!this.extraLines.isEmpty()) {
            this.pendingLine = this.extraLines.poll();
            return true;
        }
        // Blank lines are skipped by reading until a line with content appears or the reader
        // returns null at end of input.
        do {
            str = this.reader.readLine();
            this.pendingLine = str;
            if (str == null) {
                return false;
            }
            // Trim leading and trailing characters up to the space character
            int end = str.length() - 1;
            int start = 0;
            boolean startFound = false;
            while (start <= end) {
                // The loop first advances start and then walks end back; for example, "  ab " ends
                // with start 2 and end 3, so subSequence(2, 4) is "ab", while an all-blank line
                // gives an empty string and another read.
                boolean isWhitespace = f.m.b.d_2.e(str.charAt(!startFound ? start : end), 32) <= 0;
                if (!startFound) {
                    if (!isWhitespace) {
                        startFound = true;
                    } else {
                        start++;
                    }
                } else if (!isWhitespace) {
                    break;
                } else {
                    end--;
                }
            }
            String trimmed = str.subSequence(start, end + 1).toString();
            this.pendingLine = trimmed;
            if (trimmed != null) {
                if (trimmed.length() > 0) {
                    i = 1;
                } else {
                    i = 0;
                }
                if (i != 0) {
                    return true;
                }
            }
        } while (this.pendingLine != null);
        return true;
    }

    public final String next() throws IOException {
        if (hasNext()) {
            String str = this.pendingLine;
            // This value is non-null because hasNext just returned true.
            f.m.b.d_2.b(str);
            // Clearing the field lets the next hasNext fetch a fresh line instead of returning
            // this one again.
            this.pendingLine = null;
            return str;
        }
        throw new NoSuchElementException();
    }
}
