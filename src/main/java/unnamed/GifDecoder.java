/*
 * Decodes a GIF stream into a list of fully composed MIDP images, one per frame, each stored with
 * its delay. read resets the parse state, parses the header and global color table, then walks the
 * blocks. Each Graphics Control Extension sets disposal, transparency and delay for the next
 * image. Each image descriptor is LZW-decoded into pixelData and handed to drawFrame, which builds
 * the full canvas from the earlier frame and the new pixels. lastImage and prevImage are static,
 * so every instance shares them; the constructor and read reset them, and errors set status
 * instead of throwing.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class GifDecoder {
	private DataInputStream stream;
	/**
	 * Frame the next frame is composed over: each stored frame in turn, or for disposal 3 the
	 * frame before the previous one.
	 */
	private static Image prevImage;

	/**
	 * 0 while parsing succeeds, 1 for a format or read failure, 2 when read got null; read returns
	 * it.
	 */
	private int status;
	private int width;
	private int height;

	private boolean hasGlobalColorTable;
	/**
	 * Entry count from the header's low three bits, computed as 2 << n, so 2 to 256.
	 */
	private int globalColorTableSize;
	private int[] globalColorTable;
	private int[] localColorTable;
	/**
	 * Table the current frame's indices are looked up in: the local table when the image has one,
	 * otherwise the global one. Entries are opaque ARGB, and a 0 entry marks a pixel drawFrame
	 * leaves untouched.
	 */
	private int[] activeColorTable;

	/** Background color index */
	private int bgColorIndex;

	/** Background color */
	private int bgColor;
	/**
	 * Background color saved when the previous frame was stored, used by disposal 2 to clear that
	 * frame's rectangle.
	 */
	private int lastBgColor;
	private boolean hasLocalColorTable;
	private boolean interlaced;
	private int localColorTableSize;

	/** x position of current frame */
	private int frameLeft;

	/** y position of current frame */
	private int frameTop;

	/** frame width */
	private int frameWidth;

	/** frame height */
	private int frameHeight;

	/** x position of last frame */
	private int lastFrameLeft;

	/** y position of last frame */
	private int lastFrameTop;

	/** width of last frame */
	private int lastFrameWidth;

	/** height of last frame */
	private int lastFrameHeight;

	private static Image lastImage;
	private byte[] blockBuffer = new byte[256];
	private int blockSize = 0;
	/**
	 * Disposal of the pending frame from its control extension, with 0 stored as 1; lastDisposal
	 * holds the value of the frame stored before, which is the one drawFrame acts on.
	 */
	private int disposalMethod = 0;
	private int lastDisposal = 0;
	private boolean hasTransparency = false;

	/** Delay of the current frame in milliseconds */
	private int frameDelay = 0;
	/**
	 * Palette index the control extension marks transparent; only used while hasTransparency is
	 * set.
	 */
	private int transparentIndex;
	/**
	 * LZW dictionary: code n expands to the string of prefixCodes[n] followed by suffixBytes[n].
	 * Both hold 4096 entries, the GIF code limit, and are allocated once and reused for later
	 * frames.
	 */
	private short[] prefixCodes;
	private byte[] suffixBytes;
	/**
	 * Receives a code's string last byte first, so popping yields pixels in order; one slot larger
	 * than the dictionary.
	 */
	private byte[] pixelStack;
	/**
	 * Color indices of the current frame, row after row in decode order; reused while it is large
	 * enough.
	 */
	private byte[] pixelData;
	private int[] framePixels;
	private int[] prevPixels;

	/**
	 * ImageEntry objects holding each composed frame and its delay, in stream order.
	 */
	private Vector frames;
	private int frameCount;

	public GifDecoder() {
		lastImage = null;
		prevImage = null;
	}

	/**
	 * Returns the delay in milliseconds stored with the frame, or -1 when the index is outside
	 * 0..frameCount-1; the result is also left in frameDelay.
	 */
	public final int getFrameDelay(final int frameIndex) {
		frameDelay = -1;
		if (frameIndex >= 0 && frameIndex < frameCount) {
			frameDelay = ((ImageEntry) frames.elementAt(frameIndex)).delay;
		}
		return frameDelay;
	}

	public final int getFrameCount() {
		return frameCount;
	}

	/**
	 * Builds the full-size image for the frame just decoded and stores it in lastImage. It starts
	 * from lastImage's pixels, copies prevImage over them when the previous frame asked for any
	 * disposal, clears the previous rectangle for disposal 2, then paints each non-zero color of
	 * the new frame at its offset, clipped to the canvas. frameCount must already include the
	 * current frame, since disposal 3 picks a frame relative to it.
	 */
	private void drawFrame() {
		int srcPos;
		int dstPos;
		int srcLineEnd;
		int color;
		int dstLineEnd;
		
		final int[] pixelColorTable = activeColorTable;
		final int width = this.width;
		final int height = this.height;
		try {
			framePixels = new int[width * height];
			// lastImage is the blank canvas created just before this call, so these are the
			// starting pixels.
			lastImage.getRGB(framePixels, 0, width, 0, 0, width, height);
		} catch (Exception e) {
			System.out.println(new StringBuffer().append("setPixel error - ").append(e.toString()).toString());
		}

		if (lastDisposal > 0) {
			// frameCount already counts the current frame, so frameCount - 2 is the previous frame
			// and fi - 1 the one before it. Example: with 4 frames fi is 2 and frame 1 is used;
			// with 2 frames fi is 0, prevImage becomes null and the blank canvas stays.
			if (lastDisposal == 3) {
				int fi;
				if ((fi = frameCount - 2) > 0)
					prevImage = getFrame(fi - 1);
				else {
					prevImage = null;
				}
			}

			if (prevImage != null) {
				try {
					prevPixels = new int[width * height];
					prevImage.getRGB(prevPixels, 0, width, 0, 0, width, height);
				} catch (Exception e) {
					System.out.println(new StringBuffer().append("setPixel error - ").append(e.toString()).toString());
				}
				
				System.arraycopy(prevPixels, 0, framePixels, 0, width * height);

				if (lastDisposal == 2) {
					// transparent: the white that a new frame starts from, as the first frame shows it
					color = 0xFFFFFFFF;
					if (!this.hasTransparency) {
						color = lastBgColor;
					}

					srcPos = 0;
					// Clears the previous frame's rectangle row by row, stopping at the canvas
					// bottom and cutting each row at the right edge so it cannot wrap into the
					// next row.
					while (srcPos < this.lastFrameHeight && lastFrameTop + srcPos < height) {
						dstPos = (lastFrameTop + srcPos) * width + lastFrameLeft;
						dstLineEnd = dstPos + this.lastFrameWidth;
						final int rowEnd = (lastFrameTop + srcPos + 1) * width;
						if (rowEnd < dstLineEnd) {
							dstLineEnd = rowEnd;
						}
						srcLineEnd = dstPos;

						while (srcLineEnd < dstLineEnd) {
							framePixels[srcLineEnd] = color;
							++srcLineEnd;
						}
						++srcPos;
					}
				}
			}
		}

		int step;
		int lineCounter;
		int currentLine;
		int startLine;
		int lastFrameLine;

		// Interlaced rows arrive in four passes: rows 0, 8, 16..., then 4, 12..., then 2, 6...,
		// then 1, 3, 5.... Example for a 10-row frame: decoded rows land on 0, 8, 4, 2, 6, 1, 3,
		// 5, 7, 9.
		lineCounter = 1;
		step = 8;
		currentLine = 0;

		for (srcPos = 0; srcPos < this.frameHeight; ++srcPos) {
			srcLineEnd = srcPos;

			if (this.interlaced) {
				if (currentLine >= this.frameHeight) {
					++lineCounter;
					switch (lineCounter) {
					case 2:
						currentLine = 4;
						break;
					case 3:
						currentLine = 2;
						step = 4;
						break;
					case 4:
						currentLine = 1;
						step = 2;
					}
				}

				srcLineEnd = currentLine;
				currentLine += step;
			}

			// Canvas row for this source row; rows at or past the canvas height are skipped.
			startLine = srcLineEnd + this.frameTop;

			if (startLine < height) {
				lastFrameLine = startLine * width;
				dstPos = lastFrameLine + this.frameLeft;
				dstLineEnd = dstPos + this.frameWidth;
				final int lineEnd = lastFrameLine + width;
				if (lineEnd < dstLineEnd) {
					dstLineEnd = lineEnd;
				}

				// Decoded row srcPos starts at srcPos * frameWidth in pixelData, whichever canvas
				// row it lands on.
				lastFrameLine = srcPos * this.frameWidth;

				int pixel;
				while (dstPos < dstLineEnd) {
					pixel = this.pixelData[lastFrameLine++] & 255;
					// Table colors carry full alpha, so 0 appears only for the transparent index
					// or indices past the table, and those pixels keep the canvas color.
					if ((color = pixelColorTable[pixel]) != 0) {
						framePixels[dstPos] = color;
					}
					++dstPos;
				}
			}
		}
		
		// The composed pixels become an immutable image with alpha ignored, which readContents
		// stores as this frame.
		lastImage = Image.createRGBImage(framePixels, width, height, false);
	}

	public final Image getFrame(final int frameIndex) {
		Image image = null;
		if (frameIndex >= 0 && frameIndex < this.frameCount) {
			image = ((ImageEntry) frames.elementAt(frameIndex)).image;
		}
		return image;
	}
	
	/**
	 * Decodes the whole stream and returns status: 0 on success, 1 for a malformed or truncated
	 * stream, 2 for null input. Per-stream state is reset first; frames decoded before an error
	 * stay reachable through getFrame. A non-null input is closed before returning.
	 */
	public final int read(final InputStream input) {
		this.status = 0;
		this.frameCount = 0;
		this.frames = new Vector();
		this.globalColorTable = null;
		this.localColorTable = null;
		// nothing of a file read before carries over to this one's first frames
		this.disposalMethod = 0;
		this.lastDisposal = 0;
		this.hasTransparency = false;
		prevImage = null;

		if (input != null) {
			// Plain streams are wrapped so readColorTable can use DataInputStream.readByte.
			if (!(input instanceof DataInputStream)) {
				this.stream = new DataInputStream(input);
			} else {
				this.stream = (DataInputStream) input;
			}
			this.readHeader();
			if (!this.hasError()) {
				this.readContents();
				if (this.frameCount < 0)
					this.status = 1;
			}
		} else {
			this.status = 2;
		}

		if (input != null) {
			try {
				input.close();
			} catch (IOException e) {
			}
		}

		return this.status;
	}

	private boolean hasError() {
		return this.status != 0;
	}

	/**
	 * Returns the next byte as 0..255, -1 at end of stream, or 0 after an I/O error, which also
	 * sets status 1.
	 */
	private int readByte() {
		int curByte = 0;

		try {
			curByte = this.stream.read();
		} catch (IOException e) {
			this.status = 1;
		}

		return curByte;
	}

	/**
	 * Reads one length-prefixed sub-block into blockBuffer and returns the bytes obtained. A
	 * length of 0 is a terminator and returns 0, as does end of stream (blockSize -1); fewer bytes
	 * than announced set status 1. The 256-byte buffer fits the largest length, 255.
	 */
	private int readBlock() {
		this.blockSize = this.readByte();
		int n = 0;
		if (this.blockSize > 0) {
			try {
				int count = 0;

				while (n < this.blockSize && (count = this.stream.read(this.blockBuffer, n, this.blockSize - n)) != -1) {
					n += count;
				}
			} catch (IOException e) {
			}

			if (n < this.blockSize) {
				this.status = 1;
			}
		}

		return n;
	}

	/**
	 * Reads numColors RGB triples into a 256-entry ARGB table with full alpha, so unused indices
	 * stay 0; returns null and sets status 1 when the stream ends early. Example: bytes 0x12,
	 * 0x34, 0x56 become 0xFF123456.
	 */
	private int[] readColorTable(final int numColors) {
		final int nbytes = numColors * 3;
		int[] tab = null;
		final byte[] c = new byte[nbytes];
		int n = 0;

		try {
			for (n = 0; n < nbytes; ++n) {
				c[n] = this.stream.readByte();
			}
		} catch (IOException e) {
		}

		if (n < nbytes) {
			this.status = 1;
		} else {
			tab = new int[256];
			int i = 0;
			int j = 0;

			while (i < numColors) {
				final int r = c[j++] & 255;
				final int g = c[j++] & 255;
				final int b = c[j++] & 255;
				tab[i++] = ~16777215 | r << 16 | g << 8 | b;
			}
		}

		return tab;
	}

	/**
	 * Walks blocks until the trailer or an error. Extensions update disposal, transparency and
	 * delay for the next image; each image separator decodes and composes one frame. Any other
	 * code, including -1 at end of stream, sets status 1.
	 */
	private void readContents() {
		boolean done = false;

		while (!done && !this.hasError()) {
			final int blockCode;
			switch (blockCode = this.readByte()) {
			case 0:
				break;
			case ';':// 59 - GIF terminator
				done = true;
				break;
			case '!':// 33 - Extensions
				final int extCode;
				switch (extCode = this.readByte()) {
				case 249:// Graphics Control Extension
					this.readByte();
					final int packed = this.readByte();
					// Disposal sits in bits 2-4 of the packed byte; 0 is stored as 1 so drawFrame
					// still copies the previous frame underneath.
					this.disposalMethod = (packed & 28) >> 2;
					if (this.disposalMethod == 0) {
						this.disposalMethod = 1;
					}

					this.hasTransparency = (packed & 1) != 0;
					// The delay field counts hundredths of a second; 5 becomes 50 ms.
					this.frameDelay = this.readShort() * 10;
					this.transparentIndex = this.readByte();
					this.readByte();
					break;
				case 255:// Application Extension
					this.readBlock();
					String app = "";

					// The first 11 bytes of the block identify the application.
					for (int i = 0; i < 11; ++i) {
						app = new StringBuffer().append(app).append((char) this.blockBuffer[i]).toString();
					}

					if (app.equals("NETSCAPE2.0")) {
						this.readNetscapeExt();
					} else {
						this.skipSubBlocks();
					}
					break;
				default: // Uninteresting Extension
					this.skipSubBlocks(); // don't care
				}
				break;
			case ',':// 44 - Image Separator
				// reading an image
				this.frameLeft = this.readShort(); // (sub)image position & size
				this.frameTop = this.readShort();
				this.frameWidth = this.readShort();
				this.frameHeight = this.readShort();

				// get packed fields
				final int packed = this.readByte();
				this.hasLocalColorTable = (packed & 128) != 0;
				this.interlaced = (packed & 64) != 0;
				// Same 2 << n sizing as the global table, computed whether or not a local table
				// follows.
				this.localColorTableSize = 2 << (packed & 7);

				if (this.hasLocalColorTable) {
					// read table
					this.localColorTable = this.readColorTable(this.localColorTableSize);
					this.activeColorTable = this.localColorTable;
				} else {
					this.activeColorTable = this.globalColorTable;
					if (this.bgColorIndex == this.transparentIndex) {
						this.bgColor = 0;
					}
				}
				// Rejects a frame with no table to index, or a transparent index the table cannot
				// hold.
				if (this.activeColorTable == null
						|| (this.hasTransparency && (this.transparentIndex < 0 || this.transparentIndex >= this.activeColorTable.length))) {
					this.status = 1;
				}

				// The long product rejects sizes whose pixel count overflows an int.
				if (this.frameLeft < 0 || this.frameTop < 0 || this.frameWidth < 0 || this.frameHeight < 0
						|| (long) this.frameWidth * this.frameHeight > Integer.MAX_VALUE) {
					this.status = 1;
				}

				int save = 0;
				// The transparent entry is zeroed so drawFrame skips those pixels, and restored
				// once the frame is stored, since the same table can serve later frames.
				if (this.hasTransparency && !this.hasError()) {
					save = this.activeColorTable[this.transparentIndex];
					this.activeColorTable[this.transparentIndex] = 0;
				}

				if (!this.hasError()) {
					final int npi = this.frameWidth * this.frameHeight;
					if (this.pixelData == null || this.pixelData.length < npi) {
						this.pixelData = new byte[npi]; // allocate new
														// pixel
														// array
					}

					if (this.prefixCodes == null) {
						this.prefixCodes = new short[4096];
					}

					if (this.suffixBytes == null) {
						this.suffixBytes = new byte[4096];
					}

					if (this.pixelStack == null) {
						this.pixelStack = new byte[4097];
					}

					// Decode LZW image data into pixel array.
					int minCodeSize = this.readByte();
					// A minimum code size above 11 would put the first free code beyond the
					// 4096-entry tables; this break leaves the switch and the status ends the
					// block loop.
					if (minCodeSize < 0 || minCodeSize > 11) {
						this.status = 1;
						break;
					}

					// Initialize decoder
					final int nullCode = -1;
					// Example with minCodeSize 8: clear code 256, end code 257, first free entry
					// 258, codes start 9 bits wide with mask 511.
					final int clearCode = 1 << minCodeSize;
					final int endCode = clearCode + 1;
					int available = clearCode + 2;
					int old_code = nullCode;
					int code_size = minCodeSize + 1;
					int code_mask = (1 << code_size) - 1;

					// Initialize prefixCodes, suffixBytes arrays
					for (int code = 0; code < clearCode; ++code) {
						this.prefixCodes[code] = 0;
						this.suffixBytes[code] = (byte) code;
					}

					int count = 0;
					int bits = 0;
					int datum = 0;
					int first = 0;
					int top = 0;
					int pi = 0;
					int bi = 0;

					// Loop: for each pixel
					for (int i = 0; i < npi;) {
						// A new code is decoded only when the pixel stack is empty; otherwise each
						// pass pops one pixel.
						if (top == 0) {
							if (bits < code_size) {
								// Get the next byte
								if (count == 0) {
									// Read a new data block
									count = this.readBlock();
									if (count <= 0) { // EOF
										break;
									}
									bi = 0;
								}

								// Codes are packed least significant bit first, so each new byte
								// is added above the bits already held.
								datum += (this.blockBuffer[bi] & 255) << bits;
								bits += 8;
								++bi;
								--count;
								continue;
							}

							// Get the next code
							int code = datum & code_mask;
							datum >>= code_size;
							bits -= code_size;

							// Interpret the code
							if (code <= available && code != endCode) {
								if (code == clearCode) {
									// Reset decoder
									code_size = minCodeSize + 1;
									code_mask = (1 << code_size) - 1;
									available = clearCode + 2;
									old_code = nullCode;
									continue;
								}

								if (old_code == nullCode) {
									this.pixelStack[top++] = this.suffixBytes[code];
									old_code = code;
									first = code;
									continue;
								}

								final int codeTmp = code;
								if (code == available) {
									// Code not yet in the table: push the first
									// byte and continue from the old code
									this.pixelStack[top++] = (byte) first;
									code = old_code;
								}

								// Unwind the code's string onto the pixel stack
								while (code > clearCode && top < this.pixelStack.length - 1) {
									this.pixelStack[top++] = this.suffixBytes[code];
									code = this.prefixCodes[code];
								}

								first = this.suffixBytes[code] & 255;
								// A full table stops decoding of this frame; pixels not yet
								// written are set to index 0 below.
								if (available >= 4096) {
									break;
								}

								// Add the new entry
								this.pixelStack[top++] = (byte) first;
								this.prefixCodes[available] = (short) old_code;
								this.suffixBytes[available] = (byte) first;
								++available;
								// Width grows when available reaches the next power of two: at 512
								// with mask 511 the width becomes 10 and the mask 1023; no growth
								// happens at 4096.
								if ((available & code_mask) == 0 && available < 4096) {
									++code_size;
									code_mask += available;
								}

								old_code = codeTmp;
								continue;
							}
							// Error in compressed data
							break;
						}

						// Pop a pixel off the pixel stack
						--top;
						this.pixelData[pi++] = this.pixelStack[top];
						++i;
					}

					// Pixels the data did not cover, after an early end or a decode error, take
					// index 0.
					for (int i = pi; i < npi; i++) {
						this.pixelData[i] = 0;
					}

					// Consumes any remaining data sub-blocks up to the terminator so the next read
					// starts at a block code.
					this.skipSubBlocks();

					if (!this.hasError()) {
						++this.frameCount;

						// A fresh canvas of the logical screen size, which drawFrame reads as its
						// starting pixels.
						lastImage = Image.createImage(this.width, this.height);
						this.drawFrame();

						this.frames.addElement(new ImageEntry(lastImage, this.frameDelay));
						if (this.hasTransparency) {
							this.activeColorTable[this.transparentIndex] = save;
						}

						// What drawFrame needs for the next frame: this frame's disposal,
						// rectangle and background, and the image itself as prevImage.
						this.lastDisposal = this.disposalMethod;
						this.lastFrameLeft = this.frameLeft;
						this.lastFrameTop = this.frameTop;
						this.lastFrameWidth = this.frameWidth;
						this.lastFrameHeight = this.frameHeight;
						prevImage = lastImage;
						this.lastBgColor = this.bgColor;
						this.localColorTable = null;
					}
				}
				break;
			default:
				this.status = 1;
			}
		}
	}

	/**
	 * Checks that the 6-byte signature starts with GIF, reads the screen size (positive, with a
	 * pixel count that fits an int), flags and background index, then the global table if flagged.
	 * The byte after the background index is read and ignored; bgColor is set only when the index
	 * falls inside the table.
	 */
	private void readHeader() {
		String id = "";

		for (int i = 0; i < 6; ++i) {
			id = new StringBuffer().append(id).append((char) this.readByte()).toString();
		}

		if (!id.startsWith("GIF")) {
			this.status = 1;
		} else {
			this.width = this.readShort();
			this.height = this.readShort();
			if (this.width <= 0 || this.height <= 0 || (long) this.width * this.height > Integer.MAX_VALUE) {
				this.status = 1;
			}
			final int packed = this.readByte();
			this.hasGlobalColorTable = (packed & 128) != 0;
			this.globalColorTableSize = 2 << (packed & 7);
			this.bgColorIndex = this.readByte();
			this.readByte();
			if (this.hasGlobalColorTable && !this.hasError()) {
				this.globalColorTable = this.readColorTable(this.globalColorTableSize);
				if (this.globalColorTable != null && this.bgColorIndex >= 0 && this.bgColorIndex < this.globalColorTable.length) {
					this.bgColor = this.globalColorTable[this.bgColorIndex];
				}
			}
		}
	}

	/**
	 * Reads and discards the extension's sub-blocks until a zero-length block, end of stream or an
	 * error.
	 */
	private void readNetscapeExt() {
		do {
			this.readBlock();
		} while (this.blockSize > 0 && !this.hasError());

	}

	/**
	 * Values are little-endian: bytes 0x40, 0x01 give 320.
	 */
	private int readShort() {
		final int low = this.readByte();
		final int high = this.readByte();
		return high << 8 | low;
	}

	/**
	 * Discards sub-blocks up to the zero-length terminator; end of stream also stops it, since
	 * blockSize is then -1.
	 */
	private void skipSubBlocks() {
		do {
			this.readBlock();
		} while (this.blockSize > 0 && !this.hasError());

	}
}
