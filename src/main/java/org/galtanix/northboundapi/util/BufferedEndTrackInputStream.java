package org.galtanix.northboundapi.util;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Extension of BufferedInputStream that tracks "end of stream" logic
 * @see java.io.BufferedInputStream
 */
public class BufferedEndTrackInputStream extends BufferedInputStream
{
    /**
     * Records whether or not this stream has returned an end of stream indication
     */
    protected boolean saw_eof = false;

    /**
     * Instantiates a buffered input stream using the indicated target stream and buffer size
     * @param in the input stream to be buffered
     * @param size the size of the buffer
     */
    public BufferedEndTrackInputStream(InputStream in, int size) { super(in, size); }

    /**
     * Reports whether or not this buffered stream has returned end of stream
     * @return 'true' if end of stream has been returned, 'false' otherwise
     */
    public synchronized boolean sawEOF() { return saw_eof; }

    /**
     * Must be called when end of stream is encountered to record this for future report
     */
    protected synchronized void recordEOFseen() { saw_eof = true; }

    @Override
    public int read() throws IOException
    {
        // A negative result means end of stream. An EOFException is also recorded, then rethrown
        // unchanged.
        try { int ret_val = super.read(); if (ret_val < 0) recordEOFseen(); return ret_val; }
        catch (EOFException eofe) { recordEOFseen(); throw eofe; }
    }

    @Override
    public int read(byte[] buffer) throws IOException
    {
        // BufferedInputStream routes this through read(byte[], int, int), so end of stream may be
        // recorded twice. Only a flag is set, so the repeat has no effect.
        try { int ret_val = super.read(buffer); if (ret_val < 0) recordEOFseen(); return ret_val; }
        catch (EOFException eofe) { recordEOFseen(); throw eofe; }
    }

    @Override
    public int read(byte[] buffer, int off, int len) throws IOException
    {
        try { int ret_val = super.read(buffer, off, len); if (ret_val < 0) recordEOFseen(); return ret_val; }
        catch (EOFException eofe) { recordEOFseen(); throw eofe; }
    }

    @Override
    public int available() throws IOException
    { try { return super.available(); } catch (EOFException eofe) { recordEOFseen(); throw eofe; } }

    @Override
    public long skip(long n) throws IOException
    { try { return super.skip(n); } catch (EOFException eofe) { recordEOFseen(); throw eofe; } }

    /**
     * The finally block marks end of stream even when the underlying close throws, so sawEOF is
     * true after any close attempt.
     */
    @Override
    public void close() throws IOException
    { try { super.close(); } finally { recordEOFseen(); } }
}
