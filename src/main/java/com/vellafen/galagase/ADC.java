/*
 * Talks to a score server over HTTP POST using a tree of typed chunks: a caller opens a frame,
 * adds request chunks under the root list, and the first read of any chunk posts the tree and
 * replaces the root's children with the parsed response. Each chunk is an Object[4] holding its
 * type and last-read index, its received bytes, an outgoing byte stream, and a child Vector for
 * lists. storeData flattens the tree into big-endian type/length headers, XOR-masks it and appends
 * a CRC, and receiveData reverses that. All state is static, so only one frame can be open at a
 * time, and login, register, sendScores, rename and recvScores each wrap one frame.
 */
package com.vellafen.galagase;

import com.vellafen.galagase.drm.AppConfig;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Vector;

public class ADC implements ADCtypes, AppConfig
{
	/**
	 * Status code of the last HTTP exchange, set in post() only when getResponseCode returns.
	 */
	public static int response = HttpURLConnection.HTTP_OK;// HTTP response code
	/**
	 * Sent as the X-User-uid header when non-null; login sets it, and register replaces it with
	 * the UID the server returns.
	 */
	public static String uid = null;
	public static String name = null;
	/**
	 * Null or empty makes firstLaunch report 1; register and rename fill it from the response's
	 * PIN chunk.
	 */
	public static String pin = null;
	/**
	 * Request kind, sent as the X-R-type header of each post.
	 */
	private static String frame;

	public static boolean useADC;
	/**
	 * True once the current frame's request has gone out and its response was accepted; getChunk
	 * and closeFrame check it so they do not post again.
	 */
	private static boolean posted;

	/**
	 * Slot indices into each chunk's Object[] (params, received bytes, outgoing stream, children)
	 * and that array's size.
	 */
	private static final int CHUNK_PARAMS_ = 0;
	private static final int CHUNK_DATA_ = 1;
	private static final int CHUNK_DATA_STREAM_ = 2;
	private static final int CHUNK_CHILDREN_ = 3;
	private static final int CHUNK_DATA_SIZE = 4;

	/**
	 * Slots of the int[] params array: the chunk type, and the index of the child last returned by
	 * getChunk.
	 */
	private static final int CHUNK_PARAMS__TYPE_ = 0;
	private static final int CHUNK_PARAMS__LAST_ACCESSED_IDX_ = 1;
	private static final int CHUNK_PARAMS__DATA_SIZE = 2;

	/**
	 * Wildcard types for getChunk: ANY matches any child; SAME takes the type of the child last
	 * accessed and continues after it.
	 */
	private static final int CHUNK_TYPE_ANY = -1;
	private static final int CHUNK_TYPE_SAME = -2;

	private static String appId;
	/**
	 * List chunk of type -3 holding the request and, after a post, the response chunks.
	 */
	private static Object rootChunk;
	/**
	 * Value of the X-Status response header, or 400 when the header is missing, the reply is not
	 * 200 or the exchange throws.
	 */
	public static int xStatus;

	private static final int TYPE_URL = 0;
	private static final int TYPE_APP_ID = 1;

	public static String url;

	public static int crc_receive = 0, crc_send = 0;

	/**
	 * Sets the server URL and app id and blanks the 50 leaderboard slots without network traffic:
	 * marking the frame as posted makes closeFrame skip the post. Returns 1 when useADC is set.
	 */
	public static int init()
	{
		try
		{
			openFrame(null);
			// nothing to send for the initial frame
			posted = true;

			url = "http://scores.example/";
			appId = "YOUR_APP_ID";
			useADC = true;
			// BaseImpl.usernames and userscores must hold at least 50 entries.
			for (int i = 0; i < 50; i++)
			{
				BaseImpl.usernames[i] = " ";
				BaseImpl.userscores[i] = 0;
			}
		}
		catch (Exception e)
		{
			// With url null, a later post throws at new URL and reports 400.
			url = null;
			appId = "<null>";
		}

		closeFrame();

		return useADC ? 1 : 0;
	}

	public static int firstLaunch()
	{
		return pin == null || (pin != null && pin.length() == 0) ? 1 : 0;
	}

	// ////////////////////////////////////////////////////////////////////// //
	// DATA INTERFACE //
	// ////////////////////////////////////////////////////////////////////// //

