package net.cybelia.star.data;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import net.cybelia.star.util.TranslateUtils;

/**
 * Value object passed between components as a Parcelable; translate() rewrites some of its text
 * fields in place.
 */
public class Constellation implements Parcelable, ITranslate {

	private String name;
	private String value;
	private String time;
	private int dataId;
	private String icon;
	private String description;
	private String analysis;
	private String character;

	public Constellation(String name, String value, String time, int dataId, String icon, String description,
			String analysis, String character) {
		this.name = name;
		this.value = value;
		this.time = time;
		this.dataId = dataId;
		this.icon = icon;
		this.description = description;
		this.analysis = analysis;
		this.character = character;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public int getDataId() {
		return dataId;
	}

	public void setDataId(int dataId) {
		this.dataId = dataId;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getCharacter() {
		return character;
	}

	public void setCharacter(String character) {
		this.character = character;
	}

	public String getAnalysis() {
		return analysis;
	}

	public void setAnalysis(String analysis) {
		this.analysis = analysis;
	}

	/**
	 * Looks up a drawable by the icon name; returns 0 when icon is null or when no drawable of
	 * that name exists.
	 */
	public int getIcon(Context context) {
		return icon != null ? context.getResources().getIdentifier(icon, "drawable", context.getPackageName()) : 0;
	}

	@Override
	public String toString() {
		return "Constellation [name=" + name + ", value=" + value + ", time=" + time + ", dataId=" + dataId + ", icon="
				+ icon + ", description=" + description + ", analysis=" + analysis + ", character=" + character + "]";
	}

	//////////////////////////////// parcelable  ////////////////////////////////

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them. Changing one order without the
	 * other scrambles every later field.
	 */
	private Constellation(Parcel in) {
		this.name = in.readString();
		this.value = in.readString();
		this.time = in.readString();
		this.dataId = in.readInt();
		this.icon = in.readString();
		this.description = in.readString();
		this.analysis = in.readString();
		this.character = in.readString();
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(name);
		out.writeString(value);
		out.writeString(time);
		out.writeInt(dataId);
		out.writeString(icon);
		out.writeString(description);
		out.writeString(analysis);
		out.writeString(character);
	}

	public static final Creator<Constellation> CREATOR = new Creator<Constellation>() {
		@Override
		public Constellation createFromParcel(Parcel in) {
			return new Constellation(in);
		}

		@Override
		public Constellation[] newArray(int size) {
			return new Constellation[size];
		}
	};

	//////////////////////////////// translate  ////////////////////////////////

	@Override
	public void translate(Context context) {
		// Only name, value and description are translated; time, analysis and character keep their
		// stored text.
		this.name = TranslateUtils.translate(context, name);
		this.value = TranslateUtils.translate(context, value);
		this.description = TranslateUtils.translate(context, description);
	}
}
