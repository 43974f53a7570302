package com.adventnet.nms.protocol;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The unit the client and the FE server exchange: the id of a module, a unique
 * id and the module's data.
 */
public class NmsPDU {
	/** What a session transport reads when its peer has closed the session. */
	public static byte[] CLOSE_SESSION = new byte[0];

	public String id;

	public String uniqueID;

	public byte[] data;

	public NmsPDU(String id, String uniqueID, byte[] data) {
		this.id = id;
		this.uniqueID = uniqueID;
		this.data = data;
	}

	/**
	 * id and uniqueID are written by writeUTF with a 2-byte length each, then a 4-byte data length
	 * and the data. With "a", "b" and 3 bytes, that is 3+3+4+3 = 13 bytes. A null field throws.
	 */
	public static byte[] serializeNmsPDU(NmsPDU pdu) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeUTF(pdu.id);
		out.writeUTF(pdu.uniqueID);
		out.writeInt(pdu.data.length);
		out.write(pdu.data);
		out.flush();
		return bytes.toByteArray();
	}

	/** The PDU in the bytes, or null when they hold none. */
	public static NmsPDU deSerializeNmsPDU(byte[] bytes) {
		try {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes));
			String id = in.readUTF();
			String uniqueID = in.readUTF();
			byte[] data = new byte[in.readInt()];
			in.readFully(data);
			// Trailing bytes reject the whole buffer, so only an exact PDU is accepted.
			if (in.available() != 0) {
				return null;
			}
			return new NmsPDU(id, uniqueID, data);
		} catch (Exception e) {
			return null;
		}
	}
}