	private static void openFrame(String frame)
	{
		// A fresh request tree with posted cleared means the next chunk read or closeFrame sends
		// it.
		ADC.frame = frame;
		posted = false;
		// root list of the frame
		rootChunk = addList(null, -3);
	}

	/**
	 * Posts the frame if no read has done so yet, then drops the tree; returns 1 when the request
	 * went out and its reply was accepted. Chunk helpers need openFrame again after this, as
	 * rootChunk is null.
	 */
	public static int closeFrame()
	{
		boolean b = posted || post();
		posted = false;
		rootChunk = null;
		return b ? 1 : 0;
	}

	// //////////////////////////////////////////////// //
	// PARSE API //
	// //////////////////////////////////////////////// //

	private static int getChunkType(Object chunk)
	{
		// For received chunks the type still includes the 0x8000 list flag.
		return ((int[])((Object[])chunk)[CHUNK_PARAMS_])[CHUNK_PARAMS__TYPE_];
	}

	/**
	 * These four overloads act on the current frame's root list.
	 */
	private static DataInputStream getChunkData(int type) throws IOException
	{
		return getChunkData(rootChunk, type);
	}

	private static Object getChunk(int type)
	{
		return getChunk(rootChunk, type);
	}

	private static DataOutputStream addChunk(int type)
	{
		return addChunk(rootChunk, type);
	}

	private static Object addList(int type)
	{
		return addList(rootChunk, type);
	}

	// //////////////////////////////////////////////// //
	// CHUNK ACCESS //
	// //////////////////////////////////////////////// //

	private static DataInputStream getChunkData(Object parentChunk, int type)
			throws IOException
	{
		// Null when no child of that type exists; otherwise a new stream over the received bytes,
		// so reading the same chunk twice starts at its first byte each time.
		Object[] chunk = (Object[])getChunk(parentChunk, type);
		return chunk != null ? new DataInputStream(
				new ByteArrayInputStream((byte[])chunk[CHUNK_DATA_])) : null;
	}

	private static Object getChunk(Object parentChunk, int type)
	{
		return getChunk(parentChunk, type, true);
	}

	private static Object nextChunk(Object parentChunk)
	{
		return getChunk(parentChunk, CHUNK_TYPE_SAME, false);
	}

	/**
	 * Searches the children in order and records the found index in the parent's params. With
	 * first false and the type equal to the last accessed child's, the search resumes after that
	 * child; otherwise it restarts at index 0. Example: children typed 12, 18, 12 with index 0
	 * last accessed: nextChunk resolves SAME to 12 and returns index 2, and the next call returns
	 * null.
	 */
	private static Object getChunk(Object parentChunk, int type, boolean first)
	{
		// Reading is what sends the request: the first read in a frame posts the added chunks and
		// swaps in the response.
		if (!posted)
			post();

		Object[] chunk = (Object[])parentChunk;
		int[] params = (int[])chunk[CHUNK_PARAMS_];
		Vector children = (Vector)chunk[CHUNK_CHILDREN_];
		int n = children.size();
		if (n > 0)
		{
			int i = params[CHUNK_PARAMS__LAST_ACCESSED_IDX_];
			int t = getChunkType(children.elementAt(i));
			if (type == CHUNK_TYPE_SAME)
				type = t;
			// continue after the last accessed child only when searching on for the same type
			if (first || i >= n || type != t)
				i = -1;

			for (i++; i < n; i++)
			{
				Object c = children.elementAt(i);
				if (type == CHUNK_TYPE_ANY || getChunkType(c) == type)
				{
					params[CHUNK_PARAMS__LAST_ACCESSED_IDX_] = i;
					return c;
				}
			}
		}
		return null;
	}

	/**
	 * Returns the first child of a list, wrapped by wrapChunk so callers get an item of type
	 * list+1; null in gives null out.
	 */
	private static Object getFirstListItem(Object chunk)
	{
		int type;
		if (chunk != null)
		{
			type = getChunkType(chunk);
			chunk = getChunk(chunk, CHUNK_TYPE_ANY, true);
		}
		else
		{
			type = 0;
		}
		return wrapChunk(chunk, type);
	}

