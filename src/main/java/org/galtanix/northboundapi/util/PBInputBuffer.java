package org.galtanix.northboundapi.util;

import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.InvalidProtocolBufferException;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;

/**
 * Provides services for buffered protocol buffer input to reduce the tendency to read
 * a socket one byte at a time as input to buffered streams. This version of the implementation
 * limits the buffer growth to a user defined capacity.
 * <p>
 * This class supports the reading of varint delimited protocol buffer messages. Reading uses
 * an initial buffer length and, when the buffer is too small, grows the buffer in multiples of
 * the initial length up to a user defined limit. This limit prevents unlimited buffer growth
 * should the transport layer outpace the reading layer.
 * 
 *
 * @param <PB_TYPE> Protocol buffer message type.
 */

public abstract class PBInputBuffer<PB_TYPE extends GeneratedMessage > {

    /**
     * Varint errors.
     * 
     *
     */

    public static class VarintDelimiterError extends InvalidProtocolBufferException {

        private static final long serialVersionUID = -6257561331817625599L;

        public VarintDelimiterError( String message ) {
            super( message );
        }
        
    }
    
    /**
     * Error throw when the input buffer limit has been exceeded.
     */

    public static class BufferLimitExceeded extends IOException {

        private static final long serialVersionUID = 8921596702852042321L;

        public BufferLimitExceeded( String message ) {
            super( message );
        }
        
    }

    protected int base;
    /**
     * Unread bytes are buffer[offset .. offset+length).
     */
    protected byte buffer[];
    protected int length;
    protected int limit;
    /**
     * limit - base; readData rounds up by base only below this, so the rounded size cannot pass
     * limit.
     */
    protected int limit_less_base;
    protected int offset;
    /**
     * Maximum length-prefix bytes. Five 7-bit groups hold 35 bits, but readMessage allows only 31.
     */
    protected int pkt_len_max_decode;
    
    // managed with input stream code.
    protected boolean input_eof_read;

    /**
     * Construction.
     */
    
    public PBInputBuffer() {
        super();
        this.base = 0;
        // Null until setInputBufferSize; readData and drain read buffer.length, so that call must
        // come first.
        this.buffer = null;
        this.length = 0;
        this.limit = Integer.MAX_VALUE;
        this.limit_less_base = this.limit;
        this.offset = 0;
        this.pkt_len_max_decode = 5;
        this.input_eof_read = false;
    }

    /**
     * Sets the buffer length and limit. This buffer is lazily reallocated
     * by readData(int). When the buffer is already set, this function
     * ignores all input.
     * @param base Initial buffer length and buffer length extender.
     * @param limit Maximum buffer size to support.
     */
    
    public synchronized void setInputBufferSize(
            int base, 
            int limit) {
        // Only the first call takes effect. base must be positive, because readData takes a modulo
        // by it when growing.
        if (this.buffer == null) {
            this.base = base;
            this.buffer = new byte[base];
            this.limit = limit;
            this.limit_less_base = limit - base;
        }
    }
    
    /**
     * Reads a protocol buffer from the current input stream.
     * @param size_limit Input packet size maximum in bytes. When less than or
     * equal to zero this parameter is ignored.
     * @return Next protocol buffer read from the current input stream. Will
     * return null when there is no data, the end of input was reached.
     * @throws IOException Forwards low level errors.
     */

