package com.lanvebex.catrgn.otscript.core;

import com.lanvebex.catrgn.otscript.eval.EvalException;
import com.lanvebex.catrgn.pervasive.util.StreamUtil;
import com.lanvebex.catrgn.pervasive.util.filters.FilterReaderCrLfAware;
import com.lanvebex.catrgn.pervasive.util.filters.FilterWriterLineEnd;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CodingErrorAction;

/** A OTScript input or output stream - base class for OtsReadStream and OtsWriteStream */
public abstract class OtsStream {

  /** Set line end mode on this stream
   * @return this stream (self) */
  public OtsStream setLineEndMode(int lineEndMode) {
    // The base class only stores the mode; the subclasses override this to rebuild their filter
    // chain.
    this.lineEndMode = lineEndMode;
    return this;
  }

  int lineEndMode;

  /** Subclass should implement a stream specific version calling the filter on the relevant part and returning self */
  public abstract OtsStream addStreamFilter(StreamUtil.Filter filter) throws IOException;

  /** Subclass should implement a stream specific version setting the encoding specific filtering and returning self */
  public abstract OtsStream setEncoding(Charset encoding);

  /** @return close result message */
  public abstract String close() throws EvalException;

  /** Writing content when the concrete subclass is a writer, otherwise fail */
  public abstract void put(String message) throws EvalException;

  /** Reading content when the concrete subclass is a reader, otherwise fail
   * @param separator When given defines the separator of the whole input
   * @return the content read, or null when the end was already reached */
  public abstract String get(String separator) throws EvalException;

  public static EvalException streamNotReader() {
    return new EvalException("Stream is not a reader");
  }

  public static EvalException streamNotWriter() {
    return new EvalException("Stream is not a writer");
  }

  /** A read stream */
  public static class OtsReadStream extends OtsStream {
    Reader reader; // the one I use
    // The decoding reader, kept so the line end filtering can be rebuilt
    Reader decodeReader;
    InputStream in;
    CharsetDecoder decoder;
    // if at end, once we have "" we convert any following to null
    boolean completed = false;

    public OtsReadStream(InputStream in, Charset encoding) {
      this.in = in;
      // Read streams start in mode 5; it is set before setEncoding() because that builds the
      // reader for the current mode.
      this.lineEndMode = 5;
      this.setEncoding(encoding);
    }

    static final int BUFSIZE = 1024;

    public void makeReader() {
      this.decodeReader = new InputStreamReader(this.in, this.decoder);
      this.makeLineReader();
    }

    public void makeLineReader() {
      // Modes 1, 2, 3 and 5 all read through the CR/LF-aware filter; only mode 4 reads raw decoded
      // text.
      switch (this.lineEndMode) {
        case 4:
          this.reader = this.decodeReader;
          break;
        case 5:
        case 1:
        case 2:
        case 3: {
          this.reader = new FilterReaderCrLfAware(this.decodeReader);
        }
        break;
        default:
          throw new RuntimeException("Unsupported line end mode " + this.lineEndMode);
      }
    }

    @Override
    public final OtsStream addStreamFilter(StreamUtil.Filter filter) throws IOException {
      // The filter wraps the byte stream, so the decoder and line-end readers are rebuilt on top
      // of it. Characters already buffered by the old reader are lost.
      this.in = filter.addInputFilter(this.in);
      this.makeReader();
      return this;
    }

    @Override
    public final OtsStream setEncoding(Charset encoding) {
      this.decoder = encoding.newDecoder();
      // Bad bytes are replaced instead of raising an error, so get() never fails on decoding.
      this.decoder.onUnmappableCharacter(CodingErrorAction.REPLACE);
      this.decoder.onMalformedInput(CodingErrorAction.REPLACE);
      this.makeReader(); // So that next call to get() uses the filter, I don't expect setEncoding() to take place after a read (or write for dual stream) operation
      return this;
    }

    @Override
    public OtsStream setLineEndMode(int lineEndMode) {
      this.lineEndMode = lineEndMode;
      // Only the line filter is rebuilt and the decoding reader is kept, so no decoded data is
      // dropped.
      this.makeLineReader();
      return this;
    }

    @Override
    public String close() throws EvalException {
      try {
        this.reader.close();
        return "";
      } catch (IOException ex) {
        throw new EvalException(ex);
      }
    }