	/**
	 * Continues after the child last returned on this list, matching only that child's type; null
	 * when none remain or chunk is null.
	 */
	private static Object getNextListItem(Object chunk)
	{
		int type;
		if (chunk != null)
		{
			type = getChunkType(chunk);
			chunk = getChunk(chunk, CHUNK_TYPE_SAME, false);
		}
		else
		{
			type = 0;
		}
		return wrapChunk(chunk, type);
	}

	/**
	 * A child already of type+1 is returned as is; any other child is put alone into a new
	 * detached list of type+1, so getChunkData(item, ...) can look inside it. Example: under a
	 * 0x9000 list, a 0x9001 child comes back directly, while a 0x0c leaf is wrapped in a new
	 * 0x9001 list.
	 */
	private static Object wrapChunk(Object chunk, int type)
	{
		if (chunk != null)
		{
			int t = getChunkType(chunk);
			type++;
			if (t != type)
			{
				Vector v = new Vector();
				v.addElement(chunk);
				chunk = addList(null, type);
				((Object[])chunk)[CHUNK_CHILDREN_] = v;
			}
		}
		return chunk;
	}

	/**
	 * Appends an empty anonymous item of type list+1, which the following addChunk(chunk, ...)
	 * calls fill, and advances the list's last-accessed index.
	 */
	private static void newListItem(Object chunk)
	{
		int type = getChunkType(chunk);
		addList(chunk, type + 1);
		((int[])((Object[])chunk)[CHUNK_PARAMS_])[CHUNK_PARAMS__LAST_ACCESSED_IDX_]++;
	}

	// //////////////////////////////////////////////// //
	// CHUNK DATA //
	// //////////////////////////////////////////////// //

	private static DataInputStream nextChunkData(Object parentChunk)
	{
		// Like getChunkData, but for the next child of the same type as the one last read.
		Object[] chunk = (Object[])nextChunk(parentChunk);
		return chunk != null ? new DataInputStream(
				new ByteArrayInputStream((byte[])chunk[CHUNK_DATA_])) : null;
	}

	/**
	 * Creates a leaf whose bytes are whatever the caller writes to the returned stream;
	 * packDataIntoChunks collects them when posting. If the parent's last child is an anonymous
	 * item (type parent+1), the leaf goes into that item instead, which is how newListItem groups
	 * the chunks that follow it.
	 */
	private static DataOutputStream addChunk(Object parentChunk, int type)
	{
		Vector children = (Vector)((Object[])parentChunk)[CHUNK_CHILDREN_];
		int t = getChunkType(parentChunk);
		if (children.size() > 0)
		{
			Object lastChild = children.lastElement();
			// add into the current list item, if any
			if (getChunkType(lastChild) == t + 1)
			{
				children = (Vector)((Object[])lastChild)[CHUNK_CHILDREN_];
				children = (Vector)children;
			}
		}
		// Leaving the children slot null marks this chunk as a leaf for packDataIntoChunks.
		Object[] chunk = new Object[4];
		int[] params = new int[2];
		chunk[CHUNK_PARAMS_] = params;
		params[CHUNK_PARAMS__TYPE_] = type;
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		chunk[CHUNK_DATA_STREAM_] = data;

		children.addElement(chunk);
		return new DataOutputStream(data);
	}

	/**
	 * A null parent leaves the list detached, as for the root and wrapChunk's wrappers.
	 */
	private static Object addList(Object parentChunk, int type)
	{
		Object[] chunk = new Object[4];
		int[] params = new int[2];
		chunk[CHUNK_PARAMS_] = params;
		params[CHUNK_PARAMS__TYPE_] = type;
		chunk[CHUNK_CHILDREN_] = new Vector();
		if (parentChunk != null)
			((Vector)((Object[])parentChunk)[CHUNK_CHILDREN_])
					.addElement(chunk);
		return chunk;
	}

	// //////////////////////////////////////////////// //
	// DEBUG //
	// //////////////////////////////////////////////// //

	public static void printAll()
	{
	}

	public static void printChunk(Object chunk)
	{
	}

	private static void printChunk(Object chunk, int margin)
	{
	}

	// //////////////////////////////////////////////// //
	// LOWLEVEL DATA EXCHANGE //
	// //////////////////////////////////////////////// //

	public static final int HTTP_RECEIVED_DATA_LIMIT = 1024 * 1024 * 2;