    public synchronized PB_TYPE readMessage(int size_limit) throws IOException {
        PB_TYPE ret_val = null;
        // get the total message size
        // the day that java properly handles unsigned quantities and shifting...
        int message_size = 0, shift = 0, varint_size = 0;
        byte bt;
        do {
            // Needs at least one buffered byte. readData returns true on EOF or error: before any
            // prefix byte that is a normal end returning null, and partway through a prefix it is
            // reported.
            if ( length < 1 && readData( 1 ) ) {
                if (varint_size > 0)
                    this.varint_delimiter_error( 
                        "EOF or read error after reading " + varint_size + 
                        " varint bytes." );
                // indicate we've read nothing; above may have thrown an exception.
                return ret_val;
            }
            bt = buffer[offset];
            consumed_bytes( 1 );
            ++varint_size;
            if (varint_size > this.pkt_len_max_decode) {
                this.varint_delimiter_error( 
                        "Too many varint bytes: " + 
                        varint_size + " maximum: " + this.pkt_len_max_decode +
                        " current message size: " + message_size );
            }
            // Stop, do not just depend on java sign stuff.
            byte btm = (byte)(bt & 0x7F);
            // Four earlier bytes already fill 28 bits, so the fifth may add only 3 (0..7). A fifth
            // byte of 0x08 would set bit 31.
            if (varint_size == this.pkt_len_max_decode && btm > 0x7) {
                this.varint_delimiter_error( 
                        "Too many bits in varint byte[" + varint_size + "]: " +
                        btm + " value would exceed range of 31 bit unsigned integer." );
            }
            // Low 7-bit group first. Bytes 0xAC 0x02 give 0x2C | (0x02 << 7) = 44 + 256 = 300. bt
            // < 0 means the continuation bit is set.
            message_size |= (0x7F & bt) << shift;
            shift += 7;
            // Checked after every byte, so an oversized prefix is rejected before any body is
            // read; size_limit <= 0 disables it.
            if (size_limit > 0 && size_limit < message_size) {
                this.varint_delimiter_error(
                        "After " + varint_size + " bytes, " +
                        "varint message size " + message_size + " exceeds message size limit of " +
                        size_limit + " bytes." );
            }
        } while (bt < 0);
        // A size of 0 is rejected, so an empty message cannot be framed here.
        if (message_size <= 0) {
            // inform the beast of error condition.
            this.varint_delimiter_error( 
                    "Invalid varint message size: " + message_size );
        }
        int need;
        // Reads only the part of the body not already buffered.
        if (length < message_size && 
                (need = message_size - length) > 0 && readData( need )) {
            // Returns null after reporting; the consumed prefix is not restored.
            error( "Failed to read data for message: " +
                    "need=" + need + " " +
                    "message_size=" + message_size + " " +
                    "length=" + length );
                   
            // we died in read data, just exit;
            return ret_val;
        }
        // Views the buffer in place, limited to message_size bytes.
        ByteArrayInputStream message_stream = 
            new ByteArrayInputStream( buffer, offset, message_size );
        try {
            ret_val = parseFrom( message_stream, message_size );
        } finally {
            // In finally, so a failed parse still skips the body and the next read starts at the
            // following prefix.
            consumed_bytes( message_size );
        }
        return ret_val;
    }
    
    /**
     * Drains the input stream, which is useful for clearing input pipes,
     * such as when a debugging tool is attached to a monitoring connection.
     * This assumes that the input stream has been terminated, which is
     * determined by calling <code>isInputTerminated</code>. This method
     * then reads the input stream until it is empty. 
     * Any buffered information is also cleared.
     * @throws EOFException Always thrown once the stream is drained.
     */
    
    public synchronized void drain() throws EOFException {
        try {
            // Buffered bytes are discarded and reads repeat until readData reports failure or
            // throws; the method always ends with EOFException.
            do {
                // indicate all bytes have been read to the
                // next read operation blocks and eventually throws
                // EOFException. Drain should only be called
                // after the socket has been terminated.
                offset = length = 0;
            } while (!this.readData( buffer.length ));
            // done with it, but avoids warnings about not
            // consuming return value in more reasonable way.
            this.offset = length = 0;
        } catch (IOException eofe) {
            // ignore, done
        }
        // notify the user
        throw new EOFException( "connection drained" );
    }

    /**
     * Parse the protocol buffer input. The subclass will instantiate
     * a protocol buffer of subtype PB_TYPE and call PB_TYPE.parseFrom(input).
     * @param input Read protocol buffer from this input.
     * @param pkt_size Size of the message in bytes.
     * @return PB_TYPE instance.
     * @throws IOException Low level errors are forwarded.
     */
    
    protected abstract PB_TYPE parseFrom(ByteArrayInputStream input, int pkt_size ) throws IOException;
    
    /* 
     ******************************************************************************
     * Plug points
     ******************************************************************************
     */
    
    /**
     * Gets the current protocol input stream. Implementations are responsible
     * for maintaining and receiving this value.
     * @return Current input stream.
     * @throws IOException forwards low level errors.
     */
    
    protected abstract InputStream getInputStream() throws IOException;
    
    /**
     * Indicates if the current input stream is still 'alive'. The default implementation
     * evaluates the virtual boolean data member <code>input_eof_read</code>.
     * @param stream Input stream.
     * @return False when the stream is still alive.
     */
    
    protected boolean isInputTerminated(InputStream stream) {
        return input_eof_read;
    }
    
    /**
     * Called when an EOF is encountered in the stream. Implementations
     * should perform any internal error handling or cleanup in response
     * to the EOF condition.  The default implementation sets 
     * the virtual boolean data member <code>input_eof_read</code>.
     * @param stream Input stream that attempted the read.
     */
    
    protected void sawEOF(InputStream stream) {
        input_eof_read = true;
    }
    
    /**
     * Called to indicate a varint decoding error. The default implementation
     * throws the VarintDelimiterError. Implementations can override this to
     * provide their own error reporting.
     * @param text Describes the error.
     * @throws IOException Forwards low level errors.
     */
    