    @Override
    public String get(String separator) throws EvalException {
      try {
        if (separator != null && !separator.isEmpty()) {
          char stopChar = separator.charAt(0);
          int c = this.reader.read();
          // The first call at end of input returns "" and sets completed; any later call returns
          // null.
          if (c == -1 && this.completed)
            return null;
          StringBuilder sb = new StringBuilder(BUFSIZE);
          while (c != stopChar && c != -1) {
            sb.append((char) c);
            c = this.reader.read();
          }
          // When more than one separator char is given, only the first one is used
          this.completed = c == -1;
          return sb.toString();
        } else {
          char[] chars = new char[BUFSIZE];
          // A read can return zero characters, in which case the loop just reads again.
          int nb = this.reader.read(chars, 0, BUFSIZE - 1);
          if (nb == -1 && this.completed)
            return null;
          StringBuilder sb = new StringBuilder(BUFSIZE);
          while (nb != -1) {
            sb.append(chars, 0, nb);
            nb = this.reader.read(chars, 0, BUFSIZE - 1);
          }
          this.completed = true;
          return sb.toString();
        }
      } catch (IOException ex) {
        throw new EvalException(ex);
      }
    }

    @Override
    public void put(String message) throws EvalException {
      throw streamNotWriter();
    }
  }

  /** A write stream
   * Line ends are converted through a FilterWriter according to the line end mode.
   */
  public static class OtsWriteStream extends OtsStream {
    Writer writer; // the one I use
    // The encoding writer, kept so the line end filtering can be rebuilt
    Writer encodeWriter;
    OutputStream out;
    CharsetEncoder encoder;

    public OtsWriteStream(OutputStream out, Charset encoding, int lineEndMode) {
      this.out = out;
      this.lineEndMode = lineEndMode;
      this.setEncoding(encoding);
    }

    static final int BUFSIZE = 1024;

    public void makeWriter() {
      this.encodeWriter = new OutputStreamWriter(this.out, this.encoder);
      this.makeLineWriter();
    }

    public void makeLineWriter() {
      // Modes 4 and 2 write text unchanged; 1 turns line ends into CR LF and 3 into CR. Mode 5,
      // the read default, is rejected here.
      switch (this.lineEndMode) {
        case 4:
        case 2:
          this.writer = this.encodeWriter;
          break;
        case 1:
          this.writer = new FilterWriterLineEnd(this.encodeWriter, FilterWriterLineEnd.DOS_CRLF);
          break;
        case 3:
          this.writer = new FilterWriterLineEnd(this.encodeWriter, FilterWriterLineEnd.MAC_CR);
          break;
        default:
          throw new RuntimeException("Unsupported line end mode " + this.lineEndMode);
      }
    }

    @Override
    public final OtsStream addStreamFilter(StreamUtil.Filter filter) throws IOException {
      this.out = filter.addOutputFilter(this.out);
      this.makeWriter();
      return this;
    }

    @Override
    public final OtsStream setEncoding(Charset encoding) {
      this.encoder = encoding.newEncoder();
      this.encoder.onUnmappableCharacter(CodingErrorAction.REPLACE);
      this.encoder.onMalformedInput(CodingErrorAction.REPLACE);
      this.makeWriter(); // So that a possible filter is taken into account, I don't expect setEncoding() to take place after a read (or write for dual stream) operation
      return this;
    }

    @Override
    public OtsStream setLineEndMode(int lineEndMode) {
      this.lineEndMode = lineEndMode;
      this.makeLineWriter();
      return this;
    }

    public String closeResult(String onSuccess) throws EvalException {
      try {
        this.writer.close();
        return onSuccess;
      } catch (IOException ex) {
        throw new EvalException(ex);
      }
    }

    @Override
    public String close() throws EvalException {
      return this.closeResult("chg");
    }

    @Override
    public String get(String separator) throws EvalException {
      throw streamNotReader();
    }

    @Override
    public void put(String message) throws EvalException {
      try {
        this.writer.write(message);
      } catch (IOException ex) {
        throw new EvalException(ex);
      }
    }
  }

  /** A write stream writing to internal buffer */
  public static final class OtsWriteStreamBuffer extends OtsStream.OtsWriteStream {
    final ByteArrayOutputStream baos;

    public OtsWriteStreamBuffer(Charset encoding) {
      this(new ByteArrayOutputStream(), encoding);
    }

    public OtsWriteStreamBuffer(ByteArrayOutputStream baos, Charset encoding) {
      // Mode 4 writes line ends unchanged into the buffer.
      super(baos, encoding, 4);
      this.baos = baos;
    }

    @Override
    public String close() throws EvalException {
      try {
        this.writer.close();
        // The buffer is decoded with the same encoding that was used to write it.
        return this.baos.toString(this.encoder.charset().name());
      } catch (IOException ex) {
        throw new EvalException(ex);
      }
    }
  }
}