	/**
	 * Sends the current tree as the POST body with app, user and request-kind headers, and on a
	 * 200 reply parses the body back into the root. posted becomes true only when that reply has
	 * length 0 or decodes with a matching CRC; an exception leaves it false and xStatus at 400. An
	 * opened connection is disconnected in finally.
	 */
	private static boolean post()
	{
		posted = false;

		HttpURLConnection http = null;
		try
		{
			http = (HttpURLConnection)new URL(url).openConnection();
			http.setRequestMethod("POST");
			http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			http.setRequestProperty("X-Ver", "1.0.0");
			http.setRequestProperty("X-App-id", appId);
			if (uid != null)
			{
				http.setRequestProperty("X-User-uid", uid);
			}
			http.setRequestProperty("X-R-type", frame);
			http.setRequestProperty("X-Locale", "en");
			http.setDoOutput(true);
			http.setDoInput(true);
			http.connect();

			DataOutputStream os = new DataOutputStream(http.getOutputStream());
			storeData(os);
			os.flush();

			if ((response = http.getResponseCode()) == HttpURLConnection.HTTP_OK)
			{
				DataInputStream is = new DataInputStream(http.getInputStream());
				// An unknown length (-1) is also handed to receiveData.
				posted = http.getContentLength() == 0 || receiveData(is);
				xStatus = http.getHeaderFieldInt("X-Status", HttpURLConnection.HTTP_BAD_REQUEST);
			}
			else
			{
				xStatus = HttpURLConnection.HTTP_BAD_REQUEST;
			}
		}
		catch (Exception e)
		{
			xStatus = HttpURLConnection.HTTP_BAD_REQUEST;
		}
		finally
		{
			if (http != null)
			{
				try
				{
					http.disconnect();
				}
				catch (Exception e)
				{
				}
			}
		}
		return posted;
	}

	/*
     * POST RESPONSE FORMAT
     *
     * int seed, int k1 and int k2 (both masked with keys derived from the seed), int data length,
     * byte[] data (xor-encoded with the key sequence), int crc32 of the decoded data
     */
	private static boolean receiveData(DataInputStream is) throws IOException
	{
		try
		{
			// Each key step is key = -key*key; for example seed 3 gives -9 to unmask k1, then -81
			// to unmask k2 and start the data sequence.
			int key = is.readInt(); // seed
			key *= -key;
			int k1 = is.readInt() ^ key;
			key *= -key;
			int k2 = is.readInt() ^ key;
			int datasize = is.readInt();
			// A negative size or one over 2 MiB is rejected before allocating.
			if (datasize < 0 || datasize > HTTP_RECEIVED_DATA_LIMIT)
				throw new IOException();
			byte[] data = new byte[datasize];
			is.readFully(data);
			// Decodes from the last byte back, stepping key = (k1*key) % k2 before each byte; %
			// keeps the sign of key, and only its low 8 bits reach the byte.
			for (int i = datasize; --i >= 0; )
				data[i] ^= (key = (k1 * key) % k2);
			int crc = Shared.crc(data, 0);
			int crc_r = is.readInt();
			// On a mismatch the old root children stay in place.
			if (crc_r != crc)
				return false;
			is = new DataInputStream(new ByteArrayInputStream(data));
			// The root's children are replaced by the response, so request chunks are gone after
			// this.
			parseChunkedData(is,
					(Vector)(((Object[])rootChunk)[CHUNK_CHILDREN_] = new Vector()),
					data.length);
		}
		finally
		{
			if (is != null)
				is.close();
		}
		return true;
	}

	/*
     * STORE FORMAT
     *
     * { short type, short length, [ type & 0x8000 ? byte[] list_data : byte[] data ] }
     */
	private static void parseChunkedData(DataInputStream is, Vector chunks,
			int datasize) throws IOException
	{
		// Reads chunks until the byte budget is used. Example: a leaf of type 0x0c holding
		// writeUTF("ab") has length 4 (2-byte UTF length plus 2 bytes) and takes 8 bytes of budget
		// with its header.
		while (datasize > 0)
		{
			Object[] chunk = new Object[4];
			int[] params = new int[2];
			chunk[CHUNK_PARAMS_] = params;
			int typeLength = is.readUnsignedShort();
			params[CHUNK_PARAMS__TYPE_] = typeLength;
			int ln = is.readUnsignedShort();

			datasize -= ln + 4;
			// Bit 0x8000 marks a list whose length covers its nested chunks, parsed recursively
			// with that length as the budget.
			if ((typeLength & 0x8000) != 0)
			{
				Vector children = new Vector();
				parseChunkedData(is, children, ln);
				// Store ONLY child data
				chunk[CHUNK_CHILDREN_] = children;
			}
			else
			{
				byte[] data = new byte[ln];
				is.readFully(data);
				chunk[CHUNK_DATA_] = data;
			}
			chunks.addElement(chunk);
		}
	}

