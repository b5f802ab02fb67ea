package net.cybelia.star.data;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class ConvertData implements IDataCache {
	private String reason;
	private int error_code;
	private String instr;
	private String outstr;

	public ConvertData(String reason, int error_code, String instr, String outstr) {
		this.reason = reason;
		this.error_code = error_code;
		this.instr = instr;
		this.outstr = outstr;

	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public int getError_code() {
		return error_code;
	}

	public void setError_code(int error_code) {
		this.error_code = error_code;
	}

	public String getInstr() {
		return instr;
	}

	public void setInstr(String instr) {
		this.instr = instr;
	}

	public String getOutstr() {
		return outstr;
	}

	public void setOutstr(String outstr) {
		this.outstr = outstr;
	}

	@Override
	public String toString() {
		return "ConvertData [reason=" + reason + ", error_code=" + error_code + ", instr=" + instr + ", outstr="
				+ outstr + "]";
	}

	/**
	 * Field order here must match loadData. reason, instr and outstr must all be non-null for
	 * writeUTF.
	 */
	@Override
	public void saveData(DataOutputStream dos) {
		if (dos == null) {
			return;
		}
		try {
			dos.writeUTF(reason);
			dos.writeInt(error_code);
			dos.writeUTF(instr);
			dos.writeUTF(outstr);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Leaves fields unchanged when the stream is null or empty. An IOException is only printed, so
	 * fields read before it keep their new values.
	 */
	@Override
	public void loadData(DataInputStream dis) {
		try {
			if (dis == null || dis.available() <= 0) {
				return;
			}
			reason = dis.readUTF();
			error_code = dis.readInt();
			instr = dis.readUTF();
			outstr = dis.readUTF();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
