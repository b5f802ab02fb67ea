package net.cybelia.star.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * What ShareFragment shares. type 0 shares the text, 1 the local image at imagePath, 2 the web
 * page at url. imageId (a drawable, 0 for none), imagePath and imageUrl give the thumbnail.
 */
public class ShareData implements Parcelable {
    private String title;
    private String text;
    private int imageId;
    private String imagePath;
    private String imageUrl;
    private String url;
    private int type;

    public ShareData(String title, String text, int imageId, String imagePath, String imageUrl, String url,
            int type) {
        this.title = title;
        this.text = text;
        this.imageId = imageId;
        this.imagePath = imagePath;
        this.imageUrl = imageUrl;
        this.url = url;
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public int getImageId() {
        return imageId;
    }

    public String getImagePath() {
        return imagePath;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getUrl() {
        return url;
    }

    public int getType() {
        return type;
    }

    /**
     * True when the part that its type shares is missing, or the type is unknown.
     */
    public boolean isEmpty() {
        if (type == 0) {
            return TextUtils.isEmpty(text);
        } else if (type == 1) {
            return TextUtils.isEmpty(imagePath);
        } else if (type == 2) {
            return TextUtils.isEmpty(url);
        }
        return true;
    }

    public static final Parcelable.Creator<ShareData> CREATOR = new Parcelable.Creator<ShareData>() {
        @Override
        public ShareData createFromParcel(Parcel source) {
            return new ShareData(source);
        }

        @Override
        public ShareData[] newArray(int size) {
            return new ShareData[size];
        }
    };

    /**
     * Must read in the same order writeToParcel writes.
     */
    private ShareData(Parcel in) {
        this.title = in.readString();
        this.text = in.readString();
        this.imageId = in.readInt();
        this.imagePath = in.readString();
        this.imageUrl = in.readString();
        this.url = in.readString();
        this.type = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(text);
        dest.writeInt(imageId);
        dest.writeString(imagePath);
        dest.writeString(imageUrl);
        dest.writeString(url);
        dest.writeInt(type);
    }
}
