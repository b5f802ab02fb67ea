package net.cybelia.star.data;

import android.content.Context;

public class ConstellationStyle {

	private int keyIcon;
	private int keyColor;
	private int valueColor;
	private int valueSize;

	/**
	 * Takes resource ids and resolves the colours and the pixel size once; keyIcon is kept as the
	 * raw resource id.
	 */
	public ConstellationStyle(Context context, int keyIcon, int keyColor, int valueColor, int valueSize) {
		this.keyIcon = keyIcon;
		this.keyColor = context.getResources().getColor(keyColor);
		this.valueColor = context.getResources().getColor(valueColor);
		this.valueSize = context.getResources().getDimensionPixelSize(valueSize);
	}

	public int getKeyIcon() {
		return keyIcon;
	}

	public int getKeyColor() {
		return keyColor;
	}

	public int getValueColor() {
		return valueColor;
	}

	public int getValueSize() {
		return valueSize;
	}

	@Override
	public String toString() {
		return "ConstellationStyle [keyIcon=" + keyIcon + ", keyColor=" + keyColor + ", valueColor=" + valueColor
				+ ", valueSize=" + valueSize + "]";
	}

}