	/*
     * STORE FORMAT
     *
     * int seed, int k1, int k2, int length, byte[] { short type, short length, byte[] data or list_data }, int crc32
     */
	private static void storeData(DataOutputStream os) throws IOException
	{
		// Pieces come back body-first and last-child-first, so the loops below walk them in
		// reverse to emit headers before bodies in the original child order.
		Vector pieces = new Vector();
		// The root's own header is the last piece; dropping it and its 4 bytes sends only the
		// root's children.
		int dataSize = packDataIntoChunks((Object[])rootChunk, pieces) - 4;
		pieces.removeElementAt(pieces.size() - 1);
		int key, k1, k2, c;
		k1 = 125;
		k2 = 2796203;
		key = 0;
		os.writeInt(key); // seed
		key *= -key;
		os.writeInt(k1 ^ key);
		key *= -key;
		os.writeInt(k2 ^ key);
		// now the CRC
		c = 0;
		// The CRC runs over the unmasked bytes in stream order, matching the check in receiveData.
		for (int i = pieces.size(); --i >= 0; )
			c = Shared.crc((byte[])pieces.elementAt(i), c);
		// ...and encode the data
		for (int i = -1, n = pieces.size(); ++i < n; )
		{
			// Pieces forward with bytes backward covers the stream from its last byte to its
			// first, the order receiveData decodes in.
			byte[] data = (byte[])pieces.elementAt(i);
			for (int j = data.length; --j >= 0; )
				data[j] ^= (key = (k1 * key) % k2);
		}
		os.writeInt(dataSize);
		for (int i = pieces.size(); --i >= 0; )
			os.write((byte[])pieces.elementAt(i));
		os.writeInt(c);
	}

	/**
	 * Appends a chunk's pieces in reverse stream order (children from last to first, then its own
	 * 4-byte header) and returns its size including the header. Example: a leaf with 4 bytes
	 * written adds its data, then its header, and returns 8.
	 */
	private static int packDataIntoChunks(Object[] chunk,
			Vector pieces) throws IOException
	{
		Vector children = (Vector)chunk[CHUNK_CHILDREN_];
		int chunkSize = 0;
		if (children != null)
		{
			/*
             * If all children are 'anonymous' list items holding exactly one 'named' chunk of the same type,
             * the named chunks are packed directly into this one;
             *
             * otherwise every child is packed as a separate chunk.
             */
			boolean separateChunks = false;
			int t = -1;
			// These marks let a failed merge attempt be rolled back.
			int mark = pieces.size();
			int pieceMark = chunkSize;
			for (int i = children.size(); --i >= 0; )
			{
				Object[] c = (Object[])children.elementAt(i);
				// check if child is 'anonymous' list item
				if (getChunkType(c) != getChunkType(chunk) + 1)
				{
					separateChunks = true;
					break;
				}
				Vector cc = (Vector)c[CHUNK_CHILDREN_];
				// sendScores items hold two or three chunks each, so they take the separate path.
				if (cc == null || cc.size() != 1)
				{ // list items always have list container
					separateChunks = true;
					break;
				}
				// child of some 'anon' list item --- if 'named' list
				// assert all such children keep the same type
				Object[] grandchild = (Object[])cc.elementAt(0);
				if (t == -1)
					t = getChunkType(grandchild);
				else if (t != getChunkType(grandchild))
				{
					separateChunks = true;
					break;
				}
				chunkSize += packDataIntoChunks(grandchild, pieces);
			}
			if (separateChunks)
			{
				// end packing data into one -- store them separately
				pieces.setSize(mark);
				// Discards the merged grandchildren's pieces and packs every child whole, headers
				// included.
				chunkSize = pieceMark;
				for (int i = children.size(); --i >= 0; )
					chunkSize += packDataIntoChunks(
							(Object[])children.elementAt(i), pieces);
			}
		}
		else
		{
			byte[] data = ((ByteArrayOutputStream)chunk[CHUNK_DATA_STREAM_])
					.toByteArray();
			pieces.addElement(data);
			chunkSize = data.length;
		}
		// add chunk header --- its length + type
		int t = ((int[])chunk[CHUNK_PARAMS_])[CHUNK_PARAMS__TYPE_];
		// Big-endian 2-byte type and 2-byte length, only the low 16 bits of each, as
		// parseChunkedData reads them with readUnsignedShort.
		byte[] b = new byte[]{(byte)(t >> 8), (byte)t, (byte)(chunkSize >> 8),
				(byte)chunkSize};
		pieces.addElement(b);
		return chunkSize + 4;
	}

