/*
 * Models a single-result response of reason text, error code and a conclusion and analysis pair,
 * nested as QQData, Result and Data, which can be translated in place or cached as bytes. The byte
 * layout is UTF reason, int error_code, then UTF conclusion and UTF analysis only when both result
 * and data exist. translate and the cache methods pass down each level and skip null ones.
 */
package net.cybelia.star.data;

import android.content.Context;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import net.cybelia.star.util.TranslateUtils;

public class QQData implements IDataCache, ITranslate {
	private String reason;
	private Result result;
	private int error_code;

	public QQData(String reason, Result result, int error_code) {
		this.reason = reason;
		this.result = result;
		this.error_code = error_code;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public Result getResult() {
		return result;
	}

	public void setResult(Result result) {
		this.result = result;
	}

	public int getError_code() {
		return error_code;
	}

	public void setError_code(int error_code) {
		this.error_code = error_code;
	}

	@Override
	public String toString() {
		return "QQData [reason=" + reason + ", result=" + result
				+ ", error_code=" + error_code + "]";
	}

	/**
	 * Only the Data strings are translated; reason stays as stored.
	 */
	@Override
	public void translate(Context context) {
		if (result != null) {
			result.translate(context);
		}
	}

	public static final class Result implements IDataCache, ITranslate {
		private Data data;

		public Result() {
		}

		public Result(Data data) {
			this.data = data;
		}

		public Data getData() {
			return data;
		}

		public void setData(Data data) {
			this.data = data;
		}

		@Override
		public String toString() {
			return "Result [data=" + data + "]";
		}

		@Override
		public void translate(Context context) {
			if (this.data != null) {
				this.data.translate(context);
			}
		}

		@Override
		public void saveData(DataOutputStream stream) {
			if (stream != null && this.data != null) {
				data.saveData(stream);
			}
		}

		@Override
		public void loadData(DataInputStream stream) {
			try {
				// Reads nothing when data is null, so a caller must place a Data first for the
				// fields to be filled; QQData.loadData does this.
				if (stream != null && stream.available() > 0 && data != null) {
					data.loadData(stream);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public static final class Data implements IDataCache, ITranslate {
		private String conclusion;
		private String analysis;

		public Data() {
		}

		public Data(String conclusion, String analysis) {
			this.conclusion = conclusion;
			this.analysis = analysis;
		}

		public String getConclusion() {
			return conclusion;
		}

		public void setConclusion(String conclusion) {
			this.conclusion = conclusion;
		}

		public String getAnalysis() {
			return analysis;
		}

		public void setAnalysis(String analysis) {
			this.analysis = analysis;
		}

		@Override
		public String toString() {
			return "Data [conclusion=" + conclusion + ", analysis=" + analysis
					+ "]";
		}

		@Override
		public void translate(Context context) {
			this.conclusion = TranslateUtils.translate(context, conclusion);
			this.analysis = TranslateUtils.translate(context, analysis);
		}

		@Override
		public void saveData(DataOutputStream stream) {
			// Both strings must be non-null, since writeUTF throws NullPointerException for null
			// and only IOException is caught.
			if (stream != null) {
				try {
					stream.writeUTF(conclusion);
					stream.writeUTF(analysis);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void loadData(DataInputStream stream) {
			try {
				// If the stream ends after conclusion, the EOFException is caught and analysis
				// keeps its previous value.
				if (stream != null && stream.available() > 0) {
					conclusion = stream.readUTF();
					analysis = stream.readUTF();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void saveData(DataOutputStream stream) {
		if (stream != null) {
			try {
				// For example, reason "ok" takes 2+2 bytes and the int 4, an 8-byte header;
				// conclusion "x" and analysis "y" add 3 bytes each, 14 bytes in all.
				stream.writeUTF(reason);
				stream.writeInt(error_code);
				if (result != null) {
					result.saveData(stream);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void loadData(DataInputStream stream) {
		try {
			// Saving with a null result or null data writes only the header, and reloading that
			// yields a Result holding null data, not a null result.
			if (stream != null && stream.available() > 0) {
				reason = stream.readUTF();
				error_code = stream.readInt();
				// A fresh Result replaces the old one, with a Data to read into when bytes remain.
				result = new Result(stream.available() > 0 ? new Data() : null);
				result.loadData(stream);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