    protected void varint_delimiter_error(String text) throws IOException {
        throw new VarintDelimiterError( text );
    }
    
    /**
     * Called when this beastie attempts to grow the buffer
     * beyond the limit. The default implementation 
     * throws the BufferLimitExceeded. Implementations can override this to
     * provide their own error reporting.
     * @param text Describes the error.
     * @throws IOException Forwards low level errors.
     */
    
    protected void buffer_limit_exceeded(String text) throws IOException {
        throw new BufferLimitExceeded( text );
    }
    
    /**
     * Called to notify the implementation of a potential
     * concern or error.
     * @param text Text description of the error. 
     */
    
    protected void error(String text) {
        
    }
    
    /* 
     ******************************************************************************
     * Internals
     ******************************************************************************
     */
    
    /**
     * Packages the buffer limit exceeded exception after forming an
     * error message.
     * @param size Indicates the desired buffer size, which is too large.
     * @throws IOException Forwards low level errors.
     */
    
    protected void buffer_limit_exceeded(int size) throws IOException {
        this.buffer_limit_exceeded( "Requested input buffer size " + size +
                " exceeds limit " + limit );
    }
    
    /**
     * Reads the input stream until the indicated number of bytes are read.
     * This routine will perform buffer compaction for the current in progress
     * input stream messages. When the buffer needs to be extended, it will
     * be increased by the current increment up to the buffer limit, which
     * is specified through setInputBufferSize.
     * @param read_limit When more than the current buffer size, an attempt will be
     * made to extend the buffer.
     * @return True for some error condition.
     * @throws IOException forwards lower level errors.
     */
    
    protected synchronized boolean readData(final int read_limit) throws IOException {
        // Bytes already held plus bytes wanted.
        final int min_buf = length + read_limit;
        int i;
        
        // only reallocate once and limit both before and after reallocation.
        if (min_buf > buffer.length) {
            if (min_buf > limit) {
                this.buffer_limit_exceeded( min_buf );
                // Returns failure if the handler does not throw.
                return true;
            }
            int r_size = limit;
            if (min_buf < this.limit_less_base) {
                // Align buffer to 'base' bytes boundary, so
                // for base of 256 and min_buf of 1 this will
                // result in a resize of 256.
                r_size = (min_buf + this.base) - (min_buf % this.base);
            }
            byte[] replace = new byte[r_size];
            // do the copy while transferring
            // info, so long as the buffer size increases,
            // the buffer length will also increase.
            for ( i = 0; i < length; ++i )
                replace[i] = buffer[offset++];
            buffer = replace;
            offset = 0;
        }
        // Without growth, the unread bytes are moved to the front so all free space is at the end.
        if (offset > 0) {
            for ( i = 0; i < length; ++i )
                buffer[i] = buffer[offset++];
            offset = 0;
        }
        InputStream stream = getInputStream();
        int left_to_read = read_limit;
        // After sawEOF sets input_eof_read, later calls read nothing and report failure.
        while (left_to_read > 0 && !isInputTerminated( stream )) {
            int to_read = stream.available();
            int remaining = buffer.length - length;
            // Reads max(available, still needed), capped by free space, so bytes already waiting
            // are taken in one call.
            if (to_read < left_to_read)
                to_read = left_to_read;
            if (to_read > remaining)
                to_read = remaining;
            try {
                IOThread.SetCurrentInterruptible(true);
                int bytes_read = stream.read( buffer, length, to_read );
                if (bytes_read > 0) {
                    length += bytes_read;
                    left_to_read -= bytes_read;
                }
                // A read of 0 bytes simply loops.
                if (bytes_read < 0) {
                    this.sawEOF( stream );
                    break;
                }
            } catch (EOFException e) {
                sawEOF( stream );
                break;
            } catch (InterruptedIOException e) {
                // Bytes stored before the interrupt are kept and the read is retried.
                length += e.bytesTransferred;
                left_to_read -= e.bytesTransferred;
                continue;
            } finally {
                IOThread.SetCurrentInterruptible(false);
            }
        }
        // True when fewer than read_limit bytes arrived; bytes that did arrive stay counted in
        // length.
        if (left_to_read > 0)
            return true;
        return false;
    }
    
    /**
     * Called when some data is consumed. This method just 
     * synchronizes changes to the buffer data memebers.
     * @param read_size Number of bytes consumed.
     */
    
    protected synchronized void consumed_bytes(int read_size) {
        this.offset += read_size;
        this.length -= read_size;
        // Resetting offset when empty means the next fill starts at index 0 without a compaction
        // copy.
        if (this.length <= 0) {
            // return the buffer to its initial state when empty.
            this.length = 0;
            this.offset = 0;
        }
    }

}
