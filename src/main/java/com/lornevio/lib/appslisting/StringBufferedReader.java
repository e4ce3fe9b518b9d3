package com.lornevio.lib.appslisting;

import java.io.BufferedReader;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.CharBuffer;

/**
 * A class that allows to use a {@link BufferedReader} with more sorted
 * methods to read text from a character-input stream until specific position or
 * arrive to some specific sequence of chars.
 */
class StringBufferedReader {

	private static final String TAG = "StringBufferedReader";
	private static final int BUFFER_SIZE = 256;

	private BufferedReader mBufferedReader;
	private CharBuffer mBuffer;

	/**
	 * Construct a StringBufferedReader that wraps the parsed BufferedReader.
	 * 
	 * @param bufferedReader
	 *            the BufferedReader responsible for the stream.
	 */
	public StringBufferedReader(BufferedReader bufferedReader) {
		this.mBuffer = CharBuffer.allocate(BUFFER_SIZE);

		mBufferedReader = bufferedReader;
	}

	/**
	 * Skips the characters up to and including the parsed sequence.
	 * 
	 * @param sequence
	 *            the sequence of character.
	 * 
	 * @throws IOException
	 *             if an I/O error occurs
	 */
	public void putBufferAfter(CharSequence sequence) throws IOException {
		// A match may span buffer refills because charAt survives checkBuffer. An empty sequence
		// throws StringIndexOutOfBoundsException on the first char read.
		int charAt = 0;
		// Returns silently at end of stream if the sequence never appears.
		while (checkBuffer()) {
			while (mBuffer.position() < mBuffer.limit()) {
				char c = mBuffer.get();
				if (c == sequence.charAt(charAt)) {
					charAt++;
					if (charAt == sequence.length()) {
						return;
					}
				} else {
					// The mismatching char may itself start the sequence.
					charAt = c == sequence.charAt(0) ? 1 : 0;
				}
			}
		}
	}

	/**
	 * Skips the characters up to and including the parsed char.
	 * 
	 * @param sequence
	 *            the char that stops.
	 * 
	 * @throws IOException
	 *             if an I/O error occurs
	 */
	public void putBufferAfter(char sequence) throws IOException {
		while (checkBuffer()) {
			while (mBuffer.position() < mBuffer.limit()) {
				char c = mBuffer.get();
				if (c == sequence) {
					return;
				}
			}
		}
	}

	/**
	 * Read the character sequence until the parsed sequence, which is consumed
	 * but not returned.
	 * 
	 * @param sequence
	 *            the sequence of character.
	 * @return the sequence of character.
	 * 
	 * @throws IOException
	 *             if an I/O error occurs
	 */
	public CharSequence getSequenceUntil(CharSequence sequence)
			throws IOException {
		int charAt = 0;
		StringBuilder sb = new StringBuilder();

		while (checkBuffer()) {
			while (mBuffer.position() < mBuffer.limit()) {
				char c = mBuffer.get();
				sb.append(c);
				if (c == sequence.charAt(charAt)) {
					charAt++;
					if (charAt == sequence.length()) {
						// Matched chars were appended too, so they are cut off here.
						sb.delete(sb.length() - sequence.length(), sb.length());
						return sb;
					}
				} else {
					// The mismatching char may itself start the sequence.
					charAt = c == sequence.charAt(0) ? 1 : 0;
				}
			}
		}
		// At end of stream everything read is returned, including any partial match.
		return sb;
	}

	/**
	 * Read the character sequence until the parsed char, which is consumed but
	 * not returned.
	 * 
	 * @param sequence
	 *            the char that stops.
	 * @return the sequence of character.
	 * 
	 * @throws IOException
	 *             if an I/O error occurs
	 */
	public CharSequence getSequenceUntil(char sequence) throws IOException {
		StringBuilder sb = new StringBuilder();

		while (checkBuffer()) {
			while (mBuffer.position() < mBuffer.limit()) {
				char c = mBuffer.get();
				if (c == sequence) {
					return sb;
				} else {
					sb.append(c);
				}
			}
		}
		return sb;
	}

	/**
	 * Closes the stream and releases any system resources associated with it.
	 * 
	 * @throws IOException
	 *             If an I/O error occurs
	 */
	public void close() throws IOException {
		mBufferedReader.close();
		((Buffer) mBuffer).clear();

		// Any later read throws NullPointerException.
		mBuffer = null;
		mBufferedReader = null;
	}

	/**
	 * Check if the buffer is in a good state. This means that if there are any
	 * chars to fill the buffer it will be reloaded, if there are not it will
	 * return false.
	 * 
	 * @return if there are any character to be fill on the buffer.
	 * @throws IOException
	 *             if an I/O error occurs
	 */
	private boolean checkBuffer() throws IOException {
		// Position 0 also covers the freshly allocated buffer. Clear, position and limit are
		// called through Buffer so the calls link on runtimes where CharBuffer lacks the covariant
		// overrides.
		if (mBuffer.position() == 0 || mBuffer.position() >= mBuffer.limit()) {
			((Buffer) mBuffer).clear();
			int n;
			// read fills from position 0 and leaves the position at n; rewinding to 0 with limit n
			// lets get() see exactly the new chars. -1 means end of stream.
			if ((n = mBufferedReader.read(mBuffer)) >= 0) {
				((Buffer) mBuffer).position(0);
				((Buffer) mBuffer).limit(n);
			} else {
				return false;
			}
		}
		return true;
	}
}