	// //////////////////////////////////////////////// //
	// LOGIC //
	// //////////////////////////////////////////////// //

	public static int login(String uid)
	{
		// Setting uid first makes post send it as X-User-uid. The status byte is read only to
		// trigger the post; a missing status chunk is tolerated.
		ADC.uid = uid;
		try
		{
			ADC.openFrame("login");
			ADC.addChunk(ADC_USER_UID).writeUTF(uid);
			DataInputStream data = ADC.getChunkData(ADC_ACCOUNT_STATUS);
			if (data != null)
				data.readByte();
			ADC.closeFrame();
		}
		catch (Exception e)
		{
			BaseImpl.SetSubmitStatus(1);
		}

		// Any status other than 200, including the 400 from a failed post, flags the submission as
		// failed.
		if (xStatus != HttpURLConnection.HTTP_OK)
			BaseImpl.SetSubmitStatus(1);

		return xStatus;
	}

	public static String register(String userName)
	{
		try
		{
			// Clearing uid keeps X-User-uid off the registration request; the response's UID and
			// PIN become the stored identity.
			ADC.uid = null;
			ADC.openFrame("register");
			ADC.addChunk(ADC_USER_NAME).writeUTF(userName);
			ADC.addChunk(ADC_PROJECT_ID).writeUTF(appId);
			ADC.addChunk(ADC_PROJECT_VERSION).writeUTF("1.0.0");
			ADC.addChunk(ADC_PROJECT_VENDOR).writeUTF("ExampleVendor");
			ADC.addChunk(ADC_DEVICE_MANUFACTURER).writeUTF("seK810");
			ADC.addChunk(ADC_DEVICE_SERIES).writeUTF("ExampleSeries");

			String mPlatform = System.getProperty("microedition.platform");
			String mProfiles = System.getProperty("microedition.profiles");
			String mConfiguration = System.getProperty("microedition.configuration");
			String mLocale = System.getProperty("microedition.locale");
			// writeUTF throws on null, so missing platform properties are sent as a placeholder.
			if (mPlatform == null)
				mPlatform = "<null>";
			if (mProfiles == null)
				mProfiles = "<null>";
			if (mConfiguration == null)
				mConfiguration = "<null>";
			if (mLocale == null)
				mLocale = "<null>";

			ADC.addChunk(ADC_MICROEDITION_PLATFORM).writeUTF(mPlatform);
			ADC.addChunk(ADC_MICROEDITION_PROFILES).writeUTF(mProfiles);
			ADC.addChunk(ADC_MICROEDITION_CONFIGURATION).writeUTF(mConfiguration);
			ADC.addChunk(ADC_MICROEDITION_LOCALE).writeUTF(mLocale);

			ADC.addChunk(ADC_BUILD_ID).writeUTF(appId);
			ADC.addChunk(ADC_BUILD_LOC).writeUTF("int");
			// This read posts the request; a missing UID or PIN chunk throws, and the catch
			// returns whatever uid holds then.
			ADC.uid = ADC.getChunkData(ADC_USER_UID).readUTF();
			ADC.pin = ADC.getChunkData(ADC_USER_PIN).readUTF();
			ADC.closeFrame();
		}
		catch (Exception e)
		{
			BaseImpl.SetSubmitStatus(1);
			return ADC.uid;
		}
		return ADC.uid;
	}

	// //////////////////////////////////////////////// //
	// DATA EXCHANGE //
	// //////////////////////////////////////////////// //

	public static boolean getData(DataInputStream is) throws Exception
	{
		// Parses an already-received response stream into a fresh root without sending anything;
		// false on CRC mismatch, and it throws on read errors or an oversized length.
		rootChunk = addList(null, -3);
		return receiveData(is);
	}

	public static void sendScores()
	{
		try
		{
			ADC.openFrame("send_results");
			{
				// One list item per mode 0 to 5, each holding the mode byte and that mode's score;
				// item 0 also carries the current time.
				Object chunk = addList(ADC_SEND_RESULTS_SCORES);
				for (int i = 0; i < 6; ++i)
				{
					byte mode = (byte)(0 + i);
					newListItem(chunk);
					addChunk(chunk, ADC_MODE).writeByte(mode);
					addChunk(chunk, ADC_SCORE).writeInt(BaseImpl.HiScores[i]);
					if (i == 0)
						addChunk(chunk, ADC_TIME).writeInt((int)BaseImpl.current_time);
				}
			}
			// BaseImpl.Achivements must hold at least 12 bytes. Nothing is read in this frame, so
			// closeFrame does the post.
			ADC.addChunk(ADC_ACHIEVEMENTS).write(BaseImpl.Achivements, 0, 12);
			ADC.closeFrame();
		}
		catch (Exception e)
		{
			BaseImpl.SetSubmitStatus(1);
		}

		if (xStatus != HttpURLConnection.HTTP_OK)
			BaseImpl.SetSubmitStatus(1);
	}

	public static void rename()
	{
		try
		{
			ADC.openFrame("change_name");
			ADC.addChunk(ADC_USER_NAME).writeUTF(name);
			// getChunkData returns null when a chunk is absent, so a reply without status or PIN
			// ends in the catch with the failure flag set.
			ADC.getChunkData(ADC_ACCOUNT_STATUS).readByte();
			pin = ADC.getChunkData(ADC_USER_PIN).readUTF();
			ADC.closeFrame();
		}
		catch (Exception e)
		{
			BaseImpl.SetSubmitStatus(1);
		}
	}

	public static int recvScores(int mode, int type, boolean facebook)
	{
		try
		{
			ADC.openFrame("get_stats");
			ADC.addChunk(ADC_MODE).writeByte(mode);
			ADC.addChunk(ADC_MAXITEMS).writeByte(100);
			ADC.addChunk(ADC_SAMPLINGTYPE).writeByte(type);
			ADC.addChunk(ADC_FACEBOOK_FILTER).writeByte(facebook ? 1 : 0);

			// listusers stays 0 if the item count is missing, because the read below throws first.
			BaseImpl.listusers = 0;

			BaseImpl.listusers = ADC.getChunkData(ADC_ITEMAMOUNT).readInt();
			// Stays at this value unless an item carries a self marker of 1.
			BaseImpl.userpos = (1 << 28) - 1;

			Object chunk = getChunk(ADC_GET_STATS_USERS);
			int u = 0;
			// Copying stops at the shorter of the two BaseImpl arrays, whatever count the server
			// reported.
			for (Object item = getFirstListItem(chunk); item != null; item = getNextListItem(chunk))
			{
				if (u >= BaseImpl.usernames.length || u >= BaseImpl.userscores.length)
					break;
				BaseImpl.usernames[u] = getChunkData(item, ADC_USER_NAME).readUTF();
				BaseImpl.userscores[u] = getChunkData(item, ADC_SCORE).readInt();

				if (ADC.getChunkData(item, ADC_SELF_MARKER) != null)
					BaseImpl.userpos = ADC.getChunkData(item, ADC_SELF_MARKER).readByte() == 1 ? u : BaseImpl.userpos;

				u++;
			}
			// The caller's own score comes from a top-level SCORE chunk, not from the list.
			BaseImpl.userscore = ADC.getChunkData(ADC_SCORE).readInt();
		}
		catch (Exception e)
		{
			BaseImpl.SetSubmitStatus(1);
		}

		return xStatus;
	}

	/**
	 * Resets xStatus and the submit status before starting a new thread on BaseImpl.base;
	 * exceptions from starting it are ignored.
	 */
	public static void startFacebook()
	{
		xStatus = HttpURLConnection.HTTP_OK;
		BaseImpl.submitStatus = -1;
		try
		{
			BaseImpl.base_process = false;
			BaseImpl.submitThread = new Thread(BaseImpl.base);
			BaseImpl.submitThread.start();
		}
		catch (Exception e)
		{
		}
	}
}
